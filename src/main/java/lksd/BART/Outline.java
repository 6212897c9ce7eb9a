/*
 * Builds a two-level outline of section headings for the version shown in the pane last touched.
 * It reads fixed-size records from the version's outline file, then reads the heading word indexes
 * each record points to in the version's header file. Level 0 records start groups, and later
 * records become children of the most recent group. Each heading is also keyed by its verse, so
 * setSection can walk back from any verse to the nearest heading and show its words in the title
 * bar.
 */
package lksd.BART;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

public class Outline {
	ArrayList<GroupEntry> groupList = new ArrayList<GroupEntry>();
	ArrayList<Integer> groupVerseList = null;
	Map<Integer, Object> verseToSection;
	Version version;

	/*
	 * Build an array of section headers by reading all the headers.
	 * Read the word indexes of the section titles in the old or new heading format
	 * depending on how the file has been made.
	 * Use the verseToSection map to identify the header to use.
	 */
	public Outline() {
		BART.debug("Outline", "Setting up outline", Level.INFO);

		// The lower view's version is used only when the layout is split and the main view was not
		// the last one touched.
		boolean bLeft = BART.bSplitLayout && !BART.bLastTouchedMain;
		version = bLeft ? BART.mainViewLower.version : BART.mainView.version;

		verseToSection = new HashMap<Integer, Object>();
		groupList = new ArrayList<GroupEntry>();
		groupVerseList = new ArrayList<Integer>();
		RandomAccessFile osFile = BART.openRandom(version.versionRoot, version.version + "Outline", "r");
		if (osFile != null) {
			try {
				int ofst, wordCount, level, len = (int)osFile.length();
				int verse, wrd[] = null;
				char adv[] = null;
				boolean bHasAdvances = false, bTranOutlineFile = "HEB".equals(version.version),
						bStrongsOutlineFile = "GNT".equals(version.version);
				ArrayList<ChildEntry> childList = null;

				// Each record is 12 bytes: a 4-byte offset into the header file, a 2-byte word
				// count, a 1-byte level, one skipped byte and a 4-byte verse.
				while (osFile.getFilePointer() < len) {
					ofst = osFile.readInt();
					wordCount = osFile.readShort();
					level = osFile.readUnsignedByte();
					osFile.skipBytes(1);
					verse = osFile.readInt();
					wrd = new int[wordCount];
					// Advances are read only when the version has a word spacing file; otherwise
					// adv stays null and entries carry null advances.
					adv = (bHasAdvances = version.wordSpacingFile != null) ? new char[wordCount] : null;

					// new heading format, word indexes with optional gloss and advance
					if (version.bNewHeadingFormat) {
						version.hdrFile.seek(ofst);
						wrd = new int[wordCount];
						for (int i = 0; i < wordCount; i++) {
							// With long indexes a word index takes 3 bytes: the extra high byte
							// shifted left 16 plus the unsigned short, so bytes 1 and 0x0002 give
							// 65538.
							int wrdInx = (version.bLongWordIndexes ? version.hdrFile.readUnsignedByte() << 16 : 0) +
									version.hdrFile.readUnsignedShort();
							// A value of 65535 is only logged; it is still stored as a word index.
							if (wrdInx == 65535) {
								BART.debug(OutlineNavigation.class.getName(), "Error: encountered header separator in reading outline", Level.SEVERE);
							}
							if (version.bHasGloss) {
								version.hdrFile.readShort();
							}
							if (bHasAdvances) {
								adv[i] = (char)version.hdrFile.readByte();
							}
							wrd[i] = wrdInx;
						}
					} else {
						// In the old format the offset counts entries, not bytes, so it is scaled
						// by entry width: 4 bytes for HEB or glossed files, 2 otherwise. An offset
						// of 10 with a gloss seeks to byte 40.
						version.hdrFile.seek(ofst*((bTranOutlineFile || version.bHasGloss) ? 4 : 2));
						for (int i = 0; i < wordCount; i++) {
							int wrdInx = bTranOutlineFile ? version.hdrFile.readInt() : version.hdrFile.readUnsignedShort();
							if (version.bHasGloss && !bTranOutlineFile && !bStrongsOutlineFile) {	// skip gloss index
								version.hdrFile.skipBytes(2);
							}
							wrd[i] = wrdInx;
						}
					}

					// Level 0 starts a new group, other levels are children of the current group
					if (level == 0) {
						childList = new ArrayList<ChildEntry>();
						GroupEntry grpEntry = new GroupEntry(wrd, adv, childList, verse);
						groupList.add(grpEntry);
						groupVerseList.add(verse);
						// A later heading on the same verse replaces the earlier one in the map,
						// so setSection shows the last heading read for that verse.
						verseToSection.put(verse, grpEntry);
					} else	{
						// A child record before any level 0 heading stops the build and keeps the
						// groups read so far; the finally block still closes the file.
						if (childList == null) {
							BART.msg("Outline: Missing level 0 heading");
							return;
						}
						ChildEntry chEntry = new ChildEntry(wrd, adv, verse);
						childList.add(chEntry);
						verseToSection.put(verse, chEntry);
					}
				}
			} catch (IOException e) {
				BART.msg("IOException: " + e);
				BART.debug(OutlineNavigation.class.getName(), "IOException: " + e, Level.SEVERE);
			} finally {
				try {
					osFile.close();
				} catch (IOException e) {
					BART.debug(OutlineNavigation.class.getName(), "IOException: " + e, Level.SEVERE);
				}
			}
		}
		BART.debug("Outline", "Exiting Outline", Level.INFO);
	}

