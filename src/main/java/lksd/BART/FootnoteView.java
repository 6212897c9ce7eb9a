package lksd.BART;

import android.content.Context;
import android.graphics.Paint;
import android.view.View;
import android.widget.ScrollView;

import java.util.ArrayList;

/*< Class FootnoteView 

 * 
 * Display a footnote
 * 
  * 		
 */

public class FootnoteView extends ScrollView
{
	int	viewWidth = 0;
	int viewHeight = 0;
	int iws = 0;				// inter word space
	int topMargin;
	int lineHeight = 0;
	int footnoteInx = 0;
	double advanceScaleFactor = 0;	// scale factor to convert units of advance to screen pixels

	public FootnoteView(Context context, Word word, int footnoteInx, int width, int maxHandHeight)
	{	super(context);
		MainView mainView = (BART.bSplitLayout && !BART.bLastTouchedMain) 
				? BART.mainViewLower 
				: BART.mainView;
		iws = mainView.interWordSpace;
		advanceScaleFactor = mainView.textStyle.getTitleFontSize(16) * mainView.mScaleFactor / 18.0f;
		// Leaves one inter-word space on each side: at width 400 and iws 6, viewWidth is 388.
		viewWidth = width - (2 * iws);
		viewHeight = maxHandHeight;
		this.footnoteInx = footnoteInx;
		Paint.FontMetricsInt fmi = mainView.textStyle.getTitlePaint(16).getFontMetricsInt();
		lineHeight = fmi.bottom - fmi.top;
		topMargin = lineHeight / 8;
		this.setVerticalScrollBarEnabled(true);
		this.setScrollContainer(true);

		FootnoteButton fb;
		// The width and height must be computed before the button is built, because it is sized
		// from them.
		if (GestureListener.footnoteType)
		{	setWidthAndHeight(word);	// set viewWidth and viewHeight

			fb = new FootnoteButton(context, word, footnoteInx, viewWidth, viewHeight);
		}
		else
		{	setWidthAndHeightGlossary(mainView);	// set viewWidth and viewHeight

			fb = new FootnoteButton(context, GestureListener.glossaryWord, viewWidth, viewHeight);
		}
		this.addView(fb);
		viewHeight = Math.min(viewHeight, maxHandHeight);	// the button keeps the full text height; this view scrolls it
		setBackgroundColor(Theme.colorBackground);
	}

	///	setWidthAndHeight
	 /**
	  * 
	  * Set the height and width of this footnote paragraph
	  * 
	  * 
	  */     

	private void setWidthAndHeight(Word word)		// set viewWidth and viewHeight
	{	int hdrX = 0, hdrY = lineHeight;
		// Allows a further two spaces per side for wrapping: 388 - 24 = 364.
		int workingWidth = viewWidth - (4 * iws); 
					
		if (word.hdrWords == null)
		{	BART.alert("FootnoteView setWidthAndHeight", "hdrWord == null");
			// Keeps the default size: the full width and maxHandHeight.
			return;		// hdrWord == null
		}
		int nbrWords = word.hdrWords.length;
		BART.debug("Footnote setWidthAndHeight nbrWords=" + nbrWords + " workingWidth=" + workingWidth);
		
		// Skips earlier footnotes the same way FootnoteButton.onDraw does, so the measured and
		// drawn lines match.
		int n = footnoteInx;		// n = the nth footnote we are displaying

		wordLoop:
		for (int hdrI=0; hdrI<nbrWords; hdrI++)
		{	if (word.hdrWords[hdrI].titleType != 16
				&& word.hdrWords[hdrI].titleType != 17)
				continue;

			if (n == 0)			// got to the right footnote
			{	if (word.hdrWords[hdrI].wordInx >= 65535)
					break wordLoop;						// start of the next footnote or end of footnote text
				else if (word.hdrWords[hdrI].wordInx >= 65533)
					;
				else if ((word.hdrWords[hdrI].word.startsWith("\\bd")		// bold
							|| word.hdrWords[hdrI].word.startsWith("\\sc")	// small caps
							|| word.hdrWords[hdrI].word.startsWith("\\tc"))	// grey text	TODO: set grey for now
							
					|| ((word.hdrWords[hdrI].word.equals("\\fp") || word.hdrWords[hdrI].word.equals("\\fm"))
						&& hdrI == nbrWords-1))		// force paragraph
					;
				else
				{	int advance;
					if (!("\\fp").equals(word.hdrWords[hdrI].word) && !("\\fm").equals(word.hdrWords[hdrI].word) && word.hdrWords[hdrI].wordWidth + hdrX <= workingWidth)
					{	advance = (int)(word.hdrWords[hdrI].advance * advanceScaleFactor);
						BART.debug("put " + word.hdrWords[hdrI].word + " at " + hdrX + " width=" + (int)word.hdrWords[hdrI].wordWidth + " on same line");
					}
					else
					{	BART.debug("put " + word.hdrWords[hdrI].word + " at " + hdrX + " width=" + (int)word.hdrWords[hdrI].wordWidth + " on new line");
						// A \fm right before the footnote ends closes the text, so it adds no
						// line.
						if (("\\fm").equals(word.hdrWords[hdrI].word) && (hdrI >= nbrWords-1 || word.hdrWords[hdrI+1].wordInx >= 65535)) // if end of footnote, break out of the word loop
							break wordLoop;
						hdrY += lineHeight;
						advance = 0;
						hdrX = 0;
					}
					if (!"\\fp".equals(word.hdrWords[hdrI].word) && !"\\fm".equals(word.hdrWords[hdrI].word))
						hdrX  +=  word.hdrWords[hdrI].wordWidth + iws + advance;
					else
						hdrX = "\\fp".equals(word.hdrWords[hdrI].word) ? iws : 0;
				}
			}
			else if (word.hdrWords[hdrI].wordInx >= 65535)
			{	n--;
				continue;
			}
		}
		
		viewHeight = hdrY;
		BART.debug((viewHeight / lineHeight) + " lines");
							
		// A single line shrinks the view to its text: words spanning 120 pixels with iws 6 give
		// width 126. Two or more lines use the full 364 + 12 = 376.
		if (hdrY == lineHeight)			// only one line
			viewWidth = hdrX + iws;
		else
			viewWidth = workingWidth + (2 * iws);
	}
		
		
	///	setWidthAndHeightGlossary
	 /**
	  * 
	  * Set the height and width of this definition paragraph from the glossary
	  * 
	  * 
	  */     

