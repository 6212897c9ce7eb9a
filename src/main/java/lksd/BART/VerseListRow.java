/*
 * Renders one row of a verse list: a verse reference followed by that verse's words, wrapped
 * across lines to fit the row width. setRef parses the reference, which may carry comma-separated
 * word indexes to highlight, may switch to a companion version, resolves the verse and builds the
 * display reference, then setRowHeight runs the word layout to find the row height. onDraw repeats
 * that layout while painting, as glyph sequences or plain text, right-to-left or left-to-right,
 * and resizes the view when the drawn height differs. Line height, spacing, width, scale and
 * vertical offset are static and shared by every row, set by setVerseListRowSizes, onDraw and
 * onMeasure. LocWord reads each word from the version's pointer, offset and word files.
 */
package lksd.BART;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.io.IOException;
import java.util.logging.Level;

/**
 * A childless View whose height is kept in viewHeight and forced as an exact measure spec in
 * onMeasure.
 */
public class VerseListRow extends View
{
	/**
	 * Supplies the word files; setVersionAlternate may replace it with a companion version.
	 */
	Version version;
	MainView mainView;
	Paint verseListRowPaint;
	Paint verseListRowRefPaint;
	TextStyle textStyle;
	float mScaleFactor = 1;
	String ref = "";		//capitalized book abbreviation + ' ' + chapt + (':'+vrse (or vrs1-vrs2)).
	/**
	 * Word positions relative to firstWord, taken from the comma-separated tail of the reference
	 * given to setRef; null when there are none.
	 */
	int[] highlights = null;
	/**
	 * Absolute verse index from Version.getVerseFromRef; negative when the reference did not
	 * resolve.
	 */
	int verse = 0;	
	private int viewHeight = 5;			// The height allocated for this VerseListRow in the MainView.verseListPanel
	private static int viewWidth = 0;	// The width allocated for this VerseListRow in the MainView.verseListPanel
	/**
	 * True when the reference did not resolve or resolved to a different verse; onDraw then shows
	 * the raw ref with a not-found message.
	 */
	private boolean failed = false;
	private int refWdth;
	private static int lineHeight = 0;
	private static float scaleFactor = 1.0f;
	/**
	 * Pen position shared by layout and drawing; displayWord moves it, and y ends at the last
	 * line's baseline, which becomes the row height.
	 */
	private int x, y;
	private String fullRef = "";
	/**
	 * Filled lazily by setRowHeight, onDraw or hiliteWord, so entries may still be null.
	 */
	private LocWord word[] = null;
	private int nbrWords = 0;
	private int firstWord = 0;
	private static int iws;		// inter-word spacing.
	/**
	 * Set to minus the font's bottom metric and added to every baseline.
	 */
	private static int verticalOfst = 0;
	/**
	 * Glyph data for the book name when it is drawn as glyphs; null otherwise.
	 */
	Reference book = null;
	/**
	 * One-character buffer reused for every glyph drawn.
	 */
	private char glyphCh[] = new char[1];
	private Context ctx;

	/**
	 * The main view is the active pane: the lower one when the layout is split and the main pane
	 * was not touched last.
	 */
	public VerseListRow(Context ctx, AttributeSet attrs)
	{
		super(ctx);
		BART.debug("VerseListRow", "New entry attribute", Level.INFO);
		mainView = BART.bSplitLayout && !BART.bLastTouchedMain ? BART.mainViewLower : BART.mainView;
		version = mainView.version;
	}

	public VerseListRow(Context ctx)
	{
		super(ctx);
		this.ctx = ctx;
		BART.debug("VerseListRow", "New entry", Level.INFO);
		mainView = BART.bSplitLayout && !BART.bLastTouchedMain ? BART.mainViewLower : BART.mainView;
		version = mainView.version;
	}

	public VerseListRow(Context ctx, String vref)
	{
		super(ctx);
		this.ctx = ctx;
		BART.debug("VerseListRow", "New entry " + vref + " height " + viewHeight, Level.INFO);
		mainView = BART.bSplitLayout && !BART.bLastTouchedMain ? BART.mainViewLower : BART.mainView;
		this.version = mainView.version;
		setRef(vref, false);
	}
	