	// Find the previous (or this) verse that has a heading and set it
	// as the section name.
	public void setSection(int verse) {
		// Walks down from the given verse to 0; if no verse at or below it has a heading, the
		// title bar is left unchanged.
		for (int vsNo = verse; vsNo >= 0; vsNo--) {
			if (verseToSection.containsKey(vsNo)) {
				if (verseToSection.get(vsNo) instanceof GroupEntry) {
					TitleBar.titleRef.setButtonWords(((GroupEntry)verseToSection.get(vsNo)).words, ((GroupEntry)verseToSection.get(vsNo)).advances);
				} else {
					TitleBar.titleRef.setButtonWords(((ChildEntry)verseToSection.get(vsNo)).words, ((ChildEntry)verseToSection.get(vsNo)).advances);
				}
				break;
			}
		}
	}

	// Entries for each heading.  Arrays contain word indexes to build heading.
	public class GroupEntry {
		int words[];
		char advances[];
		ArrayList<ChildEntry> childList;
		int verse;
		/**
		 * childList is the same list the constructor keeps appending to as it reads the child
		 * records that follow.
		 */
		public GroupEntry(int[] words, char[] advances, ArrayList childList, int verse) {
			this.words = words;
			this.advances = advances;
			this.childList = childList;
			this.verse = verse;
		}
	}

	public class ChildEntry {
		int words[];
		char advances[];
		int verse;
		public ChildEntry(int[] words, char[] advances, int verse) {
			this.words = words;
			this.advances = advances;
			this.verse = verse;
		}
	}

	//----------------------------------------------
	// Functions to access the arrays.
	//----------------------------------------------
	public GroupEntry getGroup(int groupPosition) {
		// Positions index groupList in file order; a position out of range throws
		// IndexOutOfBoundsException.
		return groupList.get(groupPosition);
	}

	public ChildEntry getChild(int groupPosition, int childPosition) {
		return groupList.get(groupPosition).childList.get(childPosition);
	}

	public int getChildVerse(int groupPosition, int childPosition) {
		return getChild(groupPosition, childPosition).verse;
	}

	public boolean hasChildren(int groupPosition) {
		return groupList.get(groupPosition).childList.size() != 0;
	}

	public ArrayList<ChildEntry> getChildren(int groupPosition) {
		return groupList.get(groupPosition).childList;
	}

	public int getGroupVerse(int groupPosition) {
		return groupList.get(groupPosition).verse;
	}
}
