package lksd.BART;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

public class Notes {

	/**
	 * UpdateNote calls CompactNotes once the waste total stored at the start of the index file
	 * goes above this many.
	 */
	static final int MAX_WASTE = 4096;
	static boolean
			bUseIndexFile = true;
	public static
	Map<String, String>
			mapNotes = new HashMap<String, String>();		// reference string to note text
	public static
	RandomAccessFile
			notesIndexFile = null,
	        notesFile = null;
	static
	String
			notesFileName = "",
			notesIndexFileName = "";

	/*
	 * Read in the previously saved notes.  They're stored
	 * as reference<tab>note and seem to be sorted in the order they were
	 * entered, or at least appears not in regular reference order.  Without
	 * the index file they are stored in a map.
	 * Note: It doesn't seem to be necessary to decode (UTF-8) the laid
	 * out file, as long as the default read mechanism is used.
	 */
	public static void ReadNotes() {
		notesFileName = "Notes.txt";
		notesIndexFileName = "NotesIndex";

		// If using index file, open the notes file and build the index file if it is missing
		if (bUseIndexFile) {
			File fileNoteIndex = new File(BART.root, notesIndexFileName);
			File fileNote = new File(BART.root, notesFileName);

			// Index files last modified before this fixed time are deleted and rebuilt
			BART.debug("ReadNotes", "Current time = " + 1538155708271L, Level.INFO);
			// Deleting an old index here sends the code to the rebuild branch below, which runs
			// only when the notes file exists and the index does not.
			if (fileNoteIndex.exists() && fileNoteIndex.lastModified() < 1538155708271L) {
				fileNoteIndex.delete();
			}

			BART.closeQuietly(notesIndexFile);
			BART.closeQuietly(notesFile);
			notesIndexFile = null;
			notesFile = null;
			// Open the old or new note file depending on if note index exists
			if (fileNote.exists() && fileNoteIndex.exists()) {
				// If the notes file is missing, nothing is opened here; UpdateNote opens both
				// files on first use.
				notesIndexFile = BART.openRandom(BART.root, notesIndexFileName, "rw");
				notesFile = BART.openRandom(BART.root, notesFileName, "rw");
			} else if (fileNote.exists() && !fileNoteIndex.exists()) {
				notesIndexFile = BART.openRandom(BART.root, notesIndexFileName, "rw");
				notesFile = BART.openRandom(BART.root, notesFileName, "rw");

				try {
					// Build the note index file by reading the old notes file
					notesFile.seek(0);
					long lng, lenNotes = notesFile.length();
					int ofst, waste = 0;
					// ofst is taken before readLine, so it is the byte offset where the line
					// starts. Offsets are cast to int, so the notes file must stay under 2 GB.
					for (ofst = (int)notesFile.getFilePointer(); ofst < lenNotes; ofst = (int)notesFile.getFilePointer()) {
						String line = notesFile.readLine();
						String[] fields = line.split("\t");
						// Lines with no tab or an empty reference are continuations of the
						// previous note (or blank). Only the first line of each note is indexed.
						if ("".equals(fields[0]) || fields.length < 2) {
							continue;
						}
						// Each verse owns a 4-byte slot after the 4-byte waste header. Verse 10
						// uses bytes 44 to 47.
						int absVs = getAbsVsFromRef(fields[0]);
						lng = notesIndexFile.length();
						// A later line for the same verse replaces the earlier one, so the earlier
						// note's text is added to waste. The slot holds offset+1, so a stored 0
						// becomes -1 and means no note.
						if (lng > absVs*4+4) {
							// Mark previous note from same verse as waste
							notesIndexFile.seek(absVs*4+4);
							int oldOfst = notesIndexFile.readInt() - 1;
							if (oldOfst >= 0) {
								// getNoteFromOfst moves the notes file pointer. The loop position
								// is saved and restored so the scan carries on from the next line.
								int ofst2 = (int)notesFile.getFilePointer();
								waste += getNoteFromOfst(oldOfst, fields[0]).length();
								notesFile.seek(ofst2);
							}
						}
						notesIndexFile.seek(absVs*4+4);
						// One is added so that a note at offset 0 is stored as 1, which keeps 0
						// free to mean "no note".
						notesIndexFile.writeInt(ofst+1);
					}
					notesIndexFile.seek(0);
					// The waste total goes in the header int at offset 0 once every line has been
					// scanned.
					notesIndexFile.writeInt(waste);
					BART.msg("Notes index file built");
				} catch (IOException e) {
					BART.debug(Notes.class.getName() + " ReadNotes", "IOException: " + e, Level.SEVERE);
				}
			}

		// Original version
		} else {
			File fnOutFile = new File(BART.root, notesFileName);
			if (fnOutFile.exists()) {
				InputStream inputStream = null;
				try {
					inputStream = new FileInputStream(fnOutFile);
					inputStream.available();
					BufferedReader bufread = new BufferedReader(new InputStreamReader(inputStream));
					String ref = "";
					while (true) {
						String line = bufread.readLine();
						if (line == null) {
							break;
						}
						String[] fields = line.split("\t");
						if (fields.length > 1 && !"".equals(fields[0])) {
							ref = fields[0];
							// Later lines for the same reference replace earlier ones, because
							// UpdateNote only appends.
							mapNotes.put(ref, (fields.length > 1) ? fields[1] : "");
						} else {

							// combine second line to previous notes
							mapNotes.put(ref, mapNotes.get(ref) + "\n" + ((fields.length > 1) ? fields[1] : fields[0]));

						}
					}
				} catch (FileNotFoundException FNF) {
				} catch (IOException e) {
					BART.debug(Notes.class.getName() + " ReadNotes", "IOException: " + e, Level.SEVERE);
					BART.alert("BARTAndroid Error", "Unable to read notes file");
				} finally {
					BART.closeQuietly(inputStream);
				}
			}
		}
	}

