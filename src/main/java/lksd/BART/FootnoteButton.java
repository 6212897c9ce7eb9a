package lksd.BART;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.widget.Button;

import java.util.ArrayList;
import java.util.logging.Level;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/*< Class FootnoteButton

 * 
 * Display a paragraph containing one footnote or one glossary definition
 * 		
 */

public class FootnoteButton extends Button
{
	MainView mainView;

	public static Pattern patternTextColor = Pattern.compile		// pattern for color spec: (r, g, b)
			("^\\(([0-9%]*),?\\s*([0-9%]*)?,?\\s*([0-9%]*)\\)\\s*");

	int	viewWidth = 0;
	int viewHeight = 0;
	Word word = null;
	int footnoteInx = 0;
	boolean footnoteType = false;
	String glossaryWord = null;
	ArrayList<Integer> glossaryDefn = null;
	int x = 0;
	int y = 0;
	int iws = 0;	// inter word space
	byte byteWd[] = new byte[2];			// work area to store a c_word
	private char glyphCh[] = new char[1];
	int firstReverseWord = -1;
	int topMargin;				// top margin
	float scaleFactor;			// conversion factor USFM point --> screen pixels
	int lineHeight;				// line height in pixels
	int verticalOfst;			// vertical offset to baseline
	double advanceScaleFactor = 0;	// scale factor to convert units of advance to screen pixels

	public FootnoteButton(Context context, Word word, int n, int viewWidth, int viewHeight)
	{	super(context);
		FootnoteButton.this.mainView = (BART.bSplitLayout && !BART.bLastTouchedMain)
				? BART.mainViewLower
				: BART.mainView;
				
		// Set globals
		iws = mainView.interWordSpace;				// Inter-word space
		// Converts USFM points to pixels: at mScaleFactor 2 and a title font size of 18, 2 × 18 /
		// 72 = 0.5.
		scaleFactor = mainView.mScaleFactor * mainView.textStyle.getTitleFontSize(16) / 72.0f;
		// Scales advance units to pixels: at font size 18 and mScaleFactor 2, 18 × 2 / 18 = 2.0.
		advanceScaleFactor = mainView.textStyle.getTitleFontSize(16) * mainView.mScaleFactor / 18.0f;
		Paint.FontMetricsInt fmi = mainView.textStyle.getTitlePaint(16).getFontMetricsInt();
		lineHeight = fmi.bottom - fmi.top;
		topMargin = lineHeight / 8;
		// Puts the baseline so the text top sits topMargin below the view top: with top -30,
		// bottom 8 and descent 7, lineHeight is 38, topMargin 4 and the offset 4 + 30 - 7 = 27.
		verticalOfst = topMargin - fmi.top - fmi.descent;

		this.viewWidth = viewWidth;
		// The stored height is one line taller than the height passed to setHeight below.
		this.viewHeight = viewHeight + lineHeight;
		this.footnoteType = true;
		this.word = word;
		this.footnoteInx = n;
		setBackgroundColor(Theme.colorBackground);
		setWidth(viewWidth);
		setMinHeight(viewHeight);
		setHeight(viewHeight);
		setPadding(0, 0, 0, 0);
		BART.debug(BART.class.getName() + " FootnoteButton", "width " + viewWidth, Level.INFO);
	}

	public FootnoteButton(Context context, String glossaryWord, int viewWidth, int viewHeight)		// display a definition from the glossary
	{	super(context);
		// Uses the same pane choice and metrics as the footnote constructor, so both kinds of note
		// draw alike.
		FootnoteButton.this.mainView = (BART.bSplitLayout && !BART.bLastTouchedMain) 
				? BART.mainViewLower
				: BART.mainView;
		// Set globals
		iws = mainView.interWordSpace;				// Inter-word space
		scaleFactor = mainView.mScaleFactor * mainView.textStyle.getTitleFontSize(16) / 72.0f;
		advanceScaleFactor = mainView.textStyle.getTitleFontSize(16) * mainView.mScaleFactor / 18.0f;
		Paint.FontMetricsInt fmi = mainView.textStyle.getTitlePaint(16).getFontMetricsInt();
		lineHeight = fmi.bottom - fmi.top;
		topMargin = lineHeight / 8;
		verticalOfst = topMargin - fmi.top - fmi.descent;

		this.viewWidth = viewWidth;
		this.viewHeight = viewHeight + lineHeight;
		this.footnoteType = false;
		this.glossaryWord = glossaryWord;
		// The definition is a list of word indexes; each one becomes a HeadingWord when drawn.
		glossaryDefn = mainView.version.glossary.entry(this.glossaryWord);
		setBackgroundColor(Theme.colorBackground);
		setWidth(viewWidth);
		setMinHeight(viewHeight);
		setHeight(viewHeight);
		setPadding(0, 0, 0, 0);
		BART.debug(BART.class.getName() + " FootnoteButton", "width " + viewWidth, Level.INFO);
}

