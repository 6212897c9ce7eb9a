/*
 * Draws the title-bar reference button by hand rather than through the button's own text. For
 * versions with references, setButtonText splits a book code off the reference, and onDraw draws
 * either the book's glyphs beside the rest or plain centered text. For book or no-reference
 * versions, setButtonWords supplies word indices and per-word advances. onDraw then reads each
 * word's width and glyphs from the version's offset and word files, centers the line, and lays out
 * left-to-right runs inside right-to-left lines through reverseHdrWords. init builds the two
 * Paints, which setButtonTextColor and setTextSize(int) keep in step.
 */
package lksd.BART;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatButton;

import java.io.IOException;
import java.util.logging.Level;

public class RefButton extends AppCompatButton {
	Reference book = null;
	String ref = "";
	int[] words = null;
	char[] advances = null;
    private Version version;
	/**
	 * Text size in pixels; onDraw divides it by 72 to get fgDensity, the scale applied to stored
	 * glyph widths and offsets.
	 */
	float fontSize;  
	/**
	 * Draws glyphs and words, with the typeface chosen by setFontFace; refPaint draws the ref
	 * text.
	 */
	Paint paint = null;  
	Paint refPaint = null;
	/**
	 * One-character buffer reused for every glyph drawn.
	 */
	private final char[] glyphCh = new char[1];
	Context ctx;

