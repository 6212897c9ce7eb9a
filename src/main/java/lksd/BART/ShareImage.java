/*
 * Renders a verse selection and its reference into a bitmap for sharing, drawn over a plain
 * colour, an optional background image and an optional border image. The constructor and setRef
 * resolve the verse and word range and build the reference string. setFontSizes derives paint
 * sizes and spacing from the scale factors, and setHeight wraps the words into lines and fixes the
 * text block height. redoImage then shrinks the font until the text fits, creates mBitmap and
 * paints the layers, and most public setters end by calling it again. Margins and the reference
 * position live in static BART fields, so layout writes shared global state that dragText and
 * setMarginScale also adjust.
 */
package lksd.BART;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Level;

public class ShareImage {
	/**
	 * Output image; redoImage replaces it on every rebuild, and readAndSetBgImage also replaces it
	 * when loading from a Uri.
	 */
	Bitmap mBitmap = null;
	String ref = "";
	/**
	 * Verse index from version.getVerseFromRef; a negative value marks the reference as not found,
	 * and setRef may step it back to the first verse of a block.
	 */
	int verse = 0;
	boolean bBorder = true;
	/**
	 * Set once the reference is dragged; from then on setHeight stops recentring the reference
	 * while a background image is present.
	 */
	boolean bRefHasBeenMoved = false;
	Paint ShareImageRefPaint = new Paint();
	Paint ShareImageTextPaint = new Paint();
	Paint ShareImageBkgdPaint = new Paint();
	
	/**
	 * Multiplies a base text size of 72 px; redoImage and setTextScale change it at run time.
	 */
	float mTextScaleFactor = (float)1.0;
	/**
	 * The constructor resets this to 0.6 × the text scale, so a text scale of 1.0 gives a
	 * reference size of int(43.2) = 43 px.
	 */
	float mRefScaleFactor = (float)0.6;     
	/**
	 * Divided by each scale passed to setMarginScale and restored if the new margins make the text
	 * overflow.
	 */
	float mMarginScaleFactor = (float)1.0;
	/**
	 * Upper bound on viewHeight; redoImage clamps to it and setTextScale rejects a scale that
	 * would exceed it.
	 */
	int viewHeightMax = 2000;
	public int borderTopBottomMargin = 0;
	public int borderLeftRightMargin = 0;
	int bookWidth = 0;

	/**
	 * Widest laid-out line in pixels, recomputed by setHeight; dragText uses it to find how much
	 * free horizontal space the text has.
	 */
	private int maxTextWidth = 0;

	TextStyle textStyle;
	/**
	 * Holds the caller's value plus 0.5 (see setLineHeight) and multiplies both font heights in
	 * setFontSizes.
	 */
	private float lineHeightScaleFactor = (float)1.0;
	private int viewWidth;    
	public int viewHeight = 5;
	/**
	 * True when setRef cannot resolve the reference; DrawText then draws the raw reference
	 * followed by "not found".
	 */
	private boolean failed = false;
	private String fullRef = "";
	private boolean bRefAtBottom = false;
	Version version;
	/**
	 * Sized to nbrWords by setRef; setHeight refills every slot with a fresh LocWord on each call.
	 */
	private LocWord word[] = null;
	private int nbrWords = 0;
	/**
	 * firstWord and lastWord form a half-open word range [firstWord, lastWord); the constructor
	 * stores lst + 1 so the last requested word is included.
	 */
	private int firstWord = 0;
	private int lastWord = 0;
	public String backgroundImagePath   = "";
	public Bitmap backgroundImage = null;    // background image
	private Bitmap borderImage = null;    // Border image
	/**
	 * Glyph data for the book name; non-null only when setRef chooses a graphical book name.
	 */
	Reference book = null;
	private boolean bCentered = false;
	/**
	 * One-character buffer reused for each glyph passed to drawText.
	 */
	private char[] glyphCh = new char[1];
	
	/**
	 * Equals a quarter of the text size (18 px at scale 1.0) and also serves as the default
	 * margin.
	 */
	private int iws;                   // increment in each direction for inter-word space
	private int textHeight;				// height of text block
	private int lineHeight;				// height of text font
	private int lineHeightRef;			// height of ref font 
	private int refWdth;				// width of reference
	private int totalRefWidth;			// width of entire reference
	private int versionNameWdth;		// width of "(vrs)"
	private int refiws;			// ref font blank space
	/**
	 * Added to every word's baseline and to the reference Y; dragText changes it within clamped
	 * limits.
	 */
	private int verticalOfst;	// vertical offset of the text block

		  
	/**
	 * Construction order matters: the typeface is set before setRef, which measures text, and
	 * setLineHeight, the background load and setBorder each call redoImage, so the image is
	 * rebuilt several times before the final call. Passing fst equal to lst gives lastWord = fst +
	 * 1, which setRef treats as a request for the whole verse.
	 */
	public ShareImage(String sRef, Version version, int viewWidth, int fst, int lst, 
			           float mTextScaleFactor, boolean bBdr, boolean bRefAtBottom, String bkgrdImgPth, boolean centered) {
		this.viewWidth = viewWidth;
		this.version = version;
		this.mTextScaleFactor = mTextScaleFactor;
		this.mRefScaleFactor = mTextScaleFactor * (float)0.6;
		ref = sRef;
		bBorder = bBdr;
		this.bRefAtBottom = bRefAtBottom;
		firstWord = fst;
		lastWord = lst + 1;
		this.bCentered = centered;
		backgroundImagePath = bkgrdImgPth;

    
        Typeface tf = Typeface.create(Typeface.SERIF,	Typeface.NORMAL);
        // Falls back to the plain serif face created above when the version font cannot be loaded
        // by TextStyle.
        tf = TextStyle.loadTypeFace(this.version, this.version.fontFileName, tf);
    	ShareImageTextPaint.setTypeface(tf);
    	ShareImageTextPaint.setAntiAlias(true);
    	// Only a provisional size; setFontSizes, reached through setLineHeight below, replaces it
    	// with 72 × mTextScaleFactor.
    	ShareImageTextPaint.setTextSize((ShareImageTextPaint.getTextSize()*2)/3);
    	
    	ShareImageRefPaint.setAntiAlias(true);

    	setRef(sRef);
    	// setLineHeight runs setFontSizes and redoImage, so viewHeight is a real height before the
    	// background image is read, and readAndSetBgImage does not take its early return on a zero
    	// size.
    	setLineHeight(BART.ShareImageLineHeightScaleFactor);   // Sets line height factor too.
        if (!backgroundImagePath.equals("")) {
        	readAndSetBgImage(null,backgroundImagePath,false); // from saved file
        }

    	setFontSizes();
    	setBorder(bBorder);
    	
    	redoImage();
	}
	
