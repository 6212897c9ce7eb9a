/*
 * Loads one displayable word of a text version from random-access binary files held on the
 * Version. A pointer record for each word number gives the word index, gloss index, format byte
 * and heading index. These lead to the word text or glyph data, its gloss and extra annotation
 * strings, and any heading words placed before it. Widths are measured with the paints of the
 * version's text style so layout can place the word. Static helpers map a word index to its
 * punctuation-stripped form and rebuild surrounding punctuation from glyph codes. A 2048-slot
 * cache per version reuses Word objects, reloading a slot in place on each miss.
 */
package lksd.BART;

import android.graphics.Bitmap;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

/**
 * Holds what is needed to draw one word: its text, measured widths, position, styling, glyph
 * arrays and heading words. Cached instances are reloaded in place by LoadNewWord, which resets
 * the styling and text fields before reading new values.
 */
public class Word {
    /**
     * Marker values stored in directionMark; for non-HEB versions they come from a word index in
     * the range 0xFFFD to 0xFFFF, and DUMMY_WORD comes from 0xFFFC.
     */
    public static char LTRM = 3; /** Left to Right Mark **/
    public static char RTLM = 2; /** Right to Left Mark **/
    public static char DUMMY_WORD = 4;
    /**
     * Rebuilt by each getFullWord call for glyph versions using one of the two recognized font
     * files; it maps a glyph code to the punctuation text that glyph draws.
     */
    public static Map<Integer, String> punct;
	int verse;		// verse index
	int wordInx;	// word index
	String word;	// the word
	String gloss;	// gloss for version, if any
	/**
	 * Negative values from -34 to -1 mean no gloss; other negatives are reinterpreted as unsigned
	 * 16-bit indexes.
	 */
	int glossInx;   // index into gloss file of word's gloss
    String translit;
    String strongs;
    String parse;
    String wordRoot;
	short glossWidth;
	short wordWidth;
	short fullWidth;
	short translitWidth;
	short strongsWidth;
	short parseWidth;
	short wordRootWidth;
	short x;		// x coordinate of word
	int y;			// y coordinate of word
	short phraseHead = 0;
	byte highlight = 0;
	byte nbrFootnotes = 0;
	char directionMark = 0;
	/**
	 * Signed, one byte per word number; it stays 0 when the spacing file is absent or shorter than
	 * the word number.
	 */
	byte advance = 0;  /** spacing read from the word spacing file **/
	boolean bold = false;
	boolean italics = false;
	boolean underline = false;
	boolean smallcaps = false;
	int textColor = 0xff000000, textBGColor = 0;
	char paintInx = 0;
	Bitmap bitMap = null;
	short format;  // format code
	short[] wordGlyph, wordGlyphX, wordGlyphY; /** glyph codes and positions, loaded for versions with bDisplayGlyphs set **/
	/**
	 * Null when the word has no heading index, when bLoadHdr is false, or when the heading data
	 * fails a count or type check.
	 */
	HeadingWord hdrWords[];

    public Word(Version version, int wordNbr, int verse) {
        LoadNewWord(version, wordNbr, verse, true);
    }

    public Word(Version version, int wordNbr, int verse, boolean bLoadHdr) {
        LoadNewWord(version, wordNbr, verse, bLoadHdr);
    }

