/*
 * Draws one glossary entry as a custom Android view. The entry's word indices come from the
 * version's glossary, each index is loaded into a LocWord from the version's word offset and word
 * files, and the words are wrapped into lines across the view width. setWord loads the entry and
 * estimates the height with setRowHeight, while onDraw lays out and paints the words, reacting to
 * inline markers and backslash codes for titles, colours, paragraphs and reversed-direction runs,
 * and resizes the view when the drawn height differs. Line height, word spacing, scale, vertical
 * offset and width are static and shared by every row, and x and y form a pen position shared by
 * onDraw, displayWord and reverseWords.
 */
package lksd.BART;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;

import java.io.IOException;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GlossaryListRow extends View {
	private Context ctx;
	MainView mainView;
	Paint glossaryListRowPaint;
	Version version;
	String glossaryWord = "";
	ArrayList<Integer> glossaryDefn = null;
	/**
	 * Starts at 5 so that a row not yet laid out has a small nonzero height, and onMeasure forces
	 * the view to exactly this height.
	 */
	private int viewHeight = 5;
	private int x;
	private int y;
	private static int lineHeight;
	/**
	 * Holds one slot per entry index and is created empty by setWord; setRowHeight fills it only
	 * once a width is known, and onDraw fills it if the first slot is still null.
	 */
	private LocWord[] word = null;
	private int nbrWords = 0;
	private boolean centering = false;
	Reference book = null;
	/**
	 * These statics are set by setGlossaryListRowSizes, so iws and scaleFactor stay zero until it
	 * runs; lineHeight is also filled by onDraw if it is still zero.
	 */
	private static int iws;
	private static float scaleFactor;
	private static int verticalOfst;
	private static int viewWidth;

	public GlossaryListRow(Context context, String word) {
		super(context);
		ctx = context;
		BART.debug("GlossaryListRow", "New entry " + word + " height " + viewHeight, Level.INFO);
		// In split layout the lower view is used unless the main one was touched last. The row
		// paint is shared with that view, so onDraw restores its size and colour after changing
		// them.
		mainView = BART.bSplitLayout && !BART.bLastTouchedMain ? BART.mainViewLower : BART.mainView;
		version = mainView.version;
		glossaryListRowPaint = mainView.verseListRowPaint;
		setWord(word);
	}

	public void setWord(String word) {
		int size = getHeight();
		// Keeps the current laid-out height so that setRowHeight only resizes when the estimate
		// differs.
		viewHeight = (size == 0) ? 5 : getHeight();
		glossaryWord = word;
		glossaryDefn = mainView.version.glossary.entry(glossaryWord);
		nbrWords = glossaryDefn.size();
		String ss = "";
		for (int i = 0 ; i < nbrWords ; i++)
			ss += String.valueOf(glossaryDefn.get(i)) + ", ";
		BART.debug("GlossaryListRow", "setWord " + glossaryWord + " defn=" + ss, Level.INFO);
		this.word = new LocWord[nbrWords];
		setRowHeight();
		invalidate();
	}

	/**
	 * Estimates the height by simulating line wrapping. For example, with iws=6 and viewWidth=100,
	 * words 40 and 40 wide end at x=98, and a third word 10 wide gives 98+10+6=114>100, so it
	 * wraps to a second line and y becomes 2*lineHeight. If the width is still unknown, the
	 * estimate is one line.
	 */
	public void setRowHeight() {
		y = lineHeight;
		if (viewWidth != 0) {
			x = iws;
			if (nbrWords > 0) {
				for (int i = 0; i < nbrWords; i++) {
					word[i] = new LocWord(glossaryDefn.get(i).intValue());
					// Only real words count toward the width, so direction marks and backslash
					// codes take no space in the estimate.
					if ((word[i].directionMark == '\0') && !word[i].word.startsWith("\\")) {
						int delta = (int) (word[i].advance * scaleFactor);
						if ((x + word[i].wordWidth + iws - delta) > viewWidth) {
							y += lineHeight;
							x = iws;
							delta = 0;
						}
						x += word[i].wordWidth + iws - delta;
					}
				}
			}
		}
		if (viewHeight != y) {
			BART.debug("GlossaryListRow", "setRowHeight word=" + glossaryWord + " resizing viewWidth=" + viewWidth + " viewHeight=" + viewHeight + " to " + y, Level.INFO);

			viewHeight = y;
			// setLayoutParams makes the parent lay the row out again with the new height.
			setMeasuredDimension(viewWidth, viewHeight);
			ViewGroup.LayoutParams lp = getLayoutParams();
			if (null != lp) {
				setLayoutParams(lp);
			}
		}
	}

	@Override
	public void onDraw(Canvas dc) {
		BART.debug("GlossaryListRow", "onDraw word=" + glossaryWord + " viewWidth=" + viewWidth + " viewHeight=" + viewHeight + " scaleFactor=" + scaleFactor, Level.INFO);

		int colorWhat = mainView.textStyle.getTitlePaint(16).getColor();
		// Titles change the static scaleFactor and the shared paint's text size, so both are saved
		// here and restored when the loop ends.
		float saveScaleFactor = scaleFactor;
		float textSize = glossaryListRowPaint.getTextSize();
		// The first colour applies to the text before any paragraph marker, and colorWhat is the
		// colour that paragraph markers and closing codes go back to.
		glossaryListRowPaint.setColor(mainView.textStyle.getTitlePaint(27).getColor());
		
		viewWidth = getWidth();
		// A value of -1 means no reversed run is open, and otherwise it is the index of the first
		// word in the run.
		firstReverseWord = -1;
		if (lineHeight == 0) {
			Paint.FontMetricsInt fm = glossaryListRowPaint.getFontMetricsInt();
			lineHeight = fm.bottom - fm.top;
		}
		y = lineHeight;

		if (version.bRTL) {
			x = viewWidth - iws;
		} else
			x = iws;
		if (nbrWords > 0) {
			String ss = "";
			for (int i = 0 ; i < nbrWords ; i++)
				ss += String.valueOf(glossaryDefn.get(i)) + ", ";
			BART.debug("GlossaryListRow", "onDraw " + glossaryWord + " defn=" + ss, Level.INFO);

			if (word[0] == null)
				for (int i = 0; i < nbrWords; i++)
					word[i] = new LocWord(glossaryDefn.get(i).intValue());
			for (int i = 0; i < nbrWords; i++) {
				BART.debug(BART.class.getName() + " OnDraw", "display word "+word[i].word + " at "+x+" width="+word[i].wordWidth, Level.INFO);

				// The direction that opens a run depends on the version's direction: in RTL text
				// 0xFFFD opens a run and 0xFFFE closes it, and in LTR text the roles are swapped.
				// Closing a run redraws the words from firstReverseWord up to the word before the
				// marker.
				if (word[i].wordInx >= 0xFFFD) {
					// Direction markers open and close a run of reversed words
					if (mainView.version.bRTL) {
						if (word[i].wordInx == 0xFFFD) {
							firstReverseWord = i + 1;
						} else if (word[i].wordInx == 0xFFFE) {
							reverseWords(dc, i - 1);
							firstReverseWord = -1;
						}
					} else {
						if (word[i].wordInx == 0xFFFE) {
							firstReverseWord = i + 1;
						} else if (word[i].wordInx == 0xFFFD) {
							reverseWords(dc, i - 1);
							firstReverseWord = -1;
						}
					}
				} else if (word[i].wordInx == 0xFFFC)  {
					if (mainView.version.bRTL) x = viewWidth - iws - iws;
					else x = iws + iws;
					y += lineHeight;
					glossaryListRowPaint.setColor(colorWhat);

				} else if (word[i].wordInx == 0xFFFB)  {
					if (mainView.version.bRTL) x = x - iws - iws;
					else x = x + iws + iws;

				} else {
					if (word[i].word.startsWith("\\bd")) {
						continue;
					} else if (word[i].word.startsWith("\\sc")) {
						// TODO: Implement Small Capital
						continue;
					} else if (word[i].word.startsWith("*heading")) {
						// Skips the word that follows this code, and the loop's own increment then
						// moves past it.
						i++;
					} else if (word[i].word.startsWith("\\tc")) {
						// For example "\tcr" gives rest "r" and draws in red until a "\tc" code
						// ending in "*" restores colorWhat.
						String rest = word[i].word.substring(3);
						if (rest.endsWith("*")) {
							glossaryListRowPaint.setColor(colorWhat);
						} else {
							colorWhat = mainView.textStyle.getTitlePaint(16).getColor();
							glossaryListRowPaint.setColor(getColor(rest));
						}
					} else if (word[i].word.startsWith("\\mt") || word[i].word.startsWith("\\s")) {
						if (word[i].word.endsWith("*")) {
							centering = false;
							centeringOffset = 0;
							glossaryListRowPaint.setColor(colorWhat);
							scaleFactor = saveScaleFactor;
							glossaryListRowPaint.setTextSize(textSize);
							continue;
						}
						// The title gets a gap of a third of a line, is drawn at 1.5 times the
						// text size, and is centred with an offset worked out from the words that
						// follow.
						y += lineHeight / 3;
						glossaryListRowPaint.setColor(mainView.textStyle.getTitlePaint(0).getColor());
						glossaryListRowPaint.setTextSize(1.5f * textSize);
						if (word[i].word.startsWith("\\mt")) {
							scaleFactor = (float) (scaleFactor * 1.5);
						} else if (word[i].word.startsWith("\\s")) {
							scaleFactor = (float) (scaleFactor * 1.3);
						}
						centering = true;		// Titles are centered
						centeringOffset = getCenteringOffset(i, nbrWords);
					} else if (word[i].word.equals("\\fp") || word[i].word.equals("\\fm")){
						if (mainView.version.bRTL) {
							// "\fp" indents by two spaces and "\fm" by one, measured from the
							// right edge in RTL text and from the left edge in LTR text.
							x = viewWidth - (word[i].word.equals("\\fp") ? iws + iws : iws);
						} else {
							x = (word[i].word.equals("\\fp") ? iws + iws : iws);
						}
						y += lineHeight;
						glossaryListRowPaint.setColor(colorWhat);
						continue;
					} else {
						// Widths are measured again here because a title may have changed the
						// scale or text size since the word was loaded.
						word[i].resetWidth();
						displayWord(dc, i, lineHeight);
					}
				}
			}

			centering = false;
			centeringOffset = 0;
			glossaryListRowPaint.setColor(mainView.textStyle.getTitlePaint(16).getColor());
			scaleFactor = saveScaleFactor;
			glossaryListRowPaint.setTextSize(textSize);
			// A run still open at the end of the entry is drawn up to the last word.
			if (firstReverseWord >= 0) {
				reverseWords(dc, word.length - 1);
				firstReverseWord = -1;
			}
		}
		if (viewHeight != y) {
			viewHeight = y;
			setMeasuredDimension(viewWidth, viewHeight);
			setLayoutParams(getLayoutParams());
		}
	}

	/**
	 * Steps x opposite to the text direction by each word's width plus a space, before and after
	 * drawing it, and skips null slots and marker words. x is restored afterwards so that later
	 * words continue from where the main pass left off.
	 */
	private void reverseWords(Canvas dc, int end) {
		int savex = x;
		x += iws;
		for (int i = firstReverseWord; i <= end; i++) {
			if (word[i] == null) {
				BART.msg("word " + i + " is null");
				continue;
			} else if (word[i].wordInx >= 0xFFFD) {
				BART.msg("word " + i + " is a marker");
				continue;
			}
			if (mainView.version.bRTL) x += word[i].wordWidth + iws;
			else x -= word[i].wordWidth + iws;
			displayWord(dc, i, lineHeight);
			if (mainView.version.bRTL) x += word[i].wordWidth + iws;
			else x -= word[i].wordWidth + iws;
		}
		x = savex;
	}

	/**
	 * For example "(50%, 0%, 20%)" passes "50%", "0%" and "20%" to
	 * FirstLetterListRow.colorComponent. A single letter picks a fixed colour, and anything
	 * unmatched gives black.
	 */
	private int getColor(String color) {
		int ret = Color.BLACK;
		if (color.startsWith("(")) {
			Matcher matcherTextColor = patternTextColor.matcher(color);
			if (matcherTextColor.find()) {
				int r = FirstLetterListRow.colorComponent(matcherTextColor.group(1));
				int g = FirstLetterListRow.colorComponent(matcherTextColor.group(2));
				int b = FirstLetterListRow.colorComponent(matcherTextColor.group(3));
				ret = Color.rgb(r, g, b);
			}
		} else {
			if (color.endsWith("r")) ret = Color.RED;
			else if (color.endsWith("b")) ret = Color.BLUE;
			else if (color.endsWith("g")) ret = Color.rgb(0, 192, 0);
			else if (color.endsWith("c")) ret = Color.CYAN;
			else if (color.endsWith("m")) ret = Color.MAGENTA;
			else if (color.endsWith("d")) ret = Color.DKGRAY;
			else if (color.endsWith("g")) ret = Color.GRAY;
			else if (color.endsWith("w")) ret = Color.WHITE;
			else if (color.endsWith("y")) ret = Color.YELLOW;
		}
		return ret;
	}

	/**
	 * Adds up the scaled widths of the words from start, with one space each, until a marker at
	 * 0xFFFB or above or a line overflow, and returns half the width left over. For example, with
	 * viewWidth=300, iws=6 and widths 100 and 50, cx goes 6, 112, 168 and the offset is 66.
	 * Backslash codes, including the title code itself, are not counted.
	 */
	private int getCenteringOffset(int start, int end) {
		int cx = iws;
		for (int i = start; i < end; i++) {
			if (word[i] == null)
				continue;
			if (word[i].wordInx >= 0xFFFB)
				break;
			if (!word[i].word.startsWith("\\")) {
				BART.debug("getCenteringOffset", "x=" + cx + " word " + word[i].word + " width=" + (word[i].rawWordWidth * scaleFactor), Level.INFO);
				if (((cx + word[i].rawWordWidth * scaleFactor + iws) > viewWidth))
					break;
				cx += word[i].rawWordWidth * scaleFactor + iws;
			}
		}
		return (viewWidth - cx) / 2;
	}

	/**
	 * A one-character buffer reused for every glyph drawn, so no array is allocated per glyph.
	 */
	private char[] glyphCh = new char[1];
	int firstReverseWord = -1;
	int centeringOffset = 0;

	/**
	 * RTL text moves x left before drawing and adds the centring offset against the text
	 * direction, while LTR text draws first and then advances x. Both wrap to a new line when the
	 * word would cross an edge. The result is true only when a null word is reported in LTR text
	 * mode.
	 */
	public boolean displayWord(Canvas dc, int i, int height) {
		if (version.bRTL) {
			if (version.bDisplayGlyphs) {
				// Decrement x before displaying glyphs
				x -= word[i].wordWidth - (int)(word[i].advance * scaleFactor);
				// When the text wraps inside a centred title, the offset is recalculated for the
				// words that start the new line.
				if ((x - iws - centeringOffset) < 0) {
					x = viewWidth - iws - word[i].wordWidth;
					y += height;
					if (centering) {
						centeringOffset = getCenteringOffset(i, nbrWords);
					}
				}
				if (word[i].wordGlyph == null) {
					BART.debug("Error: word[" + i + "].wordGlyph == null");
					BART.debug("Error: word[" + i + "] = " + word[i].word);
				} else
					for (int j = 0; j < word[i].wordGlyph.length; j++) {
						glyphCh[0] = (char) (word[i].wordGlyph[j] | 0xF000);
						// Glyph offsets are stored unscaled and are multiplied by scaleFactor
						// relative to the pen position. verticalOfst is minus the font's bottom,
						// so y marks the bottom of the line.
						dc.drawText(glyphCh, 0, 1, x +
								word[i].wordGlyphX[j] * scaleFactor - centeringOffset, y +
								word[i].wordGlyphY[j] * scaleFactor + verticalOfst, glossaryListRowPaint);
					}
			} else {
				// Decrement x before displaying word
				x -= word[i].wordWidth;
				if ((x - iws) < 0) {
					x = viewWidth - iws - word[i].wordWidth;
					y += height;
				}
				if (BART.bDebugInfo) {
					dc.drawText(word[i].word, x - centeringOffset, y + verticalOfst, glossaryListRowPaint);
					BART.debug("dspw full x=" + x + " y=" + (y + verticalOfst) + " w=" + word[i].wordWidth + " " + word[i].word);
				} else
					dc.drawText(word[i].word, x - centeringOffset, y + verticalOfst, glossaryListRowPaint);
			}
			x -= iws;
		} else {
			if (version.bDisplayGlyphs) {
				if ((x + word[i].wordWidth + iws) > viewWidth) {
					x = iws;
					y += height;
				}
				if (word[i].wordGlyph == null) {
					BART.debug("Error: word[" + i + "].wordGlyph == null");
					BART.debug("Error: word[" + i + "] = " + word[i].word);
				} else
					for (int j = 0; j < word[i].wordGlyph.length; j++) {
						glyphCh[0] = (char) (word[i].wordGlyph[j] | 0xF000);
						dc.drawText(glyphCh, 0, 1, x +
								word[i].wordGlyphX[j] * scaleFactor + centeringOffset, y +
								word[i].wordGlyphY[j] * scaleFactor + verticalOfst, glossaryListRowPaint);
					}
				x += word[i].wordWidth + iws;
			} else {
				if (word[i].word == null) {
					dc.drawText("null word at " + i, 0.0f, y + verticalOfst, glossaryListRowPaint);
					return true;
				}
				if ((x + word[i].wordWidth + iws) > viewWidth) {
					x = iws;
					y += height;
				}
				dc.drawText(word[i].word, x + centeringOffset, y + verticalOfst, glossaryListRowPaint);
				x += word[i].wordWidth + iws;
			}
		}
		return false;
	}

	@Override
	public void onMeasure(int wMeasureSpec, int hMeasureSpec) {
		// After this check viewWidth equals getWidth(), unless getWidth() is 0. The value is static, so
		// the last measured row sets it for all rows.
		if ((getWidth() != 0) && (viewWidth != getWidth())) {
			viewWidth = getWidth();
		}
		BART.debug("GlossaryListRow", "onMeasure with word=" + glossaryWord + " viewWidth=" + viewWidth + " viewHeight=" + viewHeight, Level.INFO);
		super.onMeasure(wMeasureSpec, MeasureSpec.makeMeasureSpec(viewHeight, MeasureSpec.EXACTLY));
	}
	
	public class LocWord {
		public LocWord(int i) {
			wordInx = i;
			wordGlyph = null;
			wordGlyphX = null;
			wordGlyphY = null;
			directionMark = '\0';
			advance = 0;
			wordWidth = 0;
			// Indices from 0xFFFD to 0xFFFF are markers with no entry in the word files. Other
			// indices read a 4-byte offset at i*4 in the offset file and then the word record at
			// that offset.
			if (wordInx >= 0xFFFD && wordInx <= 0xFFFF) {
				directionMark = (char) -wordInx;
				word = directionMark == Word.RTLM ? "RTLM" : (directionMark == Word.LTRM ? "LTRM" : (directionMark == Word.DUMMY_WORD ? "" : "?????"));
			} else {
				try {
					version.wordOfstFile.seek(i * 4);
					int wordStart = version.wordOfstFile.readInt();
					version.wordFile.seek(wordStart);
					if (version.bDisplayGlyphs) {
						version.mainView.textStyle.getTitleFontSize(16);
						// A glyph record holds the raw width, a glyph count, and then a glyph, x
						// and y short for each glyph. The text itself comes from the version's
						// stripped word.
						rawWordWidth = version.wordFile.readShort();
						wordWidth = (int)(rawWordWidth * scaleFactor);
						int glyphCount = version.wordFile.readShort();
						wordGlyph = new short[glyphCount];
						wordGlyphX = new short[glyphCount];
						wordGlyphY = new short[glyphCount];
						for (short l = 0; l < glyphCount; l++) {			// Get glyphs
							wordGlyph[l] = version.wordFile.readShort();
							wordGlyphX[l] = version.wordFile.readShort();
							wordGlyphY[l] = version.wordFile.readShort();
						}
						word = version.getStrippedWord(i);
					} else {
						word = version.wordFile.readUTF();
						// In text mode the record is a UTF string, and its width is measured with
						// the paint of title style 16.
						wordWidth = (short)(int)version.mainView.textStyle.getTitlePaint(16).measureText(word);
					}
				} catch (IOException e) {
					// On a read failure the word keeps its defaults: empty text, zero width and no
					// glyphs.
					BART.debug("HeadingWord", "IOException: in HeadingWord(" + i + ") " + e.getMessage(), Level.WARNING);
				}
			}
		}
		int wordInx;
		public String word = "";
		int rawWordWidth = 0;
		int wordWidth = 0;
		short[] wordGlyph = null;
		short[] wordGlyphX = null;
		short[] wordGlyphY = null;
		byte advance = 0;
		char directionMark = '\0';
		boolean highlighted = false;
		void resetWidth() {
			if (version.bDisplayGlyphs)
				wordWidth = (int)(rawWordWidth * scaleFactor);
			else
				wordWidth = (int)glossaryListRowPaint.measureText(word);
		}
	}

	/**
	 * For example, a verseListScaleFactor of 1.0 gives fontSize 25, scaleFactor 25/72 (about
	 * 0.347) and iws 6. Line height and vertical offset come from the font metrics at that size.
	 */
	public static void setGlossaryListRowSizes(int listWidth) {
		int fontSize = (int) (25 * BART.verseListScaleFactor);
		scaleFactor = 25 * BART.verseListScaleFactor / 72.0f;
		GlossaryListRow.iws = fontSize / 4;
		MainView mainView = BART.bSplitLayout && !BART.bLastTouchedMain ? BART.mainViewLower : BART.mainView;
		mainView.verseListRowRefPaint.setTextSize(fontSize);
		mainView.verseListRowRefPaint.setColor(Theme.colorVerseNormal);
		mainView.verseListRowPaint.setTextSize(fontSize);
		Paint.FontMetricsInt fm = mainView.verseListRowPaint.getFontMetricsInt();
		verticalOfst = -fm.bottom;
		lineHeight = fm.bottom - fm.top;
	}

	/**
	 * Matches up to three comma-separated groups of digits and percent signs inside leading
	 * parentheses, and the groups become the red, green and blue parts in getColor.
	 */
	public static  Pattern patternTextColor = Pattern.compile("^\\(([0-9%]*),?\\s*([0-9%]*)?,?\\s*([0-9%]*)\\)\\s*");	// (0.5%, 0%, 20%)
}
