/*
 * Loads one verse's index record from a version's verse file into fields: first and last word
 * numbers, book, chapter, verse, and a range count with flag bits. It then reads the verse's mp3
 * start position from a separate position file that holds 4 bytes per verse. Records come either
 * in a 12-byte layout or in an 8-byte layout whose book byte is repacked for song books and books.
 * Read failures are caught and leave fallback values instead of propagating. A 256-slot cache,
 * held in Version's verseNbr and verseCache arrays, reuses Verse objects, so refilling a slot
 * changes an object that earlier callers were given.
 */
package lksd.BART;

import java.io.IOException;
import java.util.logging.Level;

public class Verse {
    /** Information about a single verse, read from the version's verse file.
     *  Verses are kept in a small per-version cache (see getVerseFromCache).
     */
            int		firstWd;			/* word number of first word */
            short	bk;
            short	ch;
            short	vs;
            /**
             * The low bits hold the range count (12 bits in the 12-byte layout, 5 in the 8-byte
             * one). The value is negated when the verse starts inside a table, and the top bits
             * become firstInBook and firstInChap.
             */
            short	range;
            boolean  firstInBook = false;
            boolean firstInChap = false;
            /**
             * Read as the int that follows the record, which is the firstWd of the next entry.
             */
            int lastWd;
            short startX;		/* starting x position of verse */
            short endX;		/* final position in line */
            short endJustification;
            short endNextIndent;
            boolean calculatedWordPositions = false;
            /**
             * Stays 0 when no position is available; otherwise it is a 30-bit value no greater
             * than 5,000,000.
             */
            int mp3Posn;			/* mp3 file start position of verse */
            boolean verseStartsInTable = false; // does the verse start inside a table?

            /**
             * The constructor reads its data at once, so a new Verse already holds either its
             * record or the fallback values.
             */
            public Verse(Version version, int verseIndex) {
                GetVerseInfo(version, verseIndex);
            }

