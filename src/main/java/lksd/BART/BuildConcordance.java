/*
 * Builds a concordance for the current version in a background task, collecting every place each
 * base word occurs and writing the result to two files. It first loads the WordToBase table, which
 * maps each word number to its base word number, then walks the verse file and WordInx together,
 * then writes Conc (the packed positions) and ConcOfst (each base word's starting int offset in
 * Conc). A ProgressDialog made in onPreExecute is updated through publishProgress, with
 * progressMsg shared between the worker and the UI thread. onPostExecute clears rebuildingFiles,
 * reloads the version and redraws the main view.
 */
package lksd.BART;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;

public class BuildConcordance extends AsyncTask<String, Integer, String> {

    ProgressDialog mProgressDialog;
    TextView title;
    String postProcess;
    Boolean bHasGloss;
    String progressMsg = "";
    String versionName;

    @Override
    protected String doInBackground(String... params) {
        try {
            // Version details are read from the shared main view once at the start, so the current
            // version must stay the same while the task runs.
            versionName = BART.mainView.version.version;
            bHasGloss = BART.mainView.version.bHasGloss;
            publishProgress(0);

            // Read the WordToBase file into memory
            long fileLen;
            RandomAccessFile wordToBaseBin = openRandom(BART.root, versionName + "WordToBase", "r");
            if (wordToBaseBin == null) {
                throw new IOException("Cannot open " + versionName + "WordToBase");
            }
            fileLen = wordToBaseBin.length();
            // Each WordToBase entry is an unsigned 2-byte value, so a 20,000-byte file gives
            // 10,000 entries and an odd trailing byte is ignored.
            int wordToBaseLen = (int) (fileLen / 2);

            // The progress maximum is reset for each of the three phases: entries read here,
            // verses while building, base words while writing.
            mProgressDialog.setMax(wordToBaseLen);
            progressMsg = "Reading WordToBase file for " + versionName;

            int[] wordToBase = new int[wordToBaseLen + 1];

            // Starting the counter at 1000 makes the first iteration publish at once; after that
            // every 1000th iteration publishes, so 0, 1000, 2000 and so on are reported.
            int mileStone = 1000;
            for (int i = 0; i < wordToBaseLen; i++) {
                if (++mileStone >= 1000) {
                    publishProgress(i);
                    mileStone = 0;
                }
                wordToBase[i] = wordToBaseBin.readUnsignedShort();
            }
            wordToBaseBin.close();

            // Create one concordance ArrayList for each base word
            fileLen = new File(BART.root, versionName + "WordListOfst").length();
            // There is one 4-byte WordListOfst entry per base word, so the file length alone gives
            // the count.
            int nbrBaseWords = (int) (fileLen / 4);     // 0-based, i.e. first entry is entry for word 0
            // conc[b] collects the packed positions of base word b, in verse order because verses
            // are read in sequence.
            ArrayList<Integer>[] conc = new ArrayList[nbrBaseWords];    // Create concordance ArrayList for each word in this version

            for (int i = 0; i < nbrBaseWords; i++) {
                conc[i] = new ArrayList();
            }

            // Open the WordInx file. Each entry is 6 bytes, or 8 bytes when the version has glosses
            int index;
            RandomAccessFile wordInx = openRandom(BART.root, versionName + "WordInx", "r");
            if (wordInx == null) {
                throw new IOException("Cannot open " + versionName + "WordInx");
            }
            fileLen = wordInx.length();

            int nbrWords = 0; // total number of words in this version
            if (bHasGloss) {
                index = 8;
            } else {
                index = 6;
            }
            // The same entry size is consumed per word below: 2 + (2 if glossed) + 1 + 3 bytes.
            nbrWords = (int) (fileLen / index); // 0-based, i.e. first entry is word 0

            int bookNo = 1, chap = 1, verse = 1;
            progressMsg = "Building concordance for " + versionName;

            // Read in each verse in turn
            int nbrVerses = BART.mainView.version.nbrVerses;
            mProgressDialog.setMax(nbrVerses);
            BART.mainView.version.verseFile.seek(0L);
            // The verse file begins with the index of the first word; each verse then has a header
            // (book, chapter, verse as shorts plus 2 padding bytes in the new format, or as bytes
            // plus 1 padding byte in the old) followed by the index of the first word of the
            // following verse.
            int prevndx = BART.mainView.version.verseFile.readInt();

            int ndx, ndxEnd;
            mileStone = 1000;
            for (index = 0; index < nbrVerses; index++) {
                // The header is decoded only for milestone verses to build the progress text;
                // other verses skip the same number of bytes so the file pointer stays on the next
                // end index.
                if (++mileStone >= 1000) {
                    if (BART.mainView.version.bNewVerseFormat) {
                        bookNo = BART.mainView.version.verseFile.readUnsignedShort();    // 1-based book number
                        chap = BART.mainView.version.verseFile.readUnsignedShort();
                        verse = BART.mainView.version.verseFile.readUnsignedShort();
                        BART.mainView.version.verseFile.skipBytes(2);
                    } else {
                        bookNo = BART.mainView.version.verseFile.readUnsignedByte();    // 1-based book number
                        chap = BART.mainView.version.verseFile.readUnsignedByte();
                        verse = BART.mainView.version.verseFile.readUnsignedByte();
                        BART.mainView.version.verseFile.skipBytes(1);
                    }

                    // book[] is 0-based while bookNo is 1-based, hence the minus one.
                    progressMsg = "Building concordance for " + versionName + " " + BART.mainView.version.book[bookNo - 1] + " " + chap + ":" + verse;
                    publishProgress(index);
                    mileStone = 0;
                } else {
                    if (BART.mainView.version.bNewVerseFormat) {
                        BART.mainView.version.verseFile.skipBytes(8);
                    } else {
                        BART.mainView.version.verseFile.skipBytes(4);
                    }
                }
                ndxEnd = BART.mainView.version.verseFile.readInt(); // Index of first word in the next verse

                // Words prevndx up to ndxEnd - 1 belong to this verse; WordInx is read strictly in
                // sequence, so verse word ranges must follow each other without gaps from the
                // start of WordInx.
                for (int ndx2 = prevndx; ndx2 < ndxEnd; ndx2++) {
                    ndx = wordInx.readUnsignedShort();
                    if (bHasGloss) {
                        wordInx.skipBytes(2);
                    }
                    int parsing = wordInx.readByte();
                    // A negative parsing byte supplies bit 16 of the word number, e.g. stored
                    // 0x1234 with a negative byte gives 0x11234, which is 70196.
                    if (parsing < 0) {
                        ndx += 65536;
                    }
                    wordInx.skipBytes(3);

                    // Each position packs the verse number above the low 8 bits and the word's
                    // place within the verse in them, so places 0 to 255 fit; the third word of
                    // verse 300 gives (300 << 8) | 2 = 76802.
                    conc[wordToBase[ndx]].add((index << 8) | (ndx2 - prevndx));
                }
                prevndx = ndxEnd;
            }
            wordInx.close();
            File concOfstBin = new File(BART.root, versionName + "ConcOfst");
            // createNewFile and setLength(0) make sure the outputs exist and that older content is
            // truncated before rewriting.
            concOfstBin.createNewFile();
            RandomAccessFile concOfstRand = openRandom(BART.root, versionName + "ConcOfst", "rw");
            concOfstRand.setLength(0);
            File concBin = new File(BART.root, versionName + "Conc");
            concBin.createNewFile();
            RandomAccessFile concRand = openRandom(BART.root, versionName + "Conc", "rw");
            concRand.setLength(0);

            mProgressDialog.setMax(nbrBaseWords);
            progressMsg = "Writing concordance for " + versionName;

            mileStone = 1000;
            for (index = 0; index < nbrBaseWords; index++) {
                if (++mileStone >= 1000) {
                    publishProgress(index);
                    mileStone = 0;
                }
                // The file pointer is in bytes, so dividing by 4 gives an int offset; after 10
                // positions the pointer is 40 and the offset 10. A base word with no occurrences
                // shares the next word's offset, so each word's count is the gap to the following
                // offset, with the last running to the end of Conc.
                int ofst = (int) concRand.getFilePointer() / 4; // should be 4 bytes per 32 bit int
                concOfstRand.writeInt(ofst);

                int size = conc[index].size();

                for (int ndx2 = 0; ndx2 < size; ndx2++) {
                    concRand.writeInt(conc[index].get(ndx2));
                }
            }
            concOfstRand.close();
            concRand.close();
        } catch (IOException e) {
            // The error is logged and becomes the task's result; a null result means the build
            // finished.
            debug("IOException in BuildConcordance - " + e.getMessage(), true);
            postProcess = "IOException in BuildConcordance - " + e.getMessage();
        }
        return (postProcess);
    }

