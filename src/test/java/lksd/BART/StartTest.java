package lksd.BART;

import android.widget.ListView;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class StartTest {
    @Test
    public void launcherBuildsTheMainScreenWithNoVersionInstalled() {
        BART bart = Device.launch().get();
        assertSame(bart, BART.BARTActivity);
        assertTrue(BART.titleBar.isShown());
        assertTrue(BART.navigationBar.isShown());
        assertTrue(BART.mainView.isShown());
        ListView drawer = bart.findViewById(R.id.left_drawer_list);
        List<String> items = new ArrayList<>();
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            Object item = drawer.getAdapter().getItem(i);
            if (item instanceof ObjectDrawerItem) items.add(((ObjectDrawerItem) item).name);
        }
        // with no version installed the drawer holds only what needs none
        assertTrue(items.toString(), items.containsAll(List.of("Settings", "Download New Translations", "Help", "Tutorial", "Exit")));
        assertFalse(items.contains("Search"));
    }
}