	/**
	 * Reads the word's pointer record in order (word index, optional gloss index, format byte,
	 * 3-byte heading index), following each index into its data file. The pointer-file reads must
	 * stay in this order, because the record is read sequentially after a single seek. IO and
	 * other errors are reported and logged, leaving whatever fields were set before the failure.
	 */
	public void LoadNewWord(Version version, int wordNbr, int verse, boolean bLoadHdr) {
        boolean bHEB = "HEB".equals(version.version);
		x = 0;		// start at left margin
		this.verse = verse;
		highlight = 0;
		nbrFootnotes = 0;
		directionMark = 0;
		advance = 0;
		bold = false;
		italics = false;
		underline = false;
		smallcaps = false;
		textColor = 0xff000000;
		textBGColor = 0;
		paintInx = 0;
		try {
			// Record size in bytes: with short indexes and a gloss it is 2 + 2 + 4 = 8; with long
			// indexes and a gloss it is 3 + 3 + 4 = 10; with short indexes and no gloss it is 2 +
			// 4 = 6.
			int wordPtrRecSize =  2 + (version.bLongWordIndexes ? 1 : 0) + // word index
					(version.bHasGloss ? 2  + (version.bLongWordIndexes ? 1 : 0) : 0) + // gloss index
					4; // format byte and heading index
			version.wordPtrFile.seek (wordPtrRecSize * wordNbr);
			if (!version.bLongWordIndexes) {
				wordInx = version.wordPtrFile.readUnsignedShort();
			} else {
				// Long indexes are 24-bit, a high byte shifted left 16 plus an unsigned short; the
				// bytes 0x01 0x00 0x05 give 65536 + 5 = 65541.
				wordInx = (version.wordPtrFile.readUnsignedByte() << 16)  + version.wordPtrFile.readUnsignedShort();
			}
			gloss = "";
			fullWidth = 0;
			glossWidth = 0;
			translit = "";
			strongs = "";
			parse = "";
			wordRoot = "";
			translitWidth = 0;
			strongsWidth = 0;
			parseWidth = 0;
			wordRootWidth = 0;
			if (version.bHasGloss) {
				if (!version.bLongWordIndexes) {
					// readShort is signed, so stored values from 0x8000 to 0xFFFF arrive negative
					// and are sorted out below.
					glossInx = version.wordPtrFile.readShort();
				} else {
					glossInx = (version.wordPtrFile.readUnsignedByte() << 16)  + version.wordPtrFile.readUnsignedShort();
				}
				// gloss indexes between -34 and -1 have no gloss to load
				if (!((glossInx < 0) && (glossInx > -35))) {
					// Values of -35 or lower are taken as unsigned 16-bit indexes; for example,
					// -100 & 0xffff gives 65436.
					if (glossInx < 0) {
						glossInx = glossInx & 0xffff;
					}
					int glosOfst;
					// Gloss offset records are 6 bytes: a 4-byte offset into the gloss file
					// followed by a 2-byte copy of the index, which is checked against glossInx
					// for versions other than HEB.
					version.glosOfstFile.seek(6 * glossInx);
					glosOfst = version.glosOfstFile.readInt();
					int testGlossInx = version.glosOfstFile.readShort();
					if (!bHEB) {
						if (testGlossInx < 0) {
							testGlossInx = testGlossInx & 0xffff;
						}
						if (testGlossInx != glossInx) {
							BART.msg("Gloss indexes don't match");
						}
					}
					version.glosFile.seek(glosOfst);
					gloss = version.glosFile.readUTF();
					// A non-English gloss is looked up by word number rather than by gloss index,
					// with 4-byte offsets at (wordNbr - 1) * 4; word 0 uses offset 0. If either
					// file is missing, the version is switched to English and its gloss style is
					// reset, so later words skip this branch.
					if (version.bHasOtherLangGloss && !version.glosLang.equals("English")){
						if ((version.glosOtherLangOfstFile != null) && (version.glosOtherLangFile != null)) {
							if (wordNbr > 0) {
								version.glosOtherLangOfstFile.seek((wordNbr - 1) * 4);
								glosOfst = version.glosOtherLangOfstFile.readInt();
							} else {
								glosOfst = 0;
							}
							version.glosOtherLangFile.seek(glosOfst);
							gloss = version.glosOtherLangFile.readUTF();
						} else {
							version.glosLang = "English";
							version.mainView.textStyle.setGlossStyle(version);
						}
					}
					// The gloss is measured with paint 2; the four extra strings use paints 9 to
					// 12.
					glossWidth = (short) version.mainView.textStyle.getPaint(2).measureText(gloss);
					// For GNT and HEB, four more UTF strings follow the gloss in the same record
					// and are read in sequence, so the order translit, strongs, parse, root must
					// match the file.
					if ("GNT".equals(version.version) || bHEB) {
						translit = version.glosFile.readUTF();
						translitWidth = (short) version.mainView.textStyle.getPaint(9).measureText(translit);
						strongs = version.glosFile.readUTF();
						strongsWidth = (short) version.mainView.textStyle.getPaint(10).measureText(strongs);
						parse = version.glosFile.readUTF();
						parseWidth = (short) version.mainView.textStyle.getPaint(11).measureText(parse);
						wordRoot = version.glosFile.readUTF();
						wordRootWidth = (short) version.mainView.textStyle.getPaint(12).measureText(wordRoot);
					}
				}
			}
			// Reading the format byte here also moves the pointer-file cursor to the 3-byte
			// heading index that is read further down.
			format = version.wordPtrFile.readByte();
			// The cast (char)-wordInx wraps modulo 65536: 0xFFFE gives 2 (RTLM), 0xFFFD gives 3
			// (LTRM), and 0xFFFF gives 1, which becomes the "?????" placeholder below. HEB word
			// indexes are never treated as markers.
			if (!bHEB && (wordInx >= 0xfffd) && (wordInx <= 0xffff))
				directionMark = (char)-wordInx;
			else if (!bHEB && (wordInx == 0xFFFC))
				directionMark = DUMMY_WORD;
			// Markers get zero width and placeholder text; DUMMY_WORD gets empty text.
			if (directionMark != 0) {
				String dirMarkText = "";
				if (directionMark == RTLM)
					dirMarkText = "RTLM";
				else if (directionMark == LTRM)
					dirMarkText = "LTRM";
				else if (directionMark != DUMMY_WORD)
					dirMarkText = "?????";
				word = dirMarkText;
				wordWidth = 0;
			}
			else {
				// The word offset file holds one 4-byte offset per word index, pointing into the
				// word file.
				version.wordOfstFile.seek (4 * wordInx);
				int wordOfst = version.wordOfstFile.readInt();
				version.wordFile.seek(wordOfst);
				if (!version.bDisplayGlyphs) {
					word = version.wordFile.readUTF();
					wordWidth = (short) version.mainView.textStyle.getPaint(0).measureText(word);
				} else {
					// The stored width is scaled by mScaleFactor times font size / 72: a stored
					// 100 with scale 2 and font size 18 gives 100 * 2 * 0.25 = 50. A glyph count
					// follows, then three shorts per glyph: code, x, y.
					wordWidth = (short) version.wordFile.readUnsignedShort();
					wordWidth = (short)(wordWidth * (version.mainView.mScaleFactor *
							version.mainView.textStyle.getFontSize(0)/72.0F));
					short nbrGlyphs = version.wordFile.readShort();
					wordGlyph = new short[nbrGlyphs];
					wordGlyphX = new short[nbrGlyphs];
					wordGlyphY = new short[nbrGlyphs];
					for (int inx = 0; inx < nbrGlyphs; inx++) {
						wordGlyph[inx] = version.wordFile.readShort();
						wordGlyphX[inx] = version.wordFile.readShort();
						wordGlyphY[inx] = version.wordFile.readShort();
					}
					// Glyph records carry no text, so the word's text is taken from the stripped
					// word list.
					word = getStrippedWordExceptHEB(version, wordInx); /** This removes the punctuation glyphs **/
				}
			}
            // The spacing and highlight files hold one byte per word number and are read only when
            // the word number is inside the file. A read failure is logged and leaves the default
            // 0 without ending the load.
            try {
                if (version.wordSpacingFile != null) {
                    if (wordNbr < version.wordSpacingFile.length()) {
                        version.wordSpacingFile.seek(wordNbr);
                        advance = version.wordSpacingFile.readByte();
                    }
                }
            } catch (IOException ioex) {
                BART.debug(BART.class.getName() + " getVerseWordPosns", "Error: failed to read from word spacing" +
                        " file", Level.SEVERE);
            }
            try {
                if (version.highlightFile != null) {
                    if (wordNbr < version.highlightFile.length()) {
                        version.highlightFile.seek(wordNbr);
                        highlight = version.highlightFile.readByte();
                    }
                }
            } catch (IOException ioex) {
                BART.debug(BART.class.getName() + " getHighlight", "IOException: " + ioex, Level.WARNING);
            }
			// A heading index of 0xFFFFFF means the word has no heading; bLoadHdr set to false
			// also skips heading loading.
			int hdrIdx = (version.wordPtrFile.readUnsignedByte() << 16)  + version.wordPtrFile.readUnsignedShort();
			if ((hdrIdx != 0xFFFFFF) & bLoadHdr && (hdrIdx < version.hdrFile.length())) {
				if (version.bNewHeadingFormat) {
					/***** new heading file format *****/
					version.hdrFile.seek(hdrIdx * (version.bHasGloss ? 4 : 2));
					short hdrInxLen = version.hdrFile.readShort();
					// Counts above 1000 are rejected and leave the word with no heading words.
					if (hdrInxLen <= 1000) {
						hdrWords = new HeadingWord[hdrInxLen];
						short titleType = version.hdrFile.readShort();
						boolean bHasChar = ((version.hdrFile.readShort() & 0x0001) == 1);
						int hdrRead = 0;
						boolean firstWord = true;
						// Each entry is an offset (24-bit for HEB, 16-bit otherwise), then a gloss
						// short if the version has glosses, then a character byte if the flag bit
						// was set.
						while (hdrRead < hdrInxLen) {
							int hdrOfst = 0;
                            if (version.version.equals("HEB"))
                                hdrOfst = version.hdrFile.readUnsignedByte() << 16;
                            hdrOfst += version.hdrFile.readUnsignedShort();
                            // an offset of 0xFFFF is followed by a new title type and the next offset
                            while (hdrOfst == 0xFFFF) {
                                // Under title types 16 and 17, the 0xFFFF marker itself becomes a
                                // HeadingWord with offset 0xFFFF and gloss 0 before the new title
                                // type is read. The inner loop stops when only one slot remains.
                                if ((titleType == 16) || (titleType == 17) ) {
									hdrWords[hdrRead] = new HeadingWord(version, hdrOfst, (short)0,
											(short)titleType, firstWord, (char)0);
									if (hdrWords[hdrRead] == null) {
										BART.alert("Word.LoadNewWord", "Word " + wordNbr + " " + word +
												" has null heading word " + hdrRead);
									}
                                    hdrRead++;
									if (hdrRead >= hdrInxLen-1) {
										BART.alert("Word.LoadNewWord", "Word " + wordNbr + " " + word +
												" run off end of heading words");
										break;
									}
                                }
                                titleType = version.hdrFile.readShort();
                                hdrOfst = (version.version.equals("HEB") ? version.hdrFile.readUnsignedByte() << 16 : 0)
                                        + version.hdrFile.readUnsignedShort();
								firstWord = true;
                            }
							// A title type of 41 or more is reported here, but the entry is still
							// built with that type.
							if (titleType >= 41) {
								BART.alert("Word.LoadNewWord", "Word " + wordNbr + " " + word +
										" encountered invalid titleType " + titleType);
								BART.debug("Word " + wordNbr + " " + word +
										" encountered invalid titleType " + titleType);
							}

							int gloss;
							if (version.bHasGloss) {
								gloss = version.hdrFile.readShort();
							} else {
								gloss = 0;
							}
							char c = 0;
							if (bHasChar)
								c = (char)version.hdrFile.readByte();
							// Only the first word of a type 16 or 17 group adds to nbrFootnotes,
							// so a group counts once.
							if (((titleType == 16) || (titleType == 17)) && firstWord) {
								nbrFootnotes++;
							}
                            hdrWords[hdrRead] = new HeadingWord(version, hdrOfst, gloss, (short)titleType, firstWord, c);
							if (hdrWords[hdrRead] == null) {
								BART.alert("Word.LoadNewWord", "Word " + wordNbr + " " + word +
										" has null heading word " + hdrRead);
							}
							hdrRead++;
							firstWord = false;
                        }
					} else {
						BART.debug("Word.LoadNewWord", "Word " + wordNbr + " " + word +
								" hdrInxLen = " + hdrInxLen + " - setting to zero", Level.SEVERE);
						hdrWords = null;
					}
				} else {
					/***** old heading file format *****/
					int wordRecSize = (version.bHasGloss && !("GNT".equals(version.version) || bHEB)) ? 4 : 2;
					long pos = hdrIdx * wordRecSize;
					version.hdrFile.seek(pos);
					int hdrInxLen = (version.bHasGloss && !("GNT".equals(version.version) || bHEB)) ?
							version.hdrFile.readInt() : version.hdrFile.readShort();
					if (hdrInxLen <= 1000) {
						// The first value is the title type and the rest are word offsets; each
						// 0xFFFF marker and the title type after it use two slots. With a count of
						// 6 and values [type, a, b, 0xFFFF, type2, c], hdrLen is 5 - 2 = 3, for
						// words a, b and c.
						int hdrLen = hdrInxLen - 1;
						int[] hdrValues = new int[hdrInxLen];
						short hdrGlossInx[] = null;
						hdrValues[0] = version.hdrFile.readShort();
						if (version.bHasGloss & !("GNT".equals(version.version) || bHEB)) {
							hdrGlossInx = new short[hdrInxLen];
							// The gloss slot paired with the title type is read only to advance
							// past it.
							version.hdrFile.readUnsignedShort();
						}
						for (int inx = 1; inx < hdrInxLen; inx++) {
							hdrValues[inx] = version.hdrFile.readUnsignedShort();
							if (version.bHasGloss & !("GNT".equals(version.version) || bHEB))
								hdrGlossInx[inx] = version.hdrFile.readShort();
							if (hdrValues[inx] == 0xFFFF) {
								hdrLen -= 2;
							}
						}
						hdrWords = new HeadingWord[hdrLen];
						int titleType = hdrValues[0];
						if (titleType >= 41) {
							BART.debug("Word " + wordNbr + " " + word +
									" encountered invalid titleType " + titleType);
							hdrWords = null;
						}
						if (hdrWords != null) {
							if ((titleType == 16) || (titleType == 17) ) {
								nbrFootnotes++;
							}
							int hdrRead = 0;
							boolean firstWord = true;
							// This second pass builds the words; a marker advances inx to the next
							// value, which becomes the title type for the following words. An
							// invalid type is reported and replaced by 16.
							for (int inx = 1; inx < hdrInxLen; inx++) {
								if (hdrValues[inx] == 0xFFFF) {
									inx++;
									titleType = hdrValues[inx];
									if (titleType >= 41) {
										BART.alert("Word.LoadNewWord", "Word " + wordNbr + " " + word +
												" encountered invalid titleType " + titleType);
										BART.debug("Word " + wordNbr + " " + word +
												" encountered invalid titleType " + titleType);
										titleType = 16;
									}
									if ( (titleType == 16) || (titleType == 17) ) {
										nbrFootnotes++;
									}
									firstWord = true;
								} else {
									hdrWords[hdrRead] = new HeadingWord(version, hdrValues[inx], (hdrGlossInx != null ? hdrGlossInx[inx] : 0), (short)titleType,
											firstWord, (char)0);
									hdrRead++;
									firstWord = false;
								}
							}
							// If any slot was left unfilled because markers and counts disagree,
							// all heading words are dropped.
							for (int inx = 0; inx < hdrWords.length; inx++) {
								if (hdrWords[inx] == null) {
									BART.alert("Word.LoadNewWord", "Word " + wordNbr + " " + word +
											" hdrLen = " + hdrLen + " hdrInxLen = " + hdrInxLen +
											" - null hdrWord encountered at " + inx);
									BART.debug("Word " + wordNbr + " " + word +
											" hdrLen = " + hdrLen + " hdrInxLen = " + hdrInxLen +
											" - null hdrWord encountered at " + inx);
									hdrWords = null;
									break;
								}
							}
							if (nbrFootnotes > 0 && hdrWords == null) {
								BART.msg("Error: word has footnote but no hdrWords");
							}
						}
					} else {
						BART.debug("Word.LoadNewWord", "Word " + wordNbr + " " + word +
								" hdrInxLen = " + hdrInxLen + " - setting to zero", Level.SEVERE);
						hdrWords = null;
					}
				}
			} else {
				hdrWords = null;
			}
		}
		catch (IOException ex) {
			BART.msg(Strings.getString("serious_error", "4") + " in version " + version.version);
			BART.debug("Word LoadNewWord", "***** IOException: in Word(" + wordNbr + ") " + ex.getMessage(), Level.WARNING);
			ex.printStackTrace(BART.debugStream);
		}
		catch (Throwable ex) {
			BART.msg(Strings.getString("serious_error", "4") + " in version " + version.version);
			BART.debug("Word LoadNewWord", "***** Exception: in Word(" + wordNbr + ") " + ex, Level.WARNING);
			ex.printStackTrace(BART.debugStream);
		}
	}