            /* Read the entry for this verse from version.verseFile
 			*  and its mp3 position from version.versePosnFile
 			*/
 			public void GetVerseInfo(Version version, int verseIndex) {
                long offset;
                // Cleared first because getVerseFromCache refills a cached Verse in place, and the
                // word positions or mp3 position of the previous verse must not survive.
                calculatedWordPositions = false;
                mp3Posn = 0;
                try {
                	// A missing verse file or an index at or past the last entry is logged
                	// and falls back to 1:1:1. In that case firstWd, lastWd, range and the
                	// flags are cleared.
                	int stride = version.bNewVerseFormat ? 12 : 8;
                	// offset is computed as a long so that index times stride cannot overflow an
                	// int before the length test.
                	if (version.verseFile == null || (offset = (long) verseIndex*stride) >= version.verseFile.length() - stride) {
                		BART.debug("Error: failed to read verseInfo for verse " + (verseIndex) + ", nbr verses=" + (version.verseFile == null? 0: version.verseFile.length() / 8));
                        bk = ch = vs = 1;
                        firstWd = lastWd = 0;
                        range = 0;
                        firstInBook = firstInChap = false;
                		return;
                	}
    				if (version.bNewVerseFormat) {
                		version.verseFile.seek(verseIndex * 12);
                		firstWd = version.verseFile.readInt();
                		bk = (short) version.verseFile.readShort();
                		// For bBook versions the book read from the file is replaced by 1.
                		if (version.bBook) bk = 1;
                		// A book outside 1 to 66 is only reported; the value read is kept.
                		if (bk > 66 || bk < 1) {
                			BART.debug("***** Error: GetVerseInfo", "bk=" + bk + " at v " + verseIndex, Level.SEVERE);
                			BART.msg("***** Error: GetVerseInfo bk=" + bk + " at v " + verseIndex);
                		}
                		ch = (short) version.verseFile.readShort();
                		vs = (short) version.verseFile.readShort();
                		range = (short) version.verseFile.readShort();
                		// Bit 15 marks the first verse of a book, bit 14 the first of a chapter,
                		// bit 13 a start inside a table, and the low 12 bits are the count. A raw
                		// 0xA003 gives firstInBook true, firstInChap false and range -3. The mask
                		// works on the sign-extended short, so bit 15 is still seen.
                		firstInBook = (range & 0x8000) == 0x8000;
                		firstInChap = (range & 0x4000) == 0x4000;
                		boolean startsInTable = (range & 0x2000) == 0x2000;
                		range = (short) (range & 0xfff);
                		if (startsInTable) range = (short) -range;
             		   lastWd = version.verseFile.readInt();
                	} else {
                		version.verseFile.seek(offset);
                		firstWd = version.verseFile.readInt();
                		if (version.bSongBook) {
                			// encode the chapter and verse in the "book"
                			bk = (short) version.verseFile.readUnsignedByte();
                			ch = (short) version.verseFile.readUnsignedByte();
                			ch = (short) (ch + ((bk & 0xf0) << 4));
                			vs = (short) version.verseFile.readUnsignedByte();
                			vs = (short) (vs + ((bk & 0xf) << 8));
                			bk = 1;
                		}  else if (version.bBook) {
                			// the "book" byte holds the high byte of the verse number
                			bk = (short) version.verseFile.readUnsignedByte();
                			ch = (short) version.verseFile.readUnsignedByte();
                			vs = (short) version.verseFile.readUnsignedByte();
                			// Bytes 0x01, 0x03, 0x2C give chapter 3 and verse 44 + 256 = 300.
                			vs = (short) (vs + (bk << 8));
                			bk = 1;
                		} else {
                			bk = (short) version.verseFile.readUnsignedByte();
                			ch = (short) version.verseFile.readUnsignedByte();
                			vs = (short) version.verseFile.readUnsignedByte();
                		}
                		if (bk > 66 || bk < 1) {
                			BART.debug("***** Error: GetVerseInfo", "bk=" + bk + " at v " + verseIndex, Level.SEVERE);
                			BART.msg("***** Error: GetVerseInfo bk=" + bk + " at v " + verseIndex);
                		}
                		// readByte is signed, but each mask tests a single bit: bit 7 is first in
                		// book, bit 6 first in chapter, bit 5 a table start, and the low 5 bits
                		// are the count. A byte 0x43 gives firstInChap true and range 3.
                		range = (short) version.verseFile.readByte();
                		firstInBook = (range & 0x80) == 0x80;
                		firstInChap = (range & 0x40) == 0x40;
            			boolean startsInTable = (range & 0x20) == 0x20;
                		range = (short) (range & 0x1f);
                		if (startsInTable) range = (short) -range;
            		    lastWd = version.verseFile.readInt();
                	}
                } catch (IOException e) {
                	// The verse count in the message goes through version.mainView, which is null
                	// for a Version built without a view. Any failure there falls back to the
                	// shorter message.
                	try {
                		BART.debug("Verse verseInfo", "IOException: in verseInfo(" + verseIndex + ") failed to read verseInfo for verse " + verseIndex + ", nbr verses=" + version.mainView.verseHeight.length, Level.WARNING);
                		BART.msg("IOException: in verseInfo(" + verseIndex + ") failed to read verseInfo for verse " + verseIndex + ", nbr verses=" + version.mainView.verseHeight.length);
                	} catch (Throwable e2) {
                		BART.debug("Verse verseInfo", "IOException: in verseInfo(" + verseIndex + ") failed to read verseInfo for verse " + verseIndex, Level.WARNING);
                	}
                	bk = ch = vs = 1;
                    mp3Posn = 0;
                    return;
                }
                try {
                	// The position lookup is skipped when phrase timing is used, when there is no
                	// position file, or when the verse number is 0; mp3Posn then stays 0.
                	if (!version.bPhraseTiming && version.versePosnFile != null && vs != 0) {
                		if (bk < 1 || ch < 0 || vs < 1) {
                			BART.debug("***** Error in GetVerseInfo(" + verseIndex + ") bk=" + bk + ", ch=" + ch + ", vs=" + vs);
                			BART.msg("***** Error in GetVerseInfo(" + verseIndex + ") bk=" + bk + ", ch=" + ch + ", vs=" + vs);
                			mp3Posn = 0;
                			return;
                		}
                		else {
                			long absVerse;
                			// bBook versions index the position file by the verse index itself;
                			// other versions use the absolute verse number from
                			// Player.getAbsVerse.
                			if (version.bBook) {
                				absVerse = verseIndex;
                			} else {
                				absVerse = Player.getAbsVerse(version, bk, ch, vs);
                			}
                			if (absVerse < 0) {
                				BART.debug("***** Error in GetVerseInfo(" + verseIndex + ") failed to read verseInfo for verse " + verseIndex + ", nbr verses=" + version.mainView.verseHeight.length);
                				BART.msg("***** Error in GetVerseInfo(" + verseIndex + ") failed to read verseInfo for verse " + verseIndex + ", nbr verses=" + version.mainView.verseHeight.length);
                				mp3Posn = 0;
                				return;
                			}
                			// Four bytes per verse: absolute verse 10 is read at offset 40.
                			offset = absVerse*4;
                			if (offset > version.versePosnFile.length()) {
                				mp3Posn = 0;
                				return;
                			}
                			version.versePosnFile.seek(offset);
                			mp3Posn = version.versePosnFile.readInt();
                			// The sign is dropped and the top two bits cleared, keeping 30 bits: a
                			// stored -5 becomes 5, and 0x40000010 becomes 16.
                			if (mp3Posn < 0) mp3Posn = -mp3Posn;
                			mp3Posn = mp3Posn & 0x3fffffff;
                			// Positions above 5,000,000 are reported and treated as 0.
                			if (mp3Posn > 5000000) {
                				BART.msg("***** Error in GetVerseInfo(" + verseIndex + ") mp3Posn > 5,000,000 for verse " + (verseIndex) + " of " + version.nbrVerses + " " + bk + " " + ch + ":" + vs);
                				mp3Posn = 0;
                			}
                		}
                	}
                } catch (IOException e) {}
            }