	/**
	 * Uses the given version and its main view instead of the active pane.
	 */
	public VerseListRow(Context ctx, String vref, Version vs)
	{
		super(ctx);
		this.ctx = ctx;
		BART.debug("VerseListRow", "New entry " + vref + " height " + viewHeight, Level.INFO);
		mainView = vs.mainView;
		this.version = vs;
		setRef(vref, false);
	}
	/**
	 * Switches between HEB and GNT by the book index of the reference's first three characters:
	 * HEB with index 39 or more moves to GNT, GNT with index 0 to 38 moves to HEB, each only when
	 * the target version exists. For example, with HEB open and book index 40, the row uses GNT.
	 */
	void setVersionAlternate(String vref)
	{
		String str = vref.substring(0, 3);
		int bkNbr = BARTData.getAbsBookNameInx(str);

		if (version.version.equals("HEB") && bkNbr >= 39 && BART.versionExists("GNT"))
		{
	        BART.debug("VerseListRow", "Version HEB but ref " + vref + " is in GNT", Level.INFO);
			useOtherVersion("GNT");
		}
		else if (version.version.equals("GNT") && bkNbr >= 0 && bkNbr < 39 && BART.versionExists("HEB"))
		{
	        BART.debug("VerseListRow", "Version GNT but ref " + vref + " is in HEB", Level.INFO);
			useOtherVersion("HEB");
		}
		// Taken after any switch so the row paints with the chosen view's paints, style and scale.
		verseListRowPaint = mainView.verseListRowPaint;
		verseListRowRefPaint = mainView.verseListRowRefPaint;
		textStyle = mainView.textStyle;
		mScaleFactor = mainView.mScaleFactor;
	}
	/**
	 * Companion version shared by all rows, so later switches to the same version reuse one
	 * MainView and Version.
	 */
	static Version otherVersion;
	/**
	 * Tries the cached version first, then the active pane, and only builds a new MainView and
	 * Version when neither matches.
	 */
	void useOtherVersion(String ver)
	{
		if (otherVersion != null && otherVersion.version.equals(ver))
		{
			version = otherVersion;
			mainView = version.mainView;
		}
		else
		{
			MainView mv = BART.bSplitLayout && !BART.bLastTouchedMain ? BART.mainViewLower : BART.mainView;
			if (mv.version.version.equals(ver))
			{
				mainView = mv;
				version = mv.version;
			}
			else
			{
				// Read before mainView is replaced so the new view keeps the current zoom.
				float scaleFactor = mainView.mScaleFactor;
				mainView = new MainView(BART.BARTActivity);
				version = new Version(mainView);
				version.version = ver;
				
		        // When the version was absent from the map it is present only while setVersion
		        // runs, so the map ends as it began.
		        boolean found = BART.versionOpenedMap.containsKey(version.version);
		        if (!found)
		            BART.versionOpenedMap.put(version.version, true);
				version.setVersion();
				otherVersion = version;
				if (!found)
					BART.versionOpenedMap.remove(version.version);

				mainView.textStyle.setPaintSizes(mainView);
				mainView.setGaps();
				mainView.setVerseHeights();
				mainView.mScaleFactor = scaleFactor;
		        // Same size formula as setVerseListRowSizes so rows of either version match; a
		        // verseListScaleFactor of 1.2 gives size 30.
		        int size = (int)(25.0f * BART.verseListScaleFactor);		    
				mainView.verseListRowRefPaint.setTextSize(size);
				mainView.verseListRowRefPaint.setColor(Theme.colorVerseNormal);
				mainView.verseListRowPaint.setTextSize(size);
			}
		}
	}
	
