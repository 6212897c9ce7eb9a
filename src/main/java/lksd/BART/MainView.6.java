package lksd.BART;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import java.util.logging.Level;

/**
 * This view displays the actual Bible text.
 */
public class MainView extends View {
	    
	public float mScaleFactor; // Font size multiplier
	
	// width is in pixels not characters. The number of chars etc. that can be displayed depends
	// on other settings such as if interlinear is displayed and also the font sizes for the text and gloss
	public int width;

	public Version version; // current version
	public InterDisplay interDisplay; // display setting for Introductions and interlinear
	public TextStyle textStyle;// manages font/spacing etc.
	public int margin; // margin on left and right
	// Space between words
	public int interWordSpace;
	
	// Index of the first heading word after a change of text direction, -1 if there is none
	int firstWordToChangeDirection;
	
	// The height of each verse.
	public int[] verseHeight;
	
	/**
	 * Only ASCII a to z become capitals, and each run of them is spanned at 0.8 size. "Lord" gives
	 * "LORD" with a span over 1 to 4, so the capital L stays full size.
	 */
	public SpannableString getSmallCapsString(String sSrc) {
		char[]arr = sSrc.toCharArray();
		int begins[] = new int[arr.length];
		int ends[] = new int[arr.length];
		int inx = 0;
		boolean isWord = false;
		for (int i=0; i<arr.length; i++) {
			int c = arr[i];
			if (c >= 'a' && c <= 'z') {
				if (!isWord) {
					begins[inx] = i;
					isWord = true;
				}
				// Convert lower case character 'a' - 'z' to upper case 'A' - 'Z'
				// We do by subtracting the value of lower case 'a' and adding the value of upper case 'A'.
				arr[i] = (char) (c - 'a' + 'A');
				
			} else {
				if (isWord) {
					ends[inx] = i;
					inx++;
					isWord = false;
				}
			}
		}
		// end may NOT have been set above if there is no delimiter at the end of the string
		if (isWord) {
			ends[inx] = arr.length;
		}
		SpannableString sstr = new SpannableString(String.valueOf(arr));
		// Every slot is spanned. Slots past the last word hold 0 to 0 and cover no text.
		for (int i=0; i<begins.length; i++) {
			// Change font size of text between begin and end
			sstr.setSpan(new RelativeSizeSpan((float) 0.8), begins[i], ends[i], Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		}
		return sstr;	    	
	}

	/**
	 * The words run from fstIndex up to lstIndex - 1 and are placed right to left starting at x.
	 * Paragraph marks take no room. Nothing moves unless the version is RTL.
	 */
	public void reverseWords(int fstIndex, int x, int lstIndex, int vsIndx) {
		if (version.bRTL) {
			for (int wdx = lstIndex - 1; wdx >= fstIndex; wdx--) {
				Word word = version.getWordFromCache(wdx, vsIndx);
				// If it is NOT a paragraph mark ("\\")
				if (!word.word.startsWith("\\")) {
					if (BART.bDebugInfo) {
						BART.debug(BART.class.getName() + " reverseWords", "***** reversing word " + wdx + " " + "\""
								+ word.word + "\"", Level.INFO);
					}
					short ox = word.x;
					word.x = (short)x;

					if (BART.bDebugInfo) {
						BART.debug(BART.class.getName() + " reverseWords", "x was " + ox + " now " + x, Level.INFO);
					}

					// Move left for the next word. Subtract the width of this word and the space between the words
					x -= (word.fullWidth + interWordSpace);

					if (BART.bDebugInfo) {
						BART.debug(BART.class.getName() + " reverseWords", "width " + word.fullWidth + " x now " + x, Level.INFO);
					}
				}
			}
		}
		else {
			if (BART.bDebugInfo) {
				BART.debug(BART.class.getName() + " reverseWords", "RTL stream not handled in LTR at verse " + vsIndx, Level.SEVERE);
			}
		}
	}

	private int handleHeading(Word word, int y) {
		// The position of the right hand side of the text when wrapping.
		int wrapPos = this.width;

		// First word in heading should always be populated.
		// We need to get the style from there.
		if (word.hdrWords[0] == null) {
			if (BART.bDebugInfo) {
				BART.debug(BART.class.getName() + " getVerseWordPosns", "word.hdrWords[0] == null", Level.SEVERE);
			}
			// This returns 0 here, not the y that was passed in.
			return 0;
		}
		short style = word.hdrWords[0].titleType;
		int indent = 0;
		if (TextStyle.isIntroParagraph(style)) {
			indent = margin + TextStyle.getIndent(version, style, true, mScaleFactor);

		}
		int smallSpace = (int)(version.iwsFactor * mScaleFactor);
		if (style <= 15) {
			// For title lines add a quarter of the title font size above the line
			y += (int)(textStyle.getTitleFontSize(style) * mScaleFactor / 4f);
		}
		int hrdIndex = 0;
		int wd_len = 0;
		int hdrIndex = 0;
		firstWordToChangeDirection = -1;
		while (hrdIndex < word.hdrWords.length) {
			// Report a missing word and skip it
			if (word.hdrWords[hrdIndex] == null) {
				BART.msg("Heading word = null");
				hrdIndex++;
				continue;
			}
			// A new-line flag on any word except the first closes the line running from hdrIndex
			// up to the word before this one.
			if (hrdIndex != 0 && word.hdrWords[hrdIndex].bNewLine) {
				// A hidden introduction header is not output, only the style of the next line is taken
				if (!interDisplay.bDisplayIntroductions && TextStyle.isIntroHeader(style)) {
					style = word.hdrWords[hrdIndex].titleType;
				}
				else {
					y += setHdrPositions(word, wd_len, style, hdrIndex, hrdIndex - 1, y, smallSpace, indent);
					// We need to get the style from the next line
					style = word.hdrWords[hrdIndex].titleType;
					if (TextStyle.isIntroParagraph(style)) {
						indent = margin + TextStyle.getIndent(version, style, true, mScaleFactor);
					}
					else {
						indent = 0;
					}
				}
				// set back to the default
				smallSpace = (int)(version.iwsFactor * mScaleFactor);
				hdrIndex = hrdIndex;
				wd_len = 0;
			}
			// If it is not the first word and not the first word of a line
			int advance = 0;
			if (hrdIndex != 0 && !word.hdrWords[hrdIndex].bNewLine) {
				// Calculate how much it should be advanced
				advance = (int)(word.hdrWords[hrdIndex].advance * (((float)textStyle.getTitleFontSize(style) * mScaleFactor) / 18f));
			}
			// Words of hidden introduction headers, of styles 16, 17 and 39 and direction marks
			// take no room on the line
			int wordWidth = 0;
			int hddrIndex = 0;
			if (!interDisplay.bDisplayIntroductions && TextStyle.isIntroHeader(style)  ||
					style == 16 || style == 17 || style == 39 ||
					word.hdrWords[hrdIndex].directionMark != 0)  {
				// Move onto next word
				hrdIndex++;
				continue;
			}
			wordWidth = word.hdrWords[hrdIndex].wordWidth;
			// Glosses are never laid out for the HEB or GNT versions.
			if (interDisplay.bDisplayInterlinear && version.bHasGloss && interDisplay.bDisplayGloss &&
					!"HEB".equals(version.version) && !"GNT".equals(version.version)) {
				// Count up the following words that are glosses
				for (int ii = hrdIndex + 1; ii < word.hdrWords.length && word.hdrWords[ii].glossInx < 0 && word.hdrWords[ii].glossInx > -35; ii++, hddrIndex++) {
					wordWidth += word.hdrWords[ii].wordWidth + interWordSpace;
				}
				// If the glossWidth is greater than the sum of all the word widths of the words
				// that will make up its gloss we must use it
				if (word.hdrWords[hrdIndex].glossWidth > wordWidth)
					wordWidth =  word.hdrWords[hrdIndex].glossWidth;  
			}
			else {
				wordWidth -= advance;
			}
			// Does the word extend further right than wrapPos?
			// Intro paragraphs leave out the second margin and use their indent instead.
			if (wd_len + wordWidth > wrapPos - margin - (!TextStyle.isIntroParagraph(style) ? margin : 0) -indent) {
				// Position this line
				y += setHdrPositions(word, wd_len, style, hdrIndex, hrdIndex - 1, y, smallSpace, indent);
				if (TextStyle.isIntroParagraph(style)) {
					// Continuation lines of an intro paragraph take the indent from getIndent with
					// false, while the first line uses true.
					indent = margin + TextStyle.getIndent(version, style, false, mScaleFactor);
				}
				else
					indent = 0;
				// Without glosses the word starts the new line at its full width, without the advance
				if (!version.bHasGloss || !interDisplay.bDisplayInterlinear || !interDisplay.bDisplayGloss) {
					wordWidth = word.hdrWords[hrdIndex].wordWidth;
				}
				hdrIndex = hrdIndex;
				wd_len = wordWidth;
			} else { // previous line is ok so just add this word to it
				// smallSpace goes only between words, never before the first word of a line.
				wordWidth += wd_len + (wd_len > 0 ? smallSpace : 0); 
				wd_len = wordWidth;
			}
			// Move onto next word
			// If there were any associated glosses then we have to increment as well
			hrdIndex += hddrIndex + 1;
		}
		// We are now at the end of the table and still have a line to output
		// unless it is a hidden introduction header.
		if (interDisplay.bDisplayIntroductions || !TextStyle.isIntroHeader(style)) {
			// The last line runs up to the final heading word.
			y += setHdrPositions(word, wd_len, style, hdrIndex, word.hdrWords.length - 1, y, smallSpace, indent);
		}
		return y;
	}
	
	/**
	 * This routine sets the x,y co-ordinates for each heading word of one line.
	 * 
	 * @param word - the Word that holds the heading words
	 * @param wd_len - length of line including spaces between words etc.
	 * @param style - the style to be applied
	 * @param start - the index into the heading words of the first word to be positioned
	 * @param end - the index into the heading words of the last word to be positioned
	 * @param y - the y position of the line
	 * @param smallSpace - the space between words
	 * @param indent - any indenting required for intros, if it is not an intro then it is zero
	 * @return height of the line, 0 if the style is not positioned
	 */
	private int setHdrPositions(Word word, int wd_len, int style, int start, int end, int y, int smallSpace, int indent) {
		// Lines in styles 16, 17 and 39 are not positioned
		if (style == 16 || style == 17 || style == 39)  {
			return 0;
		}
		else {
			// Centre the line
			int x = this.width;
			if (this.version.bRTL) {
				x -= (x - wd_len) / 2;
			}
			else {
				x = (x - wd_len) / 2;
			}
			// Intro paragraphs are not centred. The passed indent already includes the margin, and
			// LTR adds the margin again.
			if (TextStyle.isIntroParagraph(style)) {
				if (version.bRTL) {
					// For an RTL paragraph, x is the right hand side less the indent
					x = width - TextStyle.getIndent(version, 1, true, mScaleFactor) - indent;
				}
				else {
					// For an LTR paragraph, x is the left hand side of the page plus the indent
					x = TextStyle.getIndent(version, 1, true, mScaleFactor) + indent + margin;
				}
			}
			// x position where the text direction last changed
			int xAtChangeInDirection = x;
			int adv = 0;
			// When interlinear is displayed a word is followed by its glosses,
			// which have a glossInx between -35 and 0.
			int ii = start;
			// jj is reset for each word. It counts the glosses that follow the word so they can be
			// placed with it.
			for (int jj = 0; ii <= end; ii++, jj = 0) {
				// If it is the first word don't move it over
				if (ii != start) {
					// Calculate how much it should be advanced
					adv = (int)(word.hdrWords[ii].advance * (((float)textStyle.getTitleFontSize(style) * mScaleFactor) / 18f));
				}
				if (version.bHasGloss && interDisplay.bDisplayInterlinear && interDisplay.bDisplayGloss &&
						!"HEB".equals(version.version) && !"GNT".equals(version.version)) {
					adv = 0;
					// Count up the following words that are glosses
					for (int jjx = ii + 1; jjx < word.hdrWords.length; jjx++, jj++)
						if (word.hdrWords[jjx].glossInx >= 0 || word.hdrWords[jjx].glossInx <= -35 ||
							word.hdrWords[jjx].directionMark != 0)
							break;
				}
				
				// Direction marks get no position and do not move x.
				if (word.hdrWords[ii].directionMark != 0) {
					if (BART.bDebugInfo) {
						BART.debug(BART.class.getName() + " setHdrPositions", "found " + (word.hdrWords[ii].directionMark == Word.RTLM ? "RTLM" : "LTRM")
								+ " direction mark at word " + ii + " of heading", Level.INFO);
					}
					// A mark against the version's direction opens a reversed run. A mark in the
					// version's own direction closes the run and reverses the words since it
					// opened.
					if (this.version.bRTL && word.hdrWords[ii].directionMark == Word.LTRM ||
						!this.version.bRTL && word.hdrWords[ii].directionMark == Word.RTLM) {	// Starting to switch direction
						// This is a field, so an open run carries over into later calls.
						// handleHeading resets it to -1 at the start of each heading.
						firstWordToChangeDirection = ii;
						// Remember where the change of direction starts
						xAtChangeInDirection = this.version.bRTL ? x + adv : x;
					}
					// Switching back to original direction
					else if (firstWordToChangeDirection >= 0) {
						// Reverse the positions of the words added so far
						if (BART.bDebugInfo) {
							BART.debug(BART.class.getName() + " setHdrPositions", "Calling reverse words 1. x=" + 
									(this.version.bRTL ? x + adv : x)
								+ " xAtChangeInDirection=" + xAtChangeInDirection, Level.INFO);
						}
						// reverseHdrWords moves words only for RTL versions, and for LTR it only
						// logs.
						reverseHdrWords(firstWordToChangeDirection, xAtChangeInDirection, word, ii);
						// Set back to -1 to indicate we have sorted out the direction change
						firstWordToChangeDirection = -1;
					}
					else {
						if (BART.bDebugInfo) {
							BART.debug(BART.class.getName() + " setHdrPositions", "***** found " + (word.hdrWords[ii].directionMark == Word.RTLM ? "RTLM" : "LTRM")
									+ " direction mark but LTRM must have been in previous line", Level.INFO);
						}
					}
				}
				else {
					word.hdrWords[ii].x = (short)(this.version.bRTL ? x + adv : x);
					word.hdrWords[ii].y = y;
					// Each gloss sits after the previous word, stepping by that word's width plus
					// smallSpace.
					while (jj > 0 ) {
						x += this.version.bRTL ? -word.hdrWords[ii].wordWidth - smallSpace + adv : word.hdrWords[ii].wordWidth + smallSpace;
						++ii;
						--jj;
						// Set the interlinear gloss's position
						adv = (int)(word.hdrWords[ii].advance * (((float)textStyle.getTitleFontSize(style) * mScaleFactor) / 18f));
						word.hdrWords[ii].x = (short)(this.version.bRTL ? x + adv : x);
						word.hdrWords[ii].y = y;
					}
					// Use the word width from the max width which may be wider than the word as displayed
					x += this.version.bRTL ? -word.hdrWords[ii].maxWidth - smallSpace + adv : word.hdrWords[ii].maxWidth + smallSpace;
				}
			}
			// If still switching direction, reverse to other direction
			if (firstWordToChangeDirection >= 0) {
				if (BART.bDebugInfo) {
					BART.debug(BART.class.getName() + " setHdrPositions", "Calling reverse words xAtChangeInDirection=" + 
							xAtChangeInDirection, Level.INFO);
				}
				reverseHdrWords(firstWordToChangeDirection, xAtChangeInDirection, word, end+1);
				// The run is still open at end+1, which is the first word of the next line, so
				// that line's words continue the reversed run.
				firstWordToChangeDirection = end+1;
			}

			// Add the height of the gloss line when glosses are displayed
			return textStyle.getTitleLineHeight(style) +
					(version.bHasGloss && interDisplay.bDisplayInterlinear && interDisplay.bDisplayGloss && !"HEB".equals(version.version) && !"GNT".equals(version.version)
						? textStyle.getLineHeight(2) : 0);
		}
	}

	// In Right to Left text we generate the X,Y coords for it LTR so go back and switch
	// so it is right to left as it should be displayed
	public void reverseHdrWords(int fstIndex, int x, Word word, int lstIndex) {
		// The words from fstIndex up to lstIndex - 1 are placed leftwards from x, the last one
		// first.
		if (this.version.bRTL) {
			for (int wdx = lstIndex - 1; wdx >= fstIndex; wdx--) {
				if (BART.bDebugInfo) {
					BART.debug(BART.class.getName() + " reverseHdrWords", "***** reversing word " + wdx + " " + "\""
							+ word.hdrWords[wdx].word + "\"", Level.INFO);
				}
				short ox = word.hdrWords[wdx].x;
				word.hdrWords[wdx].x = (short)x;

				if (BART.bDebugInfo) {
					BART.debug(BART.class.getName() + " reverseHdrWords", "x was " + ox + " now " + x, Level.INFO);
				}

				// Move left for the next word. Subtract the width of this word and the space between the words
				x -= (word.hdrWords[wdx].maxWidth + interWordSpace);

				if (BART.bDebugInfo) {
					BART.debug(BART.class.getName() + " reverseHdrWords", "width " + word.hdrWords[wdx].maxWidth + " x now " + x, Level.INFO);
				}
			}
		}
		else {
			if (BART.bDebugInfo) {
				BART.debug(BART.class.getName() + " reverseHdrWords", "RTL stream not handled in LTR", Level.SEVERE);
			}
		}
	}
	
	/**
	 * Justifies a line once all its words have been positioned.
	 * We index back from the last word of the line to find its first word.
	 * 
	 * @param wd - the index in the version's word table of the last word
	 * @param vs - the index of the verse that this word is in
	 * @param vstart - if wd is below this the line starts in an earlier verse
	 * @param amt - the amount of space remaining on the line after all the words have been set
	 * @param jus - the justification style: 1 justified, 19 left, 20 or 10 centered, 21 or 11 right
	 */
	void justify(int wd, int vs, int vstart, int amt, int jus) {
		int x = 0;
		// If the start of the line is not in the verse that starts the line, then get the index
		// to the verse that starts the line
		if (wd < vstart) {
			vs--;
			Verse verse = version.getVerseFromCache(vs);
			while (vs > 0) {
				verse = version.getVerseFromCache(vs);
				if (wd >= verse.firstWd)
					break;
				vs--;
			}
		}
		Verse verse = version.getVerseFromCache(vs);
		int totalY = 0;
		Word word = version.getWordFromCache(wd, vs);

		// On a verse mismatch an error is shown, but justification still goes ahead.
		if (word.verse != vs) {
			BART.msg(Strings.getString("serious_error", "2"));
			if (BART.bDebugInfo) {
				BART.debug(BART.class.getName() + " justify", "justify verse " + vs + " wd=" + wd + " " + word.word + 
						" doesn't match verse " + word.verse, Level.INFO);
			}
		}
		if (BART.bDebugInfo) {
			BART.debug(BART.class.getName() + " justify", "justify verse " + vs + " last wd=" + wd + " \"" + word.word + "\"" +
					" space=" + amt + " justification=" + jus, Level.INFO);
		}
		// Word y values are compared with totalY, which grows by each earlier verse's height as
		// the scan crosses into it.
		totalY = word.y;
		int fstwd = wd-1;
		while (fstwd >= 0) {
			// If we are before the start of the verse back up to the previous verse.
			while (fstwd > 0 && fstwd < verse.firstWd && vs > 0) {
				vs--;
				verse = version.getVerseFromCache(vs);
				// add the height of the verse to the total Y
				totalY += verseHeight[vs];
			}
			word = version.getWordFromCache(fstwd, vs);
			if (BART.bDebugInfo) {
				BART.debug(BART.class.getName() + " justify", "justify searching for first wd on line vs=" + vs + " wd=" + fstwd + " " +
							word.word + " vs=" + word.verse + (word.directionMark != 0 ? " dir mark" : "") + " word.y=" + word.y +
							" y=" + totalY, Level.INFO);
			}
			if (vs != word.verse) {
				if (BART.bDebugInfo) {
					BART.debug(BART.class.getName() + " justify", "***** Error: verse mismatch in justify vs="+vs+" wd=" + wd + " " +
								word.word + " word.verse=" + word.verse, Level.SEVERE);
				}
			}
			// Stop at the first word that is not a direction mark or paragraph mark and is not on this line
			if (word.directionMark == 0 && !word.word.startsWith("\\") && word.y != totalY) {
				break;
			}
			fstwd--;
		}

		// Go forwards to the first word on the line.
		fstwd++;
		word = version.getWordFromCache(fstwd, vs);
		if (BART.bDebugInfo) {
			BART.debug(BART.class.getName() + " justify", "justify found first wd on line vs=" + vs + " wd=" + fstwd + " " +
					word.word + " vs=" + word.verse + (word.directionMark != 0 ? " dir mark" : "") + " word.y=" + word.y +
					" y=" + totalY, Level.INFO);
		}
		
		// The first word on the line keeps its place and each later word moves by a growing share.
		// For words 10 to 15 with amt 23: incr is 23/5 = 4, words 11 to 14 move 4, 8, 12 and 16,
		// and word 15 takes 16 plus the 7 left over, so it moves the full 23.
		int firstWord = fstwd+1;
		if (jus == 1) {
			int nbrWds = wd - firstWord;
			int tot = 0;
			Verse wdVs = null;
			fstwd = firstWord;
			if (nbrWds > 0) {
				int incr = amt / (nbrWds + 1);
				while (fstwd < wd) {
					word = version.getWordFromCache(fstwd, vs);
					tot += incr;
					amt -= incr;
					word.x += this.version.bRTL ? -tot : tot;
					// If we are the first word of the verse
					// update the starting x co-ordinate of the verse
					wdVs = version.getVerseFromCache(word.verse);
					// A verse's startX is kept in step with its first word.
					if (fstwd == wdVs.firstWd) {
						wdVs.startX += this.version.bRTL ? -tot : tot;
						if (BART.bDebugInfo) {
							BART.debug(BART.class.getName() + " justify", "justify shifting verse " + word.verse + " start by " + tot +
										" to " + wdVs.startX, Level.INFO);
						}
					}
					fstwd++;
				}
			}
			// nbrWds can be zero so we use fstwd to contain the last word in the line we looped around above
			// and not nbrWds
			word = version.getWordFromCache(wd, vs);
			// add in remainder to top off line
			tot += amt;
			wdVs = version.getVerseFromCache(word.verse);
			if (fstwd == wdVs.firstWd) {
				wdVs.startX += this.version.bRTL ? -tot : tot;
			}
			word.x += this.version.bRTL ? -tot : tot;
		}
		else {
			if (BART.bDebugInfo) {
				BART.debug(BART.class.getName() + " justify", "justify " + (jus == 19 ? "left" :
					(jus == 20 ? "center" : 
						(jus == 21 ? "right" : "none"))) +
						". First word " + fstwd + " " + word.word + " nbr words=" + (wd-fstwd + 1), Level.INFO);
			}
			// Any other jus leaves x at 0, so no word moves. With amt 40 and interWordSpace 6,
			// centring shifts by 23 and right justification by 46.
			switch (jus) {
				case 10:
				case 20: // centered: shift by half the remaining space
					x = (version.bRTL ? -amt - interWordSpace : interWordSpace + amt) / 2;
					break;
				case 11:
				case 21: // right justified: only LTR text moves
					if (!version.bRTL) {
						x = interWordSpace + amt;
					}
					break;
				case 19: // left justified: only RTL text moves
					if (version.bRTL) {
						x = -amt - interWordSpace;
					}
					break;
			}
			Verse wdVs = null;
			// Every word from the first to the last on the line is shifted by the same x.
			while (fstwd <= wd) {
				word = version.getWordFromCache(fstwd, vs);
				if (BART.bDebugInfo) {
					BART.debug(BART.class.getName() + " justify", "justify shifting word "+ fstwd + " \"" + word.word + "\"" +
								" by " + x + " from " + word.x + " to " + (word.x+x), Level.INFO);
				}
				word.x += x;
				
				// If we are the first word of the verse
				// update the starting x co-ordinate of the verse
				wdVs = version.getVerseFromCache(word.verse);
				if (fstwd == wdVs.firstWd) {
					wdVs.startX += x;
				}
				fstwd++;
			}
		}
	}
}