	// Create the image file from current text + annotations
	private void redoImage() {
		// Recompute margins (& text size if necessary)
		// First, if border in use, center text within border
		if (bBorder && (borderImage != null) && (backgroundImage == null)) {  // border is in use
			// First pass uses a percentage-only side margin so setHeight can produce a height that
			// tells portrait from landscape.
			borderLeftRightMargin = (viewWidth * version.borderMargin[0])/100;   // border boundary
			setHeight();
			// Portrait uses borderMargin[0] for the sides and [1] for top and bottom, and
			// landscape swaps them; e.g. viewWidth 1000 and borderMargin[0] = 8 gives a side
			// margin of 80 + iws.
			if (viewHeight >= viewWidth) {  // portrait orientation
				borderLeftRightMargin = iws + (viewWidth * version.borderMargin[0])/100;
				borderTopBottomMargin = iws + (viewHeight * version.borderMargin[1])/100;
			} else {
				borderLeftRightMargin = iws + (viewWidth * version.borderMargin[1])/100;
				borderTopBottomMargin = iws + (viewHeight * version.borderMargin[0])/100;
			}
			// Written to the static fields because setHeight, dragText and DrawText's reference
			// position all read the margins from there.
			BART.ShareImageTextLeftMargin = borderLeftRightMargin;
			BART.ShareImageTextRightMargin = borderLeftRightMargin;
			// Second layout with the final margins so textHeight and viewHeight match them.
			setHeight();
			
			// Now, reduce font size, if necessary 
			if (backgroundImage != null) {
				while((textHeight > viewHeight) && (mTextScaleFactor > 0.5)) {
					mTextScaleFactor *= (float)0.95;
					setFontSizes();  // set font size
					setHeight();
				}
			}
		} else if (backgroundImage == null) {
			BART.ShareImageTextLeftMargin = iws;
			BART.ShareImageTextRightMargin = iws;
			borderTopBottomMargin = iws;
			setHeight();
		} else {
			setHeight();
		}

		if (viewHeight > viewHeightMax) {
			viewHeight = viewHeightMax;
		}
		
		// Reduce size until text fits in box
		while ((textHeight > viewHeight) && (mTextScaleFactor > 0.5)) {
			mTextScaleFactor *= (float)0.95;
			setFontSizes();  // set font size
			setHeight();
			// Repeated because setHeight sets viewHeight to the new text height when there is no
			// background.
			if (viewHeight > viewHeightMax) {
				viewHeight = viewHeightMax;
			}
		}

		// Now draw the image
		mBitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
		
		Canvas c = new Canvas(mBitmap);
		ShareImageBkgdPaint.setColor(BART.ShareImageBkgdColor);
		// The plain colour goes down first so the background image, border and text are painted
		// over it in that order.
		c.drawRect(0, 0, viewWidth, viewHeight, ShareImageBkgdPaint);
		
		if (bBorder) {
			// Reloaded on each rebuild so the border is stretched to the current viewWidth and
			// viewHeight.
			readAndSetBorderImage(getBorderFile());
		}

		if (backgroundImage != null) {
			setBgImage(c);
		}
		
		if (bBorder && (borderImage != null)) {
			setBorderImage(c);
		}
		
		DrawText(c);
	}
	
	/**
	 * Toggles whether the reference is laid out and drawn under the text.
	 */
	public void setIncludeRef(boolean b) {
		bRefAtBottom = b;
		redoImage();
	}

	public void setCentered(boolean b) {
		bCentered = b;
		redoImage();
	}

	/**
	 * The 0.5 offset means f = 0.5 yields a factor of 1.0, i.e. the plain font height, and f = 0
	 * still gives half-height lines.
	 */
	public void setLineHeight(float f) {
		lineHeightScaleFactor = f + (float)0.5;   // scale factor
		setFontSizes();
		redoImage();
	}