	@Override
	public void onDraw(Canvas c)
	{	
		HeadingWord hdrWord;
		int titleTextColor = mainView.textStyle.getTitlePaint(16).getColor();
		c.drawColor(Theme.colorBackground);
		if (mainView.version.bRTL)
			x = this.viewWidth - iws;
		else
			x = iws;
		y = topMargin;
		// Each draw starts with no reversed run open, so a run left from the last draw cannot
		// carry over.
		firstReverseWord = -1;
		if (this.footnoteType)
		{	// display the footnote
			// Footnotes lie one after another in hdrWords, each closed by a 65535 marker; n counts
			// down past the earlier ones until the wanted one is reached.
			int n = footnoteInx;		// n = the nth footnote we are displaying
			wordLoop:
			for (int i=0; i<this.word.hdrWords.length; i++)
			{	hdrWord = word.hdrWords[i];
				if (hdrWord.titleType != 16 
					&& hdrWord.titleType != 17)
					continue;

				// each word we are displaying is one of the words in the footnote
				if (n == 0)
				{	// display the nth footnote
					BART.debug(BART.class.getName() + " OnDraw", "display word " + hdrWord.word + " at " + x + " width=" + (int)word.hdrWords[i].wordWidth, Level.INFO);

					if (hdrWord.wordInx >= 65535)		// end of the footnote text
						break wordLoop;
					if (hdrWord.wordInx >= 65533)
					{	switch (hdrWord.wordInx)
						{
						// An opposite-direction run starts at the word after the marker. Words in
						// the run are not drawn as they come; reverseWords draws them when the run
						// ends or a line wraps.
						case 65533:			// LTR on
							if (mainView.version.bRTL)
								firstReverseWord = i + 1;
							else
									{	reverseWords(c, i-1);
										firstReverseWord = -1;
									}
							break;
						case 65534:			// LTR off
							if (mainView.version.bRTL)
									{	reverseWords(c, i-1);
										firstReverseWord = -1;
									}
							else
								firstReverseWord = i + 1;
							break;
						default:
							break;
						}
					}
					else if (!hdrWord.word.startsWith("\\bd")		// bold and small-caps markers are not displayed
								&& !hdrWord.word.startsWith("\\sc"))
					{	if (hdrWord.word.startsWith("\\tc"))			// grey text on										TODO: use grey for now
						{	if (hdrWord.word.substring(3).endsWith("*"))		// grey text off
							{	mainView.textStyle.getTitlePaint(16).setColor(titleTextColor);
							}
							else									// grey text on
							{	titleTextColor = mainView.textStyle.getTitlePaint(16).getColor();
								mainView.textStyle.getTitlePaint(16).setColor(mainView.textStyle.getTitlePaint(31).getColor());
							}
						}
						else if (("\\fp").equals(hdrWord.word) || ("\\fm").equals(hdrWord.word))
						{	if (mainView.version.bRTL)
							{	// On first word of new paragraph, right justify the next word
								// \fp indents by two inter-word spaces and \fm by one. With iws 6
								// the next word starts 12 or 6 pixels in, measured from the right
								// edge in RTL.
								x = viewWidth - ((("\\fp").equals(hdrWord.word)) ? (iws+iws) : iws);
							}
							else
							{	x = ((("\\fp").equals(hdrWord.word)) ? (iws+iws) : iws);	// on first word of new paragraph add a little white space
							}
							y += lineHeight;

						}
						else
							displayWordWithMovement(c, hdrWord, i);
					}
				}
				else if (hdrWord.wordInx >= 65535)		// end of a preceding footnote
					n--;
			}
			// Draws a reversed run the footnote text left open at its end.
			if (firstReverseWord >= 0)
			{	reverseWords(c, this.word.hdrWords.length-1);
				firstReverseWord = -1;
			}
		}
		else												// display a word from the glossary
		{	int color = mainView.textStyle.getTitlePaint(16).getColor();
			// The glossary text colour stays set until an end-of-line or paragraph marker restores
			// the saved colour.
			mainView.textStyle.getTitlePaint(16).setColor(
				mainView.textStyle.getTitlePaint(27).getColor());

			for (int i=0; i<glossaryDefn.size(); i++)
	    	{	HeadingWord w = new HeadingWord(mainView.version, glossaryDefn.get(i), 0, (short) 16, false, 0);
	    		BART.debug(BART.class.getName() + " OnDraw", "display word " + w.word + " at " + this.x + " width=" + (int)w.wordWidth, Level.INFO);

	    		// 65531 and 65532 are layout markers only in glossary entries; footnotes treat
	    		// only 65533 and up as markers.
	    		if (w.wordInx >= 65531)
	    		{	switch (w.wordInx)
	    			{
	    			case 65533:            	// LTR on
	    				if (mainView.version.bRTL)
	    					firstReverseWord = i + 1;
	    				else
	    				{	reverseWords(c, i-1);
	    					firstReverseWord = -1;
	    				}
	    				break;
	    			case 65534:            // LTR off
	    				if (mainView.version.bRTL)
	    				{	reverseWords(c, i-1);
	    					firstReverseWord = -1;
	    				}
	    				else
	    					firstReverseWord = i + 1;
	    				break;
	    			case 65532:		// end-of-line marker (digit)
	    				if (mainView.version.bRTL)
	    					x = viewWidth - iws - iws;
	    				else
	    					x = iws + iws;
	    				y += lineHeight;
	    				mainView.textStyle.getTitlePaint(16).setColor(color);
	    				break;
						// Indents by two inter-word spaces toward the text's reading direction.
						case 65531:	// indent marker (digit)
							if (mainView.version.bRTL)
								x = x - iws - iws;
							else
								x = x + iws + iws;
							break;
	    			default:
	    				break;
	    			}
	    		}
	    		else if (!w.word.startsWith("\\bd")		// bold, small caps and grey text markers are not displayed
	    				&& !w.word.startsWith("\\sc")
	    				&& !w.word.startsWith("\\tc"))
	    		{	if (w.word.equals("\\fp") || w.word.equals("\\fm"))
	    			{	// Force paragraph
	    				if (mainView.version.bRTL)
	    				{	// On first word of new paragraph, right justify the next word
	    					x = viewWidth - ((w.word.equals("\\fp")) ? (iws+iws) : iws);
	    				}
	    				else
	    				{	x = ((w.word.equals("\\fp")) ? (iws+iws) : iws);	// on first word of new paragraph add a little white space
	    				}
	    				y += lineHeight;
	    				mainView.textStyle.getTitlePaint(16).setColor(color);
	    			}
	    			else
	    				displayWordWithMovement(c, w, i);
	    		}
	    	}
			if (firstReverseWord >= 0)
			{	reverseWords(c, glossaryDefn.size()-1);
				firstReverseWord = -1;
			}
    	}
	}

