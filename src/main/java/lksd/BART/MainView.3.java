package lksd.BART;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.logging.Level;

public class MainView extends View {

	static int hilightColors[] = {Color.TRANSPARENT, Color.YELLOW, Color.GREEN, Color.rgb(0xB3,0xE0,0xFF), Color.rgb(0xFF,0xCC,0xFF), Color.rgb(0xFF,0xBF,0x80), Color.rgb(0xCC,0x99,0xFF)};
	
	static int hilightColorsBlack[] = {Color.TRANSPARENT, Color.YELLOW, Color.GREEN, Color.rgb(0xB3,0xE0,0xFF), Color.rgb(0xFF,0xCC,0xFF), Color.rgb(0xFF,0xBF,0x80), Color.rgb(0xCC,0x99,0xFF)};
    
	public int interWordSpace;
	public int translitLineHeight, glossLineHeight, strongsLineHeight, wordLineHeight, parseLineHeight, wordRootLineHeight, totalLineHeight, fnMarkerWidth;
	char glyphCh[];
	public boolean bMainWindow = true; // Is this the main text window?
	public TextStyle textStyle;
	public float mScaleFactor;
	public int selectedWord;
	public Version version;
	public InterDisplay interDisplay;
	
	String hilightColorNames[];
    
    public boolean displayWord(Canvas canvas, int chapter, int wordInx, final int y, final int maxY, boolean bTarget, boolean bOshNote, int lastWordIndex) {
        Word word;
    	word = version.getWordFromCache(wordInx,chapter);
    	// Returning true tells the caller that this word and every later one lie below the visible
    	// area, so it can stop; every other exit returns false so the caller keeps going.
    	if (y + word.y > maxY + wordLineHeight) return true;
    	if (y + word.y + totalLineHeight < 0) return false; // Word is above visible space. Don't draw, but continue until we get something we can see
    	int fnMarkerWidth0 = 0;
        if (word.nbrFootnotes > 0 && BART.bFootnoteMarkerBefore) {
        	// With markers before the word, the word is shifted by one marker plus one space per
        	// footnote. For example, fnMarkerWidth 6, interWordSpace 4 and 2 footnotes give an
        	// offset of 20.
        	fnMarkerWidth0 = (fnMarkerWidth + interWordSpace) * word.nbrFootnotes;
        }

        if (word.directionMark != 0 && word.directionMark != Word.DUMMY_WORD) return false; // If this word is an invisible direction marker, skip it. Words marked DUMMY_WORD are still drawn.
		if (BART.bDrawBoxesAroundWords) {
			Paint rectPaint = new Paint();
			int top = y + word.y - wordLineHeight * 3/4;
			Rect rect;
			if (version.bRTL) {
				rect = new Rect(word.x - fnMarkerWidth0 - word.fullWidth, top, word.x - fnMarkerWidth0, top + totalLineHeight);
			} else {
				rect = new Rect(word.x + fnMarkerWidth0, top, word.x + fnMarkerWidth0 + word.fullWidth, top + totalLineHeight);
			}
			rectPaint.setColor(Color.BLACK);
			canvas.drawRect(rect,rectPaint);
			Rect rect2 = new Rect(rect.left+1, rect.top+1, rect.right-1, rect.bottom-1);
			rectPaint.setColor(Color.WHITE);
			canvas.drawRect(rect2,rectPaint);
		}
        int highlightColor = getHighlight(wordInx,chapter);
        if (highlightColor != Color.TRANSPARENT) {
	        Paint rectPaint = new Paint();
	        int top = y + word.y - wordLineHeight * 3 / 4;
	    	// fullWidth of 0 falls back to wordWidth so the bar still has a width.
	    	int wordWidth = word.fullWidth != 0 ? word.fullWidth : word.wordWidth;
	        int left = version.bRTL ? word.x - wordWidth : word.x;
	    	int right = version.bRTL ? word.x : word.x + fnMarkerWidth0 + wordWidth;

	    	// Joining words of the same colour on the same line widens the bar by one
	    	// interWordSpace so the gap between them is filled. The widening goes left when the
	    	// next word lies to the left, which is the RTL case.
	    	Word nextWord = version.getWordFromCache(wordInx+1,chapter);
	    	if (wordInx < lastWordIndex && 
	    			(getHighlight(wordInx+1,chapter) == highlightColor || highlightColor == nextWord.textBGColor) && nextWord.y == word.y) {
	    		if (nextWord.x < word.x) {
	    			left -= interWordSpace;
	    		} else {
	    			right += interWordSpace;
	    		}
	    	}
	        Rect rect = new Rect(left, top, right, top + wordLineHeight);     
	    	rectPaint.setColor(highlightColor);
	        canvas.drawRect(rect,rectPaint);
        }
        if (word.textBGColor != Color.TRANSPARENT) {
            highlightColor = word.textBGColor;
	        Paint rectPaint = new Paint();
	        int top = y + word.y - wordLineHeight * 3 / 4;
	    	int wordWidth = word.fullWidth != 0 ? word.fullWidth : word.wordWidth;
	        int left = version.bRTL ? word.x - wordWidth : word.x;
	    	int right = version.bRTL ? word.x : word.x + fnMarkerWidth0 + wordWidth;

	    	Word nextWord = version.getWordFromCache(wordInx+1,chapter);
	    	if (wordInx < lastWordIndex && 
	    			(getHighlight(wordInx+1,chapter) == highlightColor || word.textBGColor == nextWord.textBGColor) && nextWord.y == word.y) {
	    		if (nextWord.x < word.x) {
	    			left -= interWordSpace;
	    		} else {
	    			right += interWordSpace;
	    		}
	    	}
	        Rect rect = new Rect(left, top, right, top + wordLineHeight);     
	    	rectPaint.setColor(word.textBGColor);
	        canvas.drawRect(rect,rectPaint);
        }
        Paint paint = textStyle.getPaint(word.paintInx);
    	if (bOshNote) {
    		BART.debug("","",Level.INFO);
    	}
        // The Paint comes from textStyle and is shared by every word using the same paintInx.
        // Bold, skew and underline are therefore set on every call so one word's style never leaks
        // into the next.
        paint.setFakeBoldText(word.bold);
        // A negative skew slants right for left-to-right text. RTL text gets the opposite sign so
        // italics lean with the reading direction.
        if (word.italics) paint.setTextSkewX(version.bRTL ? 0.25f : -0.25f);
        else paint.setTextSkewX(0);
        paint.setUnderlineText(word.underline);
        if (word.smallcaps && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        	paint.setFontFeatureSettings("smcp");
        }
        int prevColor = paint.getColor(); // Store the standard color so we can reset it later
        // White text on a highlight bar would be unreadable, so it is drawn black. An OSH note
        // takes priority over a search target, which takes priority over the word's own colour.
        paint.setColor(bOshNote ? Theme.colorTextSelected : (bTarget ? Theme.colorSearchTarget : ((highlightColor != Color.TRANSPARENT && word.textColor == Color.WHITE) ? Color.BLACK : word.textColor)));
        if (word.directionMark == 0 && !word.word.startsWith("\\")) {
	        if (version.bDisplayGlyphs) {
	        	float textSize = paint.getTextSize();
	            // Glyph offsets are stored for a 72-unit font size. For example, a textSize of 36
	            // gives scale 0.5, so an offset of 100 lands 50 pixels from wordLeft.
	            float scale = textSize/72;
	            float glyphScalef = textSize/textStyle.getPaint(0).getTextSize();   // Scale for glyphs in subscripts is based on size of glyphs in main body of text,
	                                                                                // because text characters for subscripts may be smaller than regular text
	            int wordLeft;
				if (version.bRTL) wordLeft = word.x - (int)(word.wordWidth * glyphScalef) - fnMarkerWidth0;
				else wordLeft = word.x + fnMarkerWidth0;
	        	if (word.wordGlyph == null) {
	        		BART.alert(BART.appName,"Encountered problem with version " + version + " displaying word " + wordInx + ". Please download a new copy.");
	        		return false;
	        	}
		        for (int glyphInx = 0; glyphInx < word.wordGlyph.length; glyphInx++) {
		        	// OR-ing with 0xF000 maps each glyph code into a single code-point block of
		        	// the display font, so glyph codes must fit in the low 12 bits. glyphCh is a
		        	// one-char buffer reused for every glyph so no array is allocated per glyph.
		        	glyphCh[0] = (char)(0xF000 | word.wordGlyph[glyphInx]);
		        	canvas.drawText(glyphCh,0,1,wordLeft+word.wordGlyphX[glyphInx]*scale,y+word.y+word.wordGlyphY[glyphInx]*scale, paint);
		        }       
	        } else {
	        	float origTextSize = paint.getTextSize();
	        	if (word.smallcaps) {
	        		// Small caps are drawn at 80% size from an upper-cased string. The size is
	        		// restored afterwards because the paint is shared.
	        		paint.setTextSize(origTextSize*.8f);
	        	}
	            canvas.drawText(word.smallcaps ? getSmallCapsString(word.word).toString() : word.word, word.x + fnMarkerWidth0, y+word.y, paint);
	        	if (word.smallcaps) {
	        		paint.setTextSize(origTextSize);
	        	}
	        }
        }
        paint.setColor(prevColor);
        if (word.nbrFootnotes > 0) {
            if (BART.bFootnoteMarkerBefore) {
                for (int i = 0; i < word.nbrFootnotes; i++) {
                    if (version.bRTL) {
                        canvas.drawText("*", word.x - fnMarkerWidth - (fnMarkerWidth + interWordSpace) * i, y+word.y - (BART.footnoteRaiseAmt * mScaleFactor), textStyle.getPaint(6));
                    } else {
                        canvas.drawText("*", word.x + (fnMarkerWidth + interWordSpace) * i, y+word.y - (BART.footnoteRaiseAmt * mScaleFactor),textStyle.getPaint(6));
                    }
                }
            } else {
                for (int i = 0; i < word.nbrFootnotes; i++) {
                    if (version.bRTL) {
                        canvas.drawText("*", word.x - word.fullWidth - fnMarkerWidth - interWordSpace - (fnMarkerWidth + interWordSpace) * i, y+word.y - (BART.footnoteRaiseAmt * mScaleFactor), textStyle.getPaint(6));
                    } else {
                        canvas.drawText("*", word.x + word.fullWidth + interWordSpace + (fnMarkerWidth + interWordSpace) * i, y+word.y - (BART.footnoteRaiseAmt * mScaleFactor), textStyle.getPaint(6));
                    }
                }                    	
            }
        }
        
        // The note marker goes only after the word at lastWordIndex - 1, so lastWordIndex is one
        // past the verse's final word here.
        if (!version.bBook && !BART.bReducedMenu && BART.bNotes && wordInx == lastWordIndex - 1 && Notes.hasNote(version.getRefFromVerse(chapter))) {
	        if (version.bRTL) {
	            canvas.drawText("\u06DE", word.x - word.wordWidth - fnMarkerWidth - interWordSpace/2.0f - interWordSpace - (word.nbrFootnotes > 0 ? ((fnMarkerWidth + interWordSpace) * word.nbrFootnotes) : 0), y + word.y, textStyle.getPaint(6));       	                		
	        	
	        } else {
	        	canvas.drawText("\u06DE",word.x + word.wordWidth + interWordSpace/2.0f + (fnMarkerWidth + interWordSpace) * word.nbrFootnotes ,y + word.y, textStyle.getPaint(6));
	        	
	        }
        }
		if (version.bHasGloss && interDisplay.bDisplayInterlinear) {
	    	// The interlinear lines stack below the word in a fixed order: translit, gloss,
	    	// strongs, parse, root. wordTop grows only by the height of the lines actually shown.
	    	int wordTop = word.y + wordLineHeight * 3 / 4 - ("NooriAndroid.ttf".equals(version.fontFileName) ? (int)(textStyle.getPaint(2).getTextSize()/3) : 0); // Nastaliq fonts drop down lower than normal
	    	if (version.bFullParsing && interDisplay.bDisplayTranslit) {
	    		canvas.drawText(word.translit,version.bRTL ? word.x - word.translitWidth : (int)word.x, y + wordTop, textStyle.getPaint(9));
				wordTop += translitLineHeight;
	    	}
	        if (interDisplay.bDisplayGloss) {
	        	
        		int glossStart = version.bRTL ? word.x - word.glossWidth : (int)word.x;
	        	
	        	canvas.drawText(word.gloss, glossStart, y + wordTop + ((version.version.equals("HEB") && version.glosLang.equals("Urdu")) ? glossLineHeight * .2f : 0) -
	        		(version.fontFileName.startsWith("AwamiNastaliq") ? (int)(glossLineHeight*.8f) : 0), textStyle.getPaint(2));
		    	wordTop += glossLineHeight;
	        }
	    	if (version.bFullParsing && interDisplay.bDisplayStrongs) {
	    		canvas.drawText(word.strongs, version.bRTL ? word.x - word.strongsWidth : (int)word.x, y + wordTop, textStyle.getPaint(10));
				wordTop += strongsLineHeight;
			}
	    	if (version.bFullParsing && interDisplay.bDisplayParse) {
	    		canvas.drawText(word.parse, version.bRTL ? word.x - word.parseWidth : (int)word.x, y + wordTop, textStyle.getPaint(11));
				wordTop += parseLineHeight;
			}
	    	if (version.bFullParsing && interDisplay.bDisplayWordRoot) {
	    		canvas.drawText(word.wordRoot, version.bRTL ? word.x - word.wordRootWidth : (int)word.x, y + wordTop + wordRootLineHeight/8.0f, textStyle.getPaint(12));
			}       
		}
		return false;
    }
    