	/**
	 * Resolves vref into a verse, word range and display string, then sets the row height and
	 * requests a redraw. bRTL is not read; direction comes from the version.
	 */
	public void setRef(String vref, boolean bRTL)
	{
		int	   i;
		BART.debug("VerseListRow setRef", "setRef " + vref + " viewHeight=" + viewHeight + " height=" + getHeight(), Level.INFO);
		
		//	This is needed because an earlier call to setRef with a officially valid
		//  reference such as  Rev 21:9  may have switched us to using GNT
		//  but if the next reference uses a name not in that version we need to
		//  go back to the previously selected version.
		setVersionAlternate(vref);

		// A row not yet laid out reports 0, so 5, the field's initial value, is used instead.
		viewHeight = getHeight() == 0 ? 5 : getHeight();

		highlights = null;
		word = null;
		// Example: "Gen 1:1,0,3" leaves ref "Gen 1:1" and highlights {0, 3}. A non-numeric field
		// throws NumberFormatException.
		if (vref.contains(","))
		{
			String refFields[] = vref.split(",");
			int nbr = refFields.length;

			vref = refFields[0];		// there should be at least one comma separated field

			highlights = new int[nbr - 1];

			for (i = 0; i < highlights.length; i++)
			{
				highlights[i] = Integer.parseInt(refFields[i + 1]);
			}
		}
		ref = vref;

		verse = version.getVerseFromRef(vref);
		
		if (verse >= 0)
		{
			failed = false;
			Verse vrse = Verse.getVerseFromCache(version, verse);
			
			// Example: firstWd 100 and lastWd 112 give 12 words starting at index 100. Counts
			// outside the checked range leave word null and only report the error.
			nbrWords = vrse.lastWd - vrse.firstWd;
			firstWord = vrse.firstWd;
			if (nbrWords < 0 || nbrWords > 10000 || vrse.firstWd > 1000000)
			{
				BART.debug("***** Error: VerseListRow " + vref + " verse=" + verse + " lastWd=" + vrse.lastWd + " firstWd=" + vrse.firstWd);
				BART.msg("***** Error: VerseListRow " + vref + " verse=" + verse + " lastWd=" + vrse.lastWd + " firstWd=" + vrse.firstWd);
			}
			else
			{
				try
				{
					// Entries start null and are built during layout or drawing.
					word = new LocWord[nbrWords];
				}
				catch (Exception e)
				{
					BART.debug("***** Error: VerseListRow " + vref + " verse=" + verse + " lastWd=" + vrse.lastWd + " firstWd=" + vrse.firstWd);
				}
			}

			// Book-style versions show only book and chapter; for RTL without English names the
			// chapter comes first and the method returns early, after setting the height and
			// invalidating.
			if (version.bBook)
			{
				if (version.outline == null)
					version.outline = new Outline();
				if (version.bRTL && !BART.bDisplayEnglishBookNames)
				{
					fullRef = (int)vrse.ch + " " + version.book[vrse.bk - 1];
					setRowHeight();
					invalidate();
					return;
				}
				fullRef = version.book[vrse.bk - 1] + " " + (int)vrse.ch;
			}
			else if (!BART.bDisplayEnglishBookNames && version.bDisplayGlyphs && version.refBook != null && version.refBook.containsKey(vref.substring(0, 3).toUpperCase()))
			{
				// Glyph path: the book name is drawn from glyph data, so fullRef holds only the
				// text after the three-letter abbreviation and space, split at the colon; "Gen
				// 3:16" gives "3:16", or "16:3" for RTL.
				book = version.refBook.get(vref.substring(0, 3).toUpperCase());
			
				int	   j = vref.indexOf(":");

				if (version.bRTL)
					fullRef = vref.substring(j + 1) + ":" + vref.substring(4, j);
				else
					fullRef = vref.substring(4, j) + ":" + vref.substring(j + 1);

				verseListRowRefPaint.setTypeface(textStyle.mainTypeface);
			}
			else
			{
				// Make sure we really got the reference we asked for.
		        if (!vref.equals(version.book[vrse.bk - 1] + " " + vrse.ch + ":" +  (vrse.range < 0 ? vrse.vs + vrse.range + "-" : "") + vrse.vs))
		        {
					// A mismatch still builds fullRef below, but onDraw will show the raw
					// reference as not found. A range rebuilds as start-end: vs 5 with range -2
					// gives "3-5".
					failed = true;
		        	if (BART.bDebugInfo)
		        	{
		        		BART.debug("***** Error: VerseListRow onDraw ref " + vref + " generates wrong verse " + version.book[vrse.bk - 1] + " " + vrse.ch + ":" +
		        											(vrse.range < 0 ? vrse.vs + vrse.range + "-" : "") + vrse.vs);
		        	}
		        }
				
				// The U+200F right-to-left mark keeps the colon in the RTL run; verse 0 shows as
				// Intro.
				if (version.bRTL && !BART.bDisplayEnglishBookNames)
				{
					if (vrse.vs == 0)
						fullRef = "Intro" + "\u200F:" + getCVNumber(vrse.ch, 0) + " " + version.book[vrse.bk - 1];
					else
						fullRef = getCVNumber(vrse.vs, vrse.range) + "\u200F:" + getCVNumber(vrse.ch, 0) + " " + version.book[vrse.bk - 1];
				}
				else
				{
					if (vrse.vs == 0)
						fullRef = version.book[vrse.bk - 1] + " " + getCVNumber(vrse.ch, 0) + ":Intro";
					else
						fullRef = version.book[vrse.bk - 1] + " " + getCVNumber(vrse.ch, 0) + ":" + getCVNumber(vrse.vs, vrse.range);
				}

				// Cleared so drawing does not use a glyph book name from an earlier reference.
				book = null;
			}
		}
		else
		{
			// An unresolved reference is shown as given.
			failed = true;
    		fullRef = vref;
		}

        setRowHeight();

        invalidate();
	}