	public boolean hasBgImage() {
		return (backgroundImage !=null);
	}
	  
	
	/**
	 * Stores the bitmap as given, without scaling; viewWidth and viewHeight stay as they are, and
	 * from now on setHeight no longer sets viewHeight.
	 */
	public void setBgImage(Bitmap img) {
		BART.trace("ShareImage","setBgImage");
		backgroundImage = img;
		redoImage();
	}


	
	/**
	 * Loads a background image from a content Uri, or from a saved file path when bFromUri is
	 * false; a null Uri clears the saved background instead. Every exception is caught and
	 * reported, and redoImage runs afterwards unless the early size check returns first.
	 */
	public void readAndSetBgImage(Uri u, String bkgdImageFile, boolean bFromUri) {
		
		BART.trace("ShareImage","readAndSetBgImage height=" + viewHeight);
		// Returning here also skips the trailing redoImage.
		if (viewHeight <= 0 || viewWidth <= 0) {
			return;
		}

		try {
			if (bFromUri) {
				// A null Uri means remove the background: the background is cleared and the image
				// rebuilt only when the saved file exists.
				if (u == null) {
					File f = new File(BART.ShareImageBkgdImagePath);
					if (f.exists()) {
						f.delete();
						backgroundImage = null;
						redoImage();
					}
				}
				else {
					Rect r = new Rect(-1, -1, -1, -1);
					BitmapFactory.Options options = new BitmapFactory.Options();
					// With inJustDecodeBounds set, decodeStream allocates no pixels and only fills
					// outWidth and outHeight, which is all the aspect ratio needs.
					options.inJustDecodeBounds = true;
					InputStream is = BART.BARTActivity.getContentResolver().openInputStream(u);
					try {
						BitmapFactory.decodeStream(is, r, options);
					} finally {
						// The bounds pass consumes the stream, so it is closed here and the Uri
						// reopened for the real decode.
						is.close();
					}
					int height = options.outHeight;
					int width = options.outWidth;

					options.inSampleSize = 1;

					options.inJustDecodeBounds = false;

					// Keeps the image's aspect ratio at the full view width; e.g. a 3000×2000
					// image with viewWidth 1080 gives viewHeight 1080 × 2000 / 3000 = 720.
					viewHeight = viewWidth * height / width; // maintain proportion and  fill viewWidth
					mBitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
					options.outWidth = viewWidth;
					options.outHeight = viewHeight;
					is = BART.BARTActivity.getContentResolver().openInputStream(u);
					Bitmap b;
					try {
						// Full-resolution decode, then scaled to exactly viewWidth × viewHeight.
						b = BitmapFactory.decodeStream(is);
					} finally {
						is.close();
					}
					backgroundImage = Bitmap.createScaledBitmap(b, viewWidth, viewHeight, true);

			// Save image locally

					File f = new File(BART.root, "ShareImageFile.jpg");
					try {
						FileOutputStream fos = new FileOutputStream(f);
						// The saved copy is JPEG at quality 80, and its path is recorded in
						// BART.ShareImageBkgdImagePath on success.
						backgroundImage.compress(Bitmap.CompressFormat.JPEG, 80, fos);
						fos.close();
						BART.ShareImageBkgdImagePath = f.getPath();
					} catch (Exception e) {
						BART.msg("***** Cannot write local background image: " + e.getMessage());
						// On a write failure the partial file is deleted and the saved path
						// cleared.
						f.delete();
						BART.ShareImageBkgdImagePath = "";
					}
				}
			} else {    // from local file
				// A saved file sets the view size to the image's own size, so the share bitmap
				// matches it pixel for pixel.
				backgroundImage = Bitmap.createBitmap(BitmapFactory.decodeFile(bkgdImageFile));
				viewWidth = backgroundImage.getWidth();
				viewHeight = backgroundImage.getHeight();
			}
			// Set default margins
			borderLeftRightMargin = borderTopBottomMargin = iws;
		}
		catch (SecurityException e) {
			BART.msg("***** Cannot read background image: " + e.getMessage());
		}
		catch (Throwable e) {
			BART.msg("***** Cannot read background image: " + e.getMessage());
		}
		redoImage();  // reset margins etc.

	}

	/**
	 * Paints the background at the origin; any Throwable from drawing is swallowed, leaving only
	 * the plain colour.
	 */
	public void setBgImage(Canvas c) {
		BART.trace("ShareImage","setBgImage");
		try {
			Paint p = new Paint();
			c.drawBitmap(backgroundImage, 0, 0, p);
		} catch (Throwable e) {
		}
	}
	
	
	/**
	 * Loads the border only when none is cached; the else branch, reached when borders are off or
	 * already loaded, resets both text margins to iws.
	 */
	public void setBorder(boolean b) {
		bBorder = b;
		if (bBorder && (borderImage == null)) {
			readAndSetBorderImage(getBorderFile());
		} else {
			BART.ShareImageTextLeftMargin = iws;
			BART.ShareImageTextRightMargin = iws;
		}
		redoImage();
	}

	/**
	 * The file is the version name followed by "border.png", or "borderLandscape.png" when the
	 * view is wider than tall, inside versionRoot; it returns null without a version.
	 */
	public File getBorderFile() {
		if (version == null) {return null;}
		String borderFile = version.version + "border.png";
		if (viewWidth > viewHeight)  {  // landscape mode
			borderFile = version.version + "borderLandscape.png";
		}
		File f = new File(version.versionRoot, borderFile);

		return f;
	}

	/**
	 * Draws the border over the background and under the text; failures are swallowed.
	 */
	public void setBorderImage(Canvas c) {
		BART.trace("ShareImage","setBorderImage height=" + viewHeight);
		try {
			Paint p = new Paint();
			c.drawBitmap(borderImage, 0, 0, p);
		} catch (Throwable e) {
		}
	}
	/**
	 * Decodes the border file and stretches it to the exact view size, so the aspect ratio is not
	 * preserved. A null file or a failed decode ends in the caught exception and leaves
	 * borderImage as it was.
	 */
	public void readAndSetBorderImage(File f) {
		BART.trace("ShareImage","readAndSetBorderImage height=" + viewHeight);
		if (viewHeight <= 0 || viewWidth <= 0) {
			return;
		}
			
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.outHeight = viewHeight;
		options.outWidth = viewWidth;
		options.inJustDecodeBounds = true;

		options.inSampleSize = 1;
		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;

		try {
			borderImage = Bitmap.createScaledBitmap(BitmapFactory.decodeFile(f.getAbsolutePath(),options),viewWidth, viewHeight, true);
		} catch (Throwable e) {
		}
	}

	/**
	 * Pulls the current colours from BART; setFontSizes also reapplies the shadow settings for
	 * both paints.
	 */
	public void setColors() {
		ShareImageRefPaint.setColor(BART.ShareImageRefTextColor);
		ShareImageTextPaint.setColor(BART.ShareImageTextColor);
		ShareImageBkgdPaint.setColor(BART.ShareImageBkgdColor);
		setFontSizes();
		redoImage();
	}
	