    /**
     * Formats a non-negative num as 8 lowercase hex digits, zero-padded on the left: 255 gives
     * "000000ff", and 0 gives "00000000" because the loop never runs.
     */
    public String hex(int num) {
        int digit;
        int rem;
        String retVal = "";
        String digitStr = "0123456789abcdef";

        rem = num;
        while (rem != 0) {
            digit = rem % 16;
            retVal = digitStr.substring(digit, digit + 1) + retVal;
            rem = rem / 16;
        }

        retVal = "00000000".substring(0, 8 - retVal.length()) + retVal;
        return (retVal);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        title = new TextView(BART.BARTActivity);
        title.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        title.setGravity(Gravity.LEFT);
        title.setBackgroundColor(Color.WHITE);
        title.setTextColor(Color.BLACK);
        title.setHeight(20);
        title.setText("Building concordance...");

        mProgressDialog = new ProgressDialog(BART.BARTActivity);
        mProgressDialog.setIndeterminate(false);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setCancelable(true);
        mProgressDialog.setCustomTitle(title);
        mProgressDialog.setMessage("Building concordance...");
        mProgressDialog.show();
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        mProgressDialog.setProgress(values[0]);
        // The message shown is whatever progressMsg holds when the update is handled, which may be
        // newer than the published count.
        mProgressDialog.setMessage(progressMsg);
    }

