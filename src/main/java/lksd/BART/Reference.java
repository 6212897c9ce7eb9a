/*
 * Loads one word entry by index: the offset table holds a 4-byte int per word, so index 7 reads
 * bytes 28 to 31. That value is where the entry starts in the word file. In glyph mode the entry
 * is a width, a count and that many glyph/x/y short triples. Otherwise it is a UTF string.
 */
package lksd.BART;

import java.io.IOException;
import java.util.logging.Level;

public class Reference {
	int wordInx;
	int wordWidth;
	short[] wordGlyph;
	short[] wordGlyphX;
	short[] wordGlyphY;
	String word;

	public Reference(int wordInx, Version ver) {
		try {
			this.wordInx = wordInx;
			ver.wordOfstFile.seek(wordInx * 4);
			int ofst = ver.wordOfstFile.readInt();
			ver.wordFile.seek(ofst);
			if (ver.bDisplayGlyphs) {
				wordWidth = ver.wordFile.readShort();
				int numBytes = ver.wordFile.readShort();
				wordGlyph = new short[numBytes];
				wordGlyphX = new short[numBytes];
				wordGlyphY = new short[numBytes];
				for (int i = 0; i < numBytes; i++) {
					wordGlyph[i] = ver.wordFile.readShort();
					wordGlyphX[i] = ver.wordFile.readShort();
					wordGlyphY[i] = ver.wordFile.readShort();
				}
				word = ver.getStrippedWord(wordInx);
			} else {
				word = ver.wordFile.readUTF();
				wordWidth = 0;
			}
		} catch (IOException e) {
			// If a read fails, the error is logged and fields not yet read keep their defaults,
			// such as null arrays or a null word.
			BART.debug("Reference", "IOException: in Reference book name (" + wordInx + ") " + e.getMessage(),
					Level.WARNING);
		}
	}
}
