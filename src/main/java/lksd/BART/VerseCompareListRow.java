/*
 * Draws one row of a verse-comparison list as an Android view: the version name, the verse
 * reference (as text or as book-name glyphs), then the verse's words wrapped over as many lines as
 * needed, with chosen words in the search-target colour. setRef parses the reference and any
 * highlight suffix, resolves the verse through the Version, and calls setRowHeight, which lays the
 * words out without drawing to find the row height and loads each word from the version's files.
 * onDraw repeats that layout while drawing, using the x and y fields as a cursor shared with
 * displayWord, and resizes the view if the height it reaches differs. onMeasure then forces the
 * height to viewHeight exactly.
 */
package lksd.BART;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;

import java.io.IOException;
import java.util.logging.Level;

public class VerseCompareListRow extends View {
	String ref = "";
	/**
	 * Word offsets within the verse, counted from 0 at firstWord, taken from the comma suffix of
	 * the reference; offsets outside 0..nbrWords-1 are ignored when applied.
	 */
	int[] highlights = null;
    int verse = 0;
	Paint verseListRowRefPaint = new Paint();
	Paint verseListRowPaint = new Paint();
	TextStyle textStyle;
	float mScaleFactor = 1f;
	private int viewWidth;
	/**
	 * Height given to onMeasure as an exact size; it stays 5 until a layout pass works out the
	 * real height.
	 */
	private int viewHeight = 5;
	private int lineHeight;
	/**
	 * x and y are the drawing cursor shared by setRowHeight, onDraw and displayWord; y is the
	 * baseline of the current line before verticalOfst is added.
	 */
	private int x;
	private int y;
	/**
	 * Gap between words and items, a quarter of the text size.
	 */
	private int iws;
	private int refWdth;
	private int versionNameWdth;
	/**
	 * Set when the verse cannot be found or its rebuilt reference does not match; onDraw then
	 * draws the raw reference and "not found" on one line.
	 */
	private boolean failed = false;
	private String fullRef = "";
	/**
	 * Converts glyph widths and offsets stored for a 72-unit size into the current text size.
	 */
	private float scaleFactor;
	private LocWord[] word = null;
	private int nbrWords = 0;
	/**
	 * Absolute index of the verse's first word in the word pointer file.
	 */
	private int firstWord = 0;
	Version version;
	/**
	 * Equals minus the font's bottom metric, so a baseline of lineHeight plus this offset puts
	 * descenders at the bottom edge of the line.
	 */
	private int verticalOfst;
	/**
	 * Glyph data for the book name when the reference is drawn with glyphs; null when it is drawn
	 * as text.
	 */
	Reference book = null;
	/**
	 * Reused one-character buffer for drawing single glyphs.
	 */
	private char[] glyphCh = new char[1];
	private Context ctx;