   	/**
   	 * For text, the margins shift by opposite amounts so the text width stays fixed, and a move is
   	 * accepted only if both sides keep positive room. For example, with viewWidth 1000, margins
   	 * 50/50 and maxTextWidth 700, freeSpc is 200; centred text dragged by -120 passes both tests
   	 * (30 and 270) and the margins become -70/170.
   	 */
   	public void dragText(float dx, float dy, boolean bText) {
   		if (bText) {
   			int freeSpc =  viewWidth - BART.ShareImageTextLeftMargin - BART.ShareImageTextRightMargin - maxTextWidth ;
   			int dxInt = (int)dx;
   			if (bCentered) {
          		if (
          				( (BART.ShareImageTextLeftMargin + dxInt + freeSpc/2) > 0 ) &&
          				( (BART.ShareImageTextRightMargin - dxInt + freeSpc/2) > 0 ) 
           		    ) {
          			BART.ShareImageTextLeftMargin += dxInt;
          			BART.ShareImageTextRightMargin -= dxInt;
          		}
            } else if (
        			(
        					( (BART.ShareImageTextLeftMargin + dxInt + ((version.bRTL)?freeSpc:0)) > 0 ) &&
        					( (BART.ShareImageTextRightMargin - dxInt + ((version.bRTL)?0:freeSpc)) > 0 ) 
        			) 
  					
                ) {
          		BART.ShareImageTextLeftMargin += dxInt;
          		BART.ShareImageTextRightMargin -= dxInt;
          	}
   			// The text block may move up to 0.6 of the reference line spacing past the top or
   			// bottom; the compound += truncates a fractional dy toward zero.
   			int hmargin = (int)ShareImageRefPaint.getFontSpacing();  // Don't allow movement of text beyond top/bottom of the view
   			verticalOfst += dy;
   			if (verticalOfst < -(0.6*hmargin)) {
   				verticalOfst = -(int)(0.6*hmargin);
   			} else if (verticalOfst > (viewHeight-textHeight+(0.6*hmargin))) {
   				verticalOfst = viewHeight-textHeight+(int)(0.6*hmargin);
   			}
   			redoImage();
   		} else {   // reference  
			// The reference X is its centre, clamped so the whole width stays inside the view:
			// with totalRefWidth 300 and viewWidth 1000 it stays in 150..850. Y is a baseline
			// clamped between 0.6 × spacing and viewHeight.
			int hmargin = (int)ShareImageRefPaint.getFontSpacing();  // Don't allow movement of ref beyond top/bottom of text box
   			bRefHasBeenMoved = true;
   			BART.ShareImageRefXPosn += dx;   // can be any position
          	if (
          			( (BART.ShareImageRefXPosn - totalRefWidth/2) < 0 )
          		) {
          		BART.ShareImageRefXPosn = totalRefWidth/2;
          	} else if (
          			( (BART.ShareImageRefXPosn + totalRefWidth/2) > viewWidth )
          			) {
          		BART.ShareImageRefXPosn = viewWidth - totalRefWidth/2;
          	}
          	
   			BART.ShareImageRefYPosn += dy;
   			if (BART.ShareImageRefYPosn < (int)(0.6*hmargin)) {
   				BART.ShareImageRefYPosn = (int)(0.6*hmargin);
   			} else if (BART.ShareImageRefYPosn > viewHeight) {
   				BART.ShareImageRefYPosn = viewHeight;
   			}
   			redoImage();
   		}
   	}
   	
    /**
     * Applies a new text or reference scale and returns the scale actually in effect. A text scale
     * is reverted when it would push viewHeight over viewHeightMax or the text bottom
     * (verticalOfst + textHeight) past viewHeight. A reference scale is applied without checks and
     * the argument is returned unchanged.
     */
    public float setTextScale(float scaleFactor, boolean bText)  {
    	if (bText) {
    		Float mTextScaleFactorPrev = mTextScaleFactor;
			mTextScaleFactor = scaleFactor;
   			setFontSizes();
			setHeight();
    		if(viewHeight > viewHeightMax) {  // don't make box taller than the display
    			mTextScaleFactor = mTextScaleFactorPrev;
    			setFontSizes();
    			setHeight();
    			scaleFactor = mTextScaleFactor;
    		} else if (verticalOfst + textHeight > viewHeight) {  // prevent font size bigger than box
    			mTextScaleFactor = mTextScaleFactorPrev;
    			setFontSizes();
    			setHeight();
    			scaleFactor = mTextScaleFactor;
    		}
    	} else {   // reference
    		mRefScaleFactor  = scaleFactor;
   			setFontSizes();
			setHeight();
    	}
        redoImage();
		return scaleFactor;
    }
    
    /**
     * Only acts on text over a background image: the text width is divided by scaleFactor and half
     * the change is added to each margin, each clamped at 0. For example, viewWidth 1000 with
     * margins 100/100 gives a width of 800; a scale of 1.25 targets 640, delta is -80, and the
     * margins become 20/20.
     */
    public void setMarginScale(float scaleFactor, boolean bText)  {
    	if (bText && (backgroundImage != null)) {
    		Float mTextScaleFactorPrev = mTextScaleFactor;
    		int LpixelsPrev = BART.ShareImageTextLeftMargin;
    		int RpixelsPrev = BART.ShareImageTextRightMargin;
    		float mMarginScaleFactorPrev = mMarginScaleFactor;
    		mMarginScaleFactor = mMarginScaleFactor / scaleFactor;
    		float initialWidth = viewWidth - BART.ShareImageTextLeftMargin - BART.ShareImageTextRightMargin;
    		float targetWidth = initialWidth / scaleFactor;
    		int delta = (int)((targetWidth - initialWidth)/2);
    		if ((BART.ShareImageTextLeftMargin + delta) < 0) { // don't allow text to extend outside the view
    			BART.ShareImageTextLeftMargin = 0;
    		} else
    			BART.ShareImageTextLeftMargin = (BART.ShareImageTextLeftMargin + delta);
    		if (((BART.ShareImageTextRightMargin + delta) < 0)) {
    			BART.ShareImageTextRightMargin = 0;
    		} else
    			BART.ShareImageTextRightMargin = (BART.ShareImageTextRightMargin + delta);

			setHeight();   // recompute text box height
    		// The previous margins are restored when the text no longer fits within viewHeight
    		// less an iws border at top and bottom.
    		if(textHeight > viewHeight - (iws*2)) {  // text no longer fits: restore previous margins
    			mMarginScaleFactor = mMarginScaleFactorPrev;
    			BART.ShareImageTextLeftMargin = LpixelsPrev;
    			BART.ShareImageTextRightMargin = RpixelsPrev;
   				setHeight();		
   			}
            redoImage();
    	}
    }
    
