package lksd.BART;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;

import java.io.IOException;
import java.util.logging.Level;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Draws one heading line as words read from the version's heading and word files, wrapping to the
 * view width and reversing runs that go against the page direction.
 */
public class FirstLetterListRow extends View {
	Paint firstLetterListRowPaint;
	MainView mainView;
	TextStyle textStyle;
	
/** @brief  Word indexes of the heading line, read from the heading file */
	int[] FirstLetterHeadingWords = null;
	int[] FirstLetterHeadingAdvances = null;
	int headingPtr = 0;
	
	float mScaleFactor=1.0f;

	private int viewHeight = 5;
	private int x, y;	// x & y represent the current position in pixels
	private static int viewWidth;
	private static int lineHeight;
	private static int verticalOfst;
	private static float scaleFactor;
	private static int iws;

	private LocWord[] word = null;
	private int nbrWords = 0;
	
	Version version;
	
private char[] glyphCh = new char[1];
/** @brief Index of first word of reversed display.
 *  set to -1 when no reverse is needed */
	int firstReverseWord = -1;
	
	public FirstLetterListRow(Context context, HeadingVerse verse) {
		super(context);

		BART.debug("FirstLetterListRow", "New entry " + verse.ptr + " height " + viewHeight, Level.INFO);
		
		// The lower view is used only in split layout when the main view was not the last touched.
		// Its version must be set before the words are read.
		mainView = BART.bSplitLayout && ! BART.bLastTouchedMain ?
				BART.mainViewLower : BART.mainView;
		version = mainView.version;
		firstLetterListRowPaint = mainView.verseListRowPaint;

		headingPtr = verse.ptr;
		setFirstLetterListWords(verse.ptr);
	}
	
/** @brief sets Words for a single heading line
 *  
 *  Results in FirstLetterHeadingWords[0 .. nbrWords-1] being filled in 
 *  
 *  @param ptr (in) <br>
 *  		bits:		meaning
 *  		0-15		number of words
 *  		16-31		offset into the heading file
 *   
 */
	public void setFirstLetterListWords(int ptr) {
		viewHeight = (getHeight() == 0) ? 5 : getHeight();	// default the 1st time
		nbrWords = ptr & 0xffff;
		// The ptr packs two 16-bit fields: low half is the word count, high half the heading file
		// offset. For example, 0x00120005 gives 5 words read from byte 18, so offsets above 65535
		// cannot be expressed.
		int ofst = (ptr >> 16) & 0xffff;

		int wordNum;
		short titleType = 0;
		try {
		version.hdrFile.seek(ofst);
		
		FirstLetterHeadingWords = new int[nbrWords];
		FirstLetterHeadingAdvances = new int[nbrWords];
		for (int word=0; word<nbrWords; word++) {
			wordNum = version.hdrFile.readUnsignedShort();
			// 0xFFFF is a flag word: the short that follows is a title type, then the word number is read again
			while (wordNum == 0xFFFF) {
				// titleType is not reset per word, so the last type read is the one checked for
				// every following word.
				titleType = version.hdrFile.readShort();
				wordNum = version.hdrFile.readUnsignedShort();
			} 
			if (titleType >= 41) {
				BART.alert("Word.LoadNewWord", "Word " + word + " encountered invalid titleType " + titleType);
				BART.debug("Word " + word + " encountered invalid titleType " + titleType);
			}
			
			// The gloss short is read and discarded only to stay aligned with the record; skipping
			// the read would shift every later word number and advance.
			if (version.bHasGloss) version.hdrFile.readShort();

			FirstLetterHeadingWords[word] = wordNum;
			FirstLetterHeadingAdvances[word] = version.bHasAdvance ? version.hdrFile.readByte() : 0 ;

		}
		String defn = "";
		for (int i=0; i<nbrWords; i++) {
			defn += FirstLetterHeadingWords[i] + ", ";
		}
		BART.debug(
				"FirstLetterListRow", "setFirstLetterListWords " + ofst + " defn=" + defn, Level.INFO);
		word = new LocWord[nbrWords];
		setRowHeight();
		this.invalidate();

		} catch (IOException e) {
			BART.msg( Strings.getString("serious_error", "4")+" in version " + version.version);
			BART.debug("FirstLetterListRow", "***** IOException: in FirstLetterHeadingWords(" + ofst + ") " + e.getMessage(), Level.WARNING);
			e.printStackTrace(BART.debugStream);
		}
	}

/** @brief calculate the row height when wrapping required */	
public void setRowHeight() {
    
        y = lineHeight;
        // viewWidth is static, so every row uses the width of the last row drawn or measured.
        // Until then no words are built and the height stays one line.
        if (viewWidth != 0) {	// width is unknown until we have been displayed
        	x = iws;
	        // layout the words X/Y positions
	        if (nbrWords > 0) {
	            for (int w=0; w<nbrWords; w++) {
	            	word[w] = new LocWord(FirstLetterHeadingWords[w]);
	            	// Don't measure direction marks or pseudo words
	            	if (word[w].directionMark == '\0' && ! word[w].word.startsWith("\\")) {
	            		// Advances are stored unscaled and overlap the previous word, so they
	            		// shorten the step. For example, x=10, width 40, iws 6 and adv 4 gives
	            		// x=52. A new line drops the overlap.
	            		int adv = (int) (FirstLetterHeadingAdvances[w] * mScaleFactor);
	            		if ((x + word[w].wordWidth + iws - adv) > viewWidth) {
	            			y += lineHeight;		// Line change
	            			x = iws;		// left pad
	    					adv = 0;
	            		}
	            		x += word[w].wordWidth + iws - adv;
	            	}
	    		}
	        }
		}
		// x and y now define the bottom of the drawn area
        // resize the View only when the height has changed
        if (viewHeight != y) {
        	BART.debug(
        			"FirstLetterListRow", "setRowHeight ptr=" + headingPtr
        			+ " resizing viewWidth=" + viewWidth + " viewHeight="+ viewHeight + " to " +y, Level.INFO);
        	int h = viewHeight = y;
        	setMeasuredDimension(viewWidth, h);
        	// Re-setting the same layout params makes the view request a new layout, so onMeasure
        	// runs with the new viewHeight.
        	ViewGroup.LayoutParams layoutParams = getLayoutParams();
            if (layoutParams != null)
            	this.setLayoutParams(layoutParams);
        }
	}
	
@Override
public void onDraw(Canvas canvas) {

	BART.debug(
			"FirstLetterListRow", "onDraw ptr=" + headingPtr
			+ " viewWidth=" + viewWidth + " viewHeight=" + viewHeight + " scaleFactor=" + scaleFactor, Level.INFO);
	int textColor = mainView.textStyle.getTitlePaint(16).getColor() ;
	int phraseColor = mainView.textStyle.getTitlePaint(27).getColor();
	
    firstLetterListRowPaint.setColor(phraseColor);
	viewWidth = this.getWidth();
	firstReverseWord = -1;	// clear any reverse spec arriving from last line
    // lineHeight is normally set by setFirstLetterListRowSizes; this measures it only if that has
    // not run yet.
    if (lineHeight == 0) {
		Paint.FontMetricsInt fm = firstLetterListRowPaint.getFontMetricsInt();
		lineHeight = (fm.bottom - fm.top) ;
    }
	y = lineHeight;
	x = (version.bRTL) ? viewWidth - iws : iws;

    if (nbrWords > 0) {
    		String defn = "";
    		for (int i=0; i<nbrWords; i++) {
    			defn += FirstLetterHeadingWords[i] + ", ";
    		}
        	BART.debug(
        			"FirstLetterListRow", "onDraw " + headingPtr + " defn=" + defn, Level.INFO);
		// word[] entries stay null when setRowHeight ran before any width was known; they are
		// built here on first draw.
		if (word == null || word[0] == null) {
    		if (word == null) word = new LocWord[nbrWords];
            for (int w=0; w<nbrWords; w++) {
            	word[w] = new LocWord(FirstLetterHeadingWords[w]);
    		}
		}
		for (int w=0; w<nbrWords; w++) {
			BART.debug(BART.class.getName() + " OnDraw", 
					"display word " + word[w].word + " at " + x + " width=" + word[w].wordWidth, Level.INFO);
	        // Direction markers (65533, 65534) start or end a run of words displayed in reverse
			if (word[w].wordInx >= 65533) {
				if (mainView.version.bRTL) {
					if (word[w].wordInx == 65533) {
						firstReverseWord = w+1;	// start of reversed run
					} else if (word[w].wordInx == 65534) {
						// Reverse the words from firstReverseWord to w-1
						reverseWords(canvas, w-1);
						firstReverseWord = -1;
					}
				} else { // verse text is LTR
					if (word[w].wordInx == 65534) {
						firstReverseWord = w+1;	// start of reversed run
					} else if (word[w].wordInx == 65533) {
						// Reverse the words from firstReverseWord to w-1
						reverseWords(canvas, w-1);
						firstReverseWord = -1;
					}
				}
			} else if (word[w].wordInx == 65532) {	// new line
				if (mainView.version.bRTL) {
					x = viewWidth - iws - iws;
				} else 
					x = iws+iws;
				y += lineHeight;
				firstLetterListRowPaint.setColor(textColor);
			} else if (word[w].wordInx == 65531) {
				if (mainView.version.bRTL) {
					x -= iws+iws;		// Additional indent
				} else 
					x += iws+iws;
				
			} else if (word[w].word.startsWith("\\bd") || word[w].word.startsWith("\\sc")) {
				;	// Don't display
			} else if (word[w].word.startsWith("\\tc")) {
				// Drops the three-character "\tc" prefix; a trailing "*" ends the colored span.
				String systemCode = word[w].word.substring(3);
				if (systemCode.endsWith("*")) { 	// End of colored text: restore the default color
					firstLetterListRowPaint.setColor(textColor);
				} else {	// Change color
					textColor = mainView.textStyle.getTitlePaint(16).getColor() ;
					firstLetterListRowPaint.setColor(getColor(systemCode));
				}
			} else if (word[w].word.equals("\\fp") || word[w].word.equals("\\fm")) {
				// In case of change of page, we don't need to reverse any words (when firstReverseWord >= 0)
				// So just set the line ptr for the next line
				if (this.mainView.version.bRTL) {	// RTL page
					// A "\fp" break indents by two word spaces, "\fm" by one.
					int indent = (word[w].word.equals("\\fp")) ? iws + iws : iws;
					x = viewWidth - indent;
				} else {	// LTR page
					int indent = (word[w].word.equals("\\fp")) ? iws + iws : iws;
					x = indent;
				}
				y += lineHeight;
				firstLetterListRowPaint.setColor(textColor);
			// this is where we do the actual real display stuff 
			} else if (firstReverseWord < 0) { 	// No Reverse Specifier.  Display forwards
				displayWord(canvas, w, lineHeight);
			} else {	// Reverse specifier active.  Display backwards
				if ((mainView.version.bRTL)  ) {	// RTL layout
					// The layout is forwards (rtl), but we're displaying backwards (ltr)
					if ((x - word[w].wordWidth - iws) < 0) {
						// We're about to run off the left end, go back to right end
						reverseWords(canvas, w-1);
						// The words up to w-1 have been flushed for this line, so the run restarts
						// at w on the new line.
						firstReverseWord = w;	// new start word
	        			x = viewWidth - iws;  
						y += lineHeight;		// Line change
					}
					// While a reversed run is active, only x advances here; nothing is drawn until
					// reverseWords replays the run.
					x = x - (word[w].wordWidth + iws);
				} else {	// LTR layout
					// The layout is forwards, but we're displaying backwards 
					if ((x + word[w].wordWidth + iws) > viewWidth) {
						// We're about to run off the end, go back to left margin
						reverseWords(canvas, w-1);
						firstReverseWord = w;	// new start word
	        			x = iws;  
						y += lineHeight;		// Line change
					}
					x = x + (word[w].wordWidth + iws);
				}
			}
		}
		// Flushes a reversed run that reached the end of the heading without an end marker or line
		// wrap.
		if (firstReverseWord >= 0) {	// still words did not get displayed by the loop above (because no change at end of line)
			reverseWords(canvas, word.length - 1);
			firstReverseWord = -1;
		}
    }
    
    // resize the View only when the height has changed
    if (viewHeight != y) {
    	for (int w=0; w<nbrWords; w++) {
        	if (word[w].directionMark != '\0') {
        		word[w].wordWidth = 0;
        	} else {
        		word[w].resetWidth();
        	}
		}
    	BART.debug(
    			"FirstLetterListRow onDraw", "Resizing from " + viewHeight + " to "+ y, Level.INFO);
    	int h = viewHeight = y;
    	setMeasuredDimension(viewWidth, h);
    	setLayoutParams(
    			this.getLayoutParams());
    }
}

private void reverseWords(Canvas canvas, int lastReverseWord) {
	int saved_x = x;
	x += iws;
	// x is at the far end of the run, and each word steps back toward its start. With LTR, x=100
	// after the pad, width 30 and iws 6, the word is drawn at 70 and the next starts from 64.
	for (int ww = firstReverseWord ; ww <= lastReverseWord ; ww++) {
		if (word[ww] == null) {
			BART.msg(("word " + ww + " is null"));
        } else if (word[ww].wordInx >= 65533) {
			BART.msg(("word " + ww + " is a marker"));
        } else {
	        int wordWidthPlusPadding = (mainView.version.bRTL) ? word[ww].wordWidth  + iws :  - word[ww].wordWidth  - iws;
	        x = x + wordWidthPlusPadding - ((mainView.version.bRTL) ? iws : - iws) ;
        	displayWord(canvas, ww, lineHeight);
	        x = x + wordWidthPlusPadding + ((mainView.version.bRTL) ? iws : - iws) ;
        }
	}
	// Restoring x means drawing a reversed run never moves the pen; the forward pass in onDraw has
	// already advanced x past the run.
	x = saved_x;
}

/** @brief convert a systemCode (ie string) to an Android color. */ 
public static Pattern patternTextColor = Pattern.compile("^\\(([0-9%]*),?\\s*([0-9%]*)?,?\\s*([0-9%]*)\\)\\s*");
private int getColor(String systemCode) {

	int color = Color.BLACK;
	if (systemCode.startsWith("(")) {		// (r, g, b) color spec
			Matcher m = patternTextColor.matcher(systemCode);
			if (m.find()) 
				color = Color.rgb(
	            		colorComponent(m.group(1)),	// red
	            		colorComponent(m.group(2)),	// green
	            		colorComponent(m.group(3)));	// blue
		} else if (systemCode.endsWith("r")) { 	// Red
        	color = Color.RED;
        } else if (systemCode.endsWith("b")) { 	// Blue
        	color = Color.BLUE;
        } else if (systemCode.endsWith("g")) { 	// Green
        	color = Color.rgb(0, 192, 0);
        } else if (systemCode.endsWith("c")) { 	// Cyan
        	color = Color.CYAN;
        } else if (systemCode.endsWith("m")) { 	// Magenta
        	color = Color.MAGENTA;
        } else if (systemCode.endsWith("d")) { 	// Dark gray
        	color = Color.DKGRAY;
        } else if (systemCode.endsWith("g")) { 	// Gray
        	color = Color.GRAY;
        } else if (systemCode.endsWith("w")) { 	// White
        	color = Color.WHITE;
        } else if (systemCode.endsWith("y")) { 	// Yellow
        	color = Color.YELLOW;
        } else { // Black
        	color = Color.BLACK;
        }

	return color;
}

/** @brief convert one (r, g, b) component, plain or given as a percentage, to 0..255 scale */
static int colorComponent(String s) {
	if (s == null || s.isEmpty()) return 0;
	boolean pct = s.endsWith("%");
	String digits = s.replace("%", "");
	if (digits.isEmpty()) return 0;
	int v = Integer.parseInt(digits);
	return pct ? v * 255 / 100 : v;
}

/*	@brief display a single word. 
@param canvas in which to display it
@param w is the word number
@param lineHeight is the amount y advances when the word wraps to the next line

@return true if the word text was null
*/

public boolean displayWord(Canvas canvas, int w, int lineHeight) {
	if (version.bRTL) {
	if (version.bDisplayGlyphs) {

        int adv = (int) (FirstLetterHeadingAdvances[w] * mScaleFactor);
		// In RTL, x marks the right edge, so the width is subtracted before drawing and the stored
		// advance is added back as overlap.
		x = x - word[w].wordWidth + adv;
        // CHECK FOR WRAPAROUND
		if (x - iws < 0) {
			// We're about to run off the left end, go back to right end
    		x = viewWidth - iws - word[w].wordWidth; 
			y += lineHeight;		// Line change
		}

		// with RTL headings we do one glyph at a time with altered x positions

		if (word[w].wordGlyph == null) {
        	BART.debug(
        			"Error: word[" + w +"].wordGlyph == null");
        	BART.debug(
        			"Error: word[" + w +"] = " + word[w].word);
		} else {
	        for (int g=0; g<word[w].wordGlyph.length; g++) {
	        	glyphCh[0] = (char) (word[w].wordGlyph[g] | 0xf000);
	        	float gx = x + word[w].wordGlyphX[g]*scaleFactor;
	        	float gy = y + word[w].wordGlyphY[g]*scaleFactor;
	        	canvas.drawText(glyphCh, 0, 1, gx, gy+verticalOfst, firstLetterListRowPaint);
	        }
		}

	} else {	// traditional RTL text
		
		x = x - word[w].wordWidth ;
	    // CHECK FOR WRAPAROUND
		if (x - iws < 0) {
			// We're about to run off the left end, go back to right end
    		x = viewWidth - iws - word[w].wordWidth; 
			y += lineHeight;		// Line change
		}
	    
		// RTL is displayed a word at a time
		canvas.drawText(word[w].word, x, y+verticalOfst, firstLetterListRowPaint);
		if (BART.bDebugInfo) BART.debug("dspw full "+"x="+x+" y="+(y+verticalOfst)+" w="+word[w].wordWidth+" "+word[w].word);
	}
	x -= iws;
	} else { // LTR display
		if (version.bDisplayGlyphs) {
			int tst = x + word[w].wordWidth;
	        // CHECK FOR WRAPAROUND
			if ((tst + iws) > viewWidth) {
				// We're about to run off the right end, go back to left margin
	    		x = iws; 
				y += lineHeight;		// Line change
			}
		
			if (word[w].wordGlyph == null) {
	        	BART.debug(
	        			"Error: word[" + w +"].wordGlyph == null");
	        	BART.debug(
	        			"Error: word[" + w +"] = " + word[w].word);
			} else {
		        for (int g=0; g<word[w].wordGlyph.length; g++) {
		        	glyphCh[0] = (char) (word[w].wordGlyph[g] | 0xf000);
		        	float gx = x + word[w].wordGlyphX[g]*scaleFactor;
		        	float gy = y + word[w].wordGlyphY[g]*scaleFactor;
		        	canvas.drawText(glyphCh, 0, 1, gx, gy+verticalOfst, firstLetterListRowPaint);
		        }
			}
			x += word[w].wordWidth + iws;
		} else { // ! bDisplayGlyphs, regular text
			if (word[w].word == null) {
				// no word: this will really mess up the verse measuring that gets done
				canvas.drawText("null word at " + w, 0, y+verticalOfst, firstLetterListRowPaint);
				// Only the LTR text path returns true, and then x and y are left unchanged.
				return true;	// means don't adjust x or y
			}
			int tst;
			
	        // CHECK FOR WRAPAROUND
	        tst = x + word[w].wordWidth ;
	        if (tst + iws > viewWidth) {
	        	// We're about to run off the right end, go back to left margin
	    		x = iws;
				y += lineHeight;		// Line change
	        }
	        canvas.drawText(word[w].word, x, y+verticalOfst, firstLetterListRowPaint);
			x += word[w].wordWidth + iws;
		}
		
	}
	return false;
}


@Override
public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	// Notice that we only talk about height.  We assume that the width is all the space we can get (ignore widthMeasureSpec) 
	