            /**
             *  Empty the cache of verses (really just invalidate the verseNbr)
             */
            public static void flushVerseCache(Version version) {
        		BART.debug("Flushing verse cache");

            	// the cache holds 256 verses
            	for (int vs = 0; vs < 256; vs++) {
            		version.verseNbr[vs] = -1;
            	}
            }
            
            /**
             * Retrieve the verse from the cache, reading it on a miss.
             * 
             * @param version
             * @param vs - verse number
             * @return - the Verse information for the verse at vs
             */
            public static Verse getVerseFromCache(Version version, int vs) {
            	// A negative index is logged and read as verse 0.
            	if (vs < 0) {
            		BART.debug("Attempted to getVerseFromCache for vs=" + vs);
            		vs = 0;
            	}
            	// The cache is direct-mapped: verse 300 and verse 44 both land in slot 44, so
            	// looking up one evicts the other.
            	int slot = vs % 256;
            	// A miss is either a different verse number in the slot (including the -1 left by
            	// flushVerseCache) or an empty slot.
            	if (version.verseNbr[slot] != vs || version.verseCache[slot] == null) {
            		version.verseCacheMisses++;
            		version.verseNbr[slot] = vs;
            		// An existing object is reused, so a Verse returned earlier for this slot now
            		// describes the new verse.
            		if (version.verseCache[slot] == null)
            			version.verseCache[slot] = new Verse(version, vs);
            		else
            			version.verseCache[slot].GetVerseInfo(version, vs);
            	} else {
            		version.verseCacheHits++;
            	}
            	return version.verseCache[slot];
            }
}