	/**
	 * Resolves the reference, picks the word range, allocates the word array, and builds fullRef
	 * as a book name or glyph book plus a chapter:verse range. An unresolved reference sets failed
	 * and keeps the raw string as fullRef.
	 */
	public void setRef(String r) {
		BART.debug("ShareImage setRef","setRef " + r,Level.INFO);
		nbrWords = 0;
		word = null;

		ref = r;
		verse = version.getVerseFromRef(r);   // first verse ref
		if (verse < 0) {
			failed = true;
			fullRef = r;
		} else {
			failed = false;;
			Verse v = Verse.getVerseFromCache(version,verse); // ensures the verse is cached
			
			// An empty or single-word range is replaced by the whole verse's words from the cache.
			if ((firstWord >= (lastWord-1))) {
				firstWord = v.firstWd;   // first word from v
				lastWord = v.lastWd;
			} 
		
			nbrWords = lastWord - firstWord;
			// A range outside 0..10000 words or a first word beyond 2000000 is reported and
			// nbrWords set to 0, so no words are laid out or drawn.
			if (nbrWords < 0 || nbrWords > 10000 || firstWord > 2000000) {
				BART.debug("***** Error: ShareImage " + r + " verse=" + verse + " lastWd=" + v.lastWd +  " firstWd=" + v.firstWd );
				BART.msg("***** Error: ShareImage " + r + " verse=" + verse + " lastWd=" + v.lastWd +  " firstWd=" + v.firstWd );
				nbrWords = 0;  // prevent crash in drawing if out of whack
			} else 
				try {
					// Slots are left empty here; setHeight or DrawText fills them.
					word = new LocWord[nbrWords];   // Array of words in this row
				} catch (Exception e) {
					       BART.debug("***** Error: ShareImage " + r + " verse=" + verse + " lastWd=" + v.lastWd +  " firstWd=" + v.firstWd );
				}
			
			
    	    setFontSizes();
    	    
    	    // Now set the verse range, if necessary
    	    int verseTo = verse;
    		Verse vLast = null;
    		vLast = v;   // first verse
    		// Only one direction is extended: if the range starts before the found verse, verse
    		// steps back until v covers firstWord; otherwise, if it ends after the verse, verseTo
    		// steps forward until vLast covers lastWord.
    		if (firstWord < (lastWord - 1)) { // if block of verses 
    			if (firstWord < v.firstWd) {
					while (firstWord < v.firstWd) {
						v = Verse.getVerseFromCache(version, --verse);
					}
    			} else if (lastWord > v.lastWd) {
    				while(lastWord > vLast.lastWd) {
    					verseTo++;
    					vLast = Verse.getVerseFromCache(version, verseTo);
    				}
    			}
    		}

   			// Construct the display reference
   			if (BART.bDisplayEnglishBookNames || !version.bDisplayGlyphs || (version.refBook == null) || !version.refBook.containsKey(ref.substring(0,3).toUpperCase())) {
   				// bk is 1-based, hence the -1. For right-to-left versions the U+200F mark keeps
   				// the following space, colon and hyphen in right-to-left order.
   				fullRef = version.book[v.bk-1] + ((version.bRTL)?"\u200F":"") + " ";
   				book = null;
   			} else {  // Display graphical reference
   				book = version.refBook.get(ref.substring(0,3).toUpperCase());
   				fullRef = "";
   			}
    		// VsRange = "5:10" "5-7:15" or "22-33"
   			String vsRange = getCVNumber(v.ch,0);
   			vsRange += ((version.bRTL)?"\u200F":"") + ":" + getCVNumber(v.vs,0);
   			
    		// A second part is added only for multi-verse ranges, and its chapter only when it
    		// differs: 5:10 to 5:12 gives "5:10-12", while 5:10 to 6:2 gives "5:10-6:2".
    		if (verse != verseTo) {
    			if (v.ch != vLast.ch) {
    				vsRange += ((version.bRTL)?"\u200F":"")  + "-" + getCVNumber(vLast.ch,0) 
    				+ ((version.bRTL)?"\u200F":"") + ":" + getCVNumber(vLast.vs,vLast.range);
    			} else {
    				vsRange += ((version.bRTL)?"\u200F":"") + "-" + getCVNumber(vLast.vs,vLast.range);
    			}
    		}
    		
    		fullRef += vsRange;
			
		}  // valid ref
	}  
	
	
	/**
	 * A negative r marks a number that covers cv+r..cv. With cv 12 and r -2, left-to-right gives
	 * "10-12" and right-to-left gives "12-10", each number formatted for the version; r ≥ 0 gives
	 * just cv.
	 */
	public String getCVNumber(int cv, int r) {
		String s = "";
		s += (version.bRTL)?(MainView.nbrToCorrectFormat(cv, this.version) + ((r<0)?"-" + MainView.nbrToCorrectFormat(cv+r, this.version):"")):(((r<0)?MainView.nbrToCorrectFormat(cv+r, this.version) + "-":"") + MainView.nbrToCorrectFormat(cv, this.version));
		return s;
	}
	