    /**
     * For HEB, a trailing run of U+05C3, U+05BE, U+05C0 and spaces is also removed from the
     * stripped word.
     */
    public static String getStrippedWord(Version version, long wordInx) {
        if ("HEB".equals(version.version))
            return(getStrippedWordExceptHEB(version, wordInx).replaceAll("[\u05C3\u05BE\u05C0 ]*$", ""));
        else
            return(getStrippedWordExceptHEB(version, wordInx));
    }

    /**
     * Opens the WordList and WordListOfst files on first use and keeps them on the Version for
     * later calls. It returns an empty string if either file cannot be opened or a read fails.
     */
    public static String getStrippedWordExceptHEB(Version version, long wordInx) {
        String word = "";
        try {
            if (version.wordListFile == null) {
				version.wordListFile = BART.openRandom(version.versionRoot, version.version + "WordList", "r");
				version.wordListOfstFile =
						BART.openRandom(version.versionRoot, version.version + "WordListOfst", "r");
			}
			if (version.wordListFile == null) {
				BART.msg("Error in getting word for version " + version.version +
						". Not able to open file \"" + version.version + "WordList\"");
				BART.debug("Word getStrippedWordExceptHEB", "Error in getStrippedWordExceptHEB for version " + version.version +
						". Not able to open file \"" + version.version + "WordList\"", Level.WARNING);
				return "";
			}
			if (version.wordListOfstFile == null) {
				BART.msg("Error getting word for version " + version.version +
						". Not able to open file \"" + version.version + "WordListOfst\"");
				BART.debug("Word getStrippedWordExceptHEB", "Error in getStrippedWordExceptHEB for version " + version.version +
						". Not able to open file \"" + version.version + "WordListOfst\"", Level.WARNING);
				return "";
			}

            // Two lookups follow: the word index is mapped to a stripped-word index, which selects
            // a 4-byte offset to a UTF string in the word list.
            int stripWordInx = getStrippedWordInx(version, wordInx);

            version.wordListOfstFile.seek(4 * stripWordInx);
            int wordListOfst = version.wordListOfstFile.readInt();
            version.wordListFile.seek(wordListOfst);
            word = version.wordListFile.readUTF();
        }
        catch (IOException ex) {
            BART.msg(Strings.getString("serious_error", "4") + " in version " + version.version);
            BART.debug("Word getStrippedWordExceptHEB", "Error: IOException trying to read stripped word " + wordInx + " " + ex.getMessage(), Level.WARNING);
        }
        return(word);
    }