    public VerseCompareListRow(Context context, String ref, Version version) {
        super(context);
        ctx = context;
		BART.debug("VerseCompareListRow", "New entry " + ref + " height " + viewHeight, Level.INFO);
        this.version = version;
		Typeface tf = TextStyle.loadTypeFace(this.version, this.version.fontFileName, Typeface.create(Typeface.SERIF, Typeface.NORMAL) );
        verseListRowPaint.setTypeface(tf);
        // This smaller size lasts only if the verse is not found, since setVerseListRowSizes
        // otherwise overwrites it in setRef.
        verseListRowPaint.setTextSize(verseListRowPaint.getTextSize() * 2f / 3f);
		setRef(ref, false);
    }
	/**
	 * Word entries are rebuilt from scratch; e.g. "Gen 1:1,3,5" becomes ref "Gen 1:1" with
	 * highlights {3, 5}, and a non-numeric suffix makes Integer.parseInt throw.
	 */
	public void setRef(String ref, boolean bAddNewEntryAllowed) {
     	BART.debug("VerseCompareListRow setRef", "setRef " + ref + " viewHeight=" + viewHeight + " height=" + getHeight(), Level.INFO);
		nbrWords = 0;
		// Keeps the current height once the view has been laid out, so the later comparison in
		// setRowHeight only resizes on a real change.
		viewHeight = (getHeight() == 0) ? 5 : getHeight();
		highlights = null;
		word = null;
		if (ref.contains(",")) {
			String[] ss = ref.split(",");
			ref = ss[0];
			highlights = new int[ss.length - 1];
			for (int i = 0; i < highlights.length; i++) {
				highlights[i] = Integer.parseInt(ss[i+1]);
			}
		}
		this.ref = ref;
		verse = version.getVerseFromRef(ref);
		if (verse < 0) {
			failed = true;
			fullRef = ref;
		} else {
			failed = false;
			Verse v = Verse.getVerseFromCache(version, verse);
			// lastWd is exclusive, so firstWd 100 and lastWd 112 give 12 words.
			nbrWords = v.lastWd - v.firstWd;
			firstWord = v.firstWd;
			if (nbrWords < 0 || nbrWords > 10000 || v.firstWd > 2000000) {	// nbr words is invalid
				BART.debug("***** Error: VerseCompareListRow " + ref + " verse=" + verse + " lastWd=" + v.lastWd + " firstWd=" + v.firstWd);
				BART.msg("***** Error: VerseCompareListRow " + ref + " verse=" + verse + " lastWd=" + v.lastWd + " firstWd=" + v.firstWd);
				nbrWords = 0;
			} else {
				try {
					// Only the array is made here; entries are filled by setRowHeight, onDraw or
					// hiliteWord.
					word = new LocWord[nbrWords];					
				} catch (Exception e) {
					BART.debug("***** Error: VerseCompareListRow " + ref + " verse=" + verse + " lastWd=" + v.lastWd + " firstWd=" + v.firstWd);
				}
			}
			Typeface tf = TextStyle.loadTypeFace(this.version, this.version.fontFileName, Typeface.create(Typeface.SERIF, Typeface.NORMAL) );
	        verseListRowRefPaint.setTypeface(tf);
	        setVerseListRowSizes(0);
			// The glyph book name is used only when English names are off, the version shows
			// glyphs, and refBook holds the upper-cased first three characters of the reference.
			if (BART.bDisplayEnglishBookNames || !version.bDisplayGlyphs || version.refBook == null || !version.refBook.containsKey(ref.substring(0, 3).toUpperCase())) {
		        // Round-trip check: the verse's own book, chapter and verse must rebuild the given
		        // reference; a negative range marks a span, so verse 5 with range -2 must read
		        // "3-5".
		        if (!ref.equals(version.book[v.bk - 1] + " " + v.ch + ":" + ((v.range < 0) ? v.vs + v.range + "-" : "") + v.vs)) {
		        	failed = true;
                    if (BART.bDebugInfo) {
                        BART.debug("***** Error: VerseCompareListRow onDraw ref " + ref + " generates wrong verse " + version.book[v.bk - 1] + " " + v.ch + ":" + ((v.range < 0) ? v.vs + v.range + "-" : "") + v.vs);
                    }
		        }
		        if (version.bRTL && !BART.bDisplayEnglishBookNames) {
					// Right-to-left order puts verse before chapter and book, joined by a
					// right-to-left mark; verse 0 is shown as "Intro".
					this.fullRef = (v.vs != 0 ? getCVNumber(v.vs, v.range) : "Intro") + "\u200F:" + getCVNumber(v.ch, 0) + " " + version.book[v.bk - 1];
				} else {
					this.fullRef = version.book[v.bk - 1] + " " + getCVNumber(v.ch, 0) + ":"  + (v.vs != 0 ? getCVNumber(v.vs, v.range) : "Intro");
				}
				book = null;
			} else {
				// The reference is taken as a three-letter code, a space, then chapter:verse, so
				// "GEN 2:7" gives "2:7", or "7:2" for right-to-left; failed stays false on this
				// path.
				book = version.refBook.get(ref.substring(0, 3).toUpperCase());
				int coloninx = ref.indexOf(":");
				if (version.bRTL) {
					this.fullRef = ref.substring(coloninx+1) + ":" + ref.substring(4, coloninx);
				} else {
					this.fullRef = ref.substring(4, coloninx) + ":" + ref.substring(coloninx+1);
				}
			}
		}
        setRowHeight();
	}
	/**
	 * Formats a number in the version's digits; a negative range prefixes the span start, so num 5
	 * with range -2 gives "3-5" left-to-right and "5-3" right-to-left.
	 */
	public String getCVNumber(int num, int range) {
		String adj = "";
		if (version.bRTL) {
			return adj + (MainView.nbrToCorrectFormat(num, version) + ((range < 0) ? "-" + MainView.nbrToCorrectFormat(num + range, version) : ""));
		} else {
			return adj + ((range < 0) ? MainView.nbrToCorrectFormat(num + range, version) + "-" : "") + MainView.nbrToCorrectFormat(num, version);
		}
	}
	/**
	 * One word of the verse, read through three files: a pointer record per word position, an
	 * offset table, and the word data itself.
	 */
	public class LocWord {
        int wordInx;
		public String word = "";
		short[] wordGlyph = null;
		short[] wordGlyphX = null;
		short[] wordGlyphY = null;
		int rawWordWidth = 0;
		int wordWidth = 0;
		boolean highlighted = false;
		char directionMark = 0;
		byte advance = 0;
		