	/*<	getColor
	 * 
	 * convert from color format (r,g,b) to Java format
	 * 
	 */

	private int getColor(String colorStr)			// convert from CSS color format (r,g,b) to Java format
	{	int color = Color.BLACK;

		if (colorStr.startsWith("("))
		{	// color in CSS format
			Matcher m = patternTextColor.matcher(colorStr);
			if (m.find())
			{	int r = (m.group(2) == null || m.group(2).isEmpty()) ? 0: Integer.parseInt(m.group(2));
				int g = (m.group(3) == null || m.group(3).isEmpty()) ? 0: Integer.parseInt(m.group(3));
				int b = (m.group(4) == null || m.group(4).isEmpty()) ? 0: Integer.parseInt(m.group(4));
				color = Color.rgb(r, g, b);
			}
		}
		else if (colorStr.endsWith("r"))
			color = Color.RED;
		else if (colorStr.endsWith("b"))
			color = Color.BLUE;
		else if (colorStr.endsWith("g"))
			color = Color.rgb(0, 192, 0);
		else if (colorStr.endsWith("c"))
			color = Color.CYAN;
		else if (colorStr.endsWith("m"))
			color = Color.MAGENTA;
		else if (colorStr.endsWith("d"))
			color = Color.DKGRAY;
		else if (colorStr.endsWith("g"))
			color = Color.GRAY;
		else if (colorStr.endsWith("w"))
			color = Color.WHITE;
		else if (colorStr.endsWith("y"))
			color = Color.YELLOW;

		return color;
	}

