/*
 * Builds one word of a heading line from a version's data files. The constructor seeks the word's
 * offset, may read a gloss, and then reads either glyph data or the plain word, measuring widths
 * so layout can use maxWidth. Reserved word indexes stand for a separator or direction marks and
 * read no files. For two specific font files, getFullHeadingWord maps leading and trailing glyph
 * ids back to punctuation and rebuilds the display string around word, replacing the shared static
 * punct map on each such call.
 */
package lksd.BART;

import android.graphics.Paint;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

/**
 * A word of a heading line, with its optional gloss, widths and glyphs.
 */
public class HeadingWord {
	String word;
	String gloss;
	/**
	 * The gloss width counts here only when interlinear glosses are displayed; otherwise the word
	 * width alone decides.
	 */
	short maxWidth;     /* largest of word or gloss widths */
	short glossWidth;   /* size of gloss string */
	short wordWidth;    /* size of word string */

	int wordInx;        /* word nbr in BART file */
	int glossInx;       /* Gloss index in BART file */
	/**
	 * Holds a negative gloss index between -34 and -2 in place of a gloss, otherwise 0.
	 */
	int phraseHead;
	short titleType;    /* TitleFontInx type */

	short x;
	int y;
	boolean bNewLine = false;
	char directionMark;
	/**
	 * Stored as a byte, so the constructor keeps only the low 8 bits of advance1.
	 */
	byte advance;

	/* Glyph ids and their positions */
	short[] wordGlyph;
	short[] wordGlyphX;
	short[] wordGlyphY;

	/**
	 * Shared by all instances and replaced on each getFullHeadingWord call that uses a matching
	 * font.
	 */
	public static Map<Integer,String> punct;

	public HeadingWord (Version version, int wordInx1, int glossInx1,
			short titleInx1, boolean bNewLine1, int advance1) {
		phraseHead = 0;
		bNewLine = false;
		directionMark = 0;
		advance = 0;
		wordInx = wordInx1;
		glossInx = glossInx1;
		titleType = titleInx1;
		bNewLine = bNewLine1;
		directionMark = 0;
		advance = (byte) advance1;
		word = "";
		gloss = "";
		glossWidth = 0;
		maxWidth = 0;
		wordWidth = 0;
		// Reserved indexes read no files: 65535 is the separator, and since it is handled here,
		// the next branch only sees 65533 and 65534.
		if (wordInx==65535) {
			word = "SEP";
		} else if (wordInx>=65533 && wordInx<=65535) {
			// The cast keeps the low 16 bits of the negated index, so 65533 becomes 3 and 65534
			// becomes 2, which are then compared with Word's mark constants.
			directionMark = (char)(-wordInx);
			if (directionMark==Word.RTLM)
				word = "RTLM";
			else if (directionMark==Word.LTRM)
				word = "LTRM";
			else if (directionMark==Word.DUMMY_WORD)
				word = "";
			else
				word = "?????";
		} else {
			int i, offset;
			try {
				// Word offset entries are 4-byte ints, so word 10 is read at byte 40 and gives the
				// word's position in wordFile.
				version.wordOfstFile.seek(wordInx*4);
				offset = version.wordOfstFile.readInt();
				version.wordFile.seek(offset);

				// GNT and HEB versions, and versions without glosses, skip the gloss; a glossInx
				// of -1 means this word has no gloss.
				if (!version.bHasGloss
					|| "GNT".equals(version.version)
					|| "HEB".equals(version.version)) {
					// No glosses
				} else if (glossInx==-1) {

				} else if (glossInx<0 && glossInx>-35) {
					phraseHead = glossInx;
				} else {
					// Gloss offset entries are 6 bytes apart and begin with the 4-byte position of
					// the gloss text, so gloss 10 is read at byte 60.
					version.glosOfstFile.seek(glossInx*6);
					offset = version.glosOfstFile.readInt();
					version.glosFile.seek(offset);
					gloss = version.glosFile.readUTF();
					Paint p = version.mainView.textStyle.getPaint(2);
					glossWidth = (short) p.measureText(gloss);
					if (version.mainView.interDisplay.bDisplayInterlinear
				 	 && version.mainView.interDisplay.bDisplayGloss)
						maxWidth = glossWidth;
				}
				// In glyph mode wordFile holds a stored width, a glyph count and an id, x, y
				// triple per glyph; otherwise it holds the word as UTF text.
				if (version.bDisplayGlyphs) {
					int fontSize = (int) version.mainView.textStyle.getTitleFontSize(titleType);
					wordWidth = version.wordFile.readShort();   // passed as short
					// The stored width is scaled by the view scale times the title font size over
					// 72; for example 100 at scale 1.0 and size 36 becomes 50.
					wordWidth = (short) (wordWidth *(version.mainView.mScaleFactor*fontSize/72.0f));
					short glyphCount = version.wordFile.readShort();
					wordGlyph  = new short[glyphCount];
					wordGlyphX = new short[glyphCount];
					wordGlyphY = new short[glyphCount];
					for (i=0; i<glyphCount; i++) {
						wordGlyph[i] = version.wordFile.readShort();
						wordGlyphX[i] = version.wordFile.readShort();
						wordGlyphY[i] = version.wordFile.readShort();
					}
					// The text comes from the version's stripped word rather than from the glyph
					// record.
					word = version.getStrippedWord(wordInx);
				} else {
					word = version.wordFile.readUTF();
					Paint p = version.mainView.textStyle.getTitlePaint(titleType);
					wordWidth = (short) p.measureText(word);
				}
				// maxWidth ends as the larger of the counted gloss width and the word width.
				if (wordWidth > maxWidth) maxWidth = wordWidth;
			} catch (IOException e) {
				// A failed read leaves the fields filled so far, with empty strings and zero
				// widths where nothing was read.
				BART.debug("HeadingWord",
						   "IOException: in HeadingWord(" + wordInx + ") " + e.getMessage(),
						   Level.WARNING);
			}
		}
	}

