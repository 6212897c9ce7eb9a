/*
 * Tries each job of the menu that a long press on a word opens, on a KJV or GNT device, through
 * presses at fixed screen points and items chosen by label. Each test checks the files the app
 * writes under BART.root, its toasts, the views it opens or the intents it sends out. menu does
 * the press and the pick with a settle after each, read loads a root file as UTF-8, and draw
 * renders a view to a bitmap for pixel checks. editing relaunches the app with EditingText=true
 * for the translator's items. Intents that leave the app are read from device.outside in the order
 * they were sent.
 */
package lksd.BART;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import com.canhub.cropper.CropImage;
import java.io.FileOutputStream;
import java.io.File;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowToast;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The jobs of the menu that a long press on a word opens, on the reading screen at Mat 1:1, where
 *  "The" is at (100,262), "book" at (130,262), "generation" at (80,302) and "Jesus" at (200,302). */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ContextMenuTest {
    /**
     * The settle after the press lets the menu appear before its item is chosen. The return value
     * is what is shown after the pick.
     */
    static String menu(Start device, String xy, String item) throws Exception {
        device.step("long", xy);
        device.settle();
        device.step("item", item);
        return device.settle();
    }

    static String read(String name) throws Exception {
        return new String(Files.readAllBytes(new File(BART.root, name).toPath()), "UTF-8");
    }

    /**
     * Draws the view at its laid-out size into an ARGB bitmap, so that pixels can be read or two
     * draws compared with sameAs.
     */
    static Bitmap draw(android.view.View v) {
        Bitmap bmp = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(bmp));
        return bmp;
    }

    @Test
    public void addsTheVerseToTheCurrentListAndRemovesItAgain() throws Exception {
        Start device = Start.withVersions("KJV");
        menu(device, "130 262", "Add Mat 1:1 to list History");
        assertEquals("Added Mat 1:1 to list History", ShadowToast.getTextOfLatestToast());
        // BART.list is the file that holds the lists, and the reference is added to it and removed
        // again.
        assertTrue(read("BART.list"), read("BART.list").contains("Mat 1:1"));
        menu(device, "130 262", "Remove Mat 1:1 from list History");
        assertEquals("Removed Mat 1:1 from list History", ShadowToast.getTextOfLatestToast());
        assertFalse(read("BART.list"), read("BART.list").contains("Mat 1:1"));
    }

    @Test
    public void addsTheVerseToAListWhoseNameHasADollarSign() throws Exception {
        Start device = Start.withVersions("KJV");
        // Makes a list named "Cost $5" from the title bar. The menu label and the toast must carry
        // the name with its $ as typed.
        AudioTest.user(device, "tap 288 20", "item New list", "tap 160 160", "type Cost $5", "item Create");
        menu(device, "130 262", "Add Mat 1:1 to list Cost $5");
        assertEquals("Added Mat 1:1 to list Cost $5", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void highlightsASelectionInTheChosenColourAndClearsIt() throws Exception {
        Start device = Start.withVersions("KJV");
        device.step("tap", "100 262");                 // the first word of the selection
        device.settle();
        // With a word already tapped, a long press on a later word selects everything from the
        // first to the second, shown shortened in the label.
        assertEquals("BART / dialog Choose highlighter color", menu(device, "200 302", "Set highlighter for \"The book ... Jesus\""));
        device.step("item", "Green");
        device.settle();
        byte[] marks = Files.readAllBytes(new File(BART.root, "KJVHighlighter").toPath());
        // first becomes the index of the first marked byte, the verse's "The". Green is stored as
        // 2.
        int first = 0;
        while (marks[first] == 0) first++;
        // one byte a word, up to the last one marked: The book of the generation of Jesus
        assertArrayEquals(new byte[] {2, 2, 2, 2, 2, 2, 2}, java.util.Arrays.copyOfRange(marks, first, marks.length));
        Bitmap shown = draw(BART.mainView);
        int green = 0;
        // Counts the pure green pixels along one row at the height of the line holding
        // "generation". More than 100 shows that the highlight is drawn behind the words.
        for (int x = 0; x < shown.getWidth(); x++) if (shown.getPixel(x, 302 - 93 + 8) == Color.GREEN) green++;
        assertTrue("green behind \"generation of Jesus\": " + green, green > 100);
        menu(device, "130 262", "Set highlighter for \"book\"");
        device.step("item", "None");
        device.settle();
        marks = Files.readAllBytes(new File(BART.root, "KJVHighlighter").toPath());
        // Clearing "book" zeroes only its byte and leaves "The" green, so a highlight can be
        // cleared word by word.
        assertEquals(0, marks[first + 1]);
        assertEquals(2, marks[first]);
    }

    @Test
    public void setsABookmarkInTheChosenSlotOverwritingIt() throws Exception {
        Start device = Start.withVersions("KJV");
        device.step("drag", "160 400 160 300");                    // "begat" of Mat 1:2 at (100,296)
        device.settle();
        assertEquals("BART / dialog Set bookmark to Mat 1:2", menu(device, "100 296", "Set bookmark to Mat 1:2"));
        device.step("item", "Set bookmark 3 - Mat 1:1");            // each slot starts at Mat 1:1
        device.settle();
        assertEquals("Bookmark 3 saved", ShadowToast.getTextOfLatestToast());
        // Slot 3 now holds Mat 1:2 while slot 2 keeps its start, so only the chosen slot is
        // written.
        assertTrue(read("BART.opt"), read("BART.opt").contains("Bookmark3=Mat 1:2\n"));
        assertTrue(read("BART.opt"), read("BART.opt").contains("Bookmark2=Mat 1:1\n"));
    }

    @Test
    public void searchesTheSelectionOnceTheConcordanceIsDownloaded() throws Exception {
        Start device = Start.withVersions("KJV");
        // With no KJVConc present, the search item first offers to download the concordance.
        assertEquals("BART / dialog First search for KJV", menu(device, "130 262", "Search for \"book\""));
        device.step("item", "YES");
        device.settle();
        assertTrue(new File(BART.root, "KJVConc").exists());
        assertEquals("book", ((SearchView) BART.BARTActivity.currView).textView.getText().toString());
        device.step("key", "BACK");
        device.settle();
        menu(device, "130 262", "Search for \"book\"");      // with the concordance there, it searches at once
        assertEquals("book", ((SearchView) BART.BARTActivity.currView).textView.getText().toString());
        // The search found "book" in Mat 1:1 alone.
        assertEquals("[Mat 1:1]", BART.tagList.get("Search").toString());
    }

    @Test
    public void copiesTheSelectionAndSharesItWithItsReference() throws Exception {
        Start device = Start.withVersions("KJV");
        menu(device, "130 262", "Copy \"book\" to the clipboard");
        ClipboardManager clipboard = (ClipboardManager) BART.BARTActivity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard gets only the selected text, with no reference.
        assertEquals("book", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        menu(device, "130 262", "Share \"book\"");
        // The send travels inside the outside intent's EXTRA_INTENT. For a single word the text is
        // the reference, the word and the version in brackets.
        assertEquals("Mat 1:1 book (KJV)", device.outside.get(0).<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));
        device.step("tap", "100 262");
        device.settle();
        menu(device, "130 262", "Share \"The book\"");
        Intent send = device.outside.get(1).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // Once the selection starts at the verse's first word, the shared text opens with the
        // section heading and spells the book out in full.
        assertEquals("The Genealogy of Jesus Christ\n  Matthew 1:1 The book (KJV)", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void comparesTheVerseInEveryInstalledVersion() throws Exception {
        Start device = Start.withVersions("KJV", "WEB");
        device.step("long", "130 262");
        device.settle();
        device.step("drag", "160 420 160 120");    // the item is below the first rows
        device.step("item", "Compare versions");
        device.settle();
        android.widget.ListAdapter rows = VerseCompareView.listView.getAdapter();
        // One row for each installed version, KJV then WEB, each at the pressed verse.
        assertEquals(2, rows.getCount());
        for (int i = 0; i < 2; i++) {
            VerseCompareListRow row = (VerseCompareListRow) rows.getItem(i);
            assertEquals(new String[] {"KJV", "WEB"}[i] + " Mat 1:1", row.version.version + " " + row.ref);
        }
    }

    @Test
    public void showsAGlossaryDefinitionFollowingItsSeeReferenceAndTheListOfDefinitions() throws Exception {
        Start device = Start.withVersions("KJV");
        device.step("long", "80 302");
        device.settle();
        device.step("drag", "160 420 160 120");
        device.step("item", "Definition for \"generation\"");
        assertEquals("FootnoteActivity", device.settle());
        assertEquals("begat", GestureListener.glossaryWord);    // "generation" says: see "begat"
        device.step("key", "BACK");
        device.settle();
        device.step("long", "130 262");                          // "book": no entry is like it
        device.settle();
        device.step("drag", "160 420 160 120");
        device.step("item", "List of definitions");
        device.settle();
        // The glossary list has four definitions.
        assertEquals(4, GlossaryListView.listView.getAdapter().getCount());
    }

    @Test
    public void makesAnImageOfTheVerseInChosenColoursAndSavesItToTheChosenDocument() throws Exception {
        Start device = Start.withVersions("KJV");
        menu(device, "130 262", "Share Mat 1:1 as image");
        ShareImageView view = (ShareImageView) BART.BARTActivity.currView;
        int before = BART.ShareImageBkgdColor;
        device.step("item", "Bkgnd");
        device.settle();
        device.step("tap", "60 60");                  // in the colour square
        device.step("item", "OK");
        device.settle();
        // A tap in the colour square and OK change the background colour, and the image's corner
        // pixel is drawn in the new colour.
        assertNotEquals(before, BART.ShareImageBkgdColor);
        assertEquals(BART.ShareImageBkgdColor, view.shareImage.mBitmap.getPixel(3, 3));
        device.step("item", "Center");
        device.settle();
        assertTrue(BART.ShareImageTextCentered);
        // The options file keeps the colour as a comma-separated field.
        assertTrue(read("BART.opt"), read("BART.opt").contains("," + BART.ShareImageBkgdColor + ","));
        device.step("item", "Save");
        device.settle();
        Intent create = device.outside.get(0);
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, create.getAction());
        File chosen = new File(RuntimeEnvironment.getApplication().getCacheDir(), "verse.jpg");
        Uri document = Uri.parse("content://com.android.externalstorage.documents/document/primary%3Averse.jpg");
        // Plays the system's answer to the create-document intent: the document's Uri is mapped to
        // a cache file, and the result reaches the activity as if the user had picked it.
        shadowOf(BART.BARTActivity.getContentResolver()).registerOutputStream(document, new FileOutputStream(chosen));
        shadowOf(BART.BARTActivity).receiveResult(create, android.app.Activity.RESULT_OK, new Intent().setData(document));
        device.settle();
        byte[] jpeg = Files.readAllBytes(chosen.toPath());
        // FF D8 is the JPEG start-of-image marker, so the saved document is a JPEG.
        assertEquals((byte) 0xFF, jpeg[0]);
        assertEquals((byte) 0xD8, jpeg[1]);
    }

    @Test
    public void sharesTheImageOfTheVerseThroughTheMediaStore() throws Exception {
        Start device = Start.withVersions("KJV");
        menu(device, "130 262", "Share Mat 1:1 as image");
        Uri first = Uri.parse("content://media/external/images/media/1");     // the media store's first image
        java.io.ByteArrayOutputStream stored = new java.io.ByteArrayOutputStream();
        shadowOf(BART.BARTActivity.getContentResolver()).registerOutputStream(first, stored);
        device.step("item", "Share");
        assertEquals("BART", device.settle());
        assertEquals(0, BART.BARTActivity.currentView);                         // back on the reading screen
        Intent send = device.outside.get(0).getParcelableExtra(Intent.EXTRA_INTENT);
        // The send carries the media store image as a JPEG stream.
        assertEquals(Intent.ACTION_SEND + " image/jpeg " + first, send.getAction() + " " + send.getType() + " " + send.getParcelableExtra(Intent.EXTRA_STREAM));
        byte[] jpeg = stored.toByteArray();
        // The bytes the app wrote to the media store are a JPEG of more than 1000 bytes.
        assertTrue(jpeg.length > 1000 && jpeg[0] == (byte) 0xFF && jpeg[1] == (byte) 0xD8);
    }

    @Test
    public void takesABackgroundImageThroughTheCropper() throws Exception {
        Start device = Start.withVersions("KJV");
        menu(device, "130 262", "Share Mat 1:1 as image");
        ShareImageView view = (ShareImageView) BART.BARTActivity.currView;
        device.step("item", "Image");
        // The Image item opens the cropper activity, whose first dialog asks where the picture
        // comes from.
        assertEquals("CropImageActivity / dialog AlertDialog", device.settle());
        device.step("item", "Gallery");
        device.settle();
        assertEquals(Intent.ACTION_GET_CONTENT, device.outside.get(0).getAction());
        // the cropper's answer, as it gives it for a cropped picture
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picture.png");
        Bitmap red = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Uri cropped = Uri.fromFile(picture);
        // Sets the cropper's result as it would give a 200x100 crop of the red picture, then
        // finishes it so that BART receives the result.
        device.current().setResult(android.app.Activity.RESULT_OK, new Intent().putExtra(CropImage.CROP_IMAGE_EXTRA_RESULT,
                new CropImage.ActivityResult(cropped, cropped, null, new float[8], new Rect(0, 0, 200, 100), 0, new Rect(0, 0, 200, 100), 1)));
        device.current().finish();
        assertEquals("BART", device.settle());
        assertTrue(view.shareImage.hasBgImage());
        device.step("item", "Image");
        device.settle();
        device.step("key", "BACK");                                 // no picture chosen: the background goes
        device.settle();
        assertTrue(device.current() instanceof BART);
        assertFalse(view.shareImage.hasBgImage());
    }

    @Test
    public void searchesTheRootOfAGreekWord() throws Exception {
        Start device = Start.withVersions("GNT");                   // at Jhn 1:1, where "ἀρχῇ" is at (150,180)
        // The menu offers the root ἀρχή of the inflected ἀρχῇ. The first time, it asks to download
        // the GNT concordance.
        menu(device, "150 180", "Search for root \"ἀρχή\"");
        device.step("item", "YES");                                 // the concordance first
        device.settle();
        device.step("key", "BACK");
        device.settle();
        menu(device, "150 180", "Search for root \"ἀρχή\"");
        assertEquals("ἀρχή", ((SearchView) BART.BARTActivity.currView).textView.getText().toString());
        // The root search matches both Jhn 1:1 and Jhn 1:2.
        assertEquals("[Jhn 1:1, Jhn 1:2]", BART.tagList.get("Search").toString());
    }

    @Test
    public void writesANoteWithTheEditorAndViewsAndDeletesIt() throws Exception {
        Start device = Start.withVersions("KJV");
        device.step("drag", "160 400 160 300");                     // "Abraham." at the end of the verse in sight
        device.settle();
        Bitmap before = draw(BART.mainView);
        device.step("long", "130 162");
        device.settle();
        device.step("drag", "160 420 160 120");
        device.step("item", "Create note for Mat 1:1");
        device.settle();
        // The create item opens the note editor in place of the reading view.
        assertTrue(BART.BARTActivity.currView instanceof NoteEditorView);
        device.step("type", "A <b>first</b> note");
        device.step("item", "Save");
        device.settle();
        // Notes.txt keeps each note on one line: the reference, a tab, then the text as typed with
        // its HTML tags. NotesIndex is written too.
        assertTrue(read("Notes.txt"), read("Notes.txt").contains("Mat 1:1\tA <b>first</b> note\n"));
        assertTrue(new File(BART.root, "NotesIndex").length() > 0);
        device.step("drag", "160 400 160 300");                     // back at Mat 1:1 after saving
        device.settle();
        assertFalse("the note marker is drawn after \"Abraham.\"", before.sameAs(draw(BART.mainView)));
        device.step("long", "130 162");
        device.settle();
        device.step("drag", "160 420 160 120");
        device.step("item", "Edit note for Mat 1:1");
        device.settle();
        device.step("item", "View");
        assertEquals("NoteActivity", device.settle());
        // View shows the note's HTML in NoteActivity.
        assertTrue(NoteActivity.htmlText, NoteActivity.htmlText.contains("A <b>first</b> note"));
        device.step("key", "BACK");
        device.settle();
        device.step("item", "Delete");
        device.settle();
        device.step("item", "YES");
        device.settle();
        // After Delete and YES, the verse no longer has a note.
        assertFalse(Notes.hasNote("Mat 1:1"));
    }

    @Test
    public void compactsTheNotesFileOnceTheReplacedTextPassesTheWasteLimit() throws Exception {
        Start device = Start.withVersions("KJV");
        String words = "A long note.".repeat(375);                 // a replaced note of 4500 characters passes the limit
        for (String item : new String[] {"Create note for Mat 1:1", "Edit note for Mat 1:1"}) {
            device.step("long", "130 262");
            device.settle();
            device.step("drag", "160 420 160 120");
            device.step("item", item);
            device.settle();
            device.step("type", words);
            device.step("item", "Save");
            device.settle();
        }
        // The edit adds the typed text to the note, giving the words twice. The file then holds
        // only that one line, so the replaced note's text is gone from it.
        assertEquals("Mat 1:1\t" + words + words + "\n", read("Notes.txt"));
        assertEquals(words + words, Notes.getNote("Mat 1:1"));
    }

    @Test
    public void wrapsTheSelectedNoteTextInTheChosenStyle() throws Exception {
        Start device = Start.withVersions("KJV");
        device.step("long", "130 262");
        device.settle();
        device.step("drag", "160 420 160 120");
        device.step("item", "Create note for Mat 1:1");
        device.settle();
        device.step("type", "A first note");
        // The focused view is the note's text box, where the typed note now is.
        android.widget.EditText note = (android.widget.EditText) device.top().findFocus();
        note.setSelection(2, 7);                                    // "first"
        // The popup only supplies MenuItems carrying the ids from R.menu.htmlstyle. The editor's
        // selection callback is then called with them directly.
        android.widget.PopupMenu styles = new android.widget.PopupMenu(device.current(), note);
        styles.getMenuInflater().inflate(R.menu.htmlstyle, styles.getMenu());
        android.view.ActionMode.Callback selection = note.getCustomSelectionActionModeCallback();
        assertTrue(selection.onActionItemClicked(null, styles.getMenu().findItem(R.id.bold)));
        assertEquals("A <b>first</b> note", note.getText().toString());
        assertTrue(selection.onActionItemClicked(null, styles.getMenu().findItem(R.id.heading1)));
        // After bold, the selection still covers only "first", so heading1 wraps it inside the
        // bold tags.
        assertEquals("A <b><h1>first</h1></b> note", note.getText().toString());
    }

    /** The device of a translator: with the app ended, the options file is given EditingText=true, and the app starts again. */
    static Start editing(String version) throws Exception {
        Start device = Start.withVersions(version);
        // The app is ended before the options file is written, so the next launch reads the
        // changed file.
        device.step("kill", "");
        device.step("file", "BART.opt EditingText=true");
        device.launch();
        return device;
    }

    @Test
    public void marksAWordAsNeedingWork() throws Exception {
        Start device = editing("KJV");
        device.step("long", "130 262");
        device.settle();
        device.step("drag", "160 420 160 120");
        device.step("item", "Mark \"book\" as needing work");
        device.settle();
        // A line gives the reference, a number and the marked word.
        assertTrue(read("KJVWorkNeeded.txt"), read("KJVWorkNeeded.txt").matches("Mat 1:1 \\d+ book\n"));
    }

    @Test
    public void setsTheGlossOfAWordAndShowsIt() throws Exception {
        Start device = editing("GNT");
        // The file's length before the change, so that its growth shows the new gloss was written.
        long glos = new File(BART.root, "GNTGlos").length();
        device.step("long", "150 180");
        device.settle();
        device.step("drag", "160 420 160 120");
        device.step("item", "Set gloss for \"ἀρχῇ\"");
        assertEquals("BART / dialog Add gloss for ἀρχῇ", device.settle());
        // The dialog starts with the word's present gloss, "beginning", so the typed text extends
        // it.
        device.step("type", ", origin");
        device.step("item", "Set");
        device.settle();
        assertTrue(new File(BART.root, "GNTGlos").length() > glos);
        assertTrue(read("GNTGlosses.txt"), read("GNTGlosses.txt").endsWith("Jhn 1:1 ἀρχῇ beginning, origin\n"));
        assertEquals("beginning, origin", BART.mainView.version.getWordFromCache(1, 0).gloss);   // read again from the files
        assertEquals("746", BART.mainView.version.getWordFromCache(1, 0).strongs);              // kept after the new gloss
    }
}