	/*<	ReverseWords
	 * 
	 * Display the words from firstReverseWord to lastReverseWord in reverse direction
	 * 
	 */

	private void reverseWords(Canvas c, int lastReverseWord)							// reverse order of words from firstReverseWord to lastReverseWord
	{	int hdrX;
		// The run is drawn against the main direction from one space past the current x; x is
		// restored afterward, so the caller's position is unchanged.
		hdrX = this.x;
		this.x = this.x + iws;
		for (int i=firstReverseWord; i<=lastReverseWord; i++)
		{	HeadingWord w = this.footnoteType ? word.hdrWords[i]
					: new HeadingWord(mainView.version, glossaryDefn.get(i), 0, (short) 16, false, 0);
			if (w == null)
			{	BART.msg("word " + i + " is null");
			}
			else if (w.wordInx >= 65533)
			{	BART.msg("word " + i + " is a marker");
			}
			else
			{	displayWord(c, w, i);
				if (mainView.version.bRTL)
					this.x += w.wordWidth + iws;
				else
					this.x -= w.wordWidth + iws;
			}
		}
		this.x = hdrX;
	}

	/*<	displayWordWithMovement
	 * 
	 * Display a word in the proper position. Can move to new line.
	 * 
	 */

	public boolean displayWordWithMovement(Canvas c, HeadingWord hdrWord, int hdrI)
	{	int advance;
		if (mainView.version.bRTL)
		{	advance = (int)(hdrWord.advance * this.advanceScaleFactor);
			// In RTL x first moves left by the word width so that it marks the word's left edge
			// for drawing.
			x -= hdrWord.wordWidth;
			if (x - iws < 0)
			{	BART.debug("put " + hdrWord.word + " on new line" + " - x="  + x + " iws=" + iws + " width=" + (int)hdrWord.wordWidth);

				if (firstReverseWord >= 0)
					reverseWords(c, hdrI);
				// On a wrap the word is placed right-aligned, one inter-word space in from the
				// right edge.
				x = (int)(viewWidth - iws - hdrWord.wordWidth);
				y += lineHeight;
			}
			else
			{	BART.debug("put " + hdrWord.word + " on same line" + " - x="  + x + " iws=" + iws + " width=" + (int)hdrWord.wordWidth);
				// A positive advance moves the word back toward the right, closing the gap to the
				// word before it.
				x += advance;
			}
			if (firstReverseWord < 0)
				displayWord(c, hdrWord, hdrI);
			x -= iws;
		}
		else
		{	if (hdrWord.word == null)
			{	return true;  // no input available
			}
			else if (x + hdrWord.wordWidth + iws > this.viewWidth)
			{	if (firstReverseWord >= 0)
					reverseWords(c, hdrI);
				x = iws;
				y += lineHeight;
			}
			if (firstReverseWord < 0)
				displayWord(c, hdrWord, hdrI);
			x += hdrWord.wordWidth + iws;
		}
		// True is returned only when an LTR word has no text.
		return false;
	}

	/*<	displayWord
	 * 
	 * Display a word without moving x or y
	 * 
	 */

	public void displayWord(Canvas c, HeadingWord w, int hdrI)						// display a single word
	{	if (mainView.version.bDisplayGlyphs)
		{	for (int j=0; j<w.wordGlyph.length; j++)
			{	glyphCh[0] = (char)(w.wordGlyph[j] | 0xf000);
				// ORing with 0xf000 moves each glyph code into the Unicode private-use range, e.g.
				// glyph 0x41 is drawn as U+F041. Glyph offsets are in points and scaled like the
				// font.
				c.drawText(glyphCh, 0, 1, x + (w.wordGlyphX[j] * scaleFactor), y + (w.wordGlyphY[j] * scaleFactor) + verticalOfst, mainView.textStyle.getTitlePaint(16));
			}
		}
		else
			c.drawText(w.word, x, y + verticalOfst, mainView.textStyle.getTitlePaint(16));
	}

}
