/*
 * Turns touch gestures on the main text view into reader actions. A tap can follow a heading
 * cross-reference, open a footnote, note or Strong's definition, show a gloss or parsing, or
 * select a word. A double tap starts or stops verse audio, a long press builds a selection and a
 * context menu, and flings and scrolls move the text. All hit testing goes through
 * findVerseTapped, which maps screen coordinates to a WordDescriptor using the layout positions
 * and scroll matrix held by MainView. A long press stores its result in LCWord, the
 * selected-phrase fields and menuAction, and onCustomContextMenuItemSelected reads them back
 * later, so a menu action relies on the long press that built the menu. The Hebrew and Greek parse
 * helpers turn morphology codes into readable text, and the gloss editor appends to the gloss
 * files and rewrites the word-to-gloss pointers.
 */
package lksd.BART;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/**
 * Implements both the basic and the double-tap gesture callbacks, so one instance can serve a
 * GestureDetector and its double-tap listener. Every handler reads the text layout and the loaded
 * version through mainView.
 */
class GestureListener implements GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener {

	/**
	 * Source of all layout data (verse heights, word positions, scroll matrix, margins) and of the
	 * current version; findVerseTapped and every handler read it directly.
	 */
	MainView		mainView;

	
	/**
	 *Constructor 
	 * @param mainView - reference to main class
	 */
	public GestureListener(MainView mainView) {
		this.mainView = mainView;
	}

	/**
	 * Largest allowed gap between the first and last word of a long-press range: when endWd -
	 * startWd is 500 or more the selection is refused with an alert.
	 */
	final int maxSelection = 500;
	/**
	 * Codes stored in WordDescriptor.field that tell which interlinear line under a word was
	 * tapped; they follow the top-to-bottom order in which findVerseTapped stacks those lines, and
	 * -1 means no line was determined.
	 */
	final int clickInWord = 1;
	final int clickInTranslit = 2;
	final int clickInGloss = 3;
	final int clickInStrongs = 4;
	final int clickInParse = 5;
	final int clickInRoot = 6;

	/**
	 * These statics are set just before FootnoteActivity is started, so they carry the footnote or
	 * glossary request to that screen: footnoteType picks footnote or glossary, footnoteWord and
	 * footnoteInx name the footnote, and glossaryWord names the entry.
	 */
	public static Boolean footnoteType = true;			// true=footnote false=glossary
	public static byte footnoteInx = 0;
	public static Word footnoteWord;
	public static String glossaryWord = null;
	/**
	 * Filled by displayStrongs with the Strong's number, a newline and the inflated definition
	 * text, just before DefnActivity is started.
	 */
	public static String strongsDefn = "";

	
	/**
	 * findVerseTapped()
	 * 
	 * @param clickX
	 * @param clickY
	 * @return word descriptor
	 */
	public WordDescriptor findVerseTapped(float clickX, float clickY) {
		// Hit test shared by single tap, double tap and long press: it finds a verse near the tap,
		// walks forward verse by verse in screen coordinates and returns the verse, the word
		// offset within the verse, a heading word index and an interlinear field, using -1 for
		// each part that does not apply.
		boolean bRTL = mainView.version.bRTL;

		// First find the verse that has been tapped
		if (mainView.verseHeight == null || mainView.bookHeight == null ||
				mainView.version.chapToVerse == null || mainView.version.bookToChap == null) {
			BART.msg("Not able to load "+(BART.bBookApp ? "book" : "translation")+" or font");
			BART.debug(BART.class.getName()+" findVerseTapped", "Failed findVerseTapped "+
					(mainView.verseHeight == null ? "verseHeight==null" : "")+
					(mainView.bookHeight == null ? "bookHeight==null" : "")+
					(mainView.version.chapToVerse == null ? "chapToVerse==null" : "")+
					(mainView.version.bookToChap == null ? "bookToChap==null" : ""), Level.SEVERE);
			// Without the height tables no position can be mapped, so a descriptor of all zeros is
			// returned rather than the all -1 "nothing found" value.
			return(new WordDescriptor(0, 0, 0, 0));
		}
		int viewWidth = BART.viewWidth;
		int viewHeight = mainView.getHeight();

		int totalLineHeight = mainView.totalLineHeight;

		// MTRANS_Y is the translation of the scroll matrix and is negative once the text has
		// scrolled down, so negating it gives the scroll offset in content pixels, e.g. a
		// translation of -1200 gives scrollPosn 1200.
		float[] values = new float[12];
		mainView.translate.getValues(values);

		int scrollPosn = -(int)values[Matrix.MTRANS_Y];
		if (BART.bDebugInfo) BART.debug("Scroll position="+scrollPosn+"Click y position="+(int)clickY);

		// Converts the tap to a content position: scroll offset plus tap y minus the top margin,
		// e.g. 1200 + 300 - 20 = 1480, and asks MainView which verse covers that position.
		int vs = mainView.getVsAtPosn(scrollPosn + (int)clickY - mainView.marginTopBottom);
		if (BART.bDebugInfo) BART.debug("verse at click "+vs+" "+mainView.version.getRefFromVerse(vs)+" top="+mainView.getPosnOfVerse(vs));
		// A tap on a line can belong to a verse that began higher up, so the search starts
		// earlier. It steps back over preceding verses that have zero displayed height, then one
		// verse more, so the verse owning the line is checked first.
		if (vs > 0) {
			// Back up over preceding verses with no height, then one verse more
			while (vs > 0 && mainView.getVerseWordPosns(vs-1, 0) == 0) {
				vs--;
				if (BART.bDebugInfo) BART.debug("decrementing verse "+vs+" "+mainView.version.getRefFromVerse(vs)+" top="+(mainView.getPosnOfVerse(vs)+(int)mainView.textStyle.getPaint(0).ascent()));
			}
			if (vs > 0) {
				vs--;
				if (BART.bDebugInfo) BART.debug("decrementing verse "+vs+" "+mainView.version.getRefFromVerse(vs)+" top="+(mainView.getPosnOfVerse(vs)+(int)mainView.textStyle.getPaint(0).ascent()));
			}
		}
		// Screen y of the top of the starting verse; it advances by each verse's displayed height
		// as the loop moves down and the loop stops once it passes the bottom of the view.
		int y = mainView.getPosnOfVerse(vs) - scrollPosn + mainView.marginTopBottom;
		while (vs < mainView.version.nbrVerses && y < viewHeight) {
			Verse verse = Verse.getVerseFromCache(mainView.version, vs);
			// A verse whose firstWd equals lastWd has no words; it is skipped without adding to y,
			// which is consistent with its zero height.
			if (verse.firstWd != verse.lastWd) {
				if (BART.bDebugInfo) BART.debug("fvt checking verse "+mainView.version.getRefFromVerse(vs)+" clickY="+clickY + " y="+y+" ");
				
				int verseWordPosns = mainView.getVerseWordPosns(vs, 0);
				Word word = mainView.version.getWordFromCache(verse.firstWd, vs);
				// The bounding area of the verse runs from its start x on the first word's line to
				// the end of its last word on the last word's line; word.y values are relative to
				// the verse top, so y is added to get screen positions.
				short leftEdge = verse.startX;					// leftEdge & rightEdge will be the verse boundries for single or multiple lines
				int rightEdge;
				int topEdge = word.y + y;

				boolean bInHeading = false;
				// Only the first heading word is checked here; a tap between its top and the top
				// of the first word counts as a heading tap, so the verse is examined even though
				// the tap lies above topEdge.
				if (word.hdrWords != null) {
					HeadingWord hdrWord = word.hdrWords[0];
					BART.debug("fvt checking for click in heading "+mainView.version.getRefFromVerse(vs)+" clickX="+clickX + " clickY="+clickY+" hdrWord.y="+(hdrWord.y+y)+" word.y="+(word.y+y));
					if (clickY >= hdrWord.y+y && clickY <= word.y+y) {
						BART.debug("fvt click in heading "+mainView.version.getRefFromVerse(vs)+" clickX="+clickX + " clickY="+clickY+" hdrWord.y="+hdrWord.y+" word.y="+word.y);
						bInHeading = true;
					}
				}

				// The right edge is the last word's x plus its full width plus one marker width
				// and gap per footnote, measured leftward for right-to-left text, e.g. x 200,
				// width 50, 2 footnotes, marker 12, gap 4 gives 282.
				word = mainView.version.getWordFromCache(verse.lastWd-1, vs);
				rightEdge = bRTL ?
						word.x - word.fullWidth - (mainView.fnMarkerWidth+mainView.interWordSpace)*word.nbrFootnotes :
						word.x + word.fullWidth + (mainView.fnMarkerWidth+mainView.interWordSpace)*word.nbrFootnotes;

				// If a note exists for the verse, include the note marker in the verse width
				if (!mainView.version.bBook && BART.bNotes && Notes.hasNote(mainView.version.getRefFromVerse(vs)))
					rightEdge += bRTL ?
							-mainView.fnMarkerWidth-mainView.fnMarkerWidth-mainView.interWordSpace :
							mainView.fnMarkerWidth+mainView.fnMarkerWidth+mainView.interWordSpace;
				int bottomEdge = word.y + y;

				boolean bInVerse;
				Rect r;
				// When first and last word sit on the same y the verse is one line and one
				// rectangle is enough; otherwise the first line, the full-width middle block and
				// the partial last line are tested in turn.
				if (topEdge == bottomEdge) {
					// Single line
					r = new Rect(bRTL ? rightEdge : leftEdge, topEdge, bRTL ? leftEdge : rightEdge, bottomEdge+totalLineHeight);
					bInVerse = r.contains((int)clickX, (int)clickY);
					BART.debug("fvt checking same line verse "+mainView.version.getRefFromVerse(vs)+" clickX="+clickX + " clickY="+clickY+" r="+r+" bInVerse="+bInVerse);
				} else {
					// Multiple lines
					// Check the first line, the middle lines and the last line of the verse
					r = new Rect((bRTL ? 0 : leftEdge), topEdge, (bRTL ? leftEdge : viewWidth), topEdge+totalLineHeight);
					bInVerse = r.contains((int)clickX, (int)clickY);
					BART.debug("fvt checking verse first part "+mainView.version.getRefFromVerse(vs)+" clickX="+clickX + " clickY="+clickY+" r="+r+" bInVerse="+bInVerse);
					if (!bInVerse) {
						r = new Rect(0, topEdge, viewWidth, bottomEdge);
						bInVerse = r.contains((int)clickX, (int)clickY);
						BART.debug("fvt checking verse middle part "+mainView.version.getRefFromVerse(vs)+" clickX="+clickX + " clickY="+clickY+" r="+r+" bInVerse="+bInVerse);
						if (!bInVerse) {
							r = new Rect(bRTL ? rightEdge : 0, bottomEdge, bRTL ? viewWidth : rightEdge, bottomEdge+totalLineHeight);
							bInVerse = r.contains((int)clickX, (int)clickY);
							BART.debug("fvt checking verse last part "+mainView.version.getRefFromVerse(vs)+" clickX="+clickX + " clickY="+clickY+" r="+r+" bInVerse="+bInVerse);
						}
					}
				}

				// Verses are visited top down, so a tap above this verse's first line that is not
				// in its heading fell between verses and the search ends with nothing found.
				if (!bInHeading && clickY < topEdge) {
					// Tapped above a verse
					return(new WordDescriptor(-1, -1, -1, -1));
				}
				
				if (bInVerse || bInHeading) {
					BART.debug("fvt found click in verse "+mainView.version.getRefFromVerse(vs));
					boolean bInTranslation = false;
					// Words between a \tr marker and a \eTbl marker are in a table row; the
					// markers themselves are never hit targets, and the flag makes neighbouring
					// cells count as on the same line.
					for (int wd = verse.firstWd; wd < verse.lastWd; wd++) {
						word = mainView.version.getWordFromCache(wd, vs);
						if (word.word.startsWith("\\tr")) {
							bInTranslation = true;
							continue;
						} else if (word.word.startsWith("\\eTbl")) {
							bInTranslation = false;
							continue;
						}
						if (word.hdrWords != null) {
							for (int hw = 0; hw < word.hdrWords.length; hw++) {
								HeadingWord hdrWord = word.hdrWords[hw];
								// Heading words with title type 16, 17 or 39 are not hit targets;
								// every other heading word is tested against its own line height
								// and its x span, which runs right from x for left-to-right text
								// and left from x for right-to-left text.
								if (hdrWord.titleType == 16 ||
										hdrWord.titleType == 17 ||
										hdrWord.titleType == 39)
									continue;
								// Click in heading
								int lineHeight = mainView.textStyle.getTitleLineHeight(hdrWord.titleType);
								if (clickY < hdrWord.y+y+lineHeight &&
										(( !bRTL && clickX >= hdrWord.x && clickX <= (hdrWord.x+hdrWord.maxWidth) ) ||
												( bRTL && clickX >= (hdrWord.x-hdrWord.maxWidth) && clickX <= hdrWord.x )))  {
									BART.debug("Click in heading word "+hdrWord.word+" "+(wd - verse.firstWd)+" of verse "+vs+" "+mainView.version.book[verse.bk-1]+" "+verse.ch+":"+verse.vs);
									// A heading tap returns the index of the body word carrying
									// the heading plus the heading index, with no interlinear
									// field.
									return(new WordDescriptor(vs, (wd - verse.firstWd), hw, -1));
								}
							}
						}
						Word nextWord;
						boolean bSameLine;
						// The next word decides where this word ends. For the last word of the
						// verse it is the first word of the next verse, whose y is relative to
						// that verse, so verseHeight[vs] is added before comparing, e.g. next y 0
						// + height 80 equals word y 80 means the same line.
						if (wd == verse.lastWd-1) {
							if (vs >= mainView.version.nbrVerses-1) {
								BART.debug("fvt click in last word of last verse "+mainView.version.getRefFromVerse(vs));
								bSameLine = false;
								nextWord = null;
							} else {
								BART.debug("fvt click in last word of verse "+mainView.version.getRefFromVerse(vs));
								nextWord = mainView.version.getWordFromCache(wd+1, vs+1);
								// On the same line if in a table row or both words on same y coordinate
								bSameLine = (bInTranslation || nextWord.y+mainView.verseHeight[vs] == word.y);
							}
						} else {
							nextWord = mainView.version.getWordFromCache(wd+1, vs);
							// On the same line if in a table row or both words on same y coordinate
							bSameLine = (bInTranslation || nextWord.y == word.y);
						}

						int x;
						int wordWidth;
						// For right-to-left text a word spans from the next word's x up to its own
						// x; when the next word is on another line the word is taken to reach the
						// left edge at 0.
						if (bRTL) {
							if (bSameLine) {
								wordWidth = word.x - nextWord.x;
								if (wordWidth < 0) {
									BART.debug("GestureListener fvt", "fvt negative wordWidth in verse "+mainView.version.getRefFromVerse(vs), Level.SEVERE);
								}
								x = word.x - wordWidth;
							} else {
								wordWidth = word.x;
								x = 0;
							}
						} else {
							// Word extends to the view width at the end of the text, at the end of a line or before a table marker
							if (nextWord == null || nextWord.word == null ||
									(wd == verse.lastWd-1 && vs >= mainView.version.nbrVerses-1) ||
									nextWord.word.startsWith("\\tr") ||
									nextWord.word.startsWith("\\eTbl"))
								wordWidth = viewWidth - word.x;
							else
								wordWidth = (bSameLine ? nextWord.x : viewWidth) - word.x;
							x = word.x;
						}

						if (BART.bDebugInfo)
							BART.debug("Checking word "+wd+" "+word.word+" clickX="+clickX + " word.x="+(int)word.x+" wordWidth="+wordWidth+" clickY="+clickY + " y="+y+" word.y="+word.y+" totalLineHeight="+totalLineHeight+" totalY="+(word.y+y + totalLineHeight));

						// The words are walked in order, so a tap above the current word's top
						// lies on an earlier line and is credited to the previous word, at offset
						// wd - firstWd - 1.
						if (clickY < y + word.y) {
							BART.debug("clickY "+clickY+" past "+(word.y+y)+" y="+y+" word.y="+word.y+" totalLineHeight="+totalLineHeight+" - returning word "+(wd - verse.firstWd - 1)+" in vs "+vs+" "+mainView.version.getRefFromVerse(vs));
							// Click is above this word, so it belongs to the previous word
							// Determine if clicked in an interlinear line
							if ("HEB".equals(mainView.version.version) || "GNT".equals(mainView.version.version)) {
								int lineY = y + word.y + mainView.wordLineHeight;
								if (clickY <= lineY)
									return(new WordDescriptor(vs, (wd - verse.firstWd - 1), -1, clickInWord));
								if (mainView.interDisplay.bDisplayTranslit) {
									lineY += mainView.translitLineHeight;
									if (clickY <= lineY)
										return (new WordDescriptor(vs, (wd - verse.firstWd - 1), -1, clickInTranslit));
								}
								if (mainView.interDisplay.bDisplayGloss) {
									lineY += mainView.glossLineHeight;
									if (clickY <= lineY)
										return(new WordDescriptor(vs, (wd - verse.firstWd - 1), -1, clickInGloss));
								}
								if (mainView.interDisplay.bDisplayStrongs) {
									lineY += mainView.strongsLineHeight;
									if (clickY <= lineY)
										return(new WordDescriptor(vs, (wd - verse.firstWd - 1), -1, clickInStrongs));
								}
								if (mainView.interDisplay.bDisplayParse) {
									lineY += mainView.parseLineHeight;
									if (clickY <= lineY)
										return(new WordDescriptor(vs, (wd - verse.firstWd - 1), -1, clickInParse));
								}
								if (mainView.interDisplay.bDisplayWordRoot && clickY <= lineY + mainView.wordRootLineHeight)
									return (new WordDescriptor(vs, (wd - verse.firstWd - 1), -1, clickInRoot));
							}
							return(new WordDescriptor(vs, (wd - verse.firstWd - 1), -1, -1));
						}

						// The tap must be inside this word's line band and inside the word
						// horizontally: left of its end for left-to-right text, right of its left
						// end x for right-to-left text.
						if (clickY > y + word.y && clickY < y + word.y + totalLineHeight &&
									( bRTL ? clickX > x :
											clickX < word.x + wordWidth)) {
							BART.debug("Click in word "+(wd - verse.firstWd)+" "+word.word+" of vs "+vs+" "+mainView.version.getRefFromVerse(vs));
							// Determine if clicked in an interlinear line
							if ("HEB".equals(mainView.version.version) || "GNT".equals(mainView.version.version)) {
								int lineY = y + word.y + mainView.wordLineHeight;
								if (clickY <= lineY)
									return(new WordDescriptor(vs, (wd - verse.firstWd), -1, clickInWord));
								if (mainView.interDisplay.bDisplayTranslit) {
									lineY += mainView.translitLineHeight;
									if (clickY <= lineY)
										return (new WordDescriptor(vs, (wd - verse.firstWd), -1, clickInTranslit));
								}
								if (mainView.interDisplay.bDisplayGloss) {
									lineY += mainView.glossLineHeight;
									if (clickY <= lineY)
										return(new WordDescriptor(vs, (wd - verse.firstWd), -1, clickInGloss));
								}
								if (mainView.interDisplay.bDisplayStrongs) {
									lineY += mainView.strongsLineHeight;
									if (clickY <= lineY)
										return(new WordDescriptor(vs, (wd - verse.firstWd), -1, clickInStrongs));
								}
								if (mainView.interDisplay.bDisplayParse) {
									lineY += mainView.parseLineHeight;
									if (clickY <= lineY)
										return(new WordDescriptor(vs, (wd - verse.firstWd), -1, clickInParse));
								}
								if (mainView.interDisplay.bDisplayWordRoot && clickY <= lineY + mainView.wordRootLineHeight)
									return (new WordDescriptor(vs, (wd - verse.firstWd), -1, clickInRoot));
							}
							// Did not determine a click within an interlinear line
							return(new WordDescriptor(vs, (wd - verse.firstWd), -1, -1));
						}
					}
					// Inside the verse area but on no word, for instance in the trailing space
					// after the last word; the verse is returned with no word.
					BART.debug("Click in vs "+vs+" "+mainView.version.getRefFromVerse(vs)+" - no word found");
					return(new WordDescriptor(vs, -1, -1, -1));
				}
				// Advances y by the verse's displayed height so the next verse's word positions
				// map to the screen correctly.
				y += verseWordPosns;
			}
			vs++;
		}
		// Ran off the bottom of the view or the end of the text without a match.
		return(new WordDescriptor(-1,-1,-1,-1));
	}

	
	// Set if ignoring this gesture i.e. pinch-to-zoom
	private static boolean bIgnoreGesture = false;