	public RefButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		ctx = context; 
		init();
	}
	public RefButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		ctx = context; 
		init();
	}
	public RefButton(Context context) {
		super(context);
		ctx = context; 
		init();
	}
	
	private void init() {
		// Title bar size in dp times display density gives pixels; the stroke width is twice that.
		fontSize = BART.titleBarTextSize * BART.mDisplayDensity*(float)1; 
		paint = new Paint();  
		paint.setStrokeWidth(fontSize * 2); 
		paint.setAntiAlias(true);  
		paint.setStrokeCap(Paint.Cap.ROUND);      
		paint.setTextSize(fontSize);   
		paint.setColor(Theme.colorTitleBarText);
		
		refPaint = new Paint();  
		refPaint.setStrokeWidth(fontSize * 2); 
		refPaint.setAntiAlias(true);  
		refPaint.setStrokeCap(Paint.Cap.ROUND);      
		refPaint.setTextSize(fontSize);   
		refPaint.setColor(Theme.colorTitleBarText);
	}

	void setButtonText(String s, Version v) { 
		version = v;
		// version is stored even when s is null, so later drawing still has it.
		if(s == null || version == null) return;
		int len = s.length();
		// Book versions, and strings too short to hold a three-letter code, keep the text whole.
		if((version.bBook == true) || (len < 3)) {
			book = null;
			ref = s;
		} else {
			// The code is the first three characters, or the last three in right-to-left versions,
			// looked up upper-cased; in LTR "abc3:16" gives key "ABC" and, when found with glyphs,
			// ref "3:16".
			String b = version.bRTL ? s.substring(len-3, len) : s.substring(0,3);
			b = b.toUpperCase();
			if(!BART.bDisplayEnglishBookNames && version.bDisplayGlyphs && version.refBook != null && version.refBook.containsKey(b)) {
				// With glyphs shown, onDraw draws the Reference from its glyphs and ref keeps only
				// the remainder.
				book = version.refBook.get(b);
				ref = version.bRTL ? s.substring(0,len-3) : s.substring(3);
			} else {
				book = null;
				if(!BART.bDisplayEnglishBookNames && version.refBook != null && version.refBook.containsKey(b)) {
					// Without glyphs, the book's word replaces the code as text, following the
					// remainder in RTL and preceding it in LTR.
					ref = version.bRTL ? s.substring(0,len-3) + " " + version.refBook.get(b).word :
                                            version.refBook.get(b).word + " " + s.substring(3);
				} else {
					ref = s;
				}
			}
		}
		setFontFace();
	}
	
	void setButtonWords(int[] w, char[] a) {
		words = w;
        BART.debug(BART.class.getName(),"setButtonWords "+words.length, Level.INFO);
        advances = a;
	}
	
	void setButtonTextColor(int b) {
		paint.setColor(b);
		refPaint.setColor(b);
	}
	
	public void setTextSize(int dp) {
		// dp is scaled by 1.3 and converted to pixels, then truncated; 10 on a density-2 screen
		// gives 26.
		fontSize = (int) TypedValue.applyDimension((int) TypedValue.COMPLEX_UNIT_DIP,
                dp*1.3f, getResources().getDisplayMetrics());
		paint.setTextSize(fontSize);
		paint.setStrokeWidth(fontSize * 2);
		refPaint.setTextSize(fontSize);
		refPaint.setStrokeWidth(fontSize * 2);
	}
	@Override public void setTextSize(int unit, float dp) {
		// unit does not affect fontSize, which always reads dp as density-independent pixels; both
		// arguments go unchanged to the superclass.
		fontSize = (int) TypedValue.applyDimension((int) TypedValue.COMPLEX_UNIT_DIP,
                1.3f*dp, getResources().getDisplayMetrics());
		paint.setTextSize(fontSize);
		paint.setStrokeWidth(fontSize * 2);
		super.setTextSize(unit, dp);
	}
	
	private void setFontFace() {
		if(paint == null) return;
		if(version == null) return;
		if(version.mainView == null) return;
		// Picks the chapter-verse typeface when English names are shown for a reference version,
		// when glyphs are off, or when a reference version has an empty or absent book table;
		// otherwise the main typeface. A null typeface leaves the paint as it was.
		if((!version.bBook && BART.bDisplayEnglishBookNames) ||  !version.bDisplayGlyphs || 
				((!version.bBook && !version.bNoRefs) && (version.refBook == null || version.refBook.size() <= 0))) {
			if(version.mainView.textStyle.chapVerseTypeface != null) paint.setTypeface(version.mainView.textStyle.chapVerseTypeface);
		}else {
			if(version.mainView.textStyle.mainTypeface != null) paint.setTypeface(version.mainView.textStyle.mainTypeface);
		}
	}

	@Override protected void onDraw(Canvas canvas) {	
		int x;
		// Baseline sits at three quarters of the height; fontSize 36 gives fgDensity 0.5.
		int y = (getHeight()*3/4);
		float fgDensity = fontSize/(float)72;
		if(version == null) return;
		if(version.bBook || version.bNoRefs) {
			int space = (int)paint.measureText(" ");
			x = version.bRTL ? getWidth()-version.mainView.interWordSpace : version.mainView.interWordSpace;
			if(words == null) return;
			//find the total width
            BART.debug(BART.class.getName()+" RefButton onDraw", "getting total width", Level.INFO);
			int width = 0;
			for(int i = 0; i < words.length ; i++) {
			    // Direction marks add no width.
			    if(words[i] < 65533) {
					// Advances are signed bytes in steps of 4 scaled units: a char of 0xFE casts
					// to -2, so at fgDensity 0.5 the width grows by 4 pixels.
					width += getWordWidth(words[i], fgDensity) - (advances != null ? (byte) advances[i]*4*fgDensity : 0) + (i > 0 ? space : 0);
                }
			}
			// A line narrower than the button is centered unless the reduced menu is on: width 100
			// in a 400 button starts LTR at 150, or RTL at 250, its right edge.
			if(width < getWidth()-version.mainView.interWordSpace && !BART.bReducedMenu) {
				x = version.bRTL ? (getWidth() + width)/2 : (getWidth() - width)/2;
			}
			//display text
            BART.debug(BART.class.getName()+" RefButton onDraw", "working through words", Level.INFO);
            int xDirStart = -1;
            int prevX = 0;
			for(int i = 0; i < words.length ; i++) {
				if(version.bRTL) {
				    // values from 65533 up are direction marks
				    if(words[i] >= 65533) {
                        // The mark is compared after negating and narrowing to char.
                        int code = -words[i];
                        char c = (char) code;
                        if(c == Word.LTRM) {
                            // A left-to-right mark opens a run: its first word index and starting
                            // x are kept, and its words are only measured until the closing mark.
                            xDirStart = i+1;
                            prevX = x;
                        } else if(xDirStart < 0) {
                            BART.debug(BART.class.getName()+" RefButton onDraw",
                                    "***** found "+((c==Word.RTLM)?"RTLM":"LTRM")+" direction mark but LTRM must have been in previous line",
                                    Level.INFO);
                        } else {
                            if(BART.bDebugInfo)
                                BART.debug(BART.class.getName()+" RefButton onDraw",
                                        "Calling reverse words 1. x="+(version.bRTL ? x+(advances != null ?advances[i] : 0) : x)+" xAtChangeInDirection="+prevX,
                                        Level.INFO);
                            reverseHdrWords(canvas, prevX, y, xDirStart, words, i, fgDensity);
                            xDirStart = -1;
                        }
                    } else {
                        x += (advances != null ? (byte) advances[i]*4*fgDensity : 0) ;
                        if(xDirStart >= 0 ) {
                            // Inside a run x only reserves room; if the run would pass the left
                            // edge it is drawn at once and drawing stops.
                            x -= getWordWidth(words[i], fgDensity) + space;
                            if(x < 0) {
                                reverseHdrWords(canvas, prevX, y, xDirStart, words, i, fgDensity);
                                return;
                            }
                        } else {
                            // displayWord draws leftwards from x and returns the width, so x walks
                            // right to left.
                            x -= displayWord(canvas, x, y, words[i], fgDensity) + space;
                        }
                    }
                } else {
                    // Here x is the left edge; displayWord gets the right edge because it
                    // subtracts the width before drawing.
                    x -= (advances != null ? (byte) advances[i]*4*fgDensity : 0) ;
				    x += displayWord(canvas, x + getWordWidth(words[i], fgDensity), y, words[i], fgDensity) + space;
			    }
			}
			// A run still open after the last word is drawn here.
			if(xDirStart >= 0) reverseHdrWords(canvas, prevX, y, xDirStart, words, words.length, fgDensity);
		}else{
			int textWidth = (int)refPaint.measureText(ref);
			if(!BART.bDisplayEnglishBookNames && version.bDisplayGlyphs && book != null) {
				int w = (int)(book.wordWidth*fgDensity);
				int allWidth = w + textWidth;
				// Book glyphs and ref text are centered as one block: in a 300 button with book
				// width 40 and text 60, LTR puts glyphs at 100 and text at 140-200, RTL puts
				// glyphs at 160 and text at 100-160.
				x = version.bRTL ? (getWidth() + allWidth)/2 - w : (getWidth() - allWidth)/2;
				if(book == null) return;
				if(book.wordGlyph == null) return;
				for(int i = 0; i< book.wordGlyph.length; i++){
					// Each glyph id is ORed with 0xf000 to form the character drawn, offset by its
					// stored x and y times fgDensity.
					glyphCh[0] = (char)(book.wordGlyph[i] | (int)0xf000);
					canvas.drawText(glyphCh, 0, 1, x+book.wordGlyphX[i]*fgDensity, y+book.wordGlyphY[i]*fgDensity, paint);
				}
				x += version.bRTL ? 0 : allWidth;
			} else {
				// Without glyphs, x is the right edge of centered text, because the draw below
				// subtracts textWidth.
				x = (getWidth() + textWidth)/2;
			}
			canvas.drawText(ref, x-textWidth, y, (Paint)refPaint);
		}
	}

    public void reverseHdrWords(Canvas canvas, int x, int y, int xDirStart, int[] words, int n, float fgDensity) {
        // The gap is two thirds of a space measured with the button's own TextView paint, not the
        // glyph paint.
        int space = (int)getPaint().measureText(" ")*2/3;
        if(version.bRTL) {
            // Walking from the run's last word back to its first while drawing leftwards from the
            // run's start x places its words in left-to-right order.
            for(int j = n-1; j >= xDirStart; j--) {
                BART.debug(BART.class.getName()+" reverseHdrWords","***** reversing word "+j,Level.INFO);
                x += advances != null ? (byte) advances[j]*4*fgDensity : 0;
                x -= displayWord(canvas, x, y, words[j], fgDensity) + space;
            }
        } else {
            // In LTR versions nothing is drawn; the call is only logged.
            BART.debug(BART.class.getName()+" reverseHdrWords", "RTL stream not handled in LTR", Level.SEVERE);
        }
    }

    public int getWordWidth(int w, float fgDensity) {
		int wordWidth = 0;
        try {
            // Each word index has a 4-byte offset into the word file, so word 10 reads its offset
            // at byte 40.
            version.wordOfstFile.seek(w*4);
            int dataLoc = version.wordOfstFile.readInt();
            version.wordFile.seek(dataLoc);
			// Returns 0 when glyphs are off or a read fails.
			if(version.bDisplayGlyphs)
            	wordWidth = (int)(version.wordFile.readShort() * fgDensity);
        } catch (IOException	e) {
			BART.debug("RefButton getWordWidth", "IOException: in TitleWord(" + w + ") " + e.getMessage(), Level.WARNING);
        } catch (Exception e) {
			BART.debug("RefButton getWordWidth", "Exception: in TitleWord(" + w + ") " + e.getMessage(), Level.WARNING);
		}
		BART.debug("RefButton getWordWidth", ""+w+" wordWidth="+ wordWidth, Level.INFO);
		return wordWidth;
	}

	public int displayWord(Canvas canvas, int x, int y, int w, float fgDensity) {
	    int wordWidth = 0;
		try {
            version.wordOfstFile.seek(w * 4);
            int dataLoc = version.wordOfstFile.readInt();
            version.wordFile.seek(dataLoc);
			// A glyph record holds the width, a glyph count, then id, x and y shorts per glyph,
			// all read before drawing; x arrives as the right edge and moves left by the width.
			if(version.bDisplayGlyphs) {
				wordWidth = (int)(version.wordFile.readShort() * fgDensity);
				x -= wordWidth;
				short numWordGlyphs = version.wordFile.readShort();
				short[] wordGlyphIds = new short[numWordGlyphs];
				short[] wordGlyphXs = new short[numWordGlyphs];
				short[] wordGlyphYs = new short[numWordGlyphs];
				for(short i = 0; i< numWordGlyphs; i++){
					wordGlyphIds[i] = version.wordFile.readShort();
					wordGlyphXs[i] = version.wordFile.readShort();
					wordGlyphYs[i] = version.wordFile.readShort();
				}
				for(int i = 0; i< numWordGlyphs; i++){
					// Glyph id 3 is read but not drawn.
					if(wordGlyphIds[i] != 3) {
						glyphCh[0] = (char) (wordGlyphIds[i] | (int) 0xf000);
						canvas.drawText(glyphCh, 0, 1, x + wordGlyphXs[i]*fgDensity, y + wordGlyphYs[i]*fgDensity, paint);
					}
				}
			} else {
				 // Without glyphs the word is a UTF string drawn with x as its left edge, and its
				 // measured width is returned.
				 String word = version.wordFile.readUTF();
                 wordWidth = (int)paint.measureText(word);
                 if(word != null)
				    canvas.drawText(word, x, y, paint);
                 else canvas.drawText("null word in heading",0,y,paint);
             }
        } catch (IOException e) {
            // On a read error the width reached so far is returned, 0 if none was read.
            BART.debug("RefButton displayWord", "IOException: in displayWord(" + w + ") " + e.getMessage(), Level.WARNING);
        }
        return wordWidth;
	}

}