	/**
	 * Formats a chapter or verse number in the version's number format; a negative range means the
	 * span starts range below nbr. LTR: nbr 5, range -2 gives "3-5"; RTL puts the higher number
	 * first, "5-3".
	 */
	public String getCVNumber(int nbr, int range)
	{
		String str = "";
		
		if (version.bRTL)
		{
			str += MainView.nbrToCorrectFormat(nbr, version);
			if (range < 0)
				str += "-" + MainView.nbrToCorrectFormat(nbr + range, version);
		}
		 else
		{
			if (range < 0)
				str += MainView.nbrToCorrectFormat(nbr + range, version) + "-";
			str += MainView.nbrToCorrectFormat(nbr, version);
		}
		return str;
	}
	
	/**
	 * Dry run of onDraw's word layout that keeps only the final y as the row height, doing nothing
	 * while the shared viewWidth is 0. It also builds every LocWord and marks the highlights.
	 */
	public void setRowHeight()
	{
		// Versions whose font file name starts with Awami or Noori get 1.2 times the line height
		// for the first line.
		double h = 1.0;

        if (version.fontFileName != null)
		{
			if (    version.fontFileName.startsWith("Awami")
                 || version.fontFileName.startsWith("Noori")
               )
        		h = 1.2;
		}

		y = (int)(lineHeight * h);

        if (viewWidth != 0)
        {
        	if (!failed)
        	{
             	refWdth = (int)verseListRowRefPaint.measureText(fullRef, 0, fullRef.length());

        		x = refWdth + iws;

        		if (!BART.bDisplayEnglishBookNames && version.bDisplayGlyphs && book != null)
        		{
        			// Glyph coordinates are scaled by text size over 72; text size 36 halves them.
        			float	sca = verseListRowRefPaint.getTextSize() / 72.0f;
        			int		w = (int)(book.wordWidth * sca);
        			
        			x += w + iws;
        		}
        		if (nbrWords > 0)
    			{
    				for (int i3 = 0; i3 < nbrWords; i3++)
    				{
    					word[i3] = new LocWord(firstWord + i3);
    					// Direction marks and words starting with a backslash take no space.
    					if (word[i3].directionMark == 0 && !word[i3].word.startsWith("\\"))
    					{
    						// advance from the spacing file pulls the next word closer and is
    						// dropped on wrap. Example: x 300, width 80, iws 6, adv 2, viewWidth
    						// 380 gives 384, more than 380, so y gains a line and x restarts at 6,
    						// ending at 92.
    						int adv = (int)(word[i3].advance * mScaleFactor);
    						if ((x + word[i3].wordWidth + iws - adv) > viewWidth)
    						{
    							y += lineHeight;
    							x = iws;
    							adv = 0;
    						}
    						x += word[i3].wordWidth + iws - adv;
    					}
    				}

    				// Highlight indexes outside the verse are ignored.
    				if (highlights != null)
    				{
    					for (int j = 0; j < highlights.length; j++)
    					{
    						if (highlights[j] >= 0 && highlights[j] < nbrWords)
    							word[highlights[j]].highlighted = true;
    					}
    				}
    			}
        	}

            // Only a change sets the measured size and re-applies the layout params, which
            // requests a new layout.
            if (viewHeight != y)
            {
                BART.debug("VerseListRow", "setRowHeight ref=" + ref + " resizing viewWidth=" + viewWidth + " viewHeight=" + viewHeight + " to " + y, Level.INFO);

                viewHeight = y;
                setMeasuredDimension(viewWidth, viewHeight);
                ViewGroup.LayoutParams lp = this.getLayoutParams();
                if (lp != null)
                    this.setLayoutParams(lp);
            }
        }
	}
	