	/**
	 * Result of the latest long press; onCustomContextMenuItemSelected reads its verse and word
	 * offsets after the menu closes.
	 */
	WordDescriptor LCWord = null;				// Word being long clicked on
	/**
	 * Stripped form of the long-pressed word (or heading word), used in the editing menu items and
	 * the work-needed and gloss records.
	 */
	public String longClickWord = "";			// Selected word
	public String selectedPhrase = "";			// Selected word or phrase to display
	/**
	 * Two-word selections also need the text of every word in the range, not just the display
	 * string, for copying and glossary lookup.
	 */
	public StringBuilder selectedPhraseFull = new StringBuilder();
			// All words in selected phrase as full words
	public StringBuilder selectedPhraseStripped = new StringBuilder();
			// All words in selected phrase as stripped words
			//  Used to look for the word in the glossary
	public StringBuilder selectedPhraseWithRef = new StringBuilder();
			// All words selected with headings and verse references, crossing verse boundaries
	public int selectedFirstWord = -1;					// First word selected
	/**
	 * Absolute word indexes of a range selection; they stay -1 for a single-word long press and
	 * are passed to ShareImageView.
	 */
	public int selectedLastWord = -1;					// Last word selected
	public String searchGloss = "";						// Used for searches
	public String searchRoot = "";

	
	/**
	 * onDown
	 * 
	 * Set flag in case gesture becomes pinch-to-zoom
	 */
	@Override
	public boolean onDown(MotionEvent event) {
		// Only consider when there is a second finger down when ignoring the rest of the gesture
		if (event.getPointerCount() == 1) {
			// The gesture starts with one finger, so it is not a pinch and is cleared; more than
			// one pointer marks the whole gesture to be ignored by onLongPress.
			bIgnoreGesture = false;
		} else if (event.getPointerCount() > 1) {
			bIgnoreGesture = true;
		}
		return true;
	}

	
	/**
	 * onSingleTapConfirmed()
	 */
	@Override
	public boolean onSingleTapConfirmed(MotionEvent event) {
		// With no verse file loaded there is nothing to hit test, so the tap only starts the
		// update check, posted to the UI thread.
		if (mainView.version.verseFile == null) {
			BART.BARTActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					new GetUpdates().execute();
				}
			});
		     return(false);
		}

		MotionEvent.PointerCoords pc = new MotionEvent.PointerCoords();
		event.getPointerCoords(0, pc);
		float clickX = pc.x;
		float clickY = pc.y;
 
		// Look for first tap on heading
		WordDescriptor wd = findVerseTapped(clickX, clickY);
		// A heading word was tapped; heading taps are handled in full here and never select a body
		// word.
		if (wd.hdrWd != -1) {
			Verse verse = Verse.getVerseFromCache(mainView.version, wd.vs);
			final Word word = mainView.version.getWordFromCache(verse.firstWd+wd.wd, wd.vs);
			int gtInx = wd.hdrWd;
			HeadingWord hdr = word.hdrWords[gtInx];
			// Heading words of title type 15 or 34 to 38 are treated as cross-references and
			// navigate to their target; the book name map is built on first use.
			if (hdr.titleType == 15 || hdr.titleType >= 34 && hdr.titleType <= 38) {
				if (mainView.version.bookNameMap.isEmpty())
					mainView.version.initBookNameMap();
				// Matches a chapter:verse reference in ASCII digits or the U+06F0 to U+06F9 digit
				// range, with an optional tail after a comma, U+060C, en dash or hyphen and an
				// optional closing semicolon or bracket, e.g. "3:16", "3:16-18;" or "4:2)".
				Pattern p = Pattern.compile("^([0-9\u06f0-\u06f9]+):([0-9\u06f0-\u06f9]+)([\u060c,\u2013\\-][:0-9\u06f0-\u06f9]*)?[;)]?$");
				int newDisplayInx;

				if (p.matcher(hdr.word.replaceAll("\u200f", "")).find()) {
					// Step back to the heading word before the references
					Matcher m = p.matcher(hdr.word.replaceAll("\u200f", ""));
					int prevInx = gtInx;
					// When the tapped word is itself a reference, earlier heading words are
					// stepped over while they still match, to reach the book name before a run of
					// references, e.g. "John", "3:16;", "4:2": a tap on "4:2" steps back to "John"
					// while gtInx still points at "4:2".
					while (m.find() && prevInx > 0 &&
							(hdr.titleType == 15 || hdr.titleType >= 34 && hdr.titleType <= 38)) {
						hdr = word.hdrWords[--prevInx];
						m = p.matcher(hdr.word.replaceAll("\u200f", ""));
					}
					String str = hdr.word.replaceAll("\\(", "").replaceAll("\\u200e", "");
					// The book name is looked up lowercased first and then as written; a run of
					// references with no known book name before it is taken to be in the current
					// book.
					if (mainView.version.bookNameMap.containsKey(str.toLowerCase())) {
						newDisplayInx = mainView.version.bookNameMap.get(str.toLowerCase());
					} else if (mainView.version.bookNameMap.containsKey(str)) {
						newDisplayInx = mainView.version.bookNameMap.get(str);
					} else {
						// No book name found - use the current book
						newDisplayInx = mainView.version.getBookNbr(mainView.curBookStr);
					}
				} else {
					// The tapped word is the book name itself, so the reference is the next
					// heading word; an unknown name or a name with no following word ends with a
					// message.
					String str = hdr.word.replaceAll("\\(", "").replaceAll("\\u200e", "");
					if (mainView.version.bookNameMap.containsKey(str.toLowerCase()))
						newDisplayInx = mainView.version.bookNameMap.get(str.toLowerCase());
					else if (mainView.version.bookNameMap.containsKey(str))
						newDisplayInx = mainView.version.bookNameMap.get(str);
					else {
						BART.msg("Not able to parse reference "+str);
						return(false);
					}
					if (++gtInx >= word.hdrWords.length) {
						BART.msg("Not able to parse reference "+hdr.word);
						return(false);
					}
				}
				// Brackets and U+200E characters are removed before matching; group 1 gives the
				// chapter and group 2 the verse.
				String refStr = word.hdrWords[gtInx].word.replaceAll("\\(", "").replaceAll("\\)", "").replaceAll("\\u200e", "");
				Matcher m = p.matcher(refStr.replaceAll("\u200f", ""));
				if (m.find()) {
					int newTitle = Integer.parseInt(m.group(1));
					int newVerse = Integer.parseInt(m.group(2));
	
					// Save current position for when return button is tapped.
					BART.saveCurrentPosn();
	
					// bookToInx maps reference keys to book indexes, so the key is found by a
					// reverse search for the matching index and the first one found is used.
					for (String ref : mainView.version.bookToInx.keySet()) {
						if (mainView.version.bookToInx.get(ref) == newDisplayInx) {
							mainView.tryGoToRef(ref, newTitle, newVerse);
							break;
						}
					}
					mainView.reDraw();
					return(false);
				} else {
					BART.msg("Not able to parse reference "+refStr);
					return(false);
				}
			} else if (mainView.version.bHasGloss && mainView.interDisplay != null &&
					(!mainView.interDisplay.bDisplayInterlinear || !mainView.interDisplay.bDisplayGloss) &&
					wd.wd != -1) {
				BART.msg(""+hdr.gloss);
			}
		} else {
			if (wd.wd != -1) {
				Verse verse = Verse.getVerseFromCache(mainView.version, wd.vs);
				Word word = mainView.version.getWordFromCache(verse.firstWd+wd.wd, wd.vs);
				// In a book there are no verse notes; the tap checks the footnote marker area,
				// then a chapter marker, and otherwise toggles selection of the word.
				if (mainView.version.bBook) {
					// Check if click on footnote marker
					boolean bInFnMarker = (word.nbrFootnotes > 0 &&
							(BART.bFootnoteMarkerBefore ?
									(mainView.version.bRTL && clickX > word.x - mainView.fnMarkerWidth-mainView.interWordSpace ||
									 !mainView.version.bRTL && clickX < word.x + mainView.fnMarkerWidth + mainView.interWordSpace
									)
								:
									(mainView.version.bRTL && clickX < word.x - word.fullWidth ||
									 !mainView.version.bRTL && clickX > word.x + word.fullWidth
									)
							));
					if (bInFnMarker) {
						footnoteType = true;
						footnoteWord = word;
						// In book mode the first footnote of the word is always opened.
						footnoteInx = 0;
						Intent intentFN = new Intent(BART.BARTActivity, FootnoteActivity.class);
						BART.BARTActivity.startActivity(intentFN);
						return(false);
					} else {
						// Look for marker for book, chapter or verse
						int wdInx = verse.firstWd+wd.wd;
						word = mainView.version.getWordFromCache(wdInx, wd.vs);
						while (wdInx >= 0 && word.format == 0) {
							word = mainView.version.getWordFromCache(--wdInx, wd.vs);
						}
						if (wdInx > 0 && word.format >= 34 && word.format <= 38) {
							Matcher m = Pattern.compile("^([0-9\u06f0-\u06f9]+)").matcher(word.word);
							if (m.find()) {
								int newChap = Integer.parseInt(m.group(1));
	
								// Save current position for when return button is tapped.
								BART.saveCurrentPosn();
	
								// Navigation is requested through MainView state: chapter, verse 1
								// and the setVerse flag are set and the redraw acts on them.
								mainView.curChap = newChap;
								mainView.curVerse = 1;
								mainView.setVerse = true;
								mainView.reDraw();
								return(false);
							} else {
								BART.msg("Not able to parse number "+word.word);
								return(false);
							}
						} else {
							// No special markup - treat as plain text
							mainView.selectUnselectWord(verse.firstWd+wd.wd, wd.vs);
						}
					}
				} else {
					// Check for note
					boolean bInNoteMarker = false;
					// The note marker follows only the last word of a verse that has a note; its
					// area starts past the word plus all its footnote markers.
					if (BART.bNotes && Notes.hasNote(mainView.version.getRefFromVerse(wd.vs)) && verse.firstWd+wd.wd == verse.lastWd-1) {
						int markerWidth = word.fullWidth + (mainView.fnMarkerWidth+mainView.interWordSpace)*word.nbrFootnotes;
						bInNoteMarker = (mainView.version.bRTL && clickX < word.x - markerWidth || !mainView.version.bRTL && clickX > word.x + markerWidth);
					}
					if (bInNoteMarker) {
						Intent noteView = new Intent(BART.BARTActivity, NoteActivity.class);
						NoteActivity.ref = mainView.version.getRefFromVerse(wd.vs);
						BART.BARTActivity.startActivity(noteView);
						return(false);
					}
					// Check if click on footnote marker
					boolean bInFnMarker = false;
					if (word.nbrFootnotes > 0) {
						if (BART.bFootnoteMarkerBefore) {
							bInFnMarker = (mainView.version.bRTL && clickX > word.x - mainView.fnMarkerWidth-mainView.interWordSpace ||
								!mainView.version.bRTL && clickX < word.x + mainView.fnMarkerWidth + mainView.interWordSpace);
							if (bInFnMarker) {
								if (mainView.version.bRTL) {
									// The marker index is the distance from the marker start
									// divided by one marker width plus gap, e.g. marker 12 and gap
									// 4 with a tap 40 pixels in gives index 2.
									footnoteInx = (byte) ((word.x - clickX) / (mainView.fnMarkerWidth+mainView.interWordSpace));
								} else {
									footnoteInx = (byte) ((clickX - word.x) / (mainView.fnMarkerWidth+mainView.interWordSpace));
								}
							}
						} else {
							bInFnMarker = (mainView.version.bRTL && clickX < word.x - word.fullWidth ||
								!mainView.version.bRTL && clickX > word.x + word.fullWidth);
							if (bInFnMarker) {
								// Footnote markers follow the word
								if (mainView.version.bRTL) {
									footnoteInx = (byte) ((word.x - word.fullWidth - clickX) / (mainView.fnMarkerWidth+mainView.interWordSpace));
								} else {
									footnoteInx = (byte) ((clickX - word.x - word.fullWidth) / (mainView.fnMarkerWidth+mainView.interWordSpace));
								}
							}
						}
					}
					if (bInFnMarker) {
						footnoteType = true;
						footnoteWord = word;
						// A tap past the last marker can give an index too large, so it is
						// clamped, e.g. 2 footnotes and index 2 becomes 1.
						if (footnoteInx >= word.nbrFootnotes)
							footnoteInx = (byte) (word.nbrFootnotes - 1);
						Intent intentFN = new Intent(BART.BARTActivity, FootnoteActivity.class);
						BART.BARTActivity.startActivity(intentFN);
						return(false);
					} else {
						// Select the word if it was not a footnote marker
						mainView.selectUnselectWord(verse.firstWd+wd.wd, wd.vs);
					}
				}
			}

			// Check if a Strongs field was tapped
			if (wd.wd != -1) {
				// Runs after the selection toggle above, so a tap on an interlinear line both
				// selects the word and shows that line's detail: Strong's or root opens the
				// definition, parse shows the parsing, and the HEB gloss line opens the gloss
				// language choice.
				if (wd.field == clickInStrongs || wd.field == clickInRoot) {
					displayStrongs(Verse.getVerseFromCache(mainView.version, wd.vs).firstWd+wd.wd, wd.vs);
				} else if (wd.field == clickInParse) {
					Verse verse = Verse.getVerseFromCache(mainView.version, wd.vs);
					if ("HEB".equals(mainView.version.version))
						displayParseHebrew(verse.firstWd+wd.wd, wd.vs);
					else
						displayParseGreek(verse.firstWd+wd.wd, wd.vs);
				} else if (wd.field == clickInGloss && "HEB".equals(mainView.version.version)) {
					chooseGlossLanguage.chooseGlossLanguage();
				} else {
					Verse verse = Verse.getVerseFromCache(mainView.version, wd.vs);
					int wordInx = verse.firstWd+wd.wd;
					Word holdWord = mainView.version.getWordFromCache(wordInx, wd.vs);
					String str = "";
					if (mainView.version.bHasGloss && (!mainView.interDisplay.bDisplayInterlinear || !mainView.interDisplay.bDisplayGloss)) {
						// If gloss carried forward from previous word use previous word gloss as negative number
						if (holdWord.glossInx < 0 && holdWord.glossInx > -35) {
							Word word = mainView.version.getWordFromCache(wordInx+holdWord.glossInx+1, wd.vs);
							str += word.gloss;
						} else
							str += holdWord.gloss;
						// For HEB and GNT the gloss, parse and root are shown on three lines in a
						// custom toast near the top, using the interface font at 16sp when that
						// font file exists.
						if ("HEB".equals(mainView.version.version) || "GNT".equals(mainView.version.version)) {
							Word word = mainView.version.getWordFromCache(verse.firstWd+wd.wd, wd.vs);
							str += "\n"+word.parse;
							str += "\n"+word.wordRoot;
							// toast_custom_view is layout/toast_custom_view.xml
							Toast toast = Toast.makeText(BART.BARTActivity, str, Toast.LENGTH_SHORT);
							View toastView = BART.BARTActivity.getLayoutInflater().inflate(R.layout.toast_custom_view, null);
							TextView text = (TextView) toastView.findViewById(R.id.toast_text);
							text.setText(str);
							mainView.loadInterfaceFont();
							if (mainView.version.interfaceFont != null && mainView.version.interfaceFont.exists()) {
								text.setTypeface(Typeface.createFromFile(mainView.version.interfaceFont));
								text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
							}
							text.setGravity(Gravity.CENTER_HORIZONTAL);
							toast.setView(toastView);
							toast.setGravity(Gravity.TOP, 0, 120);
							toast.show();
							return(false);
						}
					}
					// Other versions show just the gloss, with one trailing newline removed.
					if (!"".equals(str)) {
						BART.msg(str.replaceAll("\n$", ""));
					}
				}
			}
		}

		return(false);
	}
	
	
	/**
	 * displayStrongs
	 * 
	 * @param wordInx - word to display
	 * @param vs
	 */
	void displayStrongs(int wordInx, int vs) {
		// Reads the Strong's definition for a word from two files in the version folder and opens
		// DefnActivity; a word with no Strong's number does nothing.
		Word word = mainView.version.getWordFromCache(wordInx, vs);
		if ("".equals(word.strongs))
			return;
		// Every non-digit is removed, so a code such as "H1234a" becomes 1234.
		String strongs = word.strongs.replaceAll("[^\\d]*", "");
		int holdStrongs = Integer.parseInt(strongs);
		String fn = mainView.version.version+"Defn";
		String fnOfst = fn+"Ofst";
		
		File fDefn = new File(mainView.version.versionRoot, fn);
		File fDefnOfst = new File(mainView.version.versionRoot, fnOfst);
		if (fDefn.exists() && fDefnOfst.exists()) {
			RandomAccessFile ofstFile = BART.openRandom(mainView.version.versionRoot, fnOfst, "r");
			RandomAccessFile defnFile = BART.openRandom(mainView.version.versionRoot, fn, "r");
			// The offset file holds one 4-byte big-endian int per Strong's number starting at
			// number 1, so entry n is at 4 * (n - 1), e.g. number 3 is at byte 8; the next int is
			// where the following definition starts.
			int ofstPos = (4*holdStrongs) - 4;

			// Position pointer to offset value
			try {
				ofstFile.seek(ofstPos);
				int inflaterOfst = ofstFile.readInt();
				int nextDefnOfst = ofstFile.readInt();
				
				defnFile.seek(inflaterOfst);
				// The definition is the compressed block between its own offset and the next one,
				// e.g. offsets 5000 and 5120 give a 120-byte block.
				int len = nextDefnOfst-inflaterOfst;
				byte[] compressedDefn = new byte[len];
				defnFile.read(compressedDefn);
				
				// The block is zlib/deflate data; it is inflated into a 1000-byte buffer and the
				// inflated bytes are decoded as UTF-8.
				Inflater decompresser = new Inflater();
				decompresser.setInput(compressedDefn, 0, len);
				try {
					byte[] result = new byte[1000];
					int resultLength = decompresser.inflate(result);
					decompresser.end();
					ofstFile.close();
					defnFile.close();
					
					strongsDefn = holdStrongs+"\n"+new String(result, 0, resultLength, "utf-8");
				} catch (UnsupportedEncodingException ex) {
					System.err.println("UnsupportedEncodingException " + ex.toString());
					BART.msg("Not able to display Strong's definition "+holdStrongs);
					return;
				} catch (DataFormatException ex) {
					System.err.println("DataFormatException " + ex.toString());
					BART.msg("Not able to display Strong's definition "+holdStrongs);
					return;
				}

				Intent intentDefn = new Intent(BART.BARTActivity, DefnActivity.class);
				BART.BARTActivity.startActivity(intentDefn);	
			} catch (IOException e) {
				BART.msg("Not able to display Strong's definition "+holdStrongs);
			} finally {
				// The files are closed again here because the early returns and exceptions above
				// skip the explicit closes.
				BART.closeQuietly(ofstFile);
				BART.closeQuietly(defnFile);
			}

		} else {
			// The definition files are absent for this version, so the user is asked to update it.
			BART.msg("Update "+mainView.version.version+" to display Strong's definitions");
		}
	}


	
	/**
	 * displayParseHebrew()
	 * 
	 * @param wordInx
	 * @param vs
	 */
	void displayParseHebrew(int wordInx, int vs) {
		// Turns a Hebrew parse string into readable text and shows it as a message. Single whole
		// codes such as "Acc" or "Prep" map directly; anything else is split into parts on " | "
		// and each part into codes on ", ".
		Word word = mainView.version.getWordFromCache(wordInx, vs);
		String parse = word.parse;

		// A bare person, gender and number code: a digit, a gender letter c, f or m, a number
		// letter s or p, then an optional e and an optional 2, e.g. "3ms" or "2fpe".
		Pattern p = Pattern.compile("^([0-9])([cfm])([sp])(e?)(2?)$");

		StringBuilder sb = new StringBuilder();
		if (parse.startsWith("Verb")) {
			sb.append("Verb");
			
		} else if (parse.startsWith("Noun")) {
			sb.append("Noun");
			
		} else if (parse.equals("Acc")) {
			sb.append("Accusative");
			
		} else if (parse.equals("Adv")) {
			sb.append("Adverb");
			
		} else if (parse.startsWith("Adj")) {
			sb.append("Adjective");
			
		} else if (parse.equals("Pro")) {
			sb.append("Pronoun");
			
		} else if (parse.equals("Prep")) {
			sb.append("Preposition");

		} else if (parse.equals("Conj")) {
			sb.append("Conjunction");
			
		} else if (parse.equals("Prt")) {
			sb.append("Particle");
			
		} else {
			// Example: "Conj-w, V-Qal-ConsecImperf-3ms" gives "Conjunction waw, Verb - Qal
			// Consecutive Imperfect Third person Masculine Singular".
			String[] parts = parse.split(" \\| ");
			for (String part : parts) {
				if (!"".equals(sb.toString()))
					sb.append(" | ");
				StringBuilder outPut = new StringBuilder();
				String[] codes = part.split(", ");
				for (String code : codes) {
					if (!"".equals(outPut.toString()))
						outPut.append(", ");
					Matcher m = p.matcher(code);
					if (m.find()) {
						outPut.append(parseHebrewCaseGenderNumber(code));
						
					} else if (code.equals("Conj")) {
						outPut.append("Conjunction");
						
					} else if (code.equals("Conj-w")) {
						outPut.append("Conjunction waw");
						
					} else if (code.equals("Pn")) {
						outPut.append("Paragogic Nun");
						
					} else if (code.equals("Pr")) {
						outPut.append("Pr ");
						
					} else if (code.equals("Pg")) {
						outPut.append("Pg ");
						
					} else if (code.equals("Pi")) {
						outPut.append("Pi ");
						
					} else if (code.equals("Pd")) {
						outPut.append("Pd ");
						
					} else if (code.startsWith("Prep")) {
						// Only the four prefixed prepositions get a meaning in the text; any other
						// code starting with Prep is shown as plain Preposition.
						switch (code) {
						case "Prep-b":
							outPut.append("Preposition b (\"in\")");
							break;
						case "Prep-k":
							outPut.append("Preposition k (\"according to\")");
							break;
						case "Prep-l":
							outPut.append("Preposition l (\"with regard to\")");
							break;
						case "Prep-m":
							outPut.append("Preposition m (\"from\")");
							break;
						default:
							outPut.append("Preposition");
							break;
						}
						
					} else if (code.startsWith("V-")) {
						String s = code.substring(2);
						outPut.append("Verb - ");
						outPut.append(parseHebrewVerbMorph(s));
						
					} else if (code.startsWith("V")) {
						outPut.append("Verb");
						
					} else if (code.startsWith("Art")) {
						outPut.append("Definite Article (\"the\")");
						
					} else if (code.startsWith("N-")) {
						String s = code.substring(2);
						// For "N-proper-" codes the seven characters "proper-" are dropped and the
						// rest is parsed as person, gender and number.
						if (s.startsWith("proper-")) {
							outPut = new StringBuilder();
							outPut.append("Proper Noun - ");
							s = s.substring(7);
						} else {
							outPut.append("Noun - ");
						}
						outPut.append(parseHebrewCaseGenderNumber(s));
						
					} else if (code.startsWith("Adj-")) {
						String s = code.substring(4);
						outPut.append("Adjective - ");
						outPut.append(parseHebrewCaseGenderNumber(s));
						
					} else if (code.startsWith("Number-")) {
						String s = code.substring(7);
						if (s.startsWith("o")) {
							outPut.append("Ordinal ");
							s = s.substring(1);
						}
						outPut.append("Number ");
						outPut.append(parseHebrewCaseGenderNumber(s));
						
					} else if (code.equals("DirObjM")) {
						outPut.append("Direct Object Marker");
						
					} else if (code.startsWith("Pro")) {
						if (code.equals("Pro-r")) {
							outPut.append("Pronoun Relative");
						} else {
							outPut.append("Pronoun ");
							String s = code.substring(4);
							outPut.append(parseHebrewCaseGenderNumber(s));
						}
						
					} else if (code.equals("Adv")) {
						outPut.append("Adverb");
						
					} else if (code.equals("Adv-NegPrt")) {
						outPut.append("Adverb Negative Particle");
						
					} else if (code.equals("Interjection")) {
						outPut.append("Interjection");
						
					} else if (code.equals("Interrog")) {
						outPut.append("Interrogative");
						
					} else if (code.equals("Punc")) {
						outPut.append("Punctuation ");
						
					} else if (!code.replaceAll("\\s*", "").equals("")) {
						outPut.append("Unknown ");
						outPut.append(code);
						
					}
				}
				sb.append(outPut);
			}
		}
		// Fragments end with a space, so one trailing space is removed before display; an empty
		// result shows nothing.
		if (!"".equals(sb.toString()))
			BART.msg(sb.toString().replaceAll(" $", ""));
	}

	
	/**
	 * Parse the person, gender and number for the code passed
	 * 
	 * @param code
	 * @return
	 */
	static String parseHebrewCaseGenderNumber(String code) {
		// Reads a Hebrew code one position at a time: optional person digit, gender, number, then
		// an optional construct or determinate letter, e.g. "3ms" gives Third person Masculine
		// Singular and "gmpc" gives Masculine Plural Construct.
		String sCG = "";

		if (code.startsWith("1")) {
			sCG += "First person ";
			code = code.substring(1);
		} else if (code.startsWith("2")) {
			sCG += "Second person ";
			code = code.substring(1);
		} else if (code.startsWith("3")) {
			sCG += "Third person ";
			code = code.substring(1);
		} else if (code.startsWith("g")) {
			// For adjectives
			code = code.substring(1);
		}

		// Gender
		if (code.startsWith("m")) {
			sCG += "Masculine ";
		} else if (code.startsWith("f")) {
			sCG += "Feminine ";
		} else if (code.startsWith("c")) {
			sCG += "Common ";
		} else {
			// "Abs" and "proper" are whole words rather than letter codes, so they end the parse
			// at once.
			if (code.equals("Abs")) {
				sCG += "Absolute ";
				return (sCG);
			} else if (code.equals("proper")) {
				sCG += "Proper ";
				return (sCG);
			} else
				sCG += "??? ";
		}
		code = code.substring(1);

		// Number
		if (code.startsWith("s")) {
			sCG += "Singular ";
		} else if (code.startsWith("p")) {
			sCG += "Plural ";
		} else if (code.startsWith("d")) {
			sCG += "Dual ";
		} else if (code.startsWith("b")) {
			sCG += "Both ";
		} else if (code.startsWith("c")) {
			sCG += "Construct ";
		} else
			sCG += "??? ";
		code = code.substring(1);

		// Determined ?
		if (code.startsWith("c"))
			sCG += "Construct ";
		else if (code.startsWith("d"))
			sCG += "Determinate ";

		return (sCG);
	}

	/**
	 * Parses a Hebrew verb code after "V-": stem, then tense or form, then person, gender and
	 * number, e.g. "Piel-Perf-3ms" gives Piel Perfect Third person Masculine Singular. Both
	 * spellings of the Hiphil and Hophal stems give the same text; an unknown stem or form returns
	 * "??? " at once.
	 */
	static String parseHebrewVerbMorph(String code) {
		String sParse = "";
		
		if (code.startsWith("Qal-")) {
			sParse += "Qal ";
			code = code.substring(4);
		} else if (code.startsWith("Hifil-")) {
			sParse += "Hiphil ";
			code = code.substring(6);
		} else if (code.startsWith("Hiphil-")) {
			sParse += "Hiphil ";
			code = code.substring(7);
		} else if (code.startsWith("Hofal-")) {
			sParse += "Hophal ";
			code = code.substring(6);
		} else if (code.startsWith("Hophal-")) {
			sParse += "Hophal ";
			code = code.substring(7);
		} else if (code.startsWith("Piel-")) {
			sParse += "Piel ";
			code = code.substring(5);
		} else if (code.startsWith("Pual-")) {
			sParse += "Pual ";
			code = code.substring(5);
		} else if (code.startsWith("Hitpael-")) {
			sParse += "Hithpael ";
			code = code.substring(8);
		} else if (code.startsWith("Nithpael-")) {
			sParse += "Nithpael ";
			code = code.substring(9);
		} else if (code.startsWith("Nifal-")) {
			sParse += "Nifal ";
			code = code.substring(6);
		} else if (code.startsWith("QalPass-")) {
			sParse += "QalPass ";
			code = code.substring(8);
		} else if (code.startsWith("Tiftl-")) {
			sParse += "Tiftl ";
			code = code.substring(6);
		} else {
			sParse += "??? ";
			return(sParse);
		}
		
		// Parse tense / mood / particle
		if (code.startsWith("Perf-")) {
			sParse += "Perfect ";
			code = code.substring(5);
		} else if (code.startsWith("Imperf-")) {
			sParse += "Imperfect ";
			code = code.substring(7);
		} else if (code.startsWith("Imperf.h-")) {
			sParse += "Imperfect ";
			code = code.substring(9);
		} else if (code.equals("Imperf")) {
			sParse += "Imperfect ";
			code = code.substring(6);
		} else if (code.startsWith("ConjPerf-")) {
			sParse += "Conjunctive Perfect ";
			code = code.substring(9);
		} else if (code.startsWith("ConjImperf-")) {
			sParse += "Conjunctive Imperfect ";
			code = code.substring(11);
		} else if (code.startsWith("ConsecImperf-")) {
			sParse += "Consecutive Imperfect ";
			code = code.substring(13);
		} else if (code.startsWith("Prtcpl-")) {
			sParse += "Participle ";
			code = code.substring(7);
		} else if (code.startsWith("QalPassPrtcpl-")) {
			sParse += "Qal Passive Participle ";
			code = code.substring(14);
		} else if (code.startsWith("Imperf.Cohort-")) {
			sParse += "Imperfect Cohortative ";
			code = code.substring(14);
		} else if (code.startsWith("ConjImperf.Cohort-")) {
			sParse += "Conjunction Imperfect Cohortative ";
			code = code.substring(18);
		}  else if (code.startsWith("Imperf.Jus-")) {
			sParse += "Imperfect Jussive ";
			code = code.substring(11);
		} else if (code.startsWith("ConjImperf.Jus-") || code.startsWith("ConjImperf.jus-")) {
			sParse += "Conjunction Imperfect Jussive ";
			code = code.substring(15);
		} else if (code.startsWith("ConjImperf.h-")) {
			sParse += "Conjunction Imperfect ??? ";
			code = code.substring(13);
		} else if (code.equals("Inf")) {
			sParse += "Infinitive Construct ";
			code = code.substring(3);
		} else if (code.equals("InfAbs")) {
			sParse += "Infinitive Absolute ";
			code = code.substring(6);
		} else if (code.startsWith("Imp-")) {
			sParse += "Imperative ";
			code = code.substring(4);
		} else {
			sParse += "??? ";
			return(sParse);
		}
		
		// A remainder starting .Cohort or .Jus is not covered by the form prefixes above and is
		// shown as ???; an empty remainder adds nothing.
		if (code.startsWith(".Cohort") || code.startsWith(".Jus")) {
			sParse += "??? ";
		} else if (!"".equals(code)) {
			sParse += parseHebrewCaseGenderNumber(code);
		}

		return (sParse);
	}


	/**
	 * displayParseGreek()
	 * 
	 * @param wordInx
	 * @param vs
	 */
	void displayParseGreek(int wordInx, int vs) {
		// Greek parse codes are chosen by prefix and the rest is handed to the case or verb
		// helpers, e.g. "N-GMS" gives "Noun - Genitive Masculine Singular".
		Word word = mainView.version.getWordFromCache(wordInx, vs);
		String parse = word.parse;

		if (parse.startsWith("V-"))
			parse = "Verb - " + parseVerbMorph(parse.substring(2));
		else if (parse.startsWith("N-"))
			parse = "Noun - " + parseCaseGenderNumber(parse.substring(2));
		else if (parse.equals("Adv"))
			parse = "Adverb";
		else if (parse.startsWith("Adj-"))
			parse = "Adjective - " + parseCaseGenderNumber(parse.substring(4));
		else if (parse.startsWith("Art-"))
			parse = "Article - " + parseCaseGenderNumber(parse.substring(4));
		else if (parse.startsWith("DPro-"))
			parse = "Demonstrative pronoun - " + parseCaseGenderNumber(parse.substring(5));
		else if (parse.startsWith("IPro-"))
			parse = "Interrogative/Indefinite pronoun - " + parseCaseGenderNumber(parse.substring(5));
		else if (parse.startsWith("PPro-"))
			parse = "Personal / Possessive Pronoun - " + parseCaseGenderNumber(parse.substring(5));
		else if (parse.startsWith("RecPro-"))
			parse = "Reciprocal Pronoun - " + parseCaseGenderNumber(parse.substring(7));
		else if (parse.startsWith("RelPro-"))
			parse = "Relative Pronoun - " + parseCaseGenderNumber(parse.substring(7));
		else if (parse.startsWith("RefPro-"))
			parse = "Reflexive Pronoun - " + parseCaseGenderNumber(parse.substring(7));
		else if (parse.equals("Prep"))
			parse = "Preposition";
		else if (parse.equals("Conj"))
			parse = "Conjunction";
		else if (parse.equals("I"))
			parse = "Interjection";
		else if (parse.equals("Prtcl"))
			parse = "Particle";
		else if (parse.startsWith("Heb"))
			parse = "Hebrew Word ";
		else if (parse.startsWith("Aram"))
			parse = "Aramaic Word ";
		else
			parse = "Unknown " + parse;

		// The helpers leave a trailing space, which is removed before display.
		BART.msg(parse.replaceAll(" $", ""));
	}


	/**
	 * Parse the case, gender and number for the code passed
	 * 
	 * @param code
	 * @return
	 */
	String parseCaseGenderNumber(String code) {
		// Reads case, gender, optional person and number in that fixed order, e.g. "GMS" gives
		// Genitive Masculine Singular; a letter in the wrong slot shows ??? for that slot.
		String sCG = "";

		// Case
		if (code.startsWith("N")) {
			sCG += "Nominative ";
		} else if (code.startsWith("G")) {
			sCG += "Genitive ";
		} else if (code.startsWith("D")) {
			sCG += "Dative ";
		} else if (code.startsWith("A")) {
			sCG += "Accusative ";
		} else if (code.startsWith("V")) {
			sCG += "Vocative ";
		} else
			sCG += "??? ";
		code = code.substring(1);

		// Gender
		if (code.startsWith("M")) {
			sCG += "Masculine ";
		} else if (code.startsWith("F")) {
			sCG += "Feminine ";
		} else if (code.startsWith("N")) {
			sCG += "Neuter ";
		} else if (code.startsWith("2")) {
			sCG += "Second person ";
		} else
			sCG += "??? ";
		code = code.substring(1);

		// Person
		if (code.startsWith("1") || code.startsWith("2") || code.startsWith("3")) {
			if (code.startsWith("1"))
				sCG += "First person ";
			else if (code.startsWith("2"))
				sCG += "Second person ";
			else if (code.startsWith("3"))
				sCG += "Third person ";
			code = code.substring(1);
		}

		// Number
		if (code.startsWith("S"))
			sCG += "Singular ";
		else if (code.startsWith("P"))
			sCG += "Plural ";
		else if (code.startsWith("D"))
			sCG += "Dual ";
		else
			sCG += "??? ";

		return (sCG);
	}


	/**
	 * Parse the verb tense, mood, voice and person for the code passed
	 * 
	 * @param code
	 * @return
	 */
	String parseVerbMorph(String code) {
		// Reads tense, mood and voice, then an optional part after a hyphen: person and number for
		// finite verbs, e.g. "PIA-3S" gives Present Indicative Active then Third person Singular,
		// or case, gender and number for participles, e.g. "PPA-NMS".
		String sVerbMorph = "";

		// Tense
		if (code.startsWith("P")) {
			sVerbMorph += "Present ";
		} else if (code.startsWith("I")) {
			sVerbMorph += "Imperfect ";
		} else if (code.startsWith("F")) {
			sVerbMorph += "Future ";
		} else if (code.startsWith("A")) {
			sVerbMorph += "Aorist ";
		} else if (code.startsWith("R")) {
			sVerbMorph += "Perfect ";
		} else if (code.startsWith("L")) {
			sVerbMorph += "Pluperfect ";
		} else
			sVerbMorph += "??? ";
		code = code.substring(1);

		// Mood
		boolean bParticiple = false;
		if (code.startsWith("I")) {
			sVerbMorph += "Indicative ";
		} else if (code.startsWith("M")) {
			sVerbMorph += "Imperative ";
		} else if (code.startsWith("S")) {
			sVerbMorph += "Subjunctive ";
		} else if (code.startsWith("O")) {
			sVerbMorph += "Optative ";
		} else if (code.startsWith("N")) {
			sVerbMorph += "Infinitive ";
		} else if (code.startsWith("P")) {
			sVerbMorph += "Participle ";
			bParticiple = true;
		} else
			sVerbMorph += "??? ";
		code = code.substring(1);

		// Voice
		if (code.startsWith("A")) {
			sVerbMorph += "Active ";
		} else if (code.startsWith("M/P")) {
			sVerbMorph += "Middle or Passive ";
			code = code.substring(2);
		} else if (code.startsWith("M")) {
			sVerbMorph += "Middle ";
		} else if (code.startsWith("P")) {
			sVerbMorph += "Passive ";
		} else
			sVerbMorph += "??? ";
		code = code.substring(1);

		if (!"".equals(code)) {
			if (code.startsWith("-")) {
				code = code.substring(1);
				sVerbMorph += " - ";
				if (bParticiple) {
					sVerbMorph += parseCaseGenderNumber(code);
				} else {
					// Person
					if (code.startsWith("1"))
						sVerbMorph += "First person ";
					else if (code.startsWith("2"))
						sVerbMorph += "Second person ";
					else if (code.startsWith("3"))
						sVerbMorph += "Third person ";
					else
						sVerbMorph += "??? ";
					code = code.substring(1);

					// Number
					if (code.startsWith("P"))
						sVerbMorph += "Plural ";
					else if (code.startsWith("S"))
						sVerbMorph += "Singular ";
					else
						sVerbMorph += "??? ";
				}
			} else
				sVerbMorph += "??? ";
		}

		return (sVerbMorph);
	}



	/**
	 * 
	 * onDoubleTap
	 * 
	 * Stop the audio if it is playing, otherwise play audio from the verse and word tapped.
	 * 
	 */
	@Override
	public boolean onDoubleTap(MotionEvent event) {
		// With no verse file loaded a double tap does nothing.
		if (mainView.version.verseFile == null) {
			return(false);
		}
			
		// A double tap while audio is playing only stops it; otherwise it plays from the tapped
		// verse and word.
		if (Player.myMediaPlayer != null && Player.myMediaPlayer.isPlaying()) {
			Player.stopVerse();
			
		} else {
			MotionEvent.PointerCoords pc = new MotionEvent.PointerCoords();
			event.getPointerCoords(0, pc);
			float clickX = pc.x;
			float clickY = pc.y;
	
			WordDescriptor wd = findVerseTapped(clickX, clickY);
			if (wd.vs >= 0) {
				Verse verse = Verse.getVerseFromCache(mainView.version, wd.vs);
				// A negative range marks a verse entry that stands for several verses ending at
				// this one, so playback starts at the first of them, e.g. index 10 with range -2
				// starts at 8.
				if (verse.range < 0) {
					String refFrom = mainView.version.book[verse.bk-1]+" "+verse.ch+":"+(verse.vs+verse.range)+"-"+verse.vs;
					BART.debug("Resetting ref "+refFrom+" back by "+verse.range);
					wd.vs += verse.range;		// Back up the verse number by the verse range
				}
				Player.startPlayingVerse(mainView.version, wd.vs, wd.wd);
			}
		}

		return true;
	}


	/**
	 * 
	 * onLongPress
	 * 
	 * Handles long press
	 * If not currently ignoring gesture (in-progress pinch-to-zoom)
	 * Display a context menu with options for the selected word or phrase
	 * @param event
	 */
	@Override
	public void onLongPress(MotionEvent event) {
		// Have pinch-to-zoom in progress
		if (bIgnoreGesture || mainView.nbrFingers > 1) {
			return;
		}

		if (mainView.version.verseFile == null) {
			return;
		}

		MotionEvent.PointerCoords pc = new MotionEvent.PointerCoords();
		event.getPointerCoords(0, pc);
		float clickX = pc.x;
		float clickY = pc.y;

		// Selection state is cleared before each long press so an earlier selection cannot leak
		// into this menu or its actions.
		longClickWord = "";						// Selected word
		selectedPhrase = "";					// Selected word or phrase to display
		selectedPhraseFull = new StringBuilder();
		selectedPhraseStripped = new StringBuilder();
		selectedPhraseWithRef = new StringBuilder();
		selectedFirstWord = -1;
		selectedLastWord = -1;

		LCWord = findVerseTapped(clickX, clickY);

		if (LCWord.wd != -1 && LCWord.vs >= 0) {
			Verse verse = Verse.getVerseFromCache(mainView.version, LCWord.vs);

			// The long-pressed verse becomes the current position.
			mainView.curBookStr = mainView.version.book[verse.bk - 1];
			mainView.curChap = verse.ch;
			mainView.curVerse = verse.vs;

			Word word = mainView.version.getWordFromCache(verse.firstWd + LCWord.wd, LCWord.vs);

			// If the first character of the word is a backslash do not produce a context menu
			if (word.word.startsWith("\\"))
				return;

			int currSW;
			// When a heading word was pressed its own word index is used for the stripped word
			// instead of the body word's.
			if (LCWord.wd == -1 || LCWord.hdrWd == -1)
				currSW = word.wordInx;
			else
				currSW = word.hdrWords[LCWord.hdrWd].wordInx;

			longClickWord = mainView.version.getStrippedWord(currSW);

			// Reference for menu text: the version name in a book, otherwise the book
			// abbreviation; a negative range adds the first verse, e.g. chapter 1, verse 5 and
			// range -2 give "1:3-5".
			String sRef = (mainView.version.bBook ? mainView.version.version :
				mainView.version.book[verse.bk - 1])+" "+verse.ch + ":"+ 
				((verse.range < 0) ? (verse.vs + verse.range + "-") : "") + verse.vs;

			// No word is selected yet, so the menu acts on the single long-pressed word.
			if (mainView.selectedWord < 0) {
				// First selected word
				selectedPhraseFull = new StringBuilder(mainView.version.getFullWord(word));
				selectedPhraseStripped = new StringBuilder(longClickWord);
				selectedPhrase = selectedPhraseFull.toString();
				selectedPhraseWithRef = new StringBuilder((sRef+" ")+selectedPhraseFull);
			} else {
				// Second selected word. Check whether it comes after the first selected word
				int startWd;
				int startVs;
				int endWd;
				// A word was already selected by a tap; the long press marks the other end of a
				// range, and the two ends are put in order whichever comes first.
				if (verse.firstWd + LCWord.wd >= mainView.selectedWord) {
					// Long-clicked word is the last word of the selection range
					startWd = mainView.selectedWord;
					endWd = verse.firstWd + LCWord.wd;
					// e.g. a selected word at 1000 and a long press at 1600 give a gap of 600,
					// which is refused.
					if (endWd - startWd >= maxSelection) {
						BART.alert("Text Selection", "Text selection is limited to "+maxSelection+" words. Try selecting a smaller amount.\n\nSelect a range of text by clicking the first word to select it and long-clicking the last word.");
						return;
					}
					// Step back to the verse of the first word of the selection range
					startVs = LCWord.vs;
					verse = Verse.getVerseFromCache(mainView.version, startVs);
					// Steps back from the long-pressed verse until its first word is not past the
					// start word, giving the verse that holds the start of the range; a positive
					// range then moves back by that many verses.
					for (int w = verse.firstWd; w > startWd; w = verse.firstWd) {
						verse = Verse.getVerseFromCache(mainView.version, --startVs);
					}
					if (verse.range > 0)
						startVs -= verse.range;
				} else {
					// Long-clicked word is the first word of the selection range
					startVs = LCWord.vs;
					startWd = verse.firstWd + LCWord.wd;
					endWd = mainView.selectedWord;
					if (endWd - startWd >= maxSelection) {
						BART.alert("Text Selection", "Text selection is limited to "+maxSelection+" words. Try selecting a smaller amount.\n\nSelect a range of text by clicking the first word to select it and long-clicking the last word.");
						return;
					}
				}
				verse = Verse.getVerseFromCache(mainView.version, startVs);

				BART.debug("First word "+startWd+" last word "+endWd);

				String bNbr = "";
				String cNbr = "";
				String vNbr = "";
				if (!mainView.version.bBook) {
					bNbr = mainView.version.book[verse.bk - 1];
					cNbr = verse.ch+"";
					// Verse text for the reference: a positive range gives "vs-(vs+range)", a
					// negative one "(vs+range)-vs", and otherwise just the verse number.
					if (verse.range > 0) {
						vNbr = verse.vs+"-"+(verse.vs+verse.range);
					} else {
						vNbr = (verse.range < 0) ? (verse.vs + verse.range + "-") : "";
						vNbr += verse.vs+"";
					}
				}

				selectedPhraseWithRef = new StringBuilder();
				InterDisplay interDisplay = InterDisplay.getInterDisplay(mainView.version.version);
				String lastBook = "";
				String lastChap = "";
				for (int wd = startWd; wd <= endWd; wd++) {
					Word selWord = mainView.version.getWordFromCache(wd, LCWord.vs);
					// Add headings on separate lines
					if (selWord.hdrWords != null && selWord.hdrWords.length != 0) {
						if (!"".equals(selectedPhraseWithRef.toString()))
							selectedPhraseWithRef.append("\n");
						for (HeadingWord hdrWord : selWord.hdrWords) {
							if (hdrWord == null ||
									hdrWord.titleType == 16 ||
									hdrWord.titleType == 17 ||
									hdrWord.titleType == 39 ||
									(!interDisplay.bDisplayIntroductions && TextStyle.isIntroHeader(hdrWord.titleType)))
								continue;
							selectedPhraseWithRef.append(hdrWord.getFullHeadingWord(mainView.version)+" ");
						}
					}

					// Formatted words start on a new line with indentation
					if (selWord.format > 0) {
						selectedPhraseWithRef = new StringBuilder(selectedPhraseWithRef.toString().trim());
						if (!"".equals(selectedPhraseWithRef.toString()))
							selectedPhraseWithRef.append("\n");
						switch (selWord.format) {
						case 1:
							selectedPhraseWithRef.append("  ");
							break;
						case 4:
							selectedPhraseWithRef.append("    ");
							break;
						case 5:
							selectedPhraseWithRef.append("      ");
							break;
						case 6:
							selectedPhraseWithRef.append("        ");
							break;
						case 7:
							selectedPhraseWithRef.append("          ");
							break;
						case 8:
							selectedPhraseWithRef.append("    ");
							break;
						case 9:
							selectedPhraseWithRef.append("    ");
							break;
						}
					}


					// Markup words starting with a backslash are left out of all three phrase
					// builders.
					if (!selWord.word.startsWith("\\")) {
						selectedPhraseFull.append(mainView.version.getFullWord(selWord)+" ");
						selectedPhraseStripped.append(mainView.version.getStrippedWord(selWord.wordInx)+" ");

						// At the start of the range and at the first word of each later verse a
						// reference is written: the book name, mapped through refBook, only when
						// it changes, and chapter:verse only when the chapter changes, in
						// verse:chapter order for right-to-left text; otherwise only the verse.
						if (!mainView.version.bBook && (wd == startWd || wd == verse.firstWd)) {
							// Add the book name when it changes
							if (!bNbr.equals(lastBook)) {
								selectedPhraseWithRef.append((mainView.version.refBook.containsKey(bNbr.toUpperCase()) ?
										mainView.version.refBook.get(bNbr.toUpperCase()).word :
										bNbr)+" ");
								lastBook = bNbr;
							}
							// Add chapter and verse when the chapter changes, otherwise only the verse
							if (!cNbr.equals(lastChap)) {
								selectedPhraseWithRef.append((mainView.version.bRTL ? vNbr+":"+cNbr : cNbr+":"+vNbr)+" ");
								lastChap = cNbr;
							} else {
								selectedPhraseWithRef.append(vNbr+" ");
							}
						}
						selectedPhraseWithRef.append(mainView.version.getFullWord(selWord)+" ");
						// After the last word of a verse inside the range, the next verse's book,
						// chapter and verse text are prepared for the reference written before its
						// first word.
						if (!mainView.version.bBook && wd >= verse.lastWd-1 && wd < endWd) {
							// Move on to the next verse
							startVs++;
							verse = Verse.getVerseFromCache(mainView.version, startVs);
							bNbr = (mainView.version.bBook ? "" : mainView.version.book[verse.bk-1]);
							cNbr = verse.ch+"";
							if (verse.range > 0) {
								vNbr = verse.vs+"-"+(verse.vs+verse.range);
							} else {
								vNbr = (verse.range < 0) ? (verse.vs + verse.range + "-") : "";
								vNbr += verse.vs+"";
							}
						}
					}
				}
				selectedPhraseFull = new StringBuilder(selectedPhraseFull.toString().trim());
				selectedPhraseStripped = new StringBuilder(selectedPhraseStripped.toString().trim());
				selectedPhraseWithRef = new StringBuilder(selectedPhraseWithRef.toString().trim());

				// Shortened phrase for display
				String[] pw = selectedPhraseFull.toString().split(" ");
				if (pw.length > 5) {
					selectedPhrase += pw[0]+" ";
					selectedPhrase += pw[1]+" ... ";
					selectedPhrase += pw[pw.length-1]+" ";
				} else
					selectedPhrase = selectedPhraseFull.toString();
				if (selectedPhrase.length() > 0)
					selectedPhrase = selectedPhrase.trim();
				if (selectedPhraseFull.length() > 0)
					selectedPhraseFull = new StringBuilder(selectedPhraseFull.toString().trim());

				selectedFirstWord = startWd;
				selectedLastWord = endWd;
			}

			int nbrOfVersionsToCompare = 0;
			if (BART.bEnableCompareView && !mainView.version.bBook)
				nbrOfVersionsToCompare = VerseCompareView.getNbrOfVersionsToCompare();

			// An exact glossary entry gives one Definition item; without one, fuzzy matches each
			// get an item plus a List of definitions item.
			boolean glossDefnExists = mainView.version.glossary != null && mainView.version.glossary.exists(selectedPhraseStripped.toString());
			boolean bHasGlossary = (mainView.version.glossary != null && mainView.version.glossary.hasGlossary());
			ArrayList<String> list = null;
			if (bHasGlossary && !glossDefnExists)
				list = mainView.version.glossary.getFuzzyEntries(selectedPhraseStripped.toString());

			// Each increment here must match exactly one item added below, since the item and
			// action arrays are sized from this count and filled by position.
			int ctxMenuLength = 1;			// Menu highlighter
			if (!"Search".equals(BART.currentList) && !BART.bReducedMenu)
				ctxMenuLength++;		// Current list
			if (!BART.bReducedMenu)
				ctxMenuLength++;		// Bookmark
			if (!BART.bNoSearch)	
				ctxMenuLength++;
			ctxMenuLength++;	// Copy to clipboard
			ctxMenuLength++;	// Share
			if (BART.bEnablePictureSharing)
				ctxMenuLength++;
			if (mainView.version.bBook)
				ctxMenuLength++;
			if (BART.bEditingText)
				ctxMenuLength += 2;
			if (!mainView.version.bBook && BART.bNotes)
				ctxMenuLength++;
			if (!BART.bReducedMenu &&
					(mainView.version.version.equals("HEB") || mainView.version.version.equals("GNT")))
				ctxMenuLength++;		// Search for root
			if (bHasGlossary)
				ctxMenuLength++;		// Glossary for selected text
			if (list != null)
				ctxMenuLength+=list.size();
			if (nbrOfVersionsToCompare > 1)
				ctxMenuLength++;
			CtxMenuItemData[] ctxMenuItems = new CtxMenuItemData[ctxMenuLength];
			// Maps each menu row to an action code that onCustomContextMenuItemSelected switches
			// on, so rows can be left out without renumbering the actions.
			menuAction = new Integer[ctxMenuLength];
			int ix = 0;
			boolean bBlackTheme = (Theme.colorTheme.equals("Black"));

			if (!BART.bReducedMenu && !"Search".equals(BART.currentList)) {
				// Check if the word is in the current list
				ArrayList<String> al = BART.tagList.get(BART.currentList);
				// A current list not yet in the tag map is created and saved before checking
				// membership.
				if (al == null) {
					al = new ArrayList<String>();
					BART.tagList.put(BART.currentList, al);
					BART.BARTActivity.writeVerseList(BART.currentList);
				}
				String checkText = sRef;
				// The label offers removal when the reference is already in the current list and
				// addition otherwise.
				boolean bRemoveFromList = al.contains(checkText);

				menuAction[ix] = 0;
				ctxMenuItems[ix] = new CtxMenuItemData();
				ctxMenuItems[ix].icon = (bBlackTheme ? R.drawable.ic_ctx_verse_list_black:R.drawable.ic_ctx_verse_list);
				ctxMenuItems[ix++].text = (bRemoveFromList ?
						"Remove "+checkText+" from list "+BART.currentList :
						"Add "+checkText+" to list "+BART.currentList);
			}
			menuAction[ix] = 1;
			ctxMenuItems[ix] = new CtxMenuItemData();
			ctxMenuItems[ix].icon = (bBlackTheme ? R.drawable.ic_ctx_highlight_black:R.drawable.ic_ctx_highlight);
			ctxMenuItems[ix++].text = "Set highlighter for \""+selectedPhrase+"\"";
			if (!BART.bReducedMenu) {
				menuAction[ix] = 2;
				ctxMenuItems[ix] = new CtxMenuItemData();
				ctxMenuItems[ix].icon = (bBlackTheme ? R.drawable.ic_ctx_bookmark_black:R.drawable.ic_ctx_bookmark);
				ctxMenuItems[ix++].text = "Set bookmark to "+sRef;
			}
			if (!BART.bNoSearch) {
				menuAction[ix] = 3;
				ctxMenuItems[ix] = new CtxMenuItemData();
				ctxMenuItems[ix].icon = (bBlackTheme ? R.drawable.ic_ctx_search_black:R.drawable.ic_ctx_search);
				ctxMenuItems[ix++].text = "Search for \""+selectedPhrase+"\"";
			}
			if (!BART.bReducedMenu && (mainView.version.version.equals("HEB") || mainView.version.version.equals("GNT"))) {
				menuAction[ix] = 9;
				ctxMenuItems[ix] = new CtxMenuItemData();
				ctxMenuItems[ix].icon = R.drawable.ic_ctx_search;
				// Root search stores the root and a Strong's number with any trailing non-digits
				// removed; if the number cannot be parsed the item is still added, labelled as
				// unable to search, with glossInx set to 0.
				searchRoot = word.wordRoot;
				try {
					SearchView.glossInx = Integer.parseInt(word.strongs.replaceAll("[^\\d]*$", ""));
					ctxMenuItems[ix++].text = "Search for root \""+word.wordRoot+"\"";
				} catch (Throwable t) {
					SearchView.glossInx = 0;
					ctxMenuItems[ix++].text = "Cannot search for root \""+word.wordRoot+"\"";
				}
			}
			menuAction[ix] = 4;
			ctxMenuItems[ix] = new CtxMenuItemData();
			ctxMenuItems[ix].icon = R.drawable.ic_ctx_copy;
			ctxMenuItems[ix++].text = "Copy \""+selectedPhrase+"\" to the clipboard";
			menuAction[ix] = 13;
			ctxMenuItems[ix] = new CtxMenuItemData();
			ctxMenuItems[ix].icon = (bBlackTheme ? R.drawable.ic_ctx_share_black:R.drawable.ic_ctx_share);
			ctxMenuItems[ix++].text = "Share \""+selectedPhrase+"\"";
			if (BART.bEnablePictureSharing) {
				menuAction[ix] = 14;
				ctxMenuItems[ix] = new CtxMenuItemData();
				ctxMenuItems[ix].icon = (bBlackTheme ? R.drawable.ic_ctx_share_black:R.drawable.ic_ctx_share);
				ctxMenuItems[ix++].text = (!mainView.version.bBook && selectedFirstWord == selectedLastWord ? 
						"Share "+sRef+" as image" :
						"Share as image \""+selectedPhrase+"\"");
			}
			if (mainView.version.bBook) {
				menuAction[ix] = 5;
				ctxMenuItems[ix] = new CtxMenuItemData();
				ctxMenuItems[ix].icon = R.drawable.ic_ctx_goto_chap;
				ctxMenuItems[ix++].text = "Go to chapter";
			}
			if (!mainView.version.bBook && BART.bNotes) {
				menuAction[ix] = 8;
				ctxMenuItems[ix] = new CtxMenuItemData();
				ctxMenuItems[ix].icon = (bBlackTheme ? R.drawable.ic_ctx_note_black:R.drawable.ic_ctx_note);
				ctxMenuItems[ix++].text = (Notes.hasNote(sRef) ? "Edit" : "Create")+" note for "+sRef+"";
			}
			if (nbrOfVersionsToCompare > 1) {
				menuAction[ix] = 10;
				ctxMenuItems[ix] = new CtxMenuItemData();
				ctxMenuItems[ix].icon = (bBlackTheme ? R.drawable.ic_ctx_compare_black:R.drawable.ic_ctx_compare);
				ctxMenuItems[ix++].text = "Compare versions";
			}
			if (bHasGlossary) {
				ctxMenuItems[ix] = new CtxMenuItemData();
				ctxMenuItems[ix].icon = R.drawable.ic_ctx_glossary;
				if (glossDefnExists) {
					menuAction[ix] = 11;
					ctxMenuItems[ix++].text = "Definition for \""+selectedPhraseStripped.toString()+"\"";
				} else {
					// Each fuzzy match gets its own Definition item, and the next slot is created
					// at once so the List of definitions item that follows can fill it.
					if (list != null) {
						for (String str : list) {
							menuAction[ix] = 11;
							ctxMenuItems[ix++].text = "Definition for \""+str+"\"";
							ctxMenuItems[ix] = new CtxMenuItemData();
							ctxMenuItems[ix].icon = R.drawable.ic_ctx_glossary;
						}
					}
					menuAction[ix] = 12;
					ctxMenuItems[ix++].text = "List of definitions";
				}
			}
			if (BART.bEditingText) {
				ctxMenuItems[ix] = new CtxMenuItemData();
				ctxMenuItems[ix].icon = R.drawable.ic_ctx_mark;
				menuAction[ix] = 6;
				ctxMenuItems[ix++].text = "Mark \""+longClickWord+"\" as needing work";
				ctxMenuItems[ix] = new CtxMenuItemData();
				ctxMenuItems[ix].icon = R.drawable.ic_ctx_gloss;
				menuAction[ix] = 7;
				ctxMenuItems[ix++].text = "Set gloss for \""+longClickWord+"\"";
			}

			mainView.loadInterfaceFont();

			AlertDialog.Builder builder = new AlertDialog.Builder(mainView.getContext());
			builder.setTitle("Long Press on "+sRef);
			ListAdapter adapter = new ContextMenuAdapter(mainView.getContext(),
					R.layout.context_menu_item_with_icon,
					ctxMenuItems, mainView.version);
			// The row index the user picks is passed on with the item array; the handler maps it
			// through menuAction and reads the quoted text of glossary rows from the item array.
			builder.setAdapter(adapter, (dialog, which) -> {
				onCustomContextMenuItemSelected(ctxMenuItems, which);
			});
			builder.show();
			BART.contextMenu = 2;
		}
	}

	/** Menu mapping */
	private Integer[] menuAction;


    /**
     * Carries out the chosen menu action. It relies on LCWord, the selected-phrase fields and
     * menuAction left by the onLongPress that built the menu; most actions clear the word
     * selection and redraw.
     */
    protected void onCustomContextMenuItemSelected(CtxMenuItemData[] ctxMenuItems, int which) {
		BART.debug("Selected item "+which);
    	Verse verse = Verse.getVerseFromCache(mainView.version, LCWord.vs);
		// The reference here has no verse range; the list and note actions take the one with the
		// range, as the menu and the note markers do.
		String sRef = mainView.version.book[verse.bk - 1] + " " + verse.ch+ ":"+ verse.vs;
		String sRangeRef = mainView.version.getRefFromVerse(LCWord.vs);
		
		Intent intent = null;
		
		// menuAction holds the code for each row, so the switch does not depend on which rows were
		// shown.
		switch (menuAction[which]) {
			
		// Toggles the verse in the current list, redraws and saves the list; this does nothing
		// when the current list is Search.
		case 0:					// Add remove to current list
	    	if (!"Search".equals(BART.currentList)) {
	    		// Check if the word is in the current list
	    		ArrayList<String> al = BART.tagList.get(BART.currentList);
	    		if (al == null) {
	    			al = new ArrayList<String>();
	    			BART.tagList.put(BART.currentList, al);
	    		}
	    		String checkText = sRangeRef;
	    		if (al.contains(checkText)) {
	    			// Remove it
		    		al.remove(checkText);
					BART.msg(Strings.getString("removed_from_list", checkText, BART.currentList));
					BART.debug("Verse "+checkText+" removed from list "+BART.currentList);
	    		} else {
	    			// Add it - History keeps at most 20 entries
	    			al.add(checkText);
	    			if ("History".equals(BART.currentList) && al.size() > 20)
	    				al.remove(0);
	    			BART.msg(Strings.getString("added_to_list", checkText, BART.currentList));
					BART.debug("Verse "+checkText+" added to list "+BART.currentList);
	    		}

	    		// If adding or removing from the current list redraw screen
	    		mainView.reDraw();
	    		BART.BARTActivity.writeVerseList(BART.currentList);
	    	}

	    	// Deselect the word
			mainView.selectedWord = -1;
			mainView.reDraw();
			
			break;

			
		// Each color row shows its own highlight color as background, and the chosen color index
		// is applied to the long-pressed word.
		case 1:		// Set highlighter for selected text

			AlertDialog.Builder builder = new AlertDialog.Builder(mainView.getContext());
			builder.setTitle("Choose highlighter color");
			ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(mainView.getContext(), R.layout.context_menu_item, mainView.hilightColorNames) {
				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					View view = super.getView(position, convertView, parent);
					TextView textView = (TextView) view;
					textView.setTextSize(18);
					textView.setPadding(5, 15, 5, 15);
					textView.setTextColor(Color.BLACK);
					textView.setBackgroundColor(MainView.hilightColors[position]);
					return view;
				}
			};
			
			builder.setAdapter(arrayAdapter, (dialog, which1) -> {
				Verse verse1 = Verse.getVerseFromCache(mainView.version, LCWord.vs);
				int wordInx = verse1.firstWd + LCWord.wd;
				mainView.setHighlight(wordInx, LCWord.vs, which1);
				
				// Deselect the word
				mainView.selectedWord = -1;
				mainView.reDraw();
			});

			builder.show();
			break;


		// Nine bookmark slots are listed with their present targets; the chosen slot index 0 to 8
		// and the plain reference go to setBookmark.
		case 2:					// Assign this verse to bookmark
			builder = new AlertDialog.Builder(mainView.getContext());
			builder.setTitle("Set bookmark to "+sRef);

			String[] sBM = new String[9];
			for (int i = 0; i < 9; i++)
				sBM[i] = "Set bookmark "+(i+1)+" - "+BART.bookmarkBook[i]+" "+BART.bookmarkChap[i]+":"+BART.bookmarkVerse[i];
			arrayAdapter = new ArrayAdapter<String>(mainView.getContext(), R.layout.context_menu_item, sBM) {
				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					View view = super.getView(position, convertView, parent);
					TextView textView = (TextView) view;
					textView.setTextSize(18);
					textView.setPadding(5, 15, 5, 15);
					textView.setTextColor(Theme.colorText);
					textView.setBackgroundColor(Theme.colorBackground);
					return view;
				}
			};
			
			builder.setAdapter(arrayAdapter, (dialog, which12) -> BART.BARTActivity.setBookmark(which12, sRef));
		    builder.show();

			// Deselect the word
			mainView.selectedWord = -1;
			mainView.reDraw();
			
			break;

			// Search for selected text
		case 3:
			// Searching needs the concordance; if it is missing, its download is offered instead
			// of a search.
			BART.lastSearchArg = selectedPhraseStripped.toString();
			if (SearchView.concordanceExists(mainView.version)) {
				mainView.loadInterfaceFont();
				BART.BARTActivity.currView = new SearchView(BART.BARTActivity, true, 0);
				BART.BARTActivity.currentView = 4;
			} else {
				SearchView.downloadConcordance(BART.BARTActivity, mainView.version);
			}

			// Deselect the word
			mainView.selectedWord = -1;
			mainView.reDraw();
			
			break;
	
			// Copy to clipboard
		case 4:
			// The full selected text is copied, with " NET" appended for that version.
			ClipboardManager clipboard = (ClipboardManager) BART.BARTActivity.
				getSystemService(Context.CLIPBOARD_SERVICE);
	        ClipData clip = ClipData.newPlainText(BART.appName, selectedPhraseFull.toString()+
	        		(mainView.version.version.equals("NET") ? " NET" : ""));
	        clipboard.setPrimaryClip(clip);
			BART.msg("Text copied to clipboard");
			
			// Deselect the word
			mainView.selectedWord = -1;
			mainView.reDraw();
			
			break;
	
		case 5:
			// Go to chapter (book requires it)
			BART.BARTActivity.requestGoToChapter();

			break;
	
		case 6:
			// Mark word as needing work
			try {
				// Appends one line "reference word-offset word" to the version's WorkNeeded.txt in
				// the root folder.
				File wnf = new File(BART.root, mainView.version.version+"WorkNeeded.txt");
				FileWriter wnfw = new FileWriter(wnf, true);
				String wnStr = sRef+" "+LCWord.wd+" "+longClickWord+"\n";
		        wnfw.write(wnStr);
		        wnfw.flush();
		        wnfw.close();
			} catch (IOException e) {
				BART.debug("IOException writing work needed file");
				BART.msg("IOException writing work needed fileurd");
			}
			break;
	
		// Opens a dialog prefilled with the word's current gloss, fully selected so typing
		// replaces it.
		case 7:
			// Set gloss
	
			builder = new AlertDialog.Builder(mainView.getContext());
			builder.setTitle("Add gloss for "+longClickWord);
			Word holdWord = mainView.version.getWordFromCache(LCWord.wd+verse.firstWd, LCWord.vs);
	
			final EditText addGloss = new EditText(mainView.getContext());
			addGloss.setText(holdWord.gloss);
			addGloss.setSelection(0, holdWord.gloss.length());
			builder.setView(addGloss);
			final int saveWord = LCWord.wd+verse.firstWd;
	
			builder.setPositiveButton("Set", (dialog, which13) -> {
				String gloss = addGloss.getText().toString().trim();
				Word holdWord1 = mainView.version.getWordFromCache(saveWord, LCWord.vs);
				
				try {
					// Add the gloss to the gloss file and update the glossOfst file with the new gloss offset reference
					// and finally update the word to point to the new gloss
					mainView.version.glosFile.close();
					mainView.version.glosFile = BART.openRandom(BART.root, mainView.version.version+"Glos", "rw");
					int glosOfst = (int)mainView.version.glosFile.length();
					mainView.version.glosFile.seek(glosOfst);
					mainView.version.glosFile.writeUTF(gloss);
					// GNT and HEB read the word's transliteration, Strong's number, parsing and root after its gloss.
					if (mainView.version.bFullParsing)
						for (String s : new String[] {holdWord1.translit, holdWord1.strongs, holdWord1.parse, holdWord1.wordRoot})
							mainView.version.glosFile.writeUTF(s == null ? "" : s);
					
					mainView.version.glosOfstFile.close();
					mainView.version.glosOfstFile = BART.openRandom(BART.root, mainView.version.version+"GlosOfst", "rw");
					// GlosOfst holds 6-byte records, an int offset then a short index, so the new
					// index is length / 6, e.g. a 600-byte file gives index 100, written at byte
					// 600.
					int glosInx = (int)(mainView.version.glosOfstFile.length() / 6);
					mainView.version.glosOfstFile.seek(glosInx*6);
					mainView.version.glosOfstFile.writeInt(glosOfst);
					mainView.version.glosOfstFile.writeShort(glosInx);

					mainView.version.wordPtrFile.close();
					mainView.version.wordPtrFile = BART.openRandom(BART.root, mainView.version.version+"WordInx", "rw");

					// When the old gloss is the five-question-mark string, every occurrence of the
					// word is given the new gloss; otherwise only this word's record changes.
					if ("?????".equals(holdWord1.gloss) ) {
						replaceGloss(holdWord1, glosInx);
					} else {
						// WordInx holds 8-byte records with the gloss index at byte 2, e.g. word
						// 250 is at byte 2000 and its gloss index at 2002.
						mainView.version.wordPtrFile.seek(saveWord*8 + 2);
						mainView.version.wordPtrFile.writeShort((short) glosInx);
					}
				} catch (IOException e1) {
					BART.debug("IOException writing gloss");
					BART.msg("Not able to write gloss for "+longClickWord);
				}
				// The cached word is updated and the caches are flushed so the redraw reads the
				// changed files.
				holdWord1.gloss = gloss;
	
				String newGloss = sRef+" "+longClickWord+" "+gloss+"\n";
				try {
					RandomAccessFile wnf;
					// Each change is also appended to the version's Glosses.txt as a record of
					// reference, word and gloss.
					wnf = BART.openRandom(BART.root, mainView.version.version+"Glosses.txt", "rw");
					wnf.seek((int) wnf.length());
			        wnf.writeUTF(newGloss);
			        wnf.close();
				} catch (IOException e) {
					BART.debug("IOException writing gloss");
				}
				mainView.version.flushWordCache();
				mainView.version.flushVerseCache();
				mainView.reDraw();
			});
	
			builder.setNegativeButton("Cancel", (dialog, which14) -> {
				// Canceled.
			});
	
			// Focus and the soft keyboard are requested 200 ms later, after the dialog has had
			// time to show.
			addGloss.postDelayed(() -> {
				InputMethodManager keyboard = (InputMethodManager) BART.BARTActivity.getSystemService
						(Context.INPUT_METHOD_SERVICE);
				addGloss.requestFocus();
				keyboard.showSoftInput(addGloss, 0);
			}, 200L);
	
			AlertDialog dialog = builder.create();
			dialog.show();
   			BART.setDialogButtonLayout(dialog);
			break;


		case 8:		// Edit or create note
			BART.BARTActivity.currView = new NoteEditorView(BART.BARTActivity, sRangeRef);
			BART.BARTActivity.currentView = 13;
			
			break;
					
		case 9:			// Search for selected root
			BART.lastSearchArg = searchRoot;
			if (SearchView.concordanceExists(mainView.version)) {
				mainView.loadInterfaceFont();
				BART.BARTActivity.currView = new SearchView(BART.BARTActivity, true, 2);
				BART.BARTActivity.currentView = 4;
			} else {
				SearchView.downloadConcordance(BART.BARTActivity, mainView.version);
			}

			// Deselect the word
			mainView.selectedWord = -1;
			mainView.reDraw();

			break;
			

		case 10:
			BART.BARTActivity.currentView = 14;
			BART.BARTActivity.currView = new VerseCompareView(BART.BARTActivity, sRef);
			break;
			
		case 11:		// Glossary/Entry
			footnoteType = false;
			// The entry name is the text between the first quote and the last character of the row
			// label, e.g. Definition for "grace" gives grace.
			int off = ctxMenuItems[which].text.indexOf("\"")+1;
			glossaryWord = ctxMenuItems[which].text.substring(off, ctxMenuItems[which].text.length()-1);
			
			// Follow a "see" cross-reference to another glossary entry
			ArrayList<Integer> wordList = mainView.version.glossary.entry(glossaryWord);
			boolean bSee = false;
			for (int i = 0; i < wordList.size(); i++) {
				if (wordList.get(i) == 65532)
					bSee = true;
				else if (bSee && i < wordList.size()-2) {
					HeadingWord hdrWord = new HeadingWord(mainView.version, wordList.get(i+1), 0, (short) 16, false, 0);
					if (wordList.get(i) == 65531 && hdrWord.word.equals("\u068F\u0633\u0648")) {
						BART.msg("Found see");
						StringBuilder sb = new StringBuilder();
						for (int j = i+2; j < wordList.size(); j++) {
							hdrWord = new HeadingWord(mainView.version, wordList.get(j), 0, (short) 16, false, 0);
							sb.append(hdrWord.word);
							sb.append(" ");
						}
						StringBuilder newWord = new StringBuilder(sb.toString().replaceAll("^[\u201D]*", "").replaceAll("[.\u201C ]*$", ""));
						wordList = mainView.version.glossary.entry(newWord.toString());
						if (wordList != null)
							glossaryWord = newWord.toString();
						else
							BART.msg("\u068F\u0633\u0648 \u201D"+newWord+"\u201C not found");
						break;
					}
				}
			}
			
			intent = new Intent(BART.BARTActivity, FootnoteActivity.class);
			BART.BARTActivity.startActivity(intent);
			break;
		
		case 12:			// Glossary List
			BART.BARTActivity.currentView = 15;
			BART.BARTActivity.currView = new GlossaryListView(BART.BARTActivity);
			break;
		
			
		case 13:			// Share selected text
			// The shared text is the selection with its references, followed by the version name
			// in brackets.
			String shareText = selectedPhraseWithRef.toString()+" ("+mainView.version.version+")";
			intent = new Intent();
			intent.setAction(Intent.ACTION_SEND);
			intent.putExtra(Intent.EXTRA_TEXT, shareText);
			intent.setType("text/plain");
			// Unselect the word(s)
			mainView.selectedWord = -1;
			mainView.reDraw();
			Intent chooser = Intent.createChooser(intent, null);
			BART.BARTActivity.startActivity(chooser);
			
			break;
			
			
		case 14:			// Share selected text as picture
			// Unselect the word(s)
			mainView.selectedWord = -1;
			mainView.reDraw();
			// The image view gets the plain reference and the range bounds, which stay -1 for a
			// single-word long press.
			BART.BARTActivity.currView = new ShareImageView(BART.BARTActivity, mainView.version, sRef, selectedFirstWord, selectedLastWord);
			BART.BARTActivity.currentView = 20;
			break;
			
		}
	}


    /** 
	 * 
	 * onFling
	 * 
	 * Handles fling
	 * A fast horizontal fling changes the version.
	 * A vertical fling scrolls the text, keeping the scroll position within the text.
	 * 
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// With no verse file loaded a fling does nothing.
		if (mainView.version.verseFile == null) {
			return false;
		}
		// The two steps scale velocity by 0.2 overall, e.g. 3000 px/s becomes 600.
		velocityX *= 0.4F;		// Adjust velocity
		velocityY *= 0.4F;
		velocityX = velocityX / 2;
		velocityY = velocityY / 2;

		// A fling is horizontal only when its speed is more than twice the vertical speed; above
		// the configured speed it changes version, and a leftward fling (negative x) passes true,
		// and the title reference is updated.
		if (Math.abs(velocityX) > Math.abs(velocityY) * 2) {
			BART.debug("Fling of "+Math.abs(velocityX));
			if (Math.abs(velocityX) > BART.flingVersionChangeSpeed) {
				mainView.changeVersion(velocityX < 0);
				TitleBar.titleRef.setText(mainView.ref);
			}
		} else {
			float[] values = new float[12];
			mainView.translate.getValues(values);
			int y = (int)-values[Matrix.MTRANS_Y];

			BART.debug("Fling start by "+velocityY+" from offset "+y);

			// For a downward fling, toward the start of the text, the top verse and the offset
			// into it are recorded. Heights of earlier verses are re-read until their sum uses up
			// the velocity value, and the translation is then rebuilt from that verse's position
			// so the same line stays at the top, clamped at the start.
			if (velocityY > 0) {
				int vs = mainView.getVsAtPosn((int)-values[Matrix.MTRANS_Y]);
				int offset = (int)-values[Matrix.MTRANS_Y] - mainView.getPosnOfVerse(vs);
				BART.debug("Fling up by "+velocityY+" from vs "+vs+" offset "+offset);
				int prevVs = mainView.getVsAtPosn((int)-values[Matrix.MTRANS_Y])-1;
				float vel = velocityY;
				while (prevVs >= 0 && vel > 0) {
					int holdHeight = mainView.verseHeight[prevVs];
					// Current height of the verse
					int dispHeight = mainView.getVerseWordPosns(prevVs, 0);
					BART.debug("vs "+prevVs+" prev height="+holdHeight+" new height="+dispHeight);
					if (holdHeight != dispHeight) {
						// Adjust verse height
						values[Matrix.MTRANS_Y] -= (dispHeight-holdHeight);
					}
					if (vel > 0)
						vel -= dispHeight;
					prevVs--;
				}
				// Keep the same offset within the verse at the start of the fling
				values[Matrix.MTRANS_Y] = -mainView.getPosnOfVerse(vs) - offset;
				if (values[Matrix.MTRANS_Y] > 0) {
					BART.debug("Fling past beginning, resetting");
					values[Matrix.MTRANS_Y] = 0;
				}
			} 
			else {
				// An upward fling may not scroll past the end: the translation is kept at or above
				// -(totalHeight - viewHeight + 10 + 2 * margin), e.g. 5000, 1000 and 20 give
				// -4050.
				if (values[Matrix.MTRANS_Y] < -mainView.totalHeight + mainView.getHeight() - 10 - 2*mainView.marginTopBottom) {
					BART.debug("Fling past end, resetting");
					values[Matrix.MTRANS_Y] = -mainView.totalHeight + mainView.getHeight() - 10 - 2*mainView.marginTopBottom;
				}
			}
			
			y = (int)-values[Matrix.MTRANS_Y];
			BART.debug("Fling end by "+velocityY+" from offset "+y);
			mainView.translate.setValues(values);
			// The adjusted matrix is stored, then MainView animates the move over 400 ms.
			mainView.onAnimateMove(velocityX, velocityY, 400L);
		}
		return true;
	}
	
	
	/**
	 * 
	 * onSingleTapUp
	 * 
	 * Required for interface
	 * 
	 */
	@Override
	public boolean onSingleTapUp(MotionEvent event) {
		return false;
	}

	
	/**
	 * 
	 * onDoubleTapEvent
	 * 
	 * Required for interface
	 * 
	 */
	@Override
	public boolean onDoubleTapEvent(MotionEvent event) {
		return false;
	}


	/**
	 * 
	 * onShowPress
	 * 
	 * Required for interface
	 * 
	 */
	@Override
	public void onShowPress(MotionEvent event) {
	}


   /**
    * 
    * onScroll
    * 
    * Required for interface
    * 
    * This is for slow but significant movement
    * For faster movement onFling is used
    * 
    */
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		if (mainView.version.verseFile == null) {
			return false;
		}
		// Only vertical movement scrolls the text
		if (!(Math.abs(distanceX) > Math.abs(distanceY))) {
			mainView.onMove(-distanceX, -distanceY);
		}
		return true;
	}
	
	
	/**
	 * replaceGloss()
	 * 
	 * @param word
	 * @param newGlosInx
	 */
	void replaceGloss(Word word, int newGlosInx) {
		// With a concordance the occurrences of the word are found directly; without one, a
		// download is offered and the whole word file is scanned.
		File cf = new File(BART.root, mainView.version.version+"Conc");
		if (!cf.exists()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(BART.BARTActivity);
			builder.setTitle("First replace gloss for "+mainView.version.version);
			builder.setMessage("Are you sure you want to download the concordance for "+mainView.version.version+"?");
			builder.setPositiveButton("YES", (dialog, which) -> {
				BART.debug("Downloading concordance for "+mainView.version.version);
					String urlToDownload = "https://downloads.example/BART/"+mainView.version.version+"Concordance.zip";
					DownloadFile downloadFile = new DownloadFile();
					downloadFile.versionName = mainView.version.version;
					downloadFile.versionRoot = mainView.version.versionRoot;
					downloadFile.bBook = mainView.version.bBook;
					downloadFile.bNewVerseFormat = mainView.version.bNewVerseFormat;
					downloadFile.version = mainView.version;
					downloadFile.altUrduAudioDontDownload = mainView.version.altUrduAudioDontDownload;
					downloadFile.bookToChap = mainView.version.bookToChap;
					downloadFile.chapToVerse = mainView.version.chapToVerse;
					downloadFile.execute(urlToDownload, mainView.version.version+"Concordance.zip", mainView.version.version+" concordance", "concordance");
					BART.BARTActivity.currentView = 0;
	
					dialog.dismiss();
			});
	
			builder.setNegativeButton("NO", (dialog, which) -> {
				// Cancel the dialog
				dialog.dismiss();
			});
	
			AlertDialog dialog = builder.create();
			dialog.show();
   			BART.setDialogButtonLayout(dialog);
			
			// dialog.show returns at once, so this full scan runs without waiting for the answer.
			longReplaceGloss(word, newGlosInx);				// Run longReplaceGloss in the meantime
	
		} else {
			// Use the concordance to find the occurrences of the word
			concReplaceGloss(cf, word, newGlosInx);
		}
	}

	
	/**
	 * Builds the concordance for the current version
	 */
	private void onBuildConcordanceClicked(DialogInterface dialog, int item) {
		// Starts a concordance build, returns to view 0 and closes the dialog it was called from.
		BART.debug("Building concordance for "+mainView.version.version);
		BuildConcordance buildC = new BuildConcordance();
		buildC.execute();

		BART.BARTActivity.currentView = 0;

		dialog.dismiss();
	}

	/**
	 * longReplaceGloss()
	 * 
	 * Be careful with this. It potentially affects a large number of entries in the wordInx file.
	 * Replace the gloss for all occurrences of a given wordInx by scanning the whole wordInx file.
	 * @param word - word to replace gloss
	 * @param newGlosInx - index of new gloss
	 */
	void longReplaceGloss(Word word, int newGlosInx) {
			// Visits every 8-byte record of WordInx: readShort reads the word index at bytes 0 to
			// 1 and leaves the pointer at byte 2, so writeShort replaces that record's gloss index
			// in place, e.g. record 7 is read at 56 and written at 58.
			try {
		        int numberOfRecords = (int) (mainView.version.wordPtrFile.length() / 8);
		        int nbrSet = 0;
		        for (int i = 0; i < numberOfRecords; i++) {
		        	mainView.version.wordPtrFile.seek(i*8);
		        	if (mainView.version.wordPtrFile.readShort() == word.wordInx) {
		        		// Replace gloss
		        		mainView.version.wordPtrFile.writeShort(newGlosInx);
		        		nbrSet++;
		        	}
		        }
    			BART.msg(Strings.getString("updated_gloss", nbrSet+""));
			} catch (IOException e) {
				BART.debug("longReplaceGloss", "IOException: "+e, Level.WARNING);
			}
	}
	
	
	/**
	 * concReplaceGloss()
	 * 
	 * Be careful with this. It potentially affects a large number of entries in the wordInx file.
	 * Replace the gloss for all occurrences of a given wordInx found in the concordance.
	 * @param cf - Conc file name
	 * @param word - word to replace gloss
	 * @param newGlosInx - index of new gloss
	 */
	void concReplaceGloss(File cf, Word word, int newGlosInx) {
		RandomAccessFile cofFile = null;
		RandomAccessFile cFile = null;
		try {
			cofFile = BART.openRandom(BART.root, mainView.version.version+"ConcOfst", "r");
			cFile = BART.openRandom(BART.root, mainView.version.version+"Conc", "r");
			// Either file failing to open ends the replacement with a message and no changes.
			if (cofFile == null || cFile == null) {
				BART.msg("Error: Can't open concordance and wordlist files");
				return;
			}

			// Retrieve the range of concordance entries for the word
			cofFile.seek(mainView.version.getStrippedWordInx(word.wordInx)*4);
			// ConcOfst holds one int per stripped word giving its first concordance entry; the
			// next int is the start of the next word's entries, so the difference is the count.
			int firstInx = cofFile.readInt();
			int nbrVerses = cofFile.readInt() - firstInx;
			// Look up verse for each entry retrieving verse and word counters
			cFile.seek(firstInx*4);
			int nbrSet = 0;
			for (int n = 0; n < nbrVerses; n++) {
				int concVWd = cFile.readInt();
				// Each 4-byte entry packs the word offset in the low 8 bits and the verse index
				// above them, e.g. 0x00012A05 is word 5 of verse 298.
				int wdInx = concVWd & 0x000000FF;
				int vsInx = concVWd >> 8;
				Verse verse = Verse.getVerseFromCache(mainView.version, vsInx);
				if (BART.bDebugInfo) {
					String sRef = mainView.version.book[verse.bk - 1] + " " + verse.ch+ ":"+ verse.vs;
					BART.debug("Word \""+mainView.version.getStrippedWord(word.wordInx)+"\" verse "+sRef+" word "+wdInx);
				}
				// Check if wordInx is a match
				int offsetInFile = (verse.firstWd+wdInx) * 8;
				mainView.version.wordPtrFile.seek(offsetInFile);
				// A record is rewritten only if it still holds the word's index, so entries that
				// point at a different word are left alone.
				if (mainView.version.wordPtrFile.readShort() == word.wordInx) {
					mainView.version.wordPtrFile.writeShort(newGlosInx);
					nbrSet++;
				}
			}
			BART.msg(Strings.getString("updated_gloss", nbrSet+""));

			cofFile.close();
			cFile.close();
		} catch (IOException ioex) {
			BART.debug("concReplaceGloss", "IOException: "+ioex, Level.WARNING);
		} finally {
			BART.closeQuietly(cofFile);
			BART.closeQuietly(cFile);
		}
		
	}

	

	/**
	 * Result of findVerseTapped: vs is the verse index, wd the word offset within that verse,
	 * hdrWd the heading word index and field the interlinear line code, each -1 when it does not
	 * apply.
	 */
	public static class WordDescriptor {
		int vs;
		int wd;
		int hdrWd;
		int field;
		
		public WordDescriptor(int vs, int wd, int hdrWd, int field) {
			this.vs = vs;
			this.wd = wd;
			this.hdrWd = hdrWd;
			this.field = field;
		}
	}
	
}