	/**
	 * Wraps words greedily into lines between the static margins, recording each word's x and
	 * baseline y, then adds the reference's space and the bottom margin to get textHeight. Each
	 * call re-reads every word from the version files, so widths follow the current text scale.
	 */
	public void setHeight() {  // sets height of lines and page here
		int basicLineWidth;
		int h = 0;   // current height of text -- starts here, increased as necessary
		int wxc = 0;  // current width

		maxTextWidth = 0;
		// Returns before textHeight or viewHeight are touched.
		if (viewWidth == 0) {        // eg if called too soon
			return;
		}

		// First baseline sits 0.7 of a line below the top margin; e.g. margin 18 and lineHeight
		// 100 give h = 88.
		h = borderTopBottomMargin + (int)(lineHeight*(float)0.7);    // vertical height of 1 line
		
		// Determine line lengths because they are offset for centering

		if (!failed) {
			if (nbrWords > 0) {
				if (word == null) {BART.debug("Word array is null for version " + version.version);}
				basicLineWidth = (viewWidth-BART.ShareImageTextLeftMargin-BART.ShareImageTextRightMargin);
				int start = 0;
				for (int i =0; i<nbrWords; i++) {
					word[i] = new LocWord(firstWord+i);   // read in word
					// Direction marks and entries starting with a backslash get no position and
					// take no space; DrawText skips them too.
					if (word[i].directionMark == 0 && !word[i].word.startsWith("\\")) {
						// word is ok
							int addOn = (int)(word[i].advance* mTextScaleFactor * 4);  // add in kerning value
							if (((wxc + word[i].wordWidth- addOn) > basicLineWidth)) {    // go to new line if line too long
								h += lineHeight;
								if (wxc > maxTextWidth) {maxTextWidth = wxc;}

								if (bCentered) { // center this line
									// Shifts the finished line by half its unused width, leftward
									// for right-to-left text; e.g. line width 800 with 600 used
									// shifts it by 100.
									int shift =  (basicLineWidth - wxc)/2;
									for (int wd = start; wd < i; wd++) {
										word[wd].x += (version.bRTL)?-shift:+shift;
									}
									start = i;
								}

								// Resetting both makes the word that caused the wrap start at the
								// margin of the new line.
								wxc = addOn = 0;
							}
							// Left-to-right words run right from the left margin; right-to-left
							// words end wxc pixels in from the right margin.
							word[i].x = (version.bRTL) ?viewWidth-BART.ShareImageTextRightMargin-word[i].wordWidth- wxc + addOn :BART.ShareImageTextLeftMargin + wxc;    // right margin for R to L text
							word[i].y = (h);
							wxc += (word[i].wordWidth + iws  - addOn);
					}
					if (wxc > maxTextWidth) {maxTextWidth = wxc;}
				}
				// The last line never triggers a wrap, so it is centred here after the loop.
				if (bCentered) {
					int shift = (basicLineWidth - wxc)/2;
					for (int wd = start; wd < word.length; wd++) {
						word[wd].x += (version.bRTL)?-shift:+shift;
					}
				}
			}
			// Add on the reference if necessary
			
			versionNameWdth = (int)ShareImageRefPaint.measureText("(" + version.version + ")",0,version.version.length()+2);
			refWdth = (int)ShareImageRefPaint.measureText(fullRef,0,fullRef.length());
			
			h += lineHeight*(float)0.3;    // separation between text & ref

			// The reference is recentred under the text unless a background image is present and
			// the reference has already been dragged; e.g. viewWidth 1000 with margins 100/100
			// puts X at 400 + 100 = 500.
			if (bRefAtBottom && ((backgroundImage == null) || !bRefHasBeenMoved)) {   // don't reset position every time a change occurs
									// when a bkgd image is in place
				h += lineHeightRef*(float)0.8;    // vert space between ref baseline and text
				BART.ShareImageRefXPosn = (viewWidth-BART.ShareImageTextLeftMargin-BART.ShareImageTextRightMargin)/2 + BART.ShareImageTextLeftMargin;
				// Adding verticalOfst makes a recentred reference follow the dragged text block.
				BART.ShareImageRefYPosn =  h + verticalOfst; // h=height of text.
				h += lineHeightRef*(float)0.4;
			}
			// Book glyphs, reference, version name and the gaps between them; e.g. 200 + 80 + 0 +
			// 10 = 290, or 200 + 80 + 120 + 10 + 10 = 420 with a book glyph 120 px wide.
			totalRefWidth = refWdth + versionNameWdth + bookWidth + refiws  + ((bookWidth != 0) ?refiws:0);   // width of the whole reference
		}

		h += (borderTopBottomMargin);    // add blank space at bottom
		BART.debug("ShareImage","setRowHeight ref=" + ref + " Setting textHeight from " + textHeight + " to " + h,Level.INFO);
		textHeight = h;  // text block height applies here
		// With a background image, the view keeps the image height and textHeight serves only in
		// fit tests.
		if (backgroundImage == null) {
			viewHeight = h;
		}


	}
	
	
	/**
	 * Draws either a single "not found" line or every laid-out word, then the reference at BART's
	 * position. Word drawing stops early when displayWord reports a null text word.
	 */
	public void DrawText(Canvas canvas) {
		
		int w = 0;
		
		// Fallback for when lineHeight has not been set by setFontSizes.
		if (lineHeight == 0) {
			Paint.FontMetricsInt fmi =  ShareImageTextPaint.getFontMetricsInt();
	        lineHeight = fmi.bottom - fmi.top ;
		}
		
		
		if (failed) {  // couldn't even find the reference
			refWdth = (int)ShareImageTextPaint.measureText(ref,0, ref.length());
			canvas.drawText(version.version,iws,lineHeight + verticalOfst,ShareImageTextPaint);
			canvas.drawText(ref,iws+versionNameWdth+iws,lineHeight + verticalOfst,ShareImageTextPaint);
			canvas.drawText("not found",iws+versionNameWdth+iws+refWdth+iws,lineHeight + verticalOfst,ShareImageTextPaint);
			BART.debug("ShareImage onDraw","Resizing " + ref + " from " + viewHeight + " to " + lineHeight,Level.INFO);
			
			
		} else {
			
				if (nbrWords > 0) {
					if (word == null) {BART.debug("word == null at " + ref);}
					else {
						// The slots are still empty if setHeight returned early, for instance
						// because viewWidth was 0.
						if (word[0] == null) {  // words not yet read in
							for (int i =0; i<nbrWords; i++) {
								word[i] = new LocWord(firstWord+i);   // read in word
							}
						};

						for (int i = 0; i<nbrWords; i++) {
							if (!word[i].word.startsWith("\\")) {  // normal word will follow
								// The text paint is shared with the glyph book name, which changes
								// its colour and size.
								ShareImageTextPaint.setColor(BART.ShareImageTextColor);
								if (word[i].directionMark ==0) { // direction marks are not straight words
									if (displayWord(canvas, verse, i, lineHeight)) break;
								}
							}
						}
					}
				}
				
				if (bRefAtBottom) {
					// w starts at the reference's leading edge: left for left-to-right (X 500,
					// total 420 gives 290) and right for right-to-left.
					w = BART.ShareImageRefXPosn + ((version.bRTL)?totalRefWidth/2:-totalRefWidth/2);
					if (!BART.bDisplayEnglishBookNames && version.bDisplayGlyphs) {  // Display glyph -- positions are measured WRT (0,0) location
						if (book != null) {
							int x = w + ((version.bRTL)?-bookWidth:0);

							ShareImageTextPaint.setColor(BART.ShareImageRefTextColor);
							if (BART.ShareImageRefShadow) {
								ShareImageTextPaint.setShadowLayer(5.0f, 5.0f, 5.0f, BART.ShareImageRefShadowColor);
							} else {
								ShareImageTextPaint.clearShadowLayer();
							}
							// Glyph offsets are defined for size 72; a reference scale of 0.6
							// gives size 43 and a multiplier of about 0.597.
							ShareImageTextPaint.setTextSize((int) (72 * mRefScaleFactor));  // glyph positions are given for size 72
							float multiplier = ShareImageTextPaint.getTextSize() / 72;
							for (int i = 0; i < book.wordGlyph.length; i++) {
								// Each glyph ID is ORed with 0xF000 to form the character drawn
								// with the version typeface.
								glyphCh[0] = (char) (0xF000 | book.wordGlyph[i]);
								canvas.drawText(glyphCh, 0, 1, x + multiplier * book.wordGlyphX[i], BART.ShareImageRefYPosn + multiplier * book.wordGlyphY[i], ShareImageTextPaint);
							}
							w = x + ((version.bRTL) ? -refiws : (bookWidth + refiws));

							ShareImageTextPaint.setColor(BART.ShareImageTextColor);
							// Restored because the same paint then draws the words on the next
							// rebuild.
							ShareImageTextPaint.setTextSize((int) (72 * mTextScaleFactor));  // restore text size
							if (BART.ShareImageTextShadow) {
								ShareImageTextPaint.setShadowLayer(5.0f, 5.0f, 5.0f, BART.ShareImageTextShadowColor);
							} else {
								ShareImageTextPaint.clearShadowLayer();
							}
						}
					}
					// drawText anchors text at its left end, so right-to-left output subtracts the
					// width to put its right edge at w.
					canvas.drawText(fullRef,w - ((version.bRTL)?refWdth:0),BART.ShareImageRefYPosn,ShareImageRefPaint);
					w += ((version.bRTL) ? -refWdth - refiws : refWdth + refiws);
					canvas.drawText("(" + version.version + ")"	,w - ((version.bRTL)?versionNameWdth:0),BART.ShareImageRefYPosn,ShareImageRefPaint);
				} 
			}
		}
	
	
	/**
	 * Draws word i at its laid-out position offset by verticalOfst; glyph mode scales each glyph's
	 * offset by the text scale. It returns true only for a null word in left-to-right text mode,
	 * which stops DrawText's loop.
	 */
	public boolean displayWord(Canvas canvas, int verse, int i, int h) {
		
		if (version.bRTL) {
			if (version.bDisplayGlyphs) {
				if (word[i].wordGlyph == null) {BART.debug("Error: word[" + i + "].wordGlyph == null in " + word[i].word);
				} else {
					for (int i1 = 0; i1 < word[i].wordGlyph.length; i1++) {
						glyphCh[0] = (char) (0xF000 | word[i].wordGlyph[i1]);
						canvas.drawText(glyphCh, 0, 1, + word[i].x + word[i].wordGlyphX[i1] * mTextScaleFactor, word[i].y +
								(word[i].wordGlyphY[i1])*mTextScaleFactor + verticalOfst, ShareImageTextPaint);
					}
				}
			} else {  //Text version
				canvas.drawText(word[i].word, word[i].x, word[i].y + verticalOfst, ShareImageTextPaint);
			}
		} else {     // left to right
			if (version.bDisplayGlyphs) {
				if (word[i].wordGlyph == null) {BART.debug("Error: word[" + i + "].wordGlyph == null in " + word[i].word);
				} else {
					for (int i1 = 0; i1 < word[i].wordGlyph.length; i1++) {
						glyphCh[0] = (char) (0xF000 | word[i].wordGlyph[i1]);
						canvas.drawText(glyphCh, 0, 1, + word[i].x + word[i].wordGlyphX[i1] * mTextScaleFactor, word[i].y +
									(word[i].wordGlyphY[i1])*mTextScaleFactor + verticalOfst, ShareImageTextPaint);
					}
				}

			} else {  // Displaying Text
				if (word[i].word == null) {
					// A visible placeholder is drawn at x 0 on that word's line.
					canvas.drawText("null word at " + (i),0,(word[i].y) + verticalOfst,ShareImageTextPaint);
					return true;
				} else {
					canvas.drawText(word[i].word, word[i].x, (word[i].y)+ verticalOfst, ShareImageTextPaint);
				} 
		}
	}
		
		return false;
	}