        public LocWord(int inx) {
			try {
		        // Each pointer record has 4 bytes plus a 2- or 3-byte word index plus, when
		        // glosses exist, another index of the same width; with long indexes and glosses
		        // that is 10 bytes, so position 7 starts at byte 70.
		        int len = 4 + +(version.bLongWordIndexes ? 3 : 2)
		        + (version.bHasGloss ? (version.bLongWordIndexes ? 3 : 2) : 0);
		        version.wordPtrFile.seek(len * inx);
		        if (version.bLongWordIndexes) {
		        	// A long index is one high byte followed by a 16-bit value, giving 24 bits.
		        	wordInx = (version.wordPtrFile.readUnsignedByte() << 16) + version.wordPtrFile.readUnsignedShort();
		        } else {
		        	wordInx = version.wordPtrFile.readUnsignedShort();
		        }

        		// The highest index values encode direction marks and dummy words
        		if (wordInx >= 65533) {
        			// The mark is stored as the negated index cast to char, and construction stops
        			// here with word left empty.
        			directionMark = (char) -wordInx;
        			return;
        		} else if (wordInx == 65532) {
        			directionMark = Word.DUMMY_WORD;
        			return;
        		}
		        if (version.bHasGloss) {
		        	version.wordPtrFile.skipBytes(version.bLongWordIndexes ? 3 : 2);
		        }
		        byte variant = 0;
                variant = version.wordPtrFile.readByte();
                // A negative variant byte moves the index into the range above 65535.
                if (variant < 0) wordInx += 65536;
		        // The offset table holds one 4-byte int per word index, giving the word's position
		        // in the word file.
		        version.wordOfstFile.seek(wordInx * 4);
		        int wordFileOffset = version.wordOfstFile.readInt();
		        version.wordFile.seek(wordFileOffset);
		        
		        if (version.bDisplayGlyphs) {
		        	// Glyph data is a width, a glyph count, then a glyph code and x and y offset
		        	// for each glyph; the width is scaled by the scaleFactor in effect at
		        	// construction.
		        	rawWordWidth = version.wordFile.readUnsignedShort();
					wordWidth = (int) (rawWordWidth * scaleFactor);
					short nbrGlyphs = version.wordFile.readShort();
					if (nbrGlyphs > 0) {
						wordGlyph = new short[nbrGlyphs];
						wordGlyphX = new short[nbrGlyphs];
						wordGlyphY = new short[nbrGlyphs];
						for (int i = 0; i < nbrGlyphs; i++) {
							wordGlyph[i] = version.wordFile.readShort();
							wordGlyphX[i] = version.wordFile.readShort();
							wordGlyphY[i] = version.wordFile.readShort();
						}
						word = version.getStrippedWordExceptHEB(wordInx);
					} else if (nbrGlyphs < 0) {
						BART.debug("Word size < 0");
					}
		        } else {
		            // Text mode stores the word as a UTF string and measures it with the current
		            // row paint.
		            word = version.wordFile.readUTF();
		            wordWidth = (int) verseListRowPaint.measureText(word);
		        }
        		try {
        			// The spacing file holds one byte per word position; it is subtracted, scaled,
        			// from the gap before this word during layout.
        			if (version.wordSpacingFile != null && inx < version.wordSpacingFile.length()) {
        				version.wordSpacingFile.seek(inx);
        				advance = version.wordSpacingFile.readByte();
        			}
        		} catch (IOException e) {
        			BART.debug(BART.class.getName() + " setRowHeight", "Error: failed to read from word spacing file", Level.SEVERE);
        		}
			} catch (IOException e) {
				BART.msg(Strings.getString("serious_error", "4") + " in version " + version.version);
				BART.debug("VerseCompareListRow Word", "***** IOException: in Word(" + inx + ") " + e.getMessage(), Level.WARNING);
			}
        }
        /**
         * Recomputes wordWidth from the current scaleFactor or paint size.
         */
        void resetWidth() {
	        if (version.bDisplayGlyphs) {
				wordWidth = (int) (rawWordWidth * scaleFactor);
	        } else {
	            wordWidth = (int) verseListRowPaint.measureText(word);
	        }
        }
	}