	/*
	 * Store a new note for a give reference and text.
	 */
	public static void UpdateNote(String ref, String note) {
		if (bUseIndexFile) {
			if (notesIndexFile == null || notesFile == null) {
				notesIndexFile = BART.openRandom(BART.root, notesIndexFileName, "rw");
				notesFile = BART.openRandom(BART.root, notesFileName, "rw");
			}
			if (notesIndexFile == null || notesFile == null) {
				return;
			}
			try {
				// Waste is measured as the character length of the replaced note's text.
				int absVs = getAbsVsFromRef(ref), waste = 0;
				if (notesIndexFile.length() > 0) {
					notesIndexFile.seek(0);
					waste = notesIndexFile.readInt();
					long lng = notesIndexFile.length();
					if (lng > absVs*4+4) {
						notesIndexFile.seek(absVs*4+4);
						int oldOfst = notesIndexFile.readInt() - 1;
						waste += getNoteFromOfst(oldOfst, ref).length();
						notesIndexFile.seek(0);
						notesIndexFile.writeInt(waste);
					}
				}
				notesIndexFile.seek(absVs*4+4);
				if ("".equals(note)) {
					// An empty note only clears the slot. The old text stays in the notes file.
					notesIndexFile.writeInt(0);
				} else {
					// A new or changed note is always appended at the end of the file. Its slot
					// gets end offset + 1, so any earlier text for the verse becomes dead space.
					notesIndexFile.writeInt((int)notesFile.length() + 1);
					notesFile.seek(notesFile.length());
					String ref2 = ref + "\t" + note + "\n";
					notesFile.write(ref2.getBytes("utf-8"));
				}
				if (waste > MAX_WASTE) {
					BART.msg("Waste space in notes = " + waste + ", compacting...");
					CompactNotes();
				}
			} catch (IOException e) {
				BART.debug(Notes.class.getName() + " UpdateNote", "IOException: " + e, Level.SEVERE);
			}
		} else {
			mapNotes.put(ref, note);
			File fnOutFile = new File(BART.root, notesFileName);
			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(fnOutFile, true);
				PrintStream p = new PrintStream(fos);
				// println writes any newlines inside the note as extra untabbed lines, which
				// ReadNotes joins back to this reference.
				p.println(ref + "\t" +  note);
				p.flush();
			} catch (FileNotFoundException FNF) {
			} catch (IOException e) {
				BART.debug(Notes.class.getName() + " UpdateNote", "IOException: " + e, Level.SEVERE);
			} finally {
				try {
					if (fos != null) {
						fos.close();
					}
				} catch (IOException e) {
					BART.debug(Notes.class.getName() + " UpdateNote", "IOException: " + e, Level.SEVERE);
				}
			}
		}
	}

	/*
	 * Get a list of all the verses for which there are notes.  This is for
	 * "Read Notes" so we don't have to read all the verses, only those with
	 * notes.  This is only used for using the index file.
	 */
	static void CreateList(ArrayList list) {
		if (!bUseIndexFile || notesIndexFile == null || notesFile == null) {
			return;
		}
		try {
			// The slots follow the waste header and hold offset+1.
			notesIndexFile.seek(4);
			for (int i = 1; i < notesIndexFile.length() / 4; i++) {
				int ofst = notesIndexFile.readInt();
				if (ofst > 0) {
					notesFile.seek(ofst - 1);
					String line = notesFile.readLine();
					if (line == null) {
						BART.debug("CreateList", "***** Error read null note.", Level.SEVERE);
						return;
					}
					// RandomAccessFile.readLine turns each byte into one char. Encoding back as
					// ISO-8859-1 restores the raw bytes, which are then decoded as UTF-8.
					line = new String(line.getBytes("ISO-8859-1"), "UTF-8");
					list.add(line.split("\t")[0]);
				}
			}
		} catch (IOException e) {
			BART.debug(Notes.class.getName() + " CreateList", "Error: IOException - " + e, Level.SEVERE);
		}
	}

	/*
	 * We need to eliminiate waste space in the notes file.  So, create
	 * new notes and index files and copy only the used data to the
	 * new files.  Long letters are 2 bytes in UTF encoding, so
	 * we write the data in bytes.
	 */
	public static void CompactNotes() {
		BufferedReader readIndex = null;
		BufferedWriter writeIndex = null, writeNotes = null;
		try {
			File fileIn = new File(BART.root, notesIndexFileName);
			// ISO-8859-1 maps chars 0-255 one-to-one to bytes, so readInt and writeInt below can
			// move raw index bytes through a Reader and Writer.
			readIndex = new BufferedReader(new InputStreamReader(new FileInputStream(fileIn), "ISO-8859-1"));
			File fileIndex = new File(BART.root, notesIndexFileName + ".new");
			writeIndex = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(fileIndex), "ISO-8859-1"));
			File fileNotes = new File(BART.root, notesFileName + ".new");
			writeNotes = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(fileNotes), "UTF-8"));

			writeInt(writeIndex, 0);		// waste space = none
			readInt(readIndex);				// skip the old waste header
			long lng = notesIndexFile.length();
			for (long ndx = 4L; ndx < lng; ndx += 4L) {
				int ofst = readInt(readIndex);
				if (ofst > 0) {
					writeNotes.flush();
					writeInt(writeIndex, (int)fileNotes.length() + 1);	// new index location
					String line = getNoteFromOfst(ofst - 1, "");		// get the note and ignore any error checking
					writeNotes.write(line + "\n");
				} else {
					writeInt(writeIndex, 0);						// no note for this verse
				}
			}
			readIndex.close();
			writeIndex.close();
			writeNotes.close();
			notesIndexFile.close();		// close old index file
			notesFile.close();
			fileNotes.renameTo(new File(BART.root, notesFileName));
			fileIndex.renameTo(fileIn);
			notesIndexFile = BART.openRandom(BART.root, notesIndexFileName, "rw");
			notesFile = BART.openRandom(BART.root, notesFileName, "rw");
		} catch (IOException e) {
			BART.debug(Notes.class.getName() + " CompactNotes", "IOException: " + e, Level.SEVERE);
		} finally {
			BART.closeQuietly(readIndex);
			BART.closeQuietly(writeIndex);
			BART.closeQuietly(writeNotes);
		}
	}


	/**
	 * Reads four bytes big-endian, the same layout RandomAccessFile.writeInt uses. For example,
	 * bytes 00 00 01 02 give 258.
	 */
	static int readInt(BufferedReader br) {
		int i = 0;
		try {
			i = br.read();
			i = (i << 8) | (br.read() & 0xff);
			i = (i << 8) | (br.read() & 0xff);
			i = (i << 8) | (br.read() & 0xff);
		} catch (IOException e) {
			BART.debug(Notes.class.getName() + " readInt", "Error: IOException - " + e, Level.SEVERE);
			i = 0;
		}
		return i;
	}

	/**
	 * Writes big-endian: 258 becomes 0, 0, 1, 2. Each value is 0-255, so it is one byte only
	 * through an ISO-8859-1 writer.
	 */
	static void writeInt(BufferedWriter bw, int i) {
		int b1 = (i >> 24) & 0xff;
		int b2 = (i >> 16) & 0xff;
		int b3 = (i >> 8) & 0xff;
		int b4 = i & 0xff;
		try {
			bw.write(b1);
			bw.write(b2);
			bw.write(b3);
			bw.write(b4);
		} catch (IOException e) {
			BART.debug(Notes.class.getName() + " writeInt", "Error: IOException - " + e, Level.SEVERE);
		}
	}

	/*
	 * Check whether there is an existing note for a verse.
	 */
	public static boolean hasNote(String ref) {
		if (bUseIndexFile) {
			if (notesIndexFile == null || notesFile == null) {
				return false;
			}
			try {
				long lng;
				int absVs = getAbsVsFromRef(ref);
				// A verse past the end of the index has never had a note written, so the answer is
				// false without reading the file.
				if ((lng = absVs*4 + 4) >= notesIndexFile.length()) {
					return false;
				}
				notesIndexFile.seek(lng);
				int ofst = notesIndexFile.readInt();
				return ofst > 0;
			} catch (IOException e) {
				BART.debug(Notes.class.getName() + " hasNote", "Error: IOException - " + e, Level.SEVERE);
				return false;
			}
		} else {
			return mapNotes.containsKey(ref);
		}
	}

	/*
	 * Get a note for a verse.
	 */
	public static String getNote(String ref) {
		if (bUseIndexFile) {
			if (notesIndexFile == null || notesFile == null) {
				return "";
			}
			try {
				BART.closeQuietly(notesIndexFile);
				BART.closeQuietly(notesFile);
				notesIndexFile = BART.openRandom(BART.root, notesIndexFileName, "rw");
				notesFile = BART.openRandom(BART.root, notesFileName, "rw");
				int absVs = getAbsVsFromRef(ref);
				notesIndexFile.seek(absVs*4 + 4);
				// Subtracting one undoes the +1 encoding, so an empty slot gives -1.
				int ofst = notesIndexFile.readInt() - 1;
				return (ofst >= 0) ? getNoteFromOfst(ofst, ref) : "";
			} catch (IOException e) {
				BART.debug(Notes.class.getName() + " getNote", "Error: IOException - " + e, Level.SEVERE);
				return "";
			}
		} else {
			// Returns null when the reference was never stored.
			return mapNotes.get(ref);
		}
	}

	/*
	 * Lines are read as ISO-8859-1 and decoded as UTF-8.
	 */
	static String getNoteFromOfst(int ofst, String refCheck) {
		String line, retNote = "", refs[];
		try {
			notesFile.seek(ofst);
			if ((line = notesFile.readLine()) == null) {
				BART.debug(Notes.class.getName() + " getNoteFromOfst", "***** Error read null note.", Level.SEVERE);
				if (bUseIndexFile) {
					(new File(BART.root, "NotesIndex")).delete();
					ReadNotes();
				}
				return "***** Error read null note. Rebuilt the note index file. Please try again.";
			}
			// Same byte recovery as in CreateList: raw bytes back from ISO-8859-1, then decoded as
			// UTF-8.
			line = new String(line.getBytes("ISO-8859-1"), "UTF-8");
			refs = line.split("\t");
			// An empty refCheck turns the check off. A mismatch means the index points at the
			// wrong line, so the index is deleted and rebuilt.
			if (!"".equals(refCheck) && !refCheck.equals(refs[0])) {
				BART.debug(Notes.class.getName() + " getNoteFromOfst", "***** Error retrieving note. Reference " + refCheck + " doesn't match " + refs[0] + ".", Level.SEVERE);
				if (bUseIndexFile) {
					(new File(BART.root, "NotesIndex")).delete();
					ReadNotes();
				}
				return "***** Error retrieving note. Reference " + refCheck + " doesn't match " + refs[0] + ".\n" + "Rebuilt the note index file. Please try again.";
			}
			// With an empty refCheck, the whole line including the reference and tab is kept.
			// Otherwise only the note text is kept.
			line = "".equals(refCheck) ? line : refs[1];
			// Continuation lines have no tab. The note ends at the next tabbed line or at end of
			// file.
			boolean bFirst = true;
			while (line != null && (bFirst || !line.contains("\t"))) {
				bFirst = false;
				retNote += (retNote.length() > 0 ? "\n" : "") + line;
				line = notesFile.readLine();
				if (line != null) {
					line = new String(line.getBytes("ISO-8859-1"), "UTF-8");
				}
			}
		} catch (IOException e) {
			BART.debug(Notes.class.getName() + " getNoteFromOfst", "Error: IOException - " + e, Level.SEVERE);
			return "";
		}
		return retNote;
	}

	/*
	 * To make notes management easier by using a file seek mechanism, we calculate an
	 * absolute verse from a reference string.  In other words, Genesis 1:1 might be abs
	 * VS #1 and Genesis 1:2 abs VS #2, etc.  We do this with the absChapToVerse and books
	 * arrays.
	 */
	static int getAbsVsFromRef(String ref) {
		// A reference has the form "Book chap:verse" or "Book chap:verse-verse". For a range, only
		// the first verse is used, so "Gen 1:3-5" maps to the same slot as "Gen 1:3".
		String[] refs = ref.split(" "), vs = refs[1].split(":");
		int chap = Integer.parseInt(vs[0]), verse = Integer.parseInt(vs[1].split("-")[0]);
		int absbk = BARTData.getAbsBookNameInx(refs[0]);
		// Chapter and verse are 1-based. Chapter 1, verse 3 gives
		// absChapToVerse[absBookToChap[book]] + 2.
		return BARTData.absChapToVerse[BARTData.absBookToChap[absbk] + chap - 1] + verse - 1;
	}
}