    /**
     * Draws the row after updating the shared viewWidth from the real width; lineHeight is taken
     * from the row paint here if it is still 0.
     */
    @Override
    public void onDraw(Canvas canvas)
    { 
    	BART.debug("VerseListRow", "onDraw ref=" + ref + " viewWidth=" + viewWidth + " viewHeight=" + viewHeight + " scaleFactor=" + scaleFactor, Level.INFO);
    	
    	viewWidth = this.getWidth();
    	
    	if (lineHeight == 0)
    	{
    		Paint.FontMetricsInt fm = verseListRowPaint.getFontMetricsInt();
    		
            lineHeight = fm.bottom - fm.top;
    	}
    	
        // A failed row is one line: the raw ref, then a not-found message two spacings after it.
        if (failed)
        {
        	refWdth = (int)verseListRowRefPaint.measureText(ref, 0, ref.length());
        	
            canvas.drawText(ref, iws, lineHeight + verticalOfst, verseListRowRefPaint);
            canvas.drawText("not found in version " + version.version, refWdth + iws + iws, lineHeight + verticalOfst, verseListRowPaint);

			BART.debug("VerseListRow onDraw", "Resizing " + ref + " from " + viewHeight + " to " + lineHeight, Level.INFO);
        	if (viewHeight != lineHeight)
        	{
        		viewHeight = lineHeight;
        		setMeasuredDimension(viewWidth, viewHeight);
        		setLayoutParams(getLayoutParams());
        	}
        }
        else
        {
         	refWdth = (int)verseListRowRefPaint.measureText(fullRef, 0, fullRef.length());
   
			double h = version.fontFileName == null || (!version.fontFileName.startsWith("Awami") && !version.fontFileName.startsWith("Noori")) ? 1.0 : 1.2;

			y = (int)(lineHeight * h);

			// RTL starts at the right edge and moves x leftward.
			x = version.bRTL ? viewWidth - iws : iws;

			if (!BART.bDisplayEnglishBookNames && version.bDisplayGlyphs && book != null)
			{
    			float	sca = verseListRowRefPaint.getTextSize() / 72.0f;
    			int		w = (int)(book.wordWidth * sca);
	        	
    			verseListRowRefPaint.measureText(ref);
    			
    			// RTL shifts left by the glyph book name's width before drawing it; LTR draws at x
    			// and then moves past it.
    			x += version.bRTL ? -w : 0;
	            for (int i = 0; i < book.wordGlyph.length; i++)
	            {
			        glyphCh[0] = (char)(book.wordGlyph[i] | 0xF000);
			        canvas.drawText(glyphCh, 0, 1, x + book.wordGlyphX[i] * sca, y+verticalOfst + book.wordGlyphY[i] * sca, verseListRowRefPaint);
	            }
	            x += version.bRTL ? 0 : w + iws;
			}
            // The reference sits left of the pen for RTL and right of it for LTR; x then steps
            // past it by one spacing.
            x += version.bRTL ? -refWdth : 0;
            canvas.drawText(fullRef, x, y+verticalOfst, verseListRowRefPaint);
            x += version.bRTL ? -iws : refWdth + iws;

            if (nbrWords > 0)
            {
                if (word == null)	// just in case
                {
                    BART.debug("word == null at " + ref);
                }
                else
                {
                    // New LocWord entries start unhighlighted, so highlights are reapplied only
                    // when some word was built here.
                    boolean built = false;
                    for (int i = 0; i < nbrWords; i++)
                    {
                        if (word[i] == null)
                        {
                            word[i] = new LocWord(firstWord + i);
                            built = true;
                        }
                    }
                    if (built)
                    {
                        if (highlights != null)
                        {
                            for (int j = 0; j < highlights.length; j++)
                            {
                                if (highlights[j] >= 0 && highlights[j] < nbrWords)
                                    word[highlights[j]].highlighted = true;
                            }
                        }
                    }
                    for (int w = 0; w < nbrWords; w++)
                    {
                        // Backslash words are skipped and direction marks are colored but not
                        // drawn; displayWord returns true only for a null word, which ends the
                        // loop.
                        if (!word[w].word.startsWith("\\"))
                        {
                            verseListRowPaint.setColor(word[w].highlighted ? Theme.colorSearchTarget : Theme.colorText);
                            if (word[w].directionMark == 0 && displayWord(canvas, verse, w, lineHeight))
                                break;
                        }
                    }
                }
            }

            // On a height change each width is recomputed from the current scaleFactor or paint,
            // and direction marks get zero width.
            if (viewHeight != y)
            {
            	for (int i = 0; i < nbrWords; i++)
                	{
                		if (word[i].directionMark != 0)
                			word[i].wordWidth = 0;
                		else
                			word[i].resetWidth();
                	}
                
                BART.debug("VerseListRow onDraw", "Resizing " + ref + " from " + viewHeight + " to " + y, Level.INFO);
                viewHeight = y;
                setMeasuredDimension(viewWidth, viewHeight);
                setLayoutParams(getLayoutParams());
            }
        }
    }