	/**
	 * Lays the words out without drawing to find the height: x starts after the version name,
	 * reference and any glyph book name, and each real word wraps to a new line when it would pass
	 * the right edge.
	 */
	public void setRowHeight() {
		y = lineHeight;
		viewWidth = BART.viewWidth;
		// Returning here leaves word entries null; onDraw builds them later.
		if (viewWidth == 0) return;
		versionNameWdth = (int) verseListRowRefPaint.measureText(version.version, 0, version.version.length());
		if (!failed) {
			refWdth = (int) verseListRowRefPaint.measureText(fullRef, 0, fullRef.length());
			x = refWdth + iws + versionNameWdth + iws;
			if (!BART.bDisplayEnglishBookNames && version.bDisplayGlyphs && book != null) {
				float wordScaleFactor = verseListRowRefPaint.getTextSize() / 72f;
				int rawWordWidth = (int) (book.wordWidth * wordScaleFactor); 
		        x += rawWordWidth + iws;
			}
			if (nbrWords > 0 ) {
				for (int inx = 0; inx < nbrWords; inx++) {
					if (word == null) {
						BART.debug("Word array is null for version " + version.version);
					}
					// Every call replaces all entries, which drops highlights set earlier, so the
					// ones from the reference are applied again below.
					word[inx] = new LocWord(firstWord + inx);
					if (word[inx].directionMark == 0 && !word[inx].word.startsWith("\\")) { // direction marks and dummy words are not real words
						int dxNeg = (int) (word[inx].advance * mScaleFactor);
						// E.g. viewWidth 480, iws 6, x 400: a 70-wide word fits (476) and x
						// becomes 476; a following 30-wide word gives 512, so y moves down a line
						// and x ends at 42.
						if (x + word[inx].wordWidth + iws - dxNeg > viewWidth) {
								y += lineHeight;
							x = iws;
							// A wrapped word starts at the left margin, so its kerning adjustment
							// is dropped.
							dxNeg = 0;
						}
						x += word[inx].wordWidth + iws  - dxNeg;
					}
				}
				if (highlights != null) {
					for (int i = 0; i < highlights.length; i++) {
						if (highlights[i] >= 0 && highlights[i] < nbrWords) {
							word[highlights[i]].highlighted = true;
						}
					}

				}
			}
		}
		if (viewHeight != y) {
			BART.debug("VerseCompareListRow", "setRowHeight ref=" + ref + " resizing viewWidth=" + viewWidth + " viewHeight=" + viewHeight + " to " + y, Level.INFO);
			viewHeight = y;
			// setLayoutParams with the same params requests a new layout, so onMeasure applies the
			// new viewHeight.
			setMeasuredDimension(viewWidth, viewHeight);
			ViewGroup.LayoutParams params = getLayoutParams();
			if (params != null) {
				setLayoutParams(params);
			}
		}
	}
	@Override
	public void onDraw(Canvas canvas) {
		viewWidth = getWidth();
		int refLineHeight;
		// lineHeight is still 0 when setVerseListRowSizes never ran, as for a verse that was not
		// found.
		if (lineHeight == 0) {
			Paint.FontMetricsInt i = verseListRowPaint.getFontMetricsInt();
			lineHeight = i.bottom - i.top;
		}
		refLineHeight = lineHeight;
		if (failed) {
			refWdth = (int)verseListRowRefPaint.measureText(ref, 0, ref.length());
			canvas.drawText(version.version, iws, lineHeight + verticalOfst, verseListRowRefPaint);
			canvas.drawText(ref, iws + versionNameWdth + iws, lineHeight + verticalOfst, verseListRowRefPaint);
			canvas.drawText("not found", iws + versionNameWdth + iws + refWdth + iws, lineHeight + verticalOfst, verseListRowPaint);
			BART.debug("VerseCompareListRow onDraw", "Resizing " + ref + " from " + viewHeight + " to " + lineHeight, Level.INFO);
			// A failed row is always a single line high.
			if (viewHeight != lineHeight) {
				viewHeight = lineHeight;
				setMeasuredDimension(viewWidth, viewHeight);
				setLayoutParams(getLayoutParams());
			}
		} else {
			refWdth = (int)verseListRowRefPaint.measureText(fullRef, 0, fullRef.length());
			y = refLineHeight;
			// Right-to-left rows start at the right margin and move x leftwards, so each item is
			// shifted left by its width before drawing.
			x = (version.bRTL) ? viewWidth - iws : iws;
			canvas.drawText(version.version, x - ((version.bRTL) ? versionNameWdth : 0), lineHeight + verticalOfst, verseListRowRefPaint);
			x += (version.bRTL) ? -versionNameWdth - iws : versionNameWdth + iws;
			if (!BART.bDisplayEnglishBookNames && version.bDisplayGlyphs && book != null) {
				float wordScaleFactor = verseListRowRefPaint.getTextSize() / 72f;
				int rawWordWidth = (int) (book.wordWidth * wordScaleFactor);
				int refWdth2 = (int) verseListRowRefPaint.measureText(ref);
				x += (version.bRTL) ? -rawWordWidth : 0;
				for (int i = 0; i < book.wordGlyph.length; i++) {
					// Glyph codes are placed in the 0xF000 block of the loaded typeface; offsets
					// are scaled from 72 units to the reference paint size.
					glyphCh[0] = (char) (0xf000 | book.wordGlyph[i]) ;
 			    	canvas.drawText(glyphCh, 0, 1, x + book.wordGlyphX[i] * wordScaleFactor, y + verticalOfst + book.wordGlyphY[i] * wordScaleFactor, verseListRowRefPaint);
				}
				x += (version.bRTL) ? 0 : rawWordWidth + iws;
			}
			x += (version.bRTL) ? -refWdth : 0;
			canvas.drawText(fullRef, x, lineHeight + verticalOfst, verseListRowRefPaint);
			x += (version.bRTL) ? -iws : refWdth + iws;
			if (nbrWords > 0) {
				if (word == null ) {
					BART.debug("word == null at " + ref);
				} else {
					// Entries still null because setRowHeight returned early are built here, and the
					// highlights applied, before drawing.
					boolean bBuilt = false;
					for (int inx = 0; inx < nbrWords; inx++) {
						if (word[inx] == null) {
							word[inx] = new LocWord(firstWord + inx);
							bBuilt = true;
						}
					}
					if (bBuilt) {
						if (highlights != null) {
							for (int i = 0; i < highlights.length; i++) {
								if (highlights[i] >= 0 && highlights[i] < nbrWords) {
									word[highlights[i]].highlighted = true;
								}
							}
	
						}
					}
				for (int inx = 0; inx < nbrWords; inx++) {
					// Words starting with a backslash and direction marks are not drawn, but the
					// colour is still set for non-backslash marks.
					if (!word[inx].word.startsWith("\\")) {
						verseListRowPaint.setColor((word[inx].highlighted) ? Theme.colorSearchTarget : Theme.colorText);
						if (word[inx].directionMark == 0) {
							// displayWord returns true only for a null word in text mode, which
							// stops drawing the rest of the verse.
							if (displayWord(canvas, verse, inx, lineHeight)) break;
						}
					}
				}
				}
			}
			// After drawing, y is the baseline of the last line and therefore the height the row
			// needs.
			if (viewHeight != y) {
				for (int inx = 0; inx < nbrWords; inx++) {
					if (word[inx].directionMark != 0) {
						word[inx].wordWidth = 0;
					} else {
						word[inx].resetWidth();
					}
				}
				BART.debug("VerseCompareListRow onDraw", "Resizing " + ref + " from " + viewHeight + " to " + y, Level.INFO);
				viewHeight = y;
				setMeasuredDimension(viewWidth, viewHeight);
				setLayoutParams(getLayoutParams());
			}
		}
	}
	/**
	 * Draws one word at the cursor and advances it; right-to-left moves x left by the width (less
	 * the kerning advance when glyphs are shown) and wraps when x - iws drops below 0,
	 * left-to-right wraps before drawing when the word plus a gap would pass viewWidth.
	 */
	public boolean displayWord(Canvas canvas, int verse, int inx, int lineHeight) {
		if (version.bRTL) {
			if (version.bDisplayGlyphs) {
		    	int dxNeg = (int) (word[inx].advance * mScaleFactor);
				x -= word[inx].wordWidth - dxNeg;
				if (x - iws < 0) { // wraparound required
					// The wrapped word is placed so its right edge sits one gap from the right
					// side.
					x = viewWidth - iws - word[inx].wordWidth;
					y += lineHeight;
				}
				short nbrGlyphs;
				if (word[inx].wordGlyph == null) {
					BART.debug("Error: word[" + inx + "].wordGlyph == null");
					BART.debug("Error: word[" + inx + "] = " + word[inx].word);
				} else {
					nbrGlyphs = (short) word[inx].wordGlyph.length;
                    for (int i = 0; i < nbrGlyphs; i++) {
                    	glyphCh[0] = (char) (0xf000 | word[inx].wordGlyph[i]) ;
                    	canvas.drawText(glyphCh, 0, 1, x + word[inx].wordGlyphX[i] * scaleFactor, y + word[inx].wordGlyphY[i] * scaleFactor + verticalOfst, verseListRowPaint);
                    }
				}
				     
			} else {
				x -= word[inx].wordWidth;
				if (x - iws < 0) { // wraparound required
					x = viewWidth - iws - word[inx].wordWidth;
					y += lineHeight;
				}
				canvas.drawText(word[inx].word, x, y + verticalOfst, verseListRowPaint);
				if (BART.bDebugInfo) {
					BART.debug("dspw full x=" + x + " y=" + (y + verticalOfst) + " w=" + word[inx].wordWidth + " " + word[inx].word);
				}
			}
			x -= iws;
		} else {
			if (version.bDisplayGlyphs) {
				if (x + word[inx].wordWidth + iws > viewWidth) { // wraparound required
					x = iws;
					y += lineHeight;
				}
				short nbrGlyphs;
				if (word[inx].wordGlyph == null) {
					BART.debug("Error: word[" + inx + "].wordGlyph == null");
					BART.debug("Error: word[" + inx + "] = " + word[inx].word);
				} else {
					nbrGlyphs = (short) word[inx].wordGlyph.length;
                    for (int i = 0; i < nbrGlyphs; i++) {
                    	glyphCh[0] = (char) (0xf000 | word[inx].wordGlyph[i]) ;
                    	canvas.drawText(glyphCh, 0, 1, x + word[inx].wordGlyphX[i] * scaleFactor, y + word[inx].wordGlyphY[i] * scaleFactor + verticalOfst, verseListRowPaint);
                    }
				}
				     
				x += word[inx].wordWidth + iws;
			} else {
					if (word[inx].word == null) {
						// The message is drawn at the left edge of the current line and drawing of
						// the row stops.
						canvas.drawText("null word at " + inx, 0, y + verticalOfst, verseListRowPaint);
						return true;
					}
					if (x + word[inx].wordWidth + iws > viewWidth) { // wraparound required
						x = iws;
						y += lineHeight;
					}
					canvas.drawText(word[inx].word, x, y + verticalOfst, verseListRowPaint);
					x += word[inx].wordWidth + iws;
				}
		}
		return false;
	}

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    	// In every case viewWidth ends equal to getWidth().
    	if (getWidth() != 0 || viewWidth != getWidth()) {
	    	viewWidth = getWidth();
    	}
    	BART.debug("VerseCompareListRow", "onMeasure with ref=" + ref + " viewWidth=" + viewWidth + " viewHeight=" + viewHeight, Level.INFO);
    	// The width spec is passed through unchanged; the height is forced to viewHeight.
    	super.onMeasure(widthMeasureSpec,
    			View.MeasureSpec.makeMeasureSpec(viewHeight, View.MeasureSpec.EXACTLY));
    }
	/**
	 * Highlights BART.searchNbrWordsInPhrase words from nbr, clipped at the verse end, e.g. nbr 4
	 * with a phrase of 3 in a 6-word verse marks 4 and 5; a later setRowHeight drops these marks.
	 */
	public void hiliteWord(int nbr) {
		if (nbr < nbrWords) {
			for (int i = nbr; i < nbr + BART.searchNbrWordsInPhrase && i < nbrWords; i++) {
				if (word[i] == null) {
					word[i] = new LocWord(firstWord + i);
				}
				word[i].highlighted = true;
			}
		} else {
			BART.debug("Error: VerseCompareListRow hiliteWord " + nbr + " nbr words=" + nbrWords);
		}
	}
    public String getRef() {
    	return ref;
    }
	public void setVerseListRowSizes(int nbrOfVersionsAtStart) {
		// Base size 25 is scaled by the list scale factor: 1.2 gives text size 30, a gap of 7 and
		// a glyph scale of 30/72.
		int corrTextSize = (int)(25 * BART.verseListScaleFactor);
		scaleFactor = 25 * BART.verseListScaleFactor / 72f;
		iws = (int) (corrTextSize / 4);
        verseListRowRefPaint.setTextSize(corrTextSize);
        verseListRowRefPaint.setColor(Theme.colorVerseNormal);
        verseListRowPaint.setTextSize(corrTextSize);
        // Font metrics are read after the size change, so lineHeight and verticalOfst match the
        // new size.
        invalidate();
        Paint.FontMetricsInt i = verseListRowPaint.getFontMetricsInt();
        verticalOfst = -i.bottom;
		lineHeight = i.bottom - i.top;
		versionNameWdth = (int) verseListRowRefPaint.measureText(version.version, 0, version.version.length());
	}
}