    @Override
    protected void onPostExecute(String result) {

        mProgressDialog.dismiss();
        BART.mainView.rebuildingFiles = false;
        // The version is reloaded after the files are written so the new concordance is picked up
        // before the redraw.
        BART.mainView.version.setVersion();
        BART.mainView.setVerse = true;
        BART.mainView.reDraw();

        // A null result means no IOException was caught while building.
        final String toastMsg = (result == null) ? "Concordance built" : "Concordance not built";
        BART.BARTActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(BART.BARTActivity, toastMsg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Resolves the file against BART.root and returns null, after logging, when the file is
     * missing in a read mode or opening fails; "rw" opens a missing file, creating it.
     */
    RandomAccessFile openRandom(File root, String file, String mode) {
        RandomAccessFile inStream;
        try {
            File inFile = new File(BART.root, file);
            if (!inFile.exists() && !mode.equals("rw")) {
                debug("Cannot find file \"" + file + "\"", true);
                inStream = null;
            } else {
                inStream = new RandomAccessFile(inFile, mode);
            }
        } catch (IOException e) {
            debug("IOException: in OpenRandom(" + file + ") " + e.getMessage(), true);
            inStream = null;
        }
        return (inStream);
    }

    /**
     * Writes every message and flushes at once, so the text reaches the debug stream even if the
     * app stops right after.
     */
    void debug(String msg, boolean bErrorMsg) {
        BART.debugStream.println(msg);
        BART.debugStream.flush();
    }

}