	/**
	 * Derives both paints and all spacing from the scale factors: at text scale 1.0, the size is
	 * 72 and iws is 18, and lineHeight is the font's bottom-to-top span times
	 * lineHeightScaleFactor. setHeight and redoImage depend on these values being current.
	 */
	public void setFontSizes() {
		iws = (int)(72 * mTextScaleFactor)/4;
		ShareImageTextPaint.setTextSize((int)(72 * mTextScaleFactor));
		if (BART.ShareImageTextShadow) {
			ShareImageTextPaint.setShadowLayer(5.0f, 5.0f, 5.0f, BART.ShareImageTextShadowColor);
		} else {
			ShareImageTextPaint.clearShadowLayer();
		}

		Paint.FontMetricsInt fmi =  ShareImageTextPaint.getFontMetricsInt();
        lineHeight = (int)((fmi.bottom - fmi.top ) * lineHeightScaleFactor);

		refiws = (int)(72 * mRefScaleFactor)/4;
		ShareImageRefPaint.setTextSize((int)(72 * mRefScaleFactor));
		fmi =  ShareImageRefPaint.getFontMetricsInt();
		ShareImageRefPaint.setColor(BART.ShareImageRefTextColor);
		if (BART.ShareImageRefShadow) {
			ShareImageRefPaint.setShadowLayer(5.0f, 5.0f, 5.0f, BART.ShareImageRefShadowColor);
		} else {
			ShareImageRefPaint.clearShadowLayer();
		}

		lineHeightRef = (int)((fmi.bottom - fmi.top ) * lineHeightScaleFactor);
        // Measured without parentheses; setHeight overwrites it with the parenthesised width.
        versionNameWdth = (int)ShareImageRefPaint.measureText(version.version,0,version.version.length());

		bookWidth = 0;
		if (!BART.bDisplayEnglishBookNames && version.bDisplayGlyphs && (book != null)) {
			// book.wordWidth is in size-72 units, so the text paint briefly takes the reference
			// size to find the multiplier and then gets the text size back.
			ShareImageTextPaint.setTextSize((int)(mRefScaleFactor * 72));
			float multiplier = ShareImageTextPaint.getTextSize()/72;
			bookWidth = (int)(book.wordWidth* multiplier);
			ShareImageTextPaint.setTextSize((int)(mTextScaleFactor * 72));
		}
	}