	/**
	 * Places word wd at the pen, wrapping to a new line when it would cross the margin, draws it
	 * and moves x past it and one spacing. bk is not read. RTL glyph words subtract advance from
	 * their step; the LTR paths here do not use advance.
	 */
	public boolean displayWord(Canvas canvas, int bk, int wd, int lineHt)
	{
		int	adv = 0;
		
		if (version.bRTL)
		{
			if (version.bDisplayGlyphs)
			{
				adv = (int)(word[wd].advance * mScaleFactor);
				// RTL wraps when less than one spacing would remain on the left; the word then
				// starts at the right edge, e.g. viewWidth 400, iws 6, width 50 gives x 344.
				x -= word[wd].wordWidth - adv;
				if (x - iws < 0)
				{
					x = viewWidth - iws - word[wd].wordWidth;
					y += lineHt;
				}
				if (word[wd].wordGlyph == null)
				{
					BART.debug("Error: word[" + wd + "].wordGlyph == null");
					BART.debug("Error: word[" + wd + "] = " + word[wd].word);
				}
				else
				{
		            for (int i = 0; i < word[wd].wordGlyph.length; i++)
		            {
				        glyphCh[0] = (char)(word[wd].wordGlyph[i] | 0xF000);
				        // Glyph offsets are scaled by the shared scaleFactor, not the paint's text
				        // size.
				        canvas.drawText(glyphCh, 0, 1, x + word[wd].wordGlyphX[i] * scaleFactor, y + word[wd].wordGlyphY[i] * scaleFactor + verticalOfst, verseListRowPaint);
		            }
				}
			}
			else
			{
				x -= word[wd].wordWidth;
				if (x - iws < 0)
				{
					x = viewWidth - iws - word[wd].wordWidth;
					y += lineHt;
				}
				canvas.drawText(word[wd].word, x, y + verticalOfst, verseListRowPaint);
				if (BART.bDebugInfo)
				{
					BART.debug("dspw full x=" + x + " y=" + (y + verticalOfst) + 
							" w=" + word[wd].wordWidth + " " +  word[wd].word);
				}
			}
			x -= iws;
		}
		else
		{
			if (version.bDisplayGlyphs)
			{
				// LTR wraps when the word plus one spacing would pass viewWidth.
				if ((x + word[wd].wordWidth + iws) > viewWidth)
				{
					x = iws;
					y += lineHt;
				}

				if (word[wd].wordGlyph == null)
				{
					BART.debug("Error: word[" + wd + "].wordGlyph == null");
					BART.debug("Error: word[" + wd + "] = " + word[wd].word);
				}
				else
				{
		            for (int i = 0; i < word[wd].wordGlyph.length; i++)
		            {
				        glyphCh[0] = (char)(word[wd].wordGlyph[i] | 0xF000);
				        canvas.drawText(glyphCh, 0, 1, x + word[wd].wordGlyphX[i] * scaleFactor, y + word[wd].wordGlyphY[i] * scaleFactor + verticalOfst, verseListRowPaint);
		            }
				}
				x += word[wd].wordWidth + iws;
			}
			else
			{
				if (word[wd].word == null)
				{
					// Draws a marker at the line start and returns true, which stops onDraw's word
					// loop.
					canvas.drawText("null word at " + wd, 0.0f, y + verticalOfst, verseListRowPaint);
					return true;
				}

				if (x + word[wd].wordWidth + iws > viewWidth)
				{
					x = iws;
					y += lineHt;
				}
				canvas.drawText(word[wd].word, x, y+verticalOfst, verseListRowPaint);
				x += word[wd].wordWidth + iws;
			}
		}

		return false;
	}
	
	
	/**
	 * Forces the height to viewHeight exactly, whatever the parent asks, while the width follows
	 * the parent's spec. The shared viewWidth changes only once the view has a width.
	 */
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		if (this.getWidth() != 0)
			viewWidth = this.getWidth();