	private void setWidthAndHeightGlossary(MainView mainView)		// set viewWidth and viewHeight
	{	int hdrX = 0, hdrY = lineHeight;
		int workingWidth = viewWidth - (4 * iws); 
		HeadingWord w;
					
		ArrayList<Integer> glossaryDefn = mainView.version.glossary.entry(GestureListener.glossaryWord);
		int nbrWords = glossaryDefn.size();
		BART.debug("Glossary setWidthAndHeight nbrWords=" + nbrWords + " workingWidth=" + workingWidth);
				
		int hdrI = 0;
    	wordLoop:
    	for (hdrI=0; hdrI<nbrWords; hdrI++)
    	{	if (glossaryDefn.get(hdrI) >= 65531)
    		{	switch (glossaryDefn.get(hdrI))
    			{
    			case 65532:	// end-of-line marker (digit)
    				hdrX = 0;
    				hdrY += lineHeight;
    				continue wordLoop;
					case 65531:	// indent marker (digit)
						// An indent adds a fixed 20 pixels rather than a multiple of iws.
						hdrX += 20;
						continue wordLoop;
    			// LTR on, LTR off and other markers take no space.
    			default:	// LTR on, LTR off and other markers take no space
    				continue wordLoop;
    			}
    		}

    		w = new HeadingWord(mainView.version, glossaryDefn.get(hdrI), 0, (short) 16, false, 0);
			if (w.word.startsWith("\\bd")		// bold
						|| w.word.startsWith("\\sc")	// small caps
						|| w.word.startsWith("\\tc"))	// grey text
						;

				else if ((w.word.equals("\\fp") || w.word.equals("\\fm"))
					&& hdrI == nbrWords-1)		// force paragraph
					;

				else
				{	int advance;
					if (!("\\fp").equals(w.word) && !("\\fm").equals(w.word) && w.wordWidth + hdrX <= workingWidth)
					{	advance = (int)(w.advance * advanceScaleFactor);
						BART.debug("Glossary put " + w.word + " at " + hdrX + " width=" + (int)w.wordWidth + " on same line");
					}
					else
					{	BART.debug("Glossary put " + w.word + " at " + hdrX + " width=" + (int)w.wordWidth + " on new line");
						hdrY += lineHeight;
						advance = 0;
						hdrX = 0;
					}
					if (!"\\fp".equals(w.word) && !"\\fm".equals(w.word))
						hdrX  +=  w.wordWidth + iws + advance;
					else
						hdrX = "\\fp".equals(w.word) ? iws : 0;
				}
			}
		
		viewHeight = hdrY;
		BART.debug((viewHeight / lineHeight) + " lines");
							
		if (hdrY == lineHeight)			// only one line
			viewWidth = hdrX + iws;
		else
			viewWidth = workingWidth + (2 * iws);
	}
		
		
	/**
	 *  Force the view to the computed width and height
	 **/

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{	setMeasuredDimension(viewWidth, viewHeight);
		BART.debug("onMeasure width=" + viewWidth + " height=" + viewHeight);
		// The same size is passed down as EXACTLY specs, so the scroll view and its child are
		// measured to the computed size whatever the parent offered.
		super.onMeasure(View.MeasureSpec.makeMeasureSpec(viewWidth, View.MeasureSpec.EXACTLY), 
				View.MeasureSpec.makeMeasureSpec(viewHeight, View.MeasureSpec.EXACTLY));
	}
		
}