	// Returns the highlight color of a word for the current color theme.
	public int getHighlight(int wordIndex, int chapter) {
		Word wd = version.getWordFromCache(wordIndex,chapter);
		// wd.highlight indexes the colour table directly, so it must be in 0..6. Index 0 is
		// transparent and means no highlight.
		if (Theme.colorTheme.equals("Black")) return hilightColorsBlack[wd.highlight];
		return hilightColors[wd.highlight];
	}
	
    public void setHighlight(int wordInx, int verse, int color) {
    	int firstWordInx; // We need this in case the user starts at the end of a range
    	
    	try {
    		if (version.highlightFile == null) {
    			version.highlightFile = BART.openRandom(BART.root, version.version + "Highlighter", "rw");
    			if (version.highlightFile == null) {
    				BART.debug("Error: Can't open highlighter file for " + version.version);
    				BART.msg("Error: Can't open highlighter file for " + version.version);
    				return;
    			}
    		} else {
	    		// This reads a byte and writes back the same value, so the file is unchanged if
	    		// the write succeeds. An empty file also throws here and takes the reopen path.
	    		try { // Test if we can write to the highlighter file; if not, it was opened read-only. Need to reopen as read-write
	    	    	version.highlightFile.seek(0);
	    			byte dummy1 = version.highlightFile.readByte();
	    	    	version.highlightFile.seek(0);
	    			version.highlightFile.writeByte(dummy1);
	    		} catch (IOException ex) {
	    			RandomAccessFile newFile = BART.openRandom(BART.root, version.version + "Highlighter", "rw");
	    			if (newFile == null) {
	    				BART.debug("Error: Can't open highlighter file for " + version.version);
	    				BART.msg("Error: Can't open highlighter file for " + version.version);
	    				return;
	    			}
	    			
	    			// Copy the current contents into the read-write file
	    	    	byte buf[] = new byte[1000];
	    	    	version.highlightFile.seek(0);
	    	    	newFile.seek(0);
	    	    	int nbrBytes = 0;
	    	    	
	    	    	nbrBytes = version.highlightFile.read(buf);
	    	    	while (nbrBytes > 0) {
	    	    		newFile.write(buf, 0, nbrBytes);
	    	    		nbrBytes = version.highlightFile.read(buf);
	    	    	}
	    	    	version.highlightFile.close();
	    	    	
	    	    	version.highlightFile = newFile;
	    		}
    		}
			
    	    // If selectedWord is 0 or more, it anchors a range, and the two ends are put in order.
    	    // For example, selectedWord 12 with wordInx 8 writes words 8..12, which is 5 bytes.
    	    firstWordInx = selectedWord >= 0 ? selectedWord : wordInx;
			int endWordInx;
    	    if (selectedWord >= 0) {
				if (wordInx < selectedWord) {
				    endWordInx = selectedWord;
				    firstWordInx = wordInx;
				} else {
				    endWordInx = wordInx;
				}
			} else {
				endWordInx = wordInx;
			}
			int nbrWords = endWordInx - firstWordInx + 1;
			// The file holds one byte per word at offset wordInx, so the range is written
			// contiguously.
			version.highlightFile.seek(firstWordInx);
			for (int i = 0; i < nbrWords; i++) {
				version.highlightFile.writeByte(color);
				// The cached word is updated too, so the redraw shows the new colour without
				// re-reading the file.
				version.getWordFromCache(firstWordInx + i,verse).highlight = (byte)color;
			}
	   		// The value of color indexes hilightColorNames; 0 means the highlight was cleared.
	   		BART.msg("Highlighter " + (color == 0 ? "removed" : "set to " + hilightColorNames[color]));
	   		
			MainView mvOther;
    		// The other pane keeps its own word cache. If it shows the same version, that cache is
    		// flushed so it picks up the new highlight bytes.
    		if (BART.bSplitLayout) {
    			mvOther = bMainWindow ? BART.mainViewLower : BART.mainView;
    			if (mvOther.version.version.equals(version.version)) {
	    			Word.flushWordCache(mvOther.version);
	    			mvOther.reDraw();
    			}
    		}
    		
    	} catch (IOException ioex) {
    		BART.msg("Failed to save highlight: " + ioex);
    		BART.debug("setHighlight","IOException: " + ioex,Level.WARNING);
    	}
    	// This redraws even after a failed save, so the view matches whatever the cache now holds.
    	reDraw();
    }
   