    /**
     * WordToBase holds a 4-byte int per word index for HEB and an unsigned short otherwise;
     * non-HEB index 10 is read at byte 20. It returns 0 if the file cannot be opened or read, so
     * callers get entry 0 rather than an error.
     */
    public static int getStrippedWordInx(Version version, long wordInx) {
        int stripWordInx = 0;

        try {
            if (version.wordToBaseFile == null) {
                version.wordToBaseFile =
                        BART.openRandom(version.versionRoot, version.version + "WordToBase", "r");
                if (version.wordToBaseFile == null) {
                    return 0;
                }
            }

            version.wordToBaseFile.seek((("HEB".equals(version.version)) ? 4 : 2) * wordInx);
            stripWordInx = ("HEB".equals(version.version)) ? version.wordToBaseFile.readInt() : version.wordToBaseFile.readUnsignedShort();
        }
        catch (IOException ex) {
            BART.msg(Strings.getString("serious_error", "4") + " in version " + version.version);
            BART.debug("Error: IOException trying to read stripped word " + wordInx + " " + ex);
            return 0;
        }

        return(stripWordInx);
    }

    /**
     * Only glyph versions using one of the two recognized font files gain punctuation; any other
     * version returns the word text unchanged. Leading punctuation glyphs are scanned forward and
     * each is prepended, so preStr is in reverse order. Trailing glyphs are scanned backward and
     * appended, so postStr is reversed as well. For glyphs [p1, p2, letters, q1], the result is q1
     * + word + p2p1.
     */
    public static String getFullWord(Version version, Word word) {
        String fullWord = word.word;
        String preStr = "";
        String postStr = "";
        if (version.bDisplayGlyphs) {
            if ("NooriAndroid.ttf".equals(version.fontFileName)) {
				punct = new HashMap<Integer, String>();
				punct.put(0x0004, "!");
				punct.put(0x0005, "\"");
				punct.put(0x0006, "#");
				punct.put(0x0007, "$");
				punct.put(0x0008, "%");
				punct.put(0x0009, "&");
				punct.put(0x000a, "'");
				punct.put(0x000b, "(");
				punct.put(0x000c, ")");
				punct.put(0x000d, "*");
				punct.put(0x000e, "+");
				punct.put(0x000f, ",");
				punct.put(0x0010, "-");
				punct.put(0x0011, ".");
				punct.put(0x0012, "/");
				punct.put(0x001d, ":");
				punct.put(0x001e, ";");
				punct.put(0x001f, "<");
				punct.put(0x0020, "=");
				punct.put(0x0021, ">");
				punct.put(0x0022, "?");
				punct.put(0x0023, "@");
				punct.put(0x003e, "[");
				punct.put(0x003f, "\\");
				punct.put(0x0040, "]");
				punct.put(0x0041, "^");
				punct.put(0x0042, "_");
				punct.put(0x005e, "{");
				punct.put(0x005f, "|");
				punct.put(0x0060, "}");
				punct.put(0x00a7, "“");
				punct.put(0x00a8, "”");
				punct.put(0x00a9, "‘");
				punct.put(0x00aa, "’");
				punct.put(0x0135, ".");
				punct.put(0x0136, "،");
				punct.put(0x0143, "؛");
				punct.put(0x0144, "؟");
				punct.put(0x01a9, "۔");
                punct.put(0x0182, "%");

                if (word.wordGlyph != null) {
                    int inx = 0;
                    while ((inx < word.wordGlyph.length) && punct.containsKey((int) word.wordGlyph[inx])) {
                        preStr = punct.get((int) word.wordGlyph[inx]) + preStr;
                        inx++;
                    }
                    int endInx = word.wordGlyph.length - 1;
                    // The endInx >= inx bound keeps a word made only of punctuation glyphs from
                    // having them counted in both strings.
                    while ((endInx >= inx) && punct.containsKey((int) word.wordGlyph[endInx])) {
                        postStr += punct.get((int) word.wordGlyph[endInx]);
                        endInx--;
                    }
                }
            } else if ("LateefAndroid.ttf".equals(version.fontFileName)) {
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
				punct.put(118, "‘");
				punct.put(119, "’");
				punct.put(120, "“");
				punct.put(121, "”");
				punct.put(122, "‘");
				punct.put(123, "’");
				punct.put(124, "“");
				punct.put(125, "”");
				punct.put(954, "،");
				punct.put(955, "،");
				punct.put(957, "؛");
				punct.put(960, "؟");
                punct.put(961, "%");
				punct.put(964, "*");
				punct.put(965, "۔");

                if (word.wordGlyph != null) {
                    int inx = 0;
                    while ((inx < word.wordGlyph.length) && punct.containsKey((int) word.wordGlyph[inx])) {
                        preStr = punct.get((int) word.wordGlyph[inx]) + preStr;
                        inx++;
                    }
                    int endInx = word.wordGlyph.length - 1;
                    while ((endInx >= inx) && punct.containsKey((int) word.wordGlyph[endInx])) {
                        postStr += punct.get((int) word.wordGlyph[endInx]);
                        endInx--;
                    }
                }
            }
        }
        return (postStr + fullWord + preStr);

    }