    if (getWidth() != 0 && viewWidth != getWidth() ) {
    	viewWidth = getWidth();
    }
    
    BART.debug(
    		"FirstLetterListRow", "onMeasure with viewWidth=" + viewWidth + " viewHeight=" + viewHeight, Level.INFO);
    // Height is forced to viewHeight exactly, while the width spec is passed through unchanged.
    super.onMeasure(
    		widthMeasureSpec, MeasureSpec.makeMeasureSpec(viewHeight, MeasureSpec.EXACTLY));

}

// A single word of a heading line, loaded from the word files

	public class LocWord {
		
		public String word;
		int wordInx;
		char directionMark;
		byte advance;

// for glyph rendering
		short[] wordGlyph;
		short[] wordGlyphX;
		short[] wordGlyphY;
		int rawWordWidth;
		int wordWidth;

		boolean highlighted;	// true = highlighted on display screen

		public LocWord(int wIx) {
			wordInx = wIx;
			word = "";
			wordWidth = 0;
			if (wordInx >= 65533 && wordInx <= 65535) { // markers
				// Markers are stored as the negated index cast to char, so 65533 becomes 3, 65534
				// becomes 2 and 65535 becomes 1.
				directionMark = (char) (-wordInx);
				word = (directionMark == Word.RTLM) ? "RTLM" :  
					(directionMark == Word.LTRM) ?  "LTRM" :  
					(directionMark == Word.DUMMY_WORD) ?  "" : "?????" ;
			} else {
			int offset ;
			try {
				// The offset file holds one 4-byte int per word; word 10 has its offset at byte
				// 40.
				version.wordOfstFile.seek(wordInx*4);
				offset = version.wordOfstFile.readInt();
				version.wordFile.seek(offset);
				if (version.bDisplayGlyphs) {
			        version.mainView.textStyle.getTitleFontSize(16);
					// A glyph record is a raw width, a glyph count, then a (glyph, x, y) short
					// triple per glyph.
					rawWordWidth = version.wordFile.readShort();
					wordWidth = (int) (scaleFactor*rawWordWidth);
					short glyphsInWord = (short) version.wordFile.readShort();
					wordGlyph  = new short[glyphsInWord];
					wordGlyphX = new short[glyphsInWord];
					wordGlyphY = new short[glyphsInWord];
					for (int g=0; g<glyphsInWord; g++) {
						wordGlyph[g] = version.wordFile.readShort();
						wordGlyphX[g] = version.wordFile.readShort();
						wordGlyphY[g] = version.wordFile.readShort();
					}
					word = version.getStrippedWord(wordInx);
				} else {
					word = version.wordFile.readUTF();
					wordWidth = (short) (int) firstLetterListRowPaint.measureText(word);
				}
		} catch (IOException e) {
			BART.debug(
					"HeadingWord", "IOException: in HeadingWord(" + wIx + ") " + e.getMessage(), Level.WARNING);
		}
			}
		}
		void resetWidth() {
			if (version.bDisplayGlyphs)
				wordWidth = (int) (scaleFactor*rawWordWidth);
			else
				wordWidth = (int) firstLetterListRowPaint.measureText(word);
		}
	}

	/**
	 * These sizes are static and shared by all rows; until this runs, iws is 0 and lineHeight is
	 * only filled lazily in onDraw.
	 */
	public static void setFirstLetterListRowSizes(int vlSize) {
		// With verseListScaleFactor 1.0, the text size is 25, the glyph scale is 25/72 (about
		// 0.347), and the word space is 6.
		vlSize = (int) (BART.verseListScaleFactor*25.0f);
		scaleFactor = BART.verseListScaleFactor*25.0f/72f;
		iws = vlSize/4;
		
		MainView mainView = BART.bSplitLayout && ! BART.bLastTouchedMain ?
				BART.mainViewLower : BART.mainView;
		mainView.verseListRowRefPaint.setTextSize(vlSize);
		mainView.verseListRowRefPaint.setColor(Theme.colorVerseNormal);
		mainView.verseListRowPaint.setTextSize(vlSize);
		Paint.FontMetricsInt fm = mainView.verseListRowPaint.getFontMetricsInt();
		// The baseline sits above the line's bottom by the font descent, so descenders stay within
		// the row.
		verticalOfst = - fm.bottom;
		lineHeight = (fm.bottom - fm.top) ;
	}
	
	 
}