	/**
	 * Reads one word's record from the version's pointer, offset and word files: its index, its
	 * text or glyphs, its width at the current text scale, and its spacing advance.
	 */
	public class LocWord {
        public String word = "";   /* word */
        short[] wordGlyph = null;   /* Unicode chars that describe word */
        short[] wordGlyphX = null;  /* X position of glyphs in pixels */
        short[] wordGlyphY = null;  /* Y position of glyphs in pixels */
        int rawWordWidth = 0;  /* width of word, unscaled */
        int wordWidth = 0;     /* width of word, at current scale factor */
        char directionMark = 0;  /* non-zero if this entry is a direction mark or dummy word */
        int wordInx;  /* Index into word file */
        byte advance = 0;   /* advance between words, in pixels */
		int x = 0;
		int y = 0;

        public LocWord(int thisWordNum) {
            try {
                // Each record holds a 2- or 3-byte index, an equal-sized gloss index when present,
                // and 4 more bytes; e.g. long indexes with gloss give 10 bytes, so word 100 starts
                // at byte 1000.
                version.wordPtrFile.seek(((version.bLongWordIndexes?3:2) + (version.bHasGloss?(version.bLongWordIndexes?3:2):0) + 4)  * thisWordNum);

                if (version.bLongWordIndexes) {
                    // A 3-byte index is one high byte followed by an unsigned 16-bit value.
                    wordInx = (version.wordPtrFile.readUnsignedByte() << 16) + version.wordPtrFile.readUnsignedShort();  //  word #
                } else {
                    wordInx = version.wordPtrFile.readUnsignedShort();  //  unique word #
                }
                // Negating into a char yields small codes: 0xFFFF gives 1, 0xFFFE gives 2 and
                // 0xFFFD gives 3.
                if (wordInx >= 0xFFFD) {  // then it's really a direction mark
                    directionMark = (char) -wordInx;
                } else if (wordInx == 0xFFFC) {
                    directionMark = Word.DUMMY_WORD;
                } else {
                    if (version.bHasGloss) version.wordPtrFile.skipBytes((version.bLongWordIndexes ? 3 : 2));  // gloss wordwidth index
                    // A negative flag byte moves the index up by 65536.
                    byte w5 = version.wordPtrFile.readByte();  // word index >= 65536 if -ve
                    if (w5 < 0) {
                        wordInx += 65536;
                    } 
					// Offsets are 4-byte entries, so word index 10 reads from byte 40.
					version.wordOfstFile.seek (wordInx * 4);  //	Offset in word file
                    long ptrSave = version.wordOfstFile.readInt();
                    version.wordFile.seek(ptrSave);
                    // Word file contents
                    if (version.bDisplayGlyphs) {   // GLYPH segment
						// Glyph records hold an unscaled width, a glyph count, then an ID, X and Y
						// short for each glyph.
						rawWordWidth = version.wordFile.readUnsignedShort();  // for display purposes : variable for glyphs
						wordWidth = (int) (rawWordWidth * mTextScaleFactor);
                        short gws = version.wordFile.readShort();  // nbr of glyphs
						if (gws > 0) {
                            wordGlyph = new short[gws];   // # of unicode chars describing word
                            wordGlyphX = new short[gws];  // glyph x location
                            wordGlyphY = new short[gws];  // glyph y location
                            for (int i1 = 0; i1 < gws; i1++) {
                                wordGlyph [i1]=version.wordFile.readShort(); // glyph ID
                                wordGlyphX[i1]=version.wordFile.readShort(); // glyph X col (rather than width)
                                wordGlyphY[i1]=version.wordFile.readShort(); // glyph Y col (rather than width)
                            }
                            // The text is also kept in glyph mode because the backslash test in
                            // setHeight and DrawText reads it.
                            word = version.getStrippedWordExceptHEB(wordInx);
                        } else if (gws < 0) {
                            BART.debug("Word size < 0");
                        }
                    } else {   // spacing segment
                        word = version.wordFile.readUTF();   // normal drawtext
						// Measured with the text paint, so the width depends on setFontSizes
						// having set the current size.
						wordWidth = (int) ShareImageTextPaint.measureText(word);
                    } // if

                    try {
                        if (version.wordSpacingFile != null) {
							long n = thisWordNum;
							// The spacing file has one byte per word number; words past its end
							// keep an advance of 0.
							if (n < version.wordSpacingFile.length()) {
								version.wordSpacingFile.seek(n);
								advance = version.wordSpacingFile.readByte();
							}
						}
                    } catch (IOException e) {
						BART.debug(BART.class.getName() + " setRowHeight", "Error: failed to read from word spacing file", Level.SEVERE);
                    }
                } // if not direction word
            } catch (IOException e) {
                BART.msg(Strings.getString("serious_error", "4") + " in version " + version.version);
				BART.debug("ShareImage Word", "***** IOException: in Word(" + thisWordNum + ") " + e.getMessage(),Level.WARNING);
            }  //  try
        } //  Word
    } // word struct

		
}