	public void displayHeaderWord(Canvas canvas, final int y, HeadingWord hw) {
		int size = (int) textStyle.getTitleFontSize(hw.titleType);
		// Title paints start at index 13, one per titleType.
		Paint paint = textStyle.getPaint(13 + hw.titleType);
        if (version.bDisplayGlyphs) {
        	if (hw.wordGlyph != null) {
	            float scale = size * mScaleFactor / 72;
	            int start = version.bRTL ? hw.x - hw.wordWidth : (int)hw.x;
	            for (int glyphInx = 0; glyphInx < hw.wordGlyph.length; glyphInx++) {
	            	if (hw.wordGlyph[glyphInx] == 3) continue;
	            	glyphCh[0] = (char)(0xF000 | hw.wordGlyph[glyphInx]);
		            canvas.drawText(glyphCh,0,1,start+hw.wordGlyphX[glyphInx]*scale,y+hw.y+hw.wordGlyphY[glyphInx]*scale, paint);
	            }
				if (version.bHasGloss && interDisplay.bDisplayInterlinear && interDisplay.bDisplayGloss && !version.bFullParsing) {
				    // In glyph mode the gloss sits half a title line below the heading, and only
				    // when full parsing is off.
				    canvas.drawText(hw.gloss, version.bRTL ? hw.x - hw.glossWidth : (int)hw.x, hw.y+y + textStyle.getTitleLineHeight(hw.titleType)/2.0f, textStyle.getPaint(2));				
				}
        	}
        } else { 
        	if (hw.word == null) {
        		// This placeholder text makes a missing heading word visible instead of throwing.
        		canvas.drawText("null word in heading",0,y,paint);
        	} else {
        		canvas.drawText(hw.word, hw.x, hw.y+y, paint);
        	}
			if (version.bHasGloss && interDisplay.bDisplayInterlinear && interDisplay.bDisplayGloss && !"GNT".equals(version.version) && !"HEB".equals(version.version)) { 
				canvas.drawText(hw.gloss, hw.x, hw.y+y+textStyle.getTitleLineHeight(hw.titleType),textStyle.getPaint(2));				
			}
        }             
	}
}