        BART.debug("VerseListRow", "onMeasure with ref=" + ref + " viewWidth=" + viewWidth +  " viewHeight=" + viewHeight, Level.INFO);
        	
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(viewHeight, MeasureSpec.EXACTLY));
	}

	/**
	 * Highlights the search phrase of BART.searchNbrWordsInPhrase words starting at w, clipped at
	 * the verse end and building words as needed; w 3 with a four-word phrase in a five-word verse
	 * marks 3 and 4.
	 */
	public void hiliteWord(int w)
	{
		if (w < nbrWords)
		{
			for (int i = 0; i < BART.searchNbrWordsInPhrase && (i + w) < nbrWords; i++)
			{
				if (word[w+i] == null)
					word[w+i] = new LocWord(firstWord + w + i);
				word[w+i].highlighted = true;
			}
		}
		else
			BART.debug("Error: VerseListRow hiliteWord " + w + " nbr words=" + nbrWords);
	}

	/**
	 * One word of the verse, read from the version's files when constructed.
	 */
	public class LocWord
	{
		public String	word = "";
		short			wordGlyph[] = null;
		short			wordGlyphX[] = null;
		short			wordGlyphY[] = null;
		int				rawWordWidth;
		int				wordWidth = 0;
		boolean			highlighted = false;
		/**
		 * Nonzero for direction marks and dummy words, which are not drawn and take no width.
		 */
		char			directionMark = 0;
		/**
		 * Signed spacing byte, scaled by mScaleFactor and subtracted from the step after the word.
		 */
		byte			advance = 0;
		int				wordInx;		// The index in to the wordPtrFile, wordOfstFile and wordFile/dictFile(if bHasGloss)

		/**
		 * Each wordPtrFile record is 4 bytes plus the word index (3 bytes with long indexes, else
		 * 2) plus a gloss index of that size when the version has glosses; long indexes with gloss
		 * give 10 bytes, so word 7 starts at 70.
		 */
		public LocWord(int wdInx)
		{
			try
			{
				version.wordPtrFile.seek(wdInx * (4 + (version.bLongWordIndexes ? 3 : 2) + (!version.bHasGloss ? 0 : version.bLongWordIndexes ? 3 : 2)));
				wordInx = version.bLongWordIndexes ? (version.wordPtrFile.readUnsignedByte() << 16) + version.wordPtrFile.readUnsignedShort() : version.wordPtrFile.readUnsignedShort();
				// Index values from 65532 up are not words: 65532 sets DUMMY_WORD, larger ones set
				// directionMark to the negated value cast to char, and both return before any word
				// data is read.
				if (wordInx >= 65533)
				{
                    directionMark = (char)-wordInx;		
                    return;
                }
				if (wordInx == 65532)
				{
					directionMark = Word.DUMMY_WORD;
					return;
				}

				if (version.bHasGloss)
					version.wordPtrFile.skipBytes((version.bLongWordIndexes ? 3 : 2));	//	Skip over the word index into the EnglishWordFile
				
				// A negative byte after the indexes adds 65536 to the index, reaching past the
				// 16-bit range.
				if (version.wordPtrFile.readByte() < 0)
					wordInx += 65536;
				
				// wordOfstFile holds one 4-byte offset into wordFile per index.
				version.wordOfstFile.seek(wordInx * 4);
				long offst = version.wordOfstFile.readInt();

				version.wordFile.seek(offst);
				// Glyph records hold an unsigned width, a count, then that many glyph, x, y
				// triples, with the text taken from the version; plain records hold a
				// modified-UTF-8 string measured with the row paint.
				if (version.bDisplayGlyphs)
				{
					rawWordWidth = version.wordFile.readUnsignedShort();
					wordWidth = (int)(rawWordWidth * scaleFactor);

					short sz = version.wordFile.readShort();
					if (sz > 0)
					{
						wordGlyph = new short[sz];
						wordGlyphX = new short[sz];
						wordGlyphY = new short[sz];
						for (int i = 0; i < sz; i++)
						{
							wordGlyph[i] = version.wordFile.readShort();
							wordGlyphX[i] = version.wordFile.readShort();
							wordGlyphY[i] = version.wordFile.readShort();
					     }
						word = version.getStrippedWordExceptHEB(wordInx);
					}
					else if (sz < 0)
						BART.debug("Word size < 0");
				}
				else
				{
					word = version.wordFile.readUTF();
					wordWidth = (int)verseListRowPaint.measureText(word);
				}
				try
				{
		    		// Without a spacing file, or past its end, advance stays 0.
		    		if (version.wordSpacingFile != null && wdInx < version.wordSpacingFile.length())
		    		{
				        version.wordSpacingFile.seek(wdInx);
					    advance = version.wordSpacingFile.readByte();
		    		}
		    	}
				catch (IOException e)
		    	{
		    		BART.debug(BART.class.getName() + " setRowHeight", "Error: failed to read from word spacing file", Level.SEVERE);
		    	}
			}
			catch (IOException e)
			{
				// A read failure leaves the word partly filled, with defaults in every unread
				// field.
				BART.msg(Strings.getString("serious_error", "4"));
				BART.debug("VerseListRow Word", "***** IOException: in Word(" + wdInx + ") " + e.getMessage(), Level.WARNING);
			}
		}
		/**
		 * Recomputes the width from the raw width and the shared scaleFactor, or by measuring
		 * again with the current paint.
		 */
		void resetWidth()
		{
			if (version.bDisplayGlyphs)
				wordWidth = (int)(rawWordWidth * scaleFactor);
			else
				wordWidth = (int)verseListRowPaint.measureText(word);
		}
	}

	public String getRef()
	{
		return ref;
	}

	/**
	 * Sets the shared metrics from BART.verseListScaleFactor and applies the size to the active
	 * pane's paints and to the cached companion version's. A factor of 1.0 gives size 25,
	 * scaleFactor 25/72, about 0.347, and iws 6.
	 */
	public static void setVerseListRowSizes(int size)
	{
		size = (int)(25.0f * BART.verseListScaleFactor);
		scaleFactor = (25.0f * BART.verseListScaleFactor) / 72.0f;
		iws = size / 4;

		MainView mv = BART.bSplitLayout && !BART.bLastTouchedMain ? BART.mainViewLower : BART.mainView;
		mv.verseListRowRefPaint.setTextSize(size);
		mv.verseListRowRefPaint.setColor(Theme.colorVerseNormal);
		mv.verseListRowPaint.setTextSize(size);

		if (otherVersion != null)
		{
			otherVersion.mainView.verseListRowRefPaint.setTextSize(size);
			otherVersion.mainView.verseListRowRefPaint.setColor(Theme.colorVerseNormal);
			otherVersion.mainView.verseListRowPaint.setTextSize(size);
		}
		Paint.FontMetricsInt fm = mv.verseListRowPaint.getFontMetricsInt();
		// lineHeight and verticalOfst come from the active pane's row paint and are used by every
		// row.
		verticalOfst = -fm.bottom;
		lineHeight = fm.bottom - fm.top;
	}
}