	/**
	 * Returns word unchanged unless glyphs are displayed with one of the two font files tested
	 * below.
	 */
	public String getFullHeadingWord(Version version) {
		String ret = word;
		String before = "";
		String after = "";
		if (version.bDisplayGlyphs) {
			if ("NooriAndroid.ttf".equals(version.fontFileName)) {
				punct = new HashMap<Integer, String>();
				punct.put(4, "!");
				punct.put(5, "\"");
				punct.put(6, "#");
				punct.put(7, "$");
				punct.put(8, "%");
				punct.put(9, "&");
				punct.put(10, "'");
				punct.put(11, "(");
				punct.put(12, ")");
				punct.put(13, "*");
				punct.put(14, "+");
				punct.put(15, ",");
				punct.put(16, "-");
				punct.put(17, ".");
				punct.put(18, "/");
				punct.put(29, ":");
				punct.put(30, ";");
				punct.put(31, "<");
				punct.put(32, "=");
				punct.put(33, ">");
				punct.put(34, "?");
				punct.put(35, "@");
				punct.put(62, "[");
				punct.put(63, "\\");
				punct.put(64, "]");
				punct.put(65, "^");
				punct.put(66, "_");
				punct.put(94, "{");
				punct.put(95, "|");
				punct.put(96, "}");
				punct.put(167, "\u201C");
				punct.put(168, "\u201D");
				punct.put(169, "\u2018");
				punct.put(170, "\u2019");
				punct.put(309, ".");
				punct.put(310, "\u060C");
				punct.put(323, "\u061B");
				punct.put(324, "\u061F");
				punct.put(425, "\u06D4");
				punct.put(386, "%");
				int i=0;
				if (wordGlyph != null) {
					// Leading punctuation glyphs are prepended one by one, so ids mapping to "a"
					// then "b" give before = "ba".
					while (i<wordGlyph.length && punct.containsKey((int)wordGlyph[i])) {
						before = punct.get((int)wordGlyph[i]) + before;
						i++;
					}
					// Collect trailing punctuation chars
					for (int j=wordGlyph.length - 1; j>=i
									&& punct.containsKey((int)wordGlyph[j]); j--) {
						// Trailing glyphs are read from the end and stop at i, so no glyph is used
						// twice; if every glyph is punctuation, after stays empty.
						after += punct.get((int)wordGlyph[j]);
					}
				}
			}
			else if ("LateefAndroid.ttf".equals(version.fontFileName)) {
				punct = new HashMap<Integer, String>();
				punct.put(5, "!");
				punct.put(6, "!");
				punct.put(7, "\"");
				punct.put(8, "#");
				punct.put(9, "$");
				punct.put(10, "%");
				punct.put(11, "&");
				punct.put(12, "'");
				punct.put(13, "(");
				punct.put(14, ")");
				punct.put(15, "(");
				punct.put(16, ")");
				punct.put(17, "*");
				punct.put(18, "*");
				punct.put(19, "+");
				punct.put(20, ",");
				punct.put(21, "-");
				punct.put(22, ".");
				punct.put(23, "/");
				punct.put(34, ":");
				punct.put(35, ":");
				punct.put(36, ";");
				punct.put(37, "<");
				punct.put(38, "=");
				punct.put(39, ">");
				punct.put(40, "?");
				punct.put(41, "@");
				punct.put(68, "[");
				punct.put(69, "\\");
				punct.put(70, "]");
				punct.put(71, "^");
				punct.put(72, "_");
				punct.put(100, "{");
				punct.put(101, "|");
				punct.put(102, "}");
				punct.put(103, "~");
				punct.put(118, "\u2018");
				punct.put(119, "\u2019");
				punct.put(120, "\u201C");
				punct.put(121, "\u201D");
				punct.put(122, "\u2018");
				punct.put(123, "\u2019");
				punct.put(124, "\u201C");
				punct.put(125, "\u201D");
				punct.put(954, "\u060C");
				punct.put(955, "\u060C");
				punct.put(957, "\u061B");
				punct.put(960, "\u061F");
				punct.put(961, "%");
				punct.put(964, "*");
				punct.put(965, "\u06D4");

				int i=0;
				if (wordGlyph != null) {
					while (i<wordGlyph.length && punct.containsKey((int) wordGlyph[i])) {
						before = punct.get((int) wordGlyph[i]) + before;
						i++;
					}
					// Collect trailing punctuation chars
					for (int j=wordGlyph.length-1; j>=i
									&& punct.containsKey((int) wordGlyph[j]); j--) {
						after += punct.get((int) wordGlyph[j]);
					}
				}
			}
		}

		// Leading punctuation ends up after the word and trailing punctuation before it; for
		// glyphs mapping to "(", letters, ")" with word "w", the result is ")w(".
		ret = after + word + before;
		return ret;
	}

}
