package lksd.BART;
import android.graphics.Color;
import android.view.View;
import java.util.logging.Level;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MainView extends View {
	/**
	 * Matches \in(first, following, right, flags): each value is a number or a percentage, flags
	 * come from r, l, c and j, and trailing spaces are consumed.
	 */
	static public Pattern patternIndent = Pattern.compile("^\\\\in\\(([0-9%]*),?([0-9%]*)?"+
			",?([0-9%]*)?,?([rlcj]*)\\)\\s*");
	/**
	 * Matches \tc(r,g,b) for text colour and \tbc(r,g,b) for background colour. Group 1 is the
	 * optional b.
	 */
	static public Pattern patternTextColor = Pattern.compile("^\\\\t(b?)c\\(([0-9%]*),?\\s*([0-9%]*)?,"+
			"?\\s*([0-9%]*)\\)\\s*");
	/**
	 * Matches \img(file, size%, align), with align from l, r and c.
	 */
	static public Pattern patternImage = Pattern.compile("^\\\\img\\(([^,)]*),?\\s*([0-9%]*%),?"+
			"\\s*([lrc]*)\\)\\s*");

	public int[] bookHeight;
	public int glossLineHeight;
	public InterDisplay interDisplay;
	public int totalLineHeight;
	public int[] verseHeight;
	public int width;
	public int wordLineHeight;
	public Version version;
	public boolean rebuildingFiles;
	public float mScaleFactor;
	public int margin;
	public int RTLMargin;
	public int vsNbrGap;
	public int chNbrGap;
	public int gapBeforeBookTitle;
	public int totalHeight;
	public int interWordSpace;
	public int fnMarkerWidth;
	public TextStyle textStyle;

	/**
	 * Lays out verse vs, setting x and y for each word, and returns the verse's height. Results
	 * are cached through calculatedWordPositions and verseHeight. Returns 0 and sets
	 * rebuildingFiles while the height arrays are null. nesting counts recursive calls for earlier
	 * verses, and past 50 the current line height is returned instead.
	 */
	int getVerseWordPosns(int vs, int nesting) {
		int tbverse = vs;
		if ((bookHeight == null) || (verseHeight == null)) {
			rebuildingFiles = true;
			return 0;
		}
		int nwidth = width;

		Verse verse = version.getVerseFromCache(vs);
		if ((verse.bk < 1) && (BART.bDebugInfo)) {
			BART.debug(BART.class.getName()+" getVerseWordPosns", "Verse "+vs+" has book of "+(int)verse.bk, Level.INFO);
		}
		if (nesting > 50) {
			if (BART.bDebugInfo) BART.debug(BART.class.getName()+" getVerseWordPosns","getVerseWordPosns - nesting too deep", Level.SEVERE);
			return totalLineHeight;
		}
		int x = 0;
		int y = 0;
		// A laid-out verse is reused unless a shown word still has x 0, which is taken to mean it
		// was never placed.
		if (verse.calculatedWordPositions) {
			boolean regenerate = false;
			if (interDisplay.bDisplayIntroductions || this.version.bBook || ((verse.ch != 0) || (verse.vs != 0))){
				for (int wd = verse.firstWd; wd < verse.lastWd; wd++) {
					Word w2 = version.getWordFromCache(wd, vs);
					if (w2.x == 0){
						if (BART.bDebugInfo) BART.debug(BART.class.getName()+" getVerseWordPosns","***** Error: getVerseWordPosns word "+wd+" has zero x value", Level.INFO);
						regenerate = true;
						break;
					}
				}
			}
			if (!regenerate)
				return verseHeight[vs];
		}
		BART.trace("getVerseWordPosns", "vs="+vs+" nesting="+nesting+" canvasWidth="+width + " calc="+verse.calculatedWordPositions);
		if (BART.bDebugInfo) {
			BART.debug(BART.class.getName()+" getVerseWordPosns",
					"Calculating verse word positions for vs "+vs+" "+
							version.book[verse.bk-1]+" "+(int)verse.ch+":"+(int)verse.vs+
							" nesting "+nesting+" cwp "+verse.calculatedWordPositions, Level.INFO);
		}
		// A verse with no words is only marked as laid out, with height 0.
		if (verse.firstWd != verse.lastWd) {
			if (verse.firstInBook){
				y += gapBeforeBookTitle;
				if (BART.bDisplayEnglishBookNames)
					y += textStyle.getLineHeight(4);
			}

			Word word = version.getWordFromCache(verse.firstWd, vs);
			String chNumber = getCVNumber(verse.vs, verse.range);
			int vsNbrWidth = 0, chNbrWidth = 0;
			if ((verse.vs != 0) && (version.bIncludeChapterNumbers || version.bIncludeVerseNumbers)){
				if (version.bIncludeVerseNumbers) vsNbrWidth = (int)textStyle.getPaint(6).measureText(chNumber,0,chNumber.length()) + vsNbrGap;
				if (version.bIncludeChapterNumbers && verse.firstInChap){
					String cNumber = getCVNumber(verse.ch, 0);
					chNbrWidth = (int)textStyle.getPaint(5).measureText(cNumber,0,cNumber.length()) + chNbrGap;
				}
			}
			if (version.bRTL)
				x = nwidth - RTLMargin - TextStyle.getIndent(version, word.format, true, mScaleFactor);
			else
				x = margin + TextStyle.getIndent(version, word.format, true, mScaleFactor);

			int nextIndent = x;
			int justification = 1;
			// A word with format 0 or less continues a paragraph. In paragraph mode the verse
			// starts where the previous one ended, using endX, endNextIndent and endJustification
			// stored at the end of this method.
			if (word.format <= 0) {
				if ((interDisplay.bDisplayParagraphs) && (vs > 0)) {
					//	Paragraph mode - get margins, etc from same parag at previous verse
					Verse prevVerse = version.getVerseFromCache(vs-1);
					if (BART.bDebugInfo) BART.debug(BART.class.getName()+" getVerseWordPosns", "Verse "+vs+" nesting="+nesting+" prev verse "+
							(vs-1)+ " calculatedWordPositions="+prevVerse.calculatedWordPositions, Level.INFO);
					// The previous verse has not been laid out. Search back for a verse that
					// starts with a format above 0 or is already laid out, then lay out each verse
					// from there to vs-1 so the previous end state exists. Each recursion adds one
					// to nesting, which stops at 50.
					if (!prevVerse.calculatedWordPositions) {
						if (BART.bDebugInfo && (nesting > 0)) BART.debug(BART.class.getName()+" getVerseWordPosns", "***** Error: nesting problem for vs "+vs, Level.SEVERE);
						int checkVerse = vs-1 + verse.range;
						prevVerse = version.getVerseFromCache(checkVerse);
						if (BART.bDebugInfo) BART.debug(BART.class.getName()+" getVerseWordPosns", "Searching backwards for formatting vs "+
								checkVerse+" "+version.getRefFromVerse(checkVerse), Level.INFO);
						while ((checkVerse > 0) && (version.getWordFromCache(prevVerse.firstWd, checkVerse).format <= 0) && (!prevVerse.calculatedWordPositions)) {
							if (prevVerse.range != 0)
								checkVerse += prevVerse.range-1;
							else
								checkVerse--;
							if (BART.bDebugInfo) BART.debug(BART.class.getName()+" getVerseWordPosns", "Searching backwards for formatting vs "+
									checkVerse+" "+version.getRefFromVerse(checkVerse), Level.INFO);
							prevVerse = version.getVerseFromCache(checkVerse);
						}
						if (BART.bDebugInfo) BART.debug(BART.class.getName()+" getVerseWordPosns", "Calculating verse posns from "+checkVerse+" to "+(vs-1), Level.INFO);
						while (checkVerse < vs) {
							if (BART.bDebugInfo) BART.debug(BART.class.getName()+" getVerseWordPosns", "Calculating formatting for vs "+checkVerse+" "+version.getRefFromVerse(checkVerse), Level.INFO);
							getVerseWordPosns(checkVerse, nesting+1);
							checkVerse++;
							prevVerse = version.getVerseFromCache(checkVerse);
							if (prevVerse.range > 0)
								checkVerse += prevVerse.range;
						}
						prevVerse = version.getVerseFromCache(vs-1+verse.range);
					}
					x = prevVerse.endX;
					nextIndent = prevVerse.endNextIndent;
					justification = prevVerse.endJustification;
				}
			} else{
				if (version.bRTL)
					x = nwidth - RTLMargin - TextStyle.getIndent(version, word.format, true, mScaleFactor);
				else
					x = margin + TextStyle.getIndent(version, word.format, true, mScaleFactor);
				if (version.bRTL)
					nextIndent = nwidth-RTLMargin - TextStyle.getIndent(version, word.format, false, mScaleFactor);
				else
					nextIndent = margin + TextStyle.getIndent(version, word.format, false, mScaleFactor);
				justification = TextStyle.getJustification(version, word.format);
			}
			boolean justify = interDisplay.bDisplayJustify;
			int colorText = Theme.colorText;

			//	State restored at the end of a heading
			int savedWordLineHeight = wordLineHeight;
			int savedGlossLineHeight = glossLineHeight;
			int savedTotalLineHeight = totalLineHeight;
			int savedX = x;
			int savedNextIndent = nextIndent;
			int savedJustification = justification;

			int refWidth = 0;
			int nextRowY = 0;
			boolean inTable = false;
			if (verse.verseStartsInTable) {
				//	Verse continues a table - take the position from the enclosing cell
				inTable = true;
				// Search back for the enclosing cell marker. Reaching \tr or \stbl first means the
				// verse is not inside a cell, and the normal start is kept.
				for (int prevWd = verse.firstWd-1; prevWd > 0; prevWd--) {
					Word cell = version.getWordFromCache(prevWd, vs);
					if (cell.word.startsWith("\\stbl") || cell.word.startsWith("\\tr"))
						break;
					if (cell.word.startsWith("\\th") || cell.word.matches("\\\\tc\\d")) {
						x = cell.x + (version.bRTL ? -margin : margin);
						BART.debug(BART.class.getName()+" getVerseWordPosns", "get word["+verse.firstWd+"]="+cell.word+" x="+(int)cell.x+
								" y="+cell.y+" width="+(int)cell.fullWidth, Level.INFO);
						if (version.bRTL)
							refWidth = cell.x + cell.fullWidth;
						else
							refWidth = nwidth - cell.x - cell.fullWidth;
						nextRowY = -margin;
						nextIndent = x;
						y = 0;
						break;
					}
				}
			}
			if (BART.bDebugInfo) BART.debug(BART.class.getName()+" getVerseWordPosns", "working through words x="+x+", y="+y+", verse="+vs+" ref="+
					version.getRefFromVerse(vs)+" word "+verse.firstWd+" to "+verse.lastWd, Level.INFO);

			int xAtChangeInDirection = x;
			int color = colorText;
			int savedColor = colorText;
			int justifyWord = -1;
			float headingScale = 1.0f;
			float savedHeadingScale = 1.0f;
			boolean headerRow = false;
			boolean inHdr = false;
			boolean bTextStart = true;
			int tableColMaxY = 0;
			boolean boldText = false, italicsText = false, underlineText = false, smallCapsText = false;
			int textBGColor = 0;
			int paintInx = 0;
			int savedPaintInx = 0;
			int savedChNbrWidth = chNbrWidth;
			int savedVsNbrWidth = vsNbrWidth;

			for (int wd = verse.firstWd; wd < verse.lastWd; wd++){
				word = version.getWordFromCache(wd, vs);
				// No line break or indent for the first word, for continuation words (format 0 or
				// less), or in chapter 0 or verse 0 when introductions are hidden and the version
				// is not a book.
				if (((!interDisplay.bDisplayIntroductions) && (!version.bBook) && (((verse.ch == 0) || (verse.vs == 0)))) || (wd == verse.firstWd) || (word.format <= 0)) {
					//	don't justify or indent at very start of verse or book
				}
				else {  //	not first word of verse, else
					// Finish the line ending at wd-1 before the new format takes over. The width
					// passed is the space left on that line.
					if ((justification == 10) || (justification == 11) || ((justification >= 19) && (justification <= 21))){
						if (BART.bDebugInfo) BART.debug(BART.class.getName()+" getVerseWordPosns", "Calling justify 1", Level.INFO);
						int x2 = x;
						if (!version.bRTL) x2 = nwidth - x;
						justify(wd-1, vs, verse.firstWd, x2 - (margin + refWidth), justification);
					}
					if (version.bRTL)
						x = nwidth - RTLMargin - TextStyle.getIndent(version, word.format, true, mScaleFactor);
					else
						x = margin + TextStyle.getIndent(version, word.format, true, mScaleFactor);

					if (version.bRTL)
						nextIndent = nwidth-RTLMargin - TextStyle.getIndent(version, word.format, false, mScaleFactor);
					else
						nextIndent = margin + TextStyle.getIndent(version, word.format, false, mScaleFactor);
					justification = TextStyle.getJustification(version, word.format);
					if (wd != verse.firstWd) y += totalLineHeight;
				}

				// A mark opposite to the version's direction opens an embedded run at this x. A
				// mark matching the version's direction closes it, and reverseWords reorders the
				// words in between. A closing mark with no open run means the run opened in an
				// earlier verse, and nothing is reversed here.
				if ((word.directionMark == Word.RTLM) || (word.directionMark == Word.LTRM)) {
					if (BART.bDebugInfo) BART.debug(BART.class.getName()+" getVerseWordPosns", "found "+((word.directionMark == Word.RTLM)?"RTLM":"LTRM")+" direction mark, verse="+vs+" ref="+version.getRefFromVerse(vs) + " word "+wd, Level.INFO);
					if ((version.bRTL && (word.directionMark == Word.LTRM)) || (!version.bRTL && (word.directionMark == Word.RTLM))){
						xAtChangeInDirection = x;
						justifyWord = wd;
					} else if (justifyWord < 0) {
						//	The opposite mark must have been in the previous verse
						if (BART.bDebugInfo) BART.debug(BART.class.getName()+" getVerseWordPosns", "***** found "+((word.directionMark == Word.RTLM)?"RTLM":"LTRM")+
								" direction mark but LTRM must have been in previous verse, verse="+vs+" ref="+version.getRefFromVerse(vs) + " word "+wd, Level.INFO);
					} else {
						if (BART.bDebugInfo) BART.debug(BART.class.getName()+" getVerseWordPosns", "Calling reverse words 1. x="+x+" xAtChangeInDirection="+xAtChangeInDirection, Level.INFO);
						reverseWords(justifyWord, xAtChangeInDirection, wd, vs);
						justifyWord = -1;
					}
				}
				if ((word.hdrWords != null) && (word.hdrWords.length != 0))
					y = handleHeading(word, y);

				// Hidden introduction verses stop after their first word, so only what the steps
				// above added to y counts as their height.
				if ((!interDisplay.bDisplayIntroductions) && (!version.bBook) && (((verse.ch == 0) || (verse.vs == 0)))) break;

				short wordWidth = (short) (int) (word.wordWidth*headingScale);
				boolean isFormatting;
				//	Check if this is a formatting item
				if ((word.word !=null) && (word.word.startsWith("\\"))) {
					// A formatting item left at x 0 would make the cached path above treat this
					// verse as never placed, so it would be laid out again on every call.
					if (word.x == 0){
						word.x = (short)margin;
					}
					// Past 32767 an alert is raised, but layout goes on.
					if (y > 32767){
						BART.alert("getVerseWordPosns", "Overflowed y position for short");
					}
					word.y = y;
					isFormatting = true;
					wordWidth = 0;
					// A tab is laid out as an empty word as wide as the level-0 indent.
					if ("\\t".equals(word.word)){
						wordWidth = (short) (TextStyle.getIndent(version, 0, true, mScaleFactor));
						isFormatting = false;
					} else if (word.word.startsWith("\\in")) {
						// Example: \in(10%,5,20) with nwidth 1000, both margins 20 and scale 2.
						// Percentages are of the usable width and are divided by the scale because
						// they are multiplied back below: indent1 = 960*10/100/2 = 48, so x = 20 +
						// 96 = 116. indent2 = 5 gives nextIndent 30. The right indent is scaled
						// straight into pixels, so refWidth = 40.
						Matcher m = patternIndent.matcher(word.word);
						if (m.find()) {
							int indent1 = 0, indent2;	//	first line indent, following lines indent
							if ((m.group(1) != null) && (!m.group(1).isEmpty())) {
								if (m.group(1).endsWith("%")) {
									int percent = Integer.parseInt(m.group(1).replaceAll("%$", ""));
									indent1 = (int)((nwidth-margin-RTLMargin)*percent/100/mScaleFactor);
								} else indent1 = Integer.parseInt(m.group(1));
							}
							if ((m.group(2) != null) && (!m.group(2).isEmpty())) {
								if (m.group(2).endsWith("%")) {
									int percent = Integer.parseInt(m.group(2).replaceAll("%$", ""));
									indent2 = (int)((nwidth-margin-RTLMargin)*percent/100/mScaleFactor);
								} else indent2 = Integer.parseInt(m.group(2));
							} else indent2 = indent1;
							//	right indent
							if ((m.group(3) != null) && (!m.group(3).isEmpty())) {
								if (m.group(3).endsWith("%")) {
									int percent = Integer.parseInt(m.group(3).replaceAll("%$", ""));
									refWidth = (nwidth-margin-RTLMargin)*percent/100;
								} else refWidth = (int)(Integer.parseInt(m.group(3))*mScaleFactor);
							} else refWidth = 0;
							// Any flag group first resets alignment to left (1). After that, later
							// letters win: c over r over l. The letter j turns on full
							// justification without changing the alignment code. Without flags the
							// alignment stays as it was.
							if ((m.group(4) != null) && (!m.group(4).isEmpty())) {		//	Justification flags
								justification = 1;	//	left justified (default)
								String flags = m.group(4);
								if (flags.contains("l")) justification = 19;
								if (flags.contains("r")) justification = 21;
								if (flags.contains("c")) justification = 20;
								if (flags.contains("j")) justify = true;
							}
							if (version.bRTL)
								x = nwidth-RTLMargin - (int)(indent1*mScaleFactor);
							else
								x = margin + (int)(indent1*mScaleFactor);
							if (version.bRTL)
								nextIndent = nwidth-RTLMargin - (int)(indent2*mScaleFactor);
							else
								nextIndent = margin + (int)(indent2*mScaleFactor);
						} else if (BART.bDebugInfo) BART.debug("getVerseWordPosns","Unknown indent "+word.word+"\n", Level.WARNING);
					} else if (word.word.startsWith("\\img")) {
						Matcher m = patternImage.matcher(word.word);
						if (m.find()) {
							String fileName = "";
							if ((m.group(1) != null) && (!m.group(1).isEmpty())) {
								fileName = m.group(1);
							}
							// Width defaults to 100. A percentage is of the view width, so 50% on
							// a width of 800 gives 400. The bitmap path is the version name, then
							// "Sound/", then the file name.
							int imgWidth = 100;
							if ((m.group(2) != null) && (!m.group(2).isEmpty())) {
								String imgSize = m.group(2);
								if (imgSize.endsWith("%")) {
									int percent = Integer.parseInt(imgSize.substring(0,imgSize.length()-1));
									imgWidth = percent * width / 100;
								} else
									imgWidth = Integer.parseInt(imgSize);
							}
							word.bitMap = BARTImage.getBitmap(version.version+"Sound/"+fileName, imgWidth);
						} else if (BART.bDebugInfo) BART.debug("getVerseWordPosns","Unknown indent "+word.word+"\n", Level.WARNING);
					} else{
						word.x = (short) x;
						word.fullWidth = word.wordWidth = 0;
						// \h* must be tested before \h, which it also starts with. It ends a
						// heading: the heading line is justified, y moves down one line, and every
						// value saved at the opening \h is restored.
						if (word.word.startsWith("\\h*")) {
							if (BART.bDebugInfo) BART.debug(BART.class.getName()+" getVerseWordPosns", "Calling justify 2. x="+x, Level.INFO);
							justify(wd-1, vs, verse.firstWd, version.bRTL?x - (margin + refWidth):nwidth - x - (margin + refWidth), justification);
							y += totalLineHeight;
							wordLineHeight = savedWordLineHeight;
							glossLineHeight = savedGlossLineHeight;
							totalLineHeight = savedTotalLineHeight;
							nextIndent = savedNextIndent;
							justification = savedJustification;
							vsNbrWidth = savedVsNbrWidth;
							headingScale = savedHeadingScale;
							chNbrWidth = savedChNbrWidth;
							x = savedX;
							paintInx = savedPaintInx;
							inHdr = false;
							color = savedColor;
						}	else if (word.word.startsWith("\\h")){
							// The level is the text after \h, and a non-numeric level throws
							// NumberFormatException. Styles for level n are at index n+13.
							// headingScale is the title size over the body size, and headings are
							// centred (20). Verse and chapter number widths are zeroed here and
							// restored at \h*, so the numbers go with the first text word after
							// the heading.
							int hdrLvl = Integer.parseInt(word.word.substring(2));
							savedWordLineHeight = wordLineHeight;
							savedGlossLineHeight = glossLineHeight;
							savedTotalLineHeight = totalLineHeight;
							savedX = x;
							savedNextIndent = nextIndent;
							savedJustification = justification;
							savedHeadingScale = headingScale;
							savedVsNbrWidth = vsNbrWidth;
							savedChNbrWidth = chNbrWidth;
							savedPaintInx = paintInx;
							savedColor = color;
							if (version.bRTL)
								x = nwidth - RTLMargin - TextStyle.getIndent(version, hdrLvl+13, true, mScaleFactor);
							else
								x = margin + TextStyle.getIndent(version, hdrLvl+13, false, mScaleFactor);
							if (version.bRTL){
								nextIndent = nwidth - RTLMargin - TextStyle.getIndent(version, hdrLvl+13, false, mScaleFactor);
							} else
								nextIndent = margin + TextStyle.getIndent(version, hdrLvl+13, false, mScaleFactor);
							color = textStyle.getTitlePaint(hdrLvl).getColor();
							headingScale = textStyle.getTitlePaint(hdrLvl).getTextSize()/textStyle.getPaint(0).getTextSize();
							wordLineHeight = textStyle.getLineHeight(hdrLvl+13);
							glossLineHeight = 0;
							totalLineHeight = wordLineHeight + glossLineHeight;
							justification = 20;
							paintInx = hdrLvl+13;
							inHdr = true;
							vsNbrWidth = chNbrWidth = 0;
						}
						else if (word.word.startsWith("\\b"))
							boldText = (word.word.endsWith("*") == true)?false:true;
						else if (word.word.startsWith("\\i"))
							italicsText = (word.word.endsWith("*") == true)?false:true;
						else if (word.word.startsWith("\\u"))
							underlineText = (word.word.endsWith("*") == true)?false:true;
						else if ((word.word.startsWith("\\f2")) || (word.word.startsWith("\\f3"))){
							//	nothing to lay out for these markers
						}
						else if (word.word.startsWith("\\wj"))
							color = (word.word.endsWith("*") == true)?colorText:0xffff0000;
						else if (word.word.startsWith("\\sc"))
							smallCapsText = (word.word.endsWith("*") == true)?false:true;
						else if (word.word.startsWith("\\stbl")){
							BART.debug(BART.class.getName()+" getVerseWordPosns", "start table at "+version.book[verse.bk-1]+" "+(int)verse.ch+":"+(int)verse.vs, Level.INFO);
							// Columns are numbered 1 to 9 by the single digit after \th or \tc.
							// Index 0 gathers any content before the first cell and is left out of
							// the totals.
							int[] colWidth = new int[10];
							int[] colTxtLen = new int[10];
							int x1 = margin + margin;
							int firstCellWd = wd+1;
							int verseNbr2 = tbverse;
							Word tableWord = word;
							int nbrCols = 0;
							int colNbr2 = 0;
							Verse verse2 = verse;
							//	First pass: measure the widest row and the widest word of each column
							for (int wd2 = firstCellWd; !word.word.startsWith("\\etbl"); wd2++) {
								int vsNbrWidth2 = 0, chNbrWidth2 = 0;
								if (wd2 == verse2.lastWd){
									verseNbr2++;
									verse2 = version.getVerseFromCache(verseNbr2);
									verse2.verseStartsInTable = true;
									if (verse2.range > 0){
										verseNbr2 += verse2.range;
										verse2 = version.getVerseFromCache(verseNbr2);
										verse2.verseStartsInTable = true;
									}
									String chNumber2 = getCVNumber(verse2.vs, verse2.range);
									if ((verse2.vs != 0) && (version.bIncludeChapterNumbers || version.bIncludeVerseNumbers)){
										if (version.bIncludeVerseNumbers) vsNbrWidth2 = (int)textStyle.getPaint(6).measureText(chNumber2,0,chNumber2.length()) + vsNbrGap;
										if (version.bIncludeChapterNumbers && verse.firstInChap){
											String cNumber2 = getCVNumber(verse2.ch, 0);
											chNbrWidth2 = (int)textStyle.getPaint(5).measureText(cNumber2,0,cNumber2.length()) + chNbrGap;
										}
									}
								}
								word = version.getWordFromCache(wd2, verseNbr2);
								if (word.word.startsWith("\\tr")){
									colWidth[colNbr2] = Math.max(x1, colWidth[colNbr2]);
									x1 = margin + margin;
									colNbr2 = 0;
								} else if (word.word.startsWith("\\th")) {
									colWidth[colNbr2] = Math.max(x1, colWidth[colNbr2]);
									colNbr2 = Integer.parseInt(word.word.substring(3));
									nbrCols = Math.max(colNbr2, nbrCols);
									x1 = margin + margin;
								} else if (word.word.matches("\\\\tc\\d")) {
									colWidth[colNbr2] = Math.max(x1, colWidth[colNbr2]);
									colNbr2 = Integer.parseInt(word.word.substring(3));
									nbrCols = Math.max(colNbr2, nbrCols);
									x1 = margin + margin;
								} else {
									x1 = (int) (x1 + (word.wordWidth * headingScale +
											interWordSpace - word.advance * mScaleFactor +
											vsNbrWidth2 + chNbrWidth2));
									colTxtLen[colNbr2] = Math.max((int)(word.wordWidth * headingScale) + margin + margin, colTxtLen[colNbr2]);
								}
							}
							int totalWidth = 0;
							int minTotalWidth = 0;

							for (int cols=1; cols<=nbrCols; cols++){
								totalWidth += colWidth[cols];
								minTotalWidth += colTxtLen[cols];
							}
							// colX[n] is the starting edge of column n and colX[n+1] its far edge,
							// hence nbrCols+2 entries. In RTL the edges step leftwards.
							int[] colX = new int[nbrCols+2];
							if (version.bRTL)
								x = nwidth - RTLMargin;
							else
								x = margin;
							colX[1] = x;
							// If the natural widths fit, they are used. If even the widest-word
							// widths don't fit, those are used and the table runs past the margin.
							// Otherwise each column gets its minimum plus a share of the spare
							// width.
							if (totalWidth > (nwidth - margin - margin)) {
								if (minTotalWidth > (nwidth - margin - margin)) {
									//	Too wide even at minimum - use the widest word of each column
									for (int cols = 1; cols <= nbrCols; cols++) {
										colX[cols + 1] = colX[cols] + (version.bRTL?-(colTxtLen[cols]):(colTxtLen[cols]));
									}
									totalWidth = minTotalWidth;
								} else {
									//	Share the spare space in proportion to how much each column can shrink
									int remainderToUse = nwidth - minTotalWidth - margin - margin;
									int remainderAvailable = totalWidth-minTotalWidth;
									for (int cols = 1; cols <= nbrCols; cols++) {
										int colW = colTxtLen[cols] + ((colTxtLen[cols] == colWidth[cols]) ? 0 :
												(colWidth[cols]-colTxtLen[cols])*remainderToUse/remainderAvailable);
										if (version.bRTL) colW = -colW;
										colX[cols+1] = colX[cols]+colW;
									}
									totalWidth = nwidth-margin-margin;
								}
							}
							else {
								for (int cols = 1; cols <= nbrCols; cols++) {
									colX[cols+1] = colX[cols]+(version.bRTL?-colWidth[cols]:colWidth[cols]);
								}
							}
							//	Second pass: set the position and width of each row and cell
							Word cell = version.getWordFromCache(wd, vs);
							Verse cellVerse = verse;
							while (!cell.word.startsWith("\\etbl")) {
								if (firstCellWd == cellVerse.lastWd){
									tbverse++;
									cellVerse = version.getVerseFromCache(tbverse-1+cellVerse.range);
									cellVerse.verseStartsInTable = true;
								}
								cell = version.getWordFromCache(firstCellWd, tbverse);
								if (cell.word.startsWith("\\tr")){
									cell.fullWidth = (short) (totalWidth);
									if (2 >= colX.length)
										BART.debug(BART.class.getName()+" getVerseWordPosns","y="+y+" tableColMaxY="+tableColMaxY, Level.INFO);
									else
										cell.x = (short) colX[1];
									cell.textColor = 0xff000000;
								} else if ((cell.word.startsWith("\\th")) || (cell.word.matches("\\\\tc\\d"))) {
									int tnbrColumns = Integer.parseInt(cell.word.substring(3));
									cell.x = (short)colX[tnbrColumns];
									cell.fullWidth = (short) (colX[tnbrColumns+1]-colX[tnbrColumns]);
									BART.debug(BART.class.getName()+" getVerseWordPosns", "set word["+firstCellWd+"]="+(int)cell.x+" "+cell.word+" width="+(int)cell.fullWidth, Level.INFO);
									cell.textColor = 0xff000000;
								}
								firstCellWd++;
							}
							cell.fullWidth = (short) (totalWidth);
							if (2 >= colX.length)
								BART.debug(BART.class.getName()+" getVerseWordPosns","y="+y+" tableColMaxY="+tableColMaxY, Level.INFO);
							else
								cell.x = (short) colX[1];
							tableColMaxY = y + margin + totalLineHeight;
							// Restore the \stbl word, which the first pass overwrote through its
							// loop variable.
							word = tableWord;
							inTable = true;
							headerRow = true;
						} else if (word.word.startsWith("\\tr") || word.word.startsWith("\\etbl")) {
							BART.debug(BART.class.getName()+" getVerseWordPosns", "table row at "+version.book[verse.bk-1]+" "+(int)verse.ch+":"+(int)verse.vs, Level.INFO);
							BART.debug(BART.class.getName()+" getVerseWordPosns","y="+y+" tableColMaxY="+tableColMaxY, Level.INFO);
							if (word.word.startsWith("\\etbl")){
								word.textColor = 0xff000000;
								inTable = false;
							}
							// Right after \stbl (headerRow), or when the text ended above the
							// tallest cell, y snaps to tableColMaxY. Otherwise it stays where the
							// text ended.
							if ((!headerRow) && (y > tableColMaxY))
								BART.debug(BART.class.getName()+" getVerseWordPosns", "tableColMaxY bumped to "+y, Level.INFO);
							else
								y = tableColMaxY;
							//	Set the height of the cells of the row just finished
							int verseNbr2 = vs;
							Verse verse2 = verse;
							// Walk back to the row's start and store the row height (y - nextRowY)
							// in the wordWidth of its row and cell markers. A step back to the
							// previous verse is taken whenever a verse's first word is passed. The
							// walk stops at \tr or \stbl.
							for (int wdnbr = wd-1; wdnbr>0; wdnbr--) {
								if (wdnbr < verse2.firstWd){
									if (verse2.range > 0) {
										verseNbr2 += verse2.range;
										verse2 = version.getVerseFromCache(verseNbr2);
									}
									if (verse2.range < 0) {
										verseNbr2 += verse2.range;
									}
									verseNbr2--;
									verse2 = version.getVerseFromCache(verseNbr2);
								}
								Word word2 = version.getWordFromCache(wdnbr, verseNbr2);
								if (word2.word.startsWith("\\tr") || word2.word.startsWith("\\th") || (word2.word.matches("\\\\tc\\d"))){
									word2.wordWidth = (short) (y - nextRowY);
								}
								if (word2.word.startsWith("\\stbl") || word2.word.startsWith("\\tr")) {
									break;
								}
							}
							// The marker sits two-thirds of a word line above the row's bottom.
							// nextRowY becomes the top of the next row.
							word.y = y - (wordLineHeight*2/3);
							BART.debug(BART.class.getName()+" getVerseWordPosns","set word["+wd+"] "+word.word+" y="+word.y, Level.INFO);
							//	Next row starts after this table row
							tableColMaxY = totalLineHeight + y;
							nextRowY = y;
							headerRow = false;
						} else if (word.word.startsWith("\\th") || (word.word.matches("\\\\tc\\d"))){
							int tnbrColumns = Integer.parseInt(word.word.substring(3));
							BART.debug(BART.class.getName()+" getVerseWordPosns", "table "+ (word.word.startsWith("\\th")?"header":"column") + " " +
									tnbrColumns+" at "+version.book[verse.bk-1]+" "+verse.ch+":"+verse.vs, Level.INFO);
							BART.debug(BART.class.getName()+" getVerseWordPosns","y="+y+" tableColMaxY="+tableColMaxY, Level.INFO);
							if (!inTable){
								BART.debug(BART.class.getName()+" getVerseWordPosns", "Encountered "+(word.word.startsWith("\\th")?"header":"column") + " at "+
										version.book[verse.bk-1]+" "+verse.ch+":"+verse.vs +" while not in table", Level.INFO);
							}

							// The bottom of the cell just left is kept in tableColMaxY before y
							// returns to the top of the row, so the row end can move below the
							// tallest cell.
							if (y+totalLineHeight > tableColMaxY){
								tableColMaxY = totalLineHeight+y;
								BART.debug(BART.class.getName()+" getVerseWordPosns",
										"tableColMaxY bumped to "+tableColMaxY, Level.INFO);
							}
							// Text starts one margin below the row top and one margin inside the
							// cell. refWidth keeps wrapping inside the cell's far edge, and
							// nextIndent brings wrapped lines back to the cell's start.
							y = nextRowY + margin;
							word.y =  nextRowY - (wordLineHeight*2/3);
							if (version.bRTL)
								x = word.x - margin;
							else
								x = word.x + margin;
							BART.debug(BART.class.getName()+" getVerseWordPosns", "get word["+wd+"]="+word.word+" x="+(int)word.x+" y="+word.y+" width="+(int)word.fullWidth, Level.INFO);
							if (version.bRTL)
								refWidth = word.x + word.fullWidth;
							else
								refWidth = nwidth - word.x - word.fullWidth;
							nextIndent = x;
						}
						else if (word.word.startsWith("\\add")){
							// \add colours text with Theme.getAddColor until \add*, which returns
							// to the normal text colour.
							color = (word.word.endsWith("*") == true)?colorText:Theme.getAddColor(color);
						}	else if ((word.word.startsWith("\\tc")) || (word.word.startsWith("\\tbc"))) {
							if (word.word.endsWith("*")){
								if (word.word.startsWith("\\tc"))
									color = colorText;
								else
									textBGColor = 0;
							} else if ((word.word.startsWith("\\tc(")) || (word.word.startsWith("\\tbc("))) {
								Matcher m = patternTextColor.matcher(word.word);
								if (m.find()) {
									// Missing components count as 0, so \tc(255) gives pure red.
									int r = 0, g = 0,b = 0;
									if ((m.group(2) != null) && (!m.group(2).isEmpty())) {
										r = Integer.parseInt(m.group(2));
									}
									if ((m.group(3) != null) && (!m.group(3).isEmpty())) {
										g = Integer.parseInt(m.group(3));
									}
									if ((m.group(4) != null) && (!m.group(4).isEmpty())) {
										b = Integer.parseInt(m.group(4));
									}
									if (word.word.startsWith("\\tc"))
										color = Color.rgb(r, g, b);
									else
										textBGColor = Color.rgb(r, g, b);
								}
							} else {
								// Short colour forms: the last letter picks a fixed colour, and
								// any other ending gives the normal text colour. The result goes
								// to text for \tc or to background for \tbc.
								int colour;
								if (word.word.endsWith("r"))
									colour = 0xffff0000;
								else if (word.word.endsWith("b"))
									colour = 0xff0000ff;
								else if (word.word.endsWith("g"))
									colour = Color.rgb(0, 192, 0);
								else if (word.word.endsWith("c"))
									colour = 0xff00ffff;
								else if (word.word.endsWith("m"))
									colour = 0xffff00ff;
								else if (word.word.endsWith("d"))
									colour = 0xff444444;
								else if (word.word.endsWith("w"))
									colour = 0xffffffff;
								else if (word.word.endsWith("y"))
									colour = 0xffffff00;
								else
									colour = colorText;
								if (word.word.startsWith("\\tc"))
									color = colour;
								else
									textBGColor = colour;
							}
						}
						else{
							BART.msg("Unknown formatting "+word.word);
						}
					}
				}
				else{ // not a formatting item
					if (inTable){
						BART.debug(BART.class.getName()+" getVerseWordPosns",
								"word="+ word.word + " y="+ y+" tableColMaxY="+tableColMaxY, Level.INFO);
					}
					word.bold = boldText;
					word.italics = italicsText;
					word.underline = underlineText;
					word.smallcaps = smallCapsText;
					word.textColor = color;
					word.textBGColor = textBGColor;
					word.paintInx = (char) paintInx;
					isFormatting = false;
				}
				if (isFormatting == false){
					int groupWidth = 0;
					// Following words whose glossInx is from -34 to -1 share this word's gloss.
					// Their widths are added so the group wraps as one unit. groupWidth holds the
					// lead word's own width with its number and footnote space.
					if ((version.bHasGloss) && (interDisplay.bDisplayInterlinear)){
						if (interDisplay.bDisplayGloss){
							//	Lookahead over following words that share this word's gloss
							for (int gwd = wd+1; gwd < verse.lastWd; gwd++){
								Word word2 = version.getWordFromCache(gwd, vs);
								if ((word2.glossInx >= 0) || (word2.glossInx <= -35))
									break;
								wordWidth = (short) (int) (wordWidth + (word2.wordWidth * headingScale +
										interWordSpace - word2.advance * mScaleFactor +
										((!version.bBook && BART.bNotes &&
												(gwd == verse.lastWd-1) && Notes.hasNote(version.getRefFromVerse(vs))) ? fnMarkerWidth + interWordSpace : 0)));
								groupWidth = (int) (word.wordWidth * headingScale) + chNbrWidth + vsNbrWidth + (fnMarkerWidth + interWordSpace) *  word.nbrFootnotes;
							}
						}
						// Each shown interlinear line can widen the slot to its own text width.
						if (interDisplay.bDisplayGloss && (wordWidth < word.glossWidth)) wordWidth = word.glossWidth;
						if (version.bFullParsing && interDisplay.bDisplayTranslit && (wordWidth < word.translitWidth)) wordWidth = word.translitWidth;
						if (version.bFullParsing && interDisplay.bDisplayStrongs && (wordWidth < word.strongsWidth)) wordWidth = word.strongsWidth;
						if (version.bFullParsing && interDisplay.bDisplayParse && (wordWidth < word.parseWidth)) wordWidth = word.parseWidth;
						if (version.bFullParsing && interDisplay.bDisplayWordRoot && (wordWidth < word.wordRootWidth)) wordWidth = word.wordRootWidth;
					}
					word.fullWidth = wordWidth;
					// Space taken by the word: its slot plus chapter and verse numbers, footnote
					// markers and, on the last word of a verse with a note, the note marker.
					short growBy = (short) (wordWidth + (chNbrWidth + vsNbrWidth +
							(fnMarkerWidth + interWordSpace) *  word.nbrFootnotes +
							((!version.bBook && BART.bNotes && (wd == verse.lastWd-1) && Notes.hasNote(version.getRefFromVerse(vs))) ? fnMarkerWidth + interWordSpace : 0)));
					// Words carrying a direction mark are placed without a wrap check.
					if (word.directionMark != '\0'){
						if (bTextStart && (!inHdr)) {
							verse.startX = (short) x;
							bTextStart = false;
						}
						if (version.bRTL) {
							word.x = (short) (x - chNbrWidth - vsNbrWidth + fnMarkerWidth);
							x -= growBy;
						}
						else{
							word.x = (short) (x + chNbrWidth + vsNbrWidth - fnMarkerWidth);
							x += growBy;
						}
					} else if (version.bRTL) {
						// The per-word advance applies only with a word spacing file and no
						// interlinear gloss. It is dropped at the start of a line and at the start
						// of the verse.
						int advance;
						if ((version.bHasGloss) && (interDisplay.bDisplayInterlinear) && (interDisplay.bDisplayGloss)
								|| (version.wordSpacingFile == null)) advance = 0;
						else advance = (int)(word.advance * mScaleFactor);
						// Wrap only plain words (format 0), and never when x is already at the
						// line's indent. A word wider than the line is then still placed, and the
						// loop always moves on.
						if ((x - growBy < margin + refWidth) && (word.format == 0) && (x != nextIndent)) {
							// An embedded run crossing a wrap is reversed up to here and reopened
							// at the start of the new line.
							if (justifyWord != -1) {
								if (BART.bDebugInfo) BART.debug(BART.class.getName()+" getVerseWordPosns", "Calling reverse words 2. x="+x+" xAtChangeInDirection="+xAtChangeInDirection, Level.INFO);
								reverseWords(justifyWord, xAtChangeInDirection, wd, vs);
								justifyWord = wd;
								xAtChangeInDirection = nextIndent;
							}
							// && binds tighter than ||, so alignment 1 is justified only when
							// justify is set, while 10, 11 and 19 to 21 always are.
							if (justify && (justification == 1) || (justification == 10) || (justification == 11) || ((justification >= 19) && (justification <= 21))) {
								if (BART.bDebugInfo) BART.debug(BART.class.getName()+" getVerseWordPosns", "Calling justify 2. x="+x, Level.INFO);
								justify(wd-1, vs, verse.firstWd, x - (margin + refWidth), justification);
							}
							y += totalLineHeight;
							x = nextIndent;
							advance = 0;
						}
						if (bTextStart && (!inHdr)) {
							verse.startX = (short) x;
							advance = 0;
							bTextStart = false;
						}
						int wordX = x + advance;
						word.x = (short) (wordX-chNbrWidth-vsNbrWidth);
						// Lay out the rest of the gloss group here, right to left from the lead
						// word. The wd-- leaves the outer loop's increment on the first word after
						// the group.
						if (groupWidth != 0){
							//	Place the following words that share this gloss, right to left
							x = wordX - growBy - interWordSpace;
							int x2 = wordX - (groupWidth + interWordSpace);
							wd++;
							word.y = y;
							for (; wd < verse.lastWd; wd++) {
								word = version.getWordFromCache(wd, vs);
								if ((word.glossInx >= 0) || (word.glossInx <= -35) || (word.directionMark != '\0'))
									break;
								int wx = x2 + (int) (word.advance * mScaleFactor);
								word.x = (short) (wx);
								word.y = y;
								word.textColor = color;
								word.textBGColor = textBGColor;
								x2 = (int) (wx - (word.wordWidth *headingScale +
										((fnMarkerWidth + interWordSpace) *  word.nbrFootnotes) +
										interWordSpace +
										((!version.bBook && BART.bNotes &&
												(wd == verse.lastWd-1) && Notes.hasNote(version.getRefFromVerse(vs))) ? fnMarkerWidth + interWordSpace : 0)));
							}
							wd--;
						} else {
							x = wordX - (growBy + interWordSpace);
						}
					} else{
						if ((x + growBy > (nwidth - (margin + refWidth))) && ((word.format == 0))
								&& (x != nextIndent)) {
							if (justifyWord != -1) {
								if (BART.bDebugInfo) BART.debug(BART.class.getName()+" getVerseWordPosns", "Calling reverse words 3. x="+x+" xAtChangeInDirection="+xAtChangeInDirection, Level.INFO);
								reverseWords(justifyWord, xAtChangeInDirection, wd, vs);
								justifyWord = wd;
								xAtChangeInDirection = nextIndent;
							}
							if (justify && (justification == 1) || (justification == 10) || (justification == 11) || ((justification >= 19) && (justification <= 21))) {
								if (BART.bDebugInfo) BART.debug(BART.class.getName()+" getVerseWordPosns", "Calling justify 3", Level.INFO);
								justify(wd-1, vs, verse.firstWd, nwidth - x - margin, justification);
							}
							y += totalLineHeight;
							if (BART.bDebugInfo && inTable) BART.debug(BART.class.getName()+" getVerseWordPosns", "y bumped to "+ y + " "+ word.word, Level.INFO);
							x = nextIndent;
						}
						if (bTextStart && (!inHdr)) {
							verse.startX = (short) x;
							bTextStart = false;
						}

						word.x = (short) (x+chNbrWidth+vsNbrWidth);
						if (groupWidth == 0) groupWidth = growBy;
						x += groupWidth + interWordSpace;
					}
					word.y = y;
					// Chapter and verse numbers take space only before the first text word of the
					// verse.
					chNbrWidth = vsNbrWidth = 0;
				}
				tbverse = vs;
			}
			// End state read by the next verse in paragraph mode.
			verse.endX = (short) x;
			verse.endNextIndent = (short)nextIndent;
			verse.endJustification = (short)justification;
			verse.calculatedWordPositions = true;
			if (BART.bDebugInfo) BART.debug(BART.class.getName()+" getVerseWordPosns", "Verse "+vs+" calculatedWordPositions set to true", Level.INFO);

			if ((justification == 10) || (justification == 11) || ((justification >= 19) && (justification <= 21))){
				if (BART.bDebugInfo) BART.debug(BART.class.getName()+" getVerseWordPosns", "Calling justify 4 vs="+vs, Level.INFO);
				justify(verse.lastWd-1, vs, verse.firstWd, version.bRTL?x - (margin + refWidth):nwidth - x - (margin + refWidth), justification);
			}
			if ((interDisplay.bDisplayIntroductions) || (version.bBook) || ((verse.ch != 0) && (verse.vs != 0))) {
				// Paragraph mode looks ahead up to 100 verses for the next one with words. If that
				// verse starts a new paragraph, this verse ends with a line break. Otherwise, if
				// its first word with its numbers would not fit after x, the line ends here and
				// endX goes back to the line start. Outside paragraph mode every shown verse ends
				// with a line break.
				if (interDisplay.bDisplayParagraphs && (vs < version.nbrVerses-1)) {
					if ((vs+1) < version.nbrVerses) {
						int checkVerse = vs+1;
						Verse verse2 = version.getVerseFromCache(checkVerse);
						if (verse2.range > 0) {
							checkVerse += verse2.range;
							if (checkVerse < version.nbrVerses) {
								verse2 = version.getVerseFromCache(checkVerse);
							}
						}
						while ((checkVerse < version.nbrVerses) && (checkVerse < vs+100)) {
							if (verse2.firstWd != verse2.lastWd) {
								Word w = version.getWordFromCache(verse2.firstWd, checkVerse);
								if (w.format > 0) {
									//	Next verse starts a new paragraph
									y += totalLineHeight;
									break;
								}
								if (BART.bDebugInfo) BART.debug(BART.class.getName()+" getVerseWordPosns", "Paragraph mode and next vs doesn't start with formatting", Level.INFO);

								// With a negative range the label is a span; for example, vs 5
								// with range -2 gives "3-5".
								String chNumber2 = (verse2.range < 0 ? (verse2.vs+verse2.range)+"-":"") + (verse2.vs);
								int vsNbrWidth2 = (int)textStyle.getPaint(6).measureText(chNumber2,0,chNumber2.length()) + vsNbrGap;

								int chNbrWidth2 = 0;
								if (verse2.firstInChap){
									String cNumber2 = ""+(int)verse2.ch;
									chNbrWidth2 = (int)textStyle.getPaint(5).measureText(cNumber2,0,cNumber2.length()) + chNbrGap;
								}
								int growBy = w.wordWidth;
								if ((version.bHasGloss) && (interDisplay.bDisplayInterlinear) && (interDisplay.bDisplayGloss) &&
										(w.glossWidth > w.wordWidth*headingScale))
									growBy = w.glossWidth;
								//	Check for need to line-wrap
								if ((version.bRTL && (x - growBy - vsNbrWidth2 - chNbrWidth2 < margin)) ||
										(!version.bRTL && (growBy + x + vsNbrWidth2 + chNbrWidth2 > (nwidth - margin)))){
									if (justify && (justification == 1) || (justification == 10) || (justification == 11) || ((justification >= 19) && (justification <= 21))) {
										if (BART.bDebugInfo) BART.debug(BART.class.getName()+" getVerseWordPosns", "Calling justify 5", Level.INFO);
										justify(verse.lastWd-1, vs, verse.firstWd, version.bRTL?x - margin:nwidth- x - margin, justification);
									}
									y += totalLineHeight;
									verse.endX = (short) (version.bRTL?nwidth-margin:margin);
									verse.endNextIndent = (short)nextIndent;
									verse.endJustification = (short)justification;
								}
								break;
							}
							checkVerse++;
							if (checkVerse<version.nbrVerses) {
								verse2 = version.getVerseFromCache(checkVerse);
								if (verse2.range > 0) {
									checkVerse += verse2.range;
								}
							}
						}
					} else {
						if (BART.bDebugInfo) BART.debug(BART.class.getName()+" getVerseWordPosns","Error: Trying to layout verses beyond the last verse", Level.SEVERE);
						return y;
					}
				} else
					y += totalLineHeight;
			}
		} else{
			verse.calculatedWordPositions = true;
		}
		// Heights change by the difference, so bookHeight and totalHeight stay the sums of
		// verseHeight.
		if (verseHeight[vs] != y) {
			bookHeight[this.version.absVerseToBook(vs)] += y - verseHeight[vs];
			totalHeight += y - verseHeight[vs];
			verseHeight[vs] = y;
		}
		if (BART.bDebugInfo) BART.debug(BART.class.getName()+" getVerseWordPosns", "Height of verse "+vs+" y="+y+" ref "+
				version.book[verse.bk-1]+" "+(int)verse.ch+":"+(int)verse.vs, Level.INFO);

		return y;
	}
}