    /**
     * Marks all 2048 slots as holding no word number, so the next lookup of each slot misses and
     * reloads; the Word objects stay in place for reuse.
     */
    public static void flushWordCache(Version version) {
        BART.debug("Flushing word cache");
        for (int inx = 0; inx < 2048; inx++) {
            version.wordNbr[inx] = -1;
        }
    }

    /**
     * The cache is direct-mapped by wordNbr % 2048, so 904, 2952 and 5000 share slot 904, and a
     * miss replaces the slot's word. The returned Word is shared: a later lookup that maps to the
     * same slot reloads it in place, changing what an earlier caller holds.
     */
    public static Word getWordFromCache(Version version, int wordNbr, int verseNbr) {
        int cacheInx = wordNbr % 2048;
        if (!((version.wordNbr[cacheInx] == wordNbr) && (version.wordCache[cacheInx] != null))) {
            version.wordCacheMisses++;
            version.wordNbr[cacheInx] = wordNbr;
            // The verse is fetched so its calculated positions can be cleared, since the reloaded
            // word may have different widths and headings.
            Verse verse = Verse.getVerseFromCache(version, verseNbr);
            // Loading a new word into the cache invalidates the verse's calculated word positions.
            if (verse.calculatedWordPositions) {
                if (BART.bDebugInfo) {
                    BART.debug("***** getWordFromCache(" + wordNbr + ", " + verseNbr +
                            ") - resetting calculatedWordPositions");
                }
                verse.calculatedWordPositions = false;
            }
            if (version.wordCache[cacheInx] == null) {
                version.wordCache[cacheInx] = new Word(version, wordNbr, verseNbr);
            } else {
                // reuse the existing cache entry rather than creating a new object
                version.wordCache[cacheInx].LoadNewWord(version, wordNbr, verseNbr, true);
            }
        } else {
            version.wordCacheHits++;
        }
        return version.wordCache[cacheInx];
    }

    /**
     * Returns true when any heading word has a title type other than 16, 17 or 39; it expects
     * hdrWords to be set.
     */
    public boolean hasHeading() {
        for (HeadingWord hdrWord : hdrWords) {
            if (hdrWord != null && !(hdrWord.titleType == 16 ||
                    hdrWord.titleType == 17 ||
                    hdrWord.titleType == 39)) {
                return true;
            }
        }
        return false;
    }

}
