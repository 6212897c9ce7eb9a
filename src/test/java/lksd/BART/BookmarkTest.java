package lksd.BART;

import android.view.View;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import static org.junit.Assert.*;
import static lksd.BART.SearchTest.at;
import static lksd.BART.AudioTest.user;

/** Bookmarks: keys 1-9, the drawer's "Go to Bookmark" and a long press on the title bar. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class BookmarkTest {
    static final String[] KEPT = {"Gen 1:3", "Gen 1:14", "Psa 23:1", "Psa 23:4", "Mat 1:18", "Mat 2:1", "Mat 2:3", "Jhn 1:4", "Jhn 1:14"};

    /** A device whose options file keeps the bookmarks above, started again. */
    static Start kept() throws Exception {
        Start.withVersions("KJV");
        StringBuilder opt = new StringBuilder();
        for (int i = 0; i < 9; i++) opt.append("Bookmark").append(i + 1).append("=").append(KEPT[i]).append("\n");
        Files.write(new File(BART.root, "BART.opt").toPath(), opt.toString().getBytes(), StandardOpenOption.APPEND);
        Start device = new Start();
        device.launch();
        return device;
    }

    @Test
    public void eachKeptBookmarkIsReachedByItsKeyAndFromTheDrawer() throws Exception {
        Start device = kept();
        for (int i = 0; i < 9; i++) {
            user(device, "key " + (i + 1));
            assertEquals(KEPT[i], at());
        }
        assertEquals("BART / dialog Go to bookmark", user(device, "tap 15 25", "item Go to Bookmark"));
        user(device, "item Go to bookmark 6 - Mat 2:1");
        assertEquals("Mat 2:1", at());
    }

    /** The title bar's search button, where a tablet's title bar has room for it; after a search the list
     *  starts with the place before it, and the bookmarks follow. */
    @Test
    @Config(qualifiers = "w800dp-h1280dp")
    public void aLongPressOnTheTitleBarListsTheBookmarksAfterThePlaceBeforeASearch() throws Exception {
        Start device = kept();
        user(device, "key F", "item YES", "type light", "item Search");
        SearchTest.tap(device, SearchTest.search().listView.getChildAt(0));
        assertEquals("Gen 1:3", at());
        View search = BART.titleBar.searchButton;
        int[] xy = new int[2];
        search.getLocationInWindow(xy);
        String press = "long " + (xy[0] + search.getWidth() / 2) + " " + (xy[1] + search.getHeight() / 2);
        assertEquals("BART / dialog Go to bookmark", user(device, press));
        user(device, "item Go to bookmark 2 - Gen 1:14");
        assertEquals("Gen 1:14", at());
        user(device, press, "item Before search - Mat 1:1");
        assertEquals("Mat 1:1", at());
    }
}
