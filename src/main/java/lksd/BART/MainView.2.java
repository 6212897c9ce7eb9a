package lksd.BART;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;
import java.util.ArrayList;
import java.util.logging.Level;

public class MainView extends View {
	public  Matrix         translate;
	
	public  InterDisplay interDisplay;
                                                         // pixels for separating elements
	public  int            margin, marginTopBottom, vsNbrGap, chNbrGap, gapBeforeBookTitle;
	public  int            totalHeight, wordLineHeight, totalLineHeight, extraOfst;
	public  int             width, height, RTLMargin;
	public  String         curBookStr, ref;
	public  int            curChap, curVerse;
	private int            vsPosn;
	public  int            selectedWord, highlightedWord;
	public  int[]          bookHeight, verseHeight;
	public  Version        version;
	public  float          mScaleFactor;
	public  boolean        changedFontSize, rebuildingFiles;
	public  boolean        setVerse = true;
	public  boolean        bMainWindow = true;
    public  float lastPercentExtraHeight;
    public  TextStyle      textStyle;
	public  float          percentExtraHeight;
	boolean        bCancelDrawing;
	
	private void doDraw(Canvas canvas) {
		final String method = "doDraw";
		BART.trace(method, "doDraw");
		// Counters are reset so the exit log reports only this draw's cache hits and misses.
		version.wordCacheMisses = version.wordCacheHits =
		version.verseCacheMisses = version.verseCacheHits = 0;
		
		long t0 = System.currentTimeMillis();
		if (BART.bDebugInfo)
			BART.debug(BART.class.getName() + " doDraw", "Entering doDraw for " +
			        (bMainWindow ? "upper" : "lower") + " version " + version.version, Level.INFO);
		if (!rebuildingFiles && version.verseFile != null) {
			int height = getHeight();
			int width = getWidth();
			// Skip drawing until the view has a usable size, even before the background is
			// painted.
			if (height <= 0 || height > 10000 || width <= 0 || width > 10000)
				return;
			
			canvas.drawColor(Theme.colorBackground);
			interDisplay = InterDisplay.getInterDisplay(version.version);
			// Paint sizes, gaps and heights are rebuilt together after a font change or before the
			// first use, because positions depend on all three.
			if (changedFontSize || bookHeight == null || verseHeight == null) {
				textStyle.setPaintSizes(this);
				setGaps();
				setVerseHeights();
			}
			if (bookHeight != null && verseHeight != null) {
				float[] vals = new float[12];
				// Index 5 is the matrix's y translation, and it holds minus the scroll position.
				translate.getValues(vals);						// move is offset
				Verse verse;
				int vs = 0;
				if (setVerse) {
					vs = version.getVerseFromRef();
					if (BART.bDebugInfo)
						BART.debug(BART.class.getName() + " doDraw", "setVerse vs " + vs +
								" of " + version.nbrVerses + " " + curBookStr + " " + curChap + ":" + curVerse, Level.INFO);
					if (Player.myMediaPlayer != null && !Player.myMediaPlayer.isPlaying()) {
						Player.playingVerse = vs;
					}
					// For a missing reference, the user is told and the view falls back to verse
					// 0.
					if (vs < 0) {
						BART.msg(Strings.getString("missing_ref", curBookStr, "" + curChap, "" + curVerse));
						vs = 0;
					}
					verse = version.getVerseFromCache(vs);
					BART.currRefArray.put(version.version, version.book[verse.bk-1] + " " + verse.ch + ":" + verse.vs);
					if (BART.bDebugInfo) {
						String s = version.book[verse.bk - 1] + " " + getCVNumber(verse.ch, 0) + ":" + getCVNumber(verse.vs, verse.range);
						String r = curBookStr + " " + curChap + ":" + curVerse;
						if (!s.equals(r))
							BART.debug(BART.class.getName() + " doDraw", "setVerse vs " + vs +
									" " + s + " does not match " + r, Level.WARNING);
					}
					if (verse.range > 0)
						verse = version.getVerseFromCache(vs += verse.range);  // for a range of verses, use the last one
					// Word positions must exist before getPosnOfVerse gives this verse's start.
					if (!verse.calculatedWordPositions) {
						if (BART.bDebugInfo)
							BART.debug(BART.class.getName() + " doDraw",
							         "setVerse needs to calculate positions for vs " + vs +
									 " " + version.book[verse.bk - 1] + " " + verse.ch + ":" + verse.vs, Level.INFO);
						getVerseWordPosns(vs, 0);
					}
					int curPosn = getPosnOfVerse(vs);
					if (BART.bDebugInfo)
						BART.debug(BART.class.getName() + " doDraw",
						             "setVerse " + curBookStr + " " + curChap + ":" + curVerse + " vs=" + vs + " curPosn=" + curPosn + " vsPosn=" + vsPosn, Level.INFO);
					vals[5] = -curPosn;
					// Clamp so the last verse cannot scroll above the bottom. For example,
					// totalHeight 5000, height 800 and marginTopBottom 20 give a limit of
					// -5000+800-10-40 = -4250.
					if (vals[5] < -totalHeight + getHeight() - 10 - marginTopBottom * 2) {
						if (BART.bDebugInfo)
							BART.debug(BART.class.getName() + " doDraw", "Move past end, resetting", Level.INFO);
						vals[5] = -totalHeight + getHeight() - 10 - marginTopBottom * 2;
					}
					translate.setValues(vals);
					// From now on, the scroll position in translate decides which verse is on top.
					setVerse = false;
				} else {
					int curPosn = -(int) vals[5];
					vs = getVsAtPosn(curPosn);
					verse = version.getVerseFromCache(vs);
					BART.currRefArray.put(version.version, version.book[verse.bk-1] + " " + verse.ch + ":" + verse.vs);
					if (!verse.calculatedWordPositions) {
						if (BART.bDebugInfo)
							BART.debug(BART.class.getName() + " doDraw",
							             "Need to calculate positions for vs " + vs +
									" " + version.book[verse.bk - 1] + " " + verse.ch + ":" + verse.vs + " at curPosn=" + curPosn, Level.INFO);
						// Keep the scroll offset inside the verse, so recalculating word
						// positions, which can move where this verse starts, does not make the
						// view jump.
						int vsOfst = curPosn - getPosnOfVerse(vs);
						if (BART.bDebugInfo)
							BART.debug(BART.class.getName() + " doDraw", "vsOfst=" + vsOfst, Level.INFO);
						getVerseWordPosns(vs, 0);
						curPosn = getPosnOfVerse(vs) + vsOfst;
						if (BART.bDebugInfo)
							BART.debug(BART.class.getName() + " doDraw", "new vsOfst=" + vsOfst, Level.INFO);
						vals[5] = -curPosn;
						translate.setValues(vals);
					}
				}
				if (BART.bDebugInfo) {
					String s = version.book[verse.bk - 1] + " " + verse.ch + ":" + verse.vs;
					BART.debug(BART.class.getName() + " doDraw", s + " vs=" + vs + " vsOfst=" + getPosnOfVerse(vs) + " curPosn=" + (int) -vals[5], Level.INFO);
				}
				
				// RTL books get the verse-first order and put the book name last.
				if (!version.bBook && !version.bNoRefs) {
					if (BART.bDisplayEnglishBookNames)
						ref = version.book[verse.bk-1] + " " + getCVNumber(verse.ch, 0) + ":" + getCVNumber(verse.vs, verse.range);
					else if (version.bRTL && version.refBook.get(version.book[verse.bk-1].toUpperCase()) != null)
						if (verse.ch == 0)
							ref = "Intro " + version.book[verse.bk-1];
						else if (verse.vs == 0)
							ref = "Intro " + getCVNumber(verse.ch, 0) + " " + version.book[verse.bk-1];
						else
							ref = getCVNumber(verse.vs, verse.range) + ":" + getCVNumber(verse.ch, 0) +
									" " + version.book[verse.bk-1];
					else if (verse.ch == 0)
						ref = version.book[verse.bk-1] + " Intro";
					else if (verse.vs == 0)
						ref = version.book[verse.bk-1] + " " + getCVNumber(verse.ch, 0) + " Intro";
					else
						ref = version.book[verse.bk-1] + " " + getCVNumber(verse.ch, 0) + ":" + getCVNumber(verse.vs, verse.range);
				} else
					if (bMainWindow == BART.bLastTouchedMain) {
						if (version.outline == null)
							version.outline = new Outline();
						ref = version.version + " " + getCVNumber(verse.ch, 0);
						version.outline.setSection(vs);
				}
				
				// Only the window touched last updates the title, and only when the text changed.
				// The update goes through the activity's UI thread.
				if (bMainWindow  == BART.bLastTouchedMain && !ref.contentEquals(TitleBar.titleRef.getText())) {
					String curRef = ref;
					BART.BARTActivity.runOnUiThread(() -> TitleBar.setTitleRef(curRef, this.version));
				}
                curBookStr = version.book[verse.bk-1];
				curChap = verse.ch;
				curVerse = verse.vs;
				int top = vs;
				// posn is the screen y of the point percentExtraHeight of the way into the top
				// verse. For example, a 200 px verse at 0.25 moves the view down by 50 px.
				float posnOfTop = getPosnOfVerse(top) + (int) vals[5];
				int posn = (int) (posnOfTop + verseHeight[top] * percentExtraHeight);
                vals[5] += percentExtraHeight * verseHeight[top];
				translate.setValues(vals);
				// Only one window drives the sync. While audio plays, it is the window showing the
				// player's version; otherwise it is the window touched last.
				if (BART.bSplitLayout && BART.bSyncWindows &&
				    (Player.myMediaPlayer != null && Player.myMediaPlayer.isPlaying() &&
							      version.equals(Player.version) ||
					((Player.myMediaPlayer == null || !Player.myMediaPlayer.isPlaying()) &&
					bMainWindow == BART.bLastTouchedMain))) {
					MainView mainView;
					if (bMainWindow)
						mainView = BART.mainViewLower;
					else
						mainView = BART.mainView;
					// The other window is moved only if it shows a different version and has this
					// reference. It gets the same fractional position within the verse.
					if (!version.version.equals(mainView.version.version) &&
							mainView.tryGoToRef(curBookStr, curChap, curVerse)) {
						mainView.percentExtraHeight = (float)posn / verseHeight[top];
						mainView.reDraw();
					}
				}
				lastPercentExtraHeight = (float) posn / verseHeight[top];
				// The fraction is applied only once; later draws follow the matrix alone.
				percentExtraHeight = 0;
				// Step back to earlier verses while the verse above could still show at the top,
				// allowing one line plus extraOfst and marginTopBottom of slack. Each step
				// subtracts that verse's height, so posn ends at the screen y where the first
				// drawn verse starts.
				while (top > 0 && posn + totalLineHeight + extraOfst + marginTopBottom >= 0) {
					top--;
					if (BART.bDebugInfo)
						BART.debug(BART.class.getName() + " doDraw", "Displaying partial verse " + top, Level.INFO);
					verse = version.getVerseFromCache(top);
					int curPosn = -(int) vals[5];
					if (!verse.calculatedWordPositions) {
						if (BART.bDebugInfo)
							BART.debug(BART.class.getName() + " doDraw",
							             "Need to calculate positions for vs " + top +
									     " " + version.book[verse.bk - 1] + " " + verse.ch + ":" + verse.vs +
									     " at curPosn=" + curPosn, Level.INFO);
						// offset is kept relative to the following verse, whose position may shift
						int vsOfst = curPosn - getPosnOfVerse(top + 1);
						if (BART.bDebugInfo)
							BART.debug(BART.class.getName() + " doDraw", "vsOfst=" + vsOfst, Level.INFO);
						getVerseWordPosns(top, 0);
						int newPosn = getPosnOfVerse(top + 1) + vsOfst;
						if (BART.bDebugInfo)
							BART.debug(BART.class.getName() + " doDraw", "new vsOfst=" + vsOfst, Level.INFO);
						vals[5] = -newPosn;
						translate.setValues(vals);
					}
					posn -= verseHeight[top];
				}
				// Shift by the top offset before drawing the first verse.
				posn += extraOfst + marginTopBottom;
				if (BART.bDebugInfo)
					BART.debug(BART.class.getName() + " doDraw", "Displaying full verses starting at " + top, Level.INFO);
				// Draw until the verses run out or one line past the bottom edge.
				for (; top < version.nbrVerses && posn < height + wordLineHeight; top++) {
					// Checked per verse and per word so a pending redraw can stop this one
					// partway.
					if (bCancelDrawing) {
						if (BART.bDebugInfo)
							BART.debug(BART.class.getName() + " doDraw", "Cancelling at verse " + top + " " +
								(System.currentTimeMillis() - t0), Level.INFO);
						return;
					}
					verse = version.getVerseFromCache(top);
					// Fill behind the verse that holds the player's word. word.y is a baseline, so
					// subtracting 3/4 of a line gives the line top. A verse on several lines gets
					// its first line from the start x to the edge, a full-width middle block, and
					// its last line up to the end of the last word, mirrored for RTL.
					if ("verse".equals(BART.playerHighlightMode) && highlightedWord >= verse.firstWd &&
					     highlightedWord < verse.lastWd) {
						int color = Theme.colorPlayerHighlight;
						Paint aPaint = new Paint();
						aPaint.setColor(color);
						Word word = version.getWordFromCache(verse.firstWd, top);
						int leftTopX = verse.startX;
						int leftTopY = word.y + posn - wordLineHeight * 3/4;
						// check if the first word is a heading, which needs also to be hilited
						if (!Player.bSkipHeadingsInHighlight && word.hdrWords != null && word.hdrWords.length != 0) {
							if (BART.bDebugInfo)
								BART.debug(BART.class.getName() + " doDraw", "Highlighting header", Level.INFO);
							canvas.drawRect(new Rect(0, leftTopY - word.y, width, leftTopY), aPaint);
						}
						// find the rightmost coordinate of the last word in the verse
						Word eWord = version.getWordFromCache(verse.lastWd-1, top);
						int rightBottomX = eWord.x +
								(version.bRTL ? - (int) eWord.fullWidth : (int) eWord.fullWidth);
						int rightBottomY = eWord.y + posn - wordLineHeight * 3/4;
						Rect aRect;
						if (leftTopY == rightBottomY)
							aRect = new Rect(leftTopX, leftTopY, rightBottomX, rightBottomY + totalLineHeight);
						else {
							int lX  = version.bRTL ? 0 : leftTopX;
							int rX  = version.bRTL ? leftTopX : width;
							canvas.drawRect(new Rect(lX, leftTopY, rX, leftTopY + totalLineHeight), aPaint);
							canvas.drawRect(new Rect(0, leftTopY + totalLineHeight,
									width, rightBottomY), aPaint);
							lX = version.bRTL ? rightBottomX : 0;
							rX = version.bRTL ? width : rightBottomX;
							aRect = new Rect(lX, rightBottomY, rX,
									rightBottomY + totalLineHeight);
						}
						canvas.drawRect(aRect, aPaint);
					}
					if (verse.firstWd == verse.lastWd)
						continue;
					
					Word word;
					// This local hides the verseHeight array field for the rest of the iteration.
					// It holds the height returned for this verse.
					int verseHeight = getVerseWordPosns(top, 0);
					int x = verse.startX;
					word = version.getWordFromCache(verse.firstWd, top);
					// An indented first word starts at the format's indent, measured from the
					// right margin in RTL.
					if (word.format > 0)
						if (version.bRTL)
							x = width - RTLMargin -
							        TextStyle.getIndent(version, word.format, true, mScaleFactor);
						else
							x = margin +
									TextStyle.getIndent(version, word.format, true, mScaleFactor);
					if (verse.firstInBook) {
						int y = 0 + gapBeforeBookTitle;
						if (!version.bBook)
							if (BART.bReducedMenu || !BART.bDisplayEnglishBookNames)
								;           // don't display the book titles
							else {
								if (BART.bDebugInfo)
									BART.debug(BART.class.getName() + " doDraw",
									             "longBookName[" + (verse.bk - 1) + "]", Level.INFO);
								String bkName = BARTData.getLongBookName(version.book[verse.bk - 1]);
								canvas.drawText(bkName, (width - textStyle.getPaint(4).measureText(bkName, 0, bkName.length())) / 2,
										y + posn,
										textStyle.getPaint(4));
								if (posn > height + wordLineHeight)
									break;
						    }
					}
					int nW = 0;
					int phraseWordsLeft = 0;
					boolean bTag  = false;
					boolean bLine = false;
					// highlight selected search phrases
					if (BART.currentList != null && BART.tagList.containsKey(BART.currentList)) {
						ArrayList<String> tagListPart = BART.tagList.get(BART.currentList);
						// This also overwrites the ref field with the plain book ch:vs form.
						String r = ref = version.book[verse.bk - 1] + " " + verse.ch + ":" + verse.vs;
						if (tagListPart != null && tagListPart.contains(r)) {
							bTag = true;
							if ("Search".equals(BART.currentList) && BART.lastSearchVersion.equals(version.version)) {
								bLine = true;
							}
						}
						if (BART.bAllowSearchSelectionOverVerseBoundary && top > 1 && "Search".equals(BART.currentList) &&
						        BART.lastSearchVersion.equals(version.version)) {
							Verse v1 = version.getVerseFromCache(top - 1);
							r = version.book[v1.bk - 1] + " " + v1.ch + ":" + v1.vs;
							if (BART.bDebugInfo)
								BART.debug(BART.class.getName() + " doDraw", "Check whether highlight continues from " + r, Level.INFO);
							if (tagListPart != null && tagListPart.contains(r)) {
								int t, xw;
								// find the last word with entry in BART.wordHiliteMap, to see where the phrase starts
								nW = v1.lastWd - v1.firstWd;
								t = top - 1;
								// Find the last word of the previous verse where a phrase starts.
								// If none is found, phraseWordsLeft stays 0 and the count below
								// does nothing.
								for (xw = nW; xw >= 0; xw--) {
									// Hilite map keys pack the verse index above the low 8 bits,
									// which hold the word's offset in the verse. For example,
									// verse 3, word 5 gives 3<<8|5 = 773. Keys stay distinct only
									// while offsets are below 256.
									if (BART.wordHiliteMap.containsKey(t << 8 | xw)) {
										phraseWordsLeft = BART.searchNbrWordsInPhrase;
										break;
									}
								}
								// count down the phrase words already shown in the previous verse
								for (; xw < nW && phraseWordsLeft > 0; xw++) {
									if (BART.bDebugInfo)
										BART.debug(BART.class.getName() + " doDraw", "Check highlight of word " + xw + " from " + r, Level.INFO);
									Word w = version.getWordFromCache(v1.firstWd + xw, t);
									if (BART.bDebugInfo)
										BART.debug(BART.class.getName() + " doDraw", "Word " + w.word, Level.INFO);
									if (w.word.startsWith("\\"))
										continue;
									phraseWordsLeft--;
								}
								bLine = true;
							}
						}
					}
					// Chapter and verse numbers go before the first non-marker word outside a
					// heading, and only once.
					boolean bGenerateVsNbr = true, inHeading = false;
					/*
					Draw the words for this verse
					 */
					for (int xw = verse.firstWd; xw < verse.lastWd; xw++) {
						if (bCancelDrawing) {
							if (BART.bDebugInfo)
								BART.debug(BART.class.getName() + " doDraw", "Cancelling at verse " + top + " word " + xw + " " +
									(System.currentTimeMillis() - t0), Level.INFO);
							return;
						}
						word = version.getWordFromCache(xw, top);
						// markers: \h toggles headings, table markers are drawn as lines
						if (word.word != null && word.word.startsWith("\\")) {
							if (word.word.startsWith("\\h")) {
								// "\h" opens a heading and "\h*" closes it. While a heading is
								// open, the verse number is held back.
								inHeading = !word.word.startsWith("\\h*");
							} else if (word.word.startsWith("\\tr") || word.word.startsWith("\\etbl")) {
								Paint aPaint = new Paint();
								aPaint.setColor(word.textColor);
								aPaint.setStrokeWidth(5);
								canvas.drawLine(word.x, word.y + posn,
										word.x + (version.bRTL ? -(int)word.fullWidth
											: (int)word.fullWidth), word.y + posn, aPaint);
								if (word.word.startsWith("\\tr"))
									canvas.drawLine(word.x + (version.bRTL ? -(int)word.fullWidth
										: (int)word.fullWidth), word.y + posn,
										word.x + (version.bRTL ? -(int)word.fullWidth
													     : (int)word.fullWidth),
											word.y + posn + word.wordWidth, aPaint);
							} else if (word.word.startsWith("\\th") || word.word.matches("\\\\tc\\d")) {
								Paint aPaint = new Paint();
								aPaint.setColor(word.textColor);
								aPaint.setStrokeWidth(5);
								canvas.drawLine(word.x, word.y + posn,
										word.x, word.y + posn + word.wordWidth, aPaint);
							}
						} else if (bGenerateVsNbr && !inHeading) {
							String span = "";
							if (verse.firstInChap && verse.ch != 0 && version.bIncludeChapterNumbers)
								span = "" + getCVNumber(verse.ch, 0);
							if (!"".equals(span)) {
								float chapWidth = textStyle.getPaint(5).measureText(span, 0, span.length());
								canvas.drawText(span,x - (version.bRTL ? chapWidth : 0), word.y + posn,
										textStyle.getPaint(5));
								// Move past the chapter number and its gap; in RTL this moves
								// left.
								x += version.bRTL ? -chapWidth - chNbrGap : chapWidth + chNbrGap;
							}
							if (verse.vs != 0)
								span = getCVNumber(verse.vs, verse.range);
							else
								span = "";
							float verseWidth =
							 textStyle.getPaint(6).measureText(span, 0, span.length());
							/*
							Optionally draw the verse number
							*/
							if (verse.firstWd != verse.lastWd && verse.vs != 0 && version.bIncludeVerseNumbers) {
								Paint paint;
								paint = textStyle.getPaint(6);
								if (bTag)
									paint = textStyle.getPaint(7);
								else if (verse.mp3Posn != 0 && BART.bSettingPositions)
									paint = textStyle.getPaint(8);
								// The verse number is raised 7 scaled pixels above the baseline.
								canvas.drawText(span, x - (version.bRTL ? verseWidth : 0), word.y + posn - 7 * mScaleFactor, paint);
								x += version.bRTL ? -verseWidth - vsNbrGap : verseWidth + vsNbrGap;
							}
							bGenerateVsNbr = false;
						}
						if (word.hdrWords != null && word.hdrWords.length != 0) {
							// display all eventual headings associated with this word
							if (BART.bDebugInfo)
								BART.debug(BART.class.getName() + " doDraw", "Displaying header", Level.INFO);
							for (HeadingWord hdrWord : word.hdrWords) {
								if (hdrWord == null || hdrWord.titleType == 16 ||
								                       hdrWord.titleType == 17 || hdrWord.titleType == 39)
									continue;
								if (interDisplay.bDisplayIntroductions ||
								   !TextStyle.isIntroHeader(hdrWord.titleType)) {
									if (BART.bDebugWords)
										BART.debug(BART.class.getName() + " doDraw", "Displaying header word " + hdrWord.word + " titleType=" + hdrWord.titleType +
												" x=" + hdrWord.x + " y=" + hdrWord.y, Level.INFO);
									displayHeaderWord(canvas, posn, hdrWord);
								}
							}
						}
						// Words of introductions (verse 0) are drawn only when introductions are
						// shown.
						if (interDisplay.bDisplayIntroductions || verse.vs != 0) {
							if (word.word != null && !word.word.startsWith("\\")) {
								boolean bHlite = false;
								// A map hit restarts the count at the phrase length, and words are
								// lit while it is positive. With a phrase length of 3, the hit
								// word and the next two are lit.
								if (bLine) {
									if (BART.wordHiliteMap.containsKey(top <<8 | xw - verse.firstWd))
										phraseWordsLeft = BART.searchNbrWordsInPhrase;
									bHlite = (phraseWordsLeft > 0);
									phraseWordsLeft--;
								}
								if (BART.bDebugWords)
									BART.debug(BART.class.getName() + " doDraw", "Displaying word " + word.word + " x=" + word.x + " y=" + word.y, Level.INFO);
								// A true result stops this verse's words. The verse loop still
								// checks posn.
								if (displayWord(canvas, top, xw, posn, height, bHlite, xw == selectedWord, verse.lastWd))
									break;
							}
						}
					}
					posn += verseHeight;
				}
				if (BART.bDebugInfo)
					BART.debug(BART.class.getName() + " doDraw", "Exiting doDraw " + (System.currentTimeMillis() - t0) +
					      "ms word hits=" + version.wordCacheHits + " word misses=" + version.wordCacheMisses +
							" verse hits=" + version.verseCacheHits + " verse misses=" + version.verseCacheMisses, Level.INFO);
				return;
			} else {
				BART.msg("Not able to load fonts");
				// Setting rebuildingFiles makes later draws exit early until it is cleared.
				rebuildingFiles = true;
			}
				return;
		} else
			BART.trace(method, "rebuilding files; exiting doDraw");
	}
}
