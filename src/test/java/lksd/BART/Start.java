package lksd.BART;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.net.Socket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import static org.robolectric.Shadows.shadowOf;

/**
 * The host of the app here: starts the launcher activity under Robolectric and plays the part of a
 * device and its user, one step a line from standard input (see README). No job logic lives here.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class Start {
    final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    final List<Intent> requests = new ArrayList<>();
    /** The intents that left the app, for a test to answer as the system would. */
    public final List<Intent> outside = new ArrayList<>();
    long lastReal = System.currentTimeMillis();
    android.widget.Toast toast;
    Bitmap frame;

    public static void main(String[] args) {
        org.junit.runner.Result r = JUnitCore.runClasses(Start.class);
        r.getFailures().forEach(f -> System.out.println("! " + f.getTrace()));
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        launch();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            boolean wait = !line.startsWith("& ");     // "& STEP": the next line comes at once, the app's background work going on
            String[] w = line.substring(wait ? 0 : 2).trim().split(" ", 2);
            if (w[0].isEmpty() || w[0].startsWith("#")) continue;
            try {
                step(w[0], w.length > 1 ? w[1] : "");
            } catch (Exception e) {
                System.out.println("! " + e);
            }
            System.out.println("= " + (wait ? settle() : shown()));
            if (ShadowToast.getLatestToast() != toast && (toast = ShadowToast.getLatestToast()) != null)
                System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    /** Waits for the stand-in server, then starts the launcher activity named by the manifest, on a
     *  device whose storage has Android/data, and lets it settle. */
    public String launch() throws Exception {
        for (int i = 0; i < 600; i++) {
            try (Socket s = new Socket("downloads.example", 443)) {
                break;
            } catch (IOException e) {
                Thread.sleep(200);
            }
        }
        Context app = RuntimeEnvironment.getApplication();
        ShadowMediaPlayer.setMediaInfoProvider(Start::decode);
        new File(Environment.getExternalStorageDirectory(), "Android/data").mkdirs();
        open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), null);
        String shown = settle();
        System.out.println("= " + shown);
        return shown;
    }

    /** A device after a first run that installed the given versions from the stand-in's update list,
     *  back on the reading screen. */
    public static Start withVersions(String... codes) throws Exception {
        Start device = new Start();
        String shown = device.launch();
        for (String code : codes) {
            device.step("item", code);
            shown = device.settle();
        }
        for (int i = 0; i < 5 && !"BART".equals(shown); i++) {
            device.step("key", "BACK");
            shown = device.settle();
        }
        return device;
    }

    /** The device's decoder: a player given a file gets the length of its MPEG audio frames; a file
     *  with none can't be prepared. */
    static ShadowMediaPlayer.MediaInfo decode(DataSource source) {
        try {
            Field f = DataSource.class.getDeclaredField("dataSource");
            f.setAccessible(true);
            byte[] b = Files.readAllBytes(new File(android.net.Uri.parse((String) f.get(source)).getPath()).toPath());
            int i = b.length > 10 && b[0] == 'I' && b[1] == 'D' && b[2] == '3' ? 10 + ((b[6] << 21) | (b[7] << 14) | (b[8] << 7) | b[9]) : 0;
            double ms = 0;
            for (int len; i + 4 <= b.length && (b[i] & 0xFF) == 0xFF && (b[i + 1] & 0xE6) == 0xE2; i += len) {
                int ver = (b[i + 1] >> 3) & 3, kbps = new int[][] {{0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160, 0},
                        {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320, 0}}[ver == 3 ? 1 : 0][(b[i + 2] >> 4) & 15];
                int rate = new int[] {44100, 48000, 32000, 0}[(b[i + 2] >> 2) & 3] >> (ver == 3 ? 0 : ver == 2 ? 1 : 2);
                if (kbps == 0 || rate == 0) break;
                len = (ver == 3 ? 144 : 72) * kbps * 1000 / rate + ((b[i + 2] >> 1) & 1);
                ms += (ver == 3 ? 1152 : 576) * 1000.0 / rate;
            }
            return ms > 0 ? new ShadowMediaPlayer.MediaInfo((int) ms, 0) : null;
        } catch (Exception e) {
            return null;
        }
    }

    public void step(String verb, String arg) throws Exception {
        if (verb.equals("kill")) {          // the app's process ends at once, as in a crash: no pause, no destroy
            stack.clear();
            requests.clear();
            ShadowDialog.reset();           // its dialogs end with it
            return;
        }
        if (verb.equals("file")) {          // a user's file manager: a line put at the end of a file in the app's folder, or the file shown
            String[] f = arg.split(" ", 2);
            java.nio.file.Path file = new File(BART.root, f[0]).toPath();
            if (f.length > 1) Files.write(file, (f[1] + "\n").getBytes("UTF-8"), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            else for (String line : Files.readAllLines(file)) System.out.println("  " + line);
            return;
        }
        if (verb.equals("launch")) {        // the app's icon: the launcher activity again
            launch();
            return;
        }
        String[] a = arg.split(" ");
        View root = top();
        switch (verb) {
            case "tap": touch(root, f(a[0]), f(a[1]), f(a[0]), f(a[1]), 50); break;
            case "double": touch(root, f(a[0]), f(a[1]), f(a[0]), f(a[1]), 50);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                touch(root, f(a[0]), f(a[1]), f(a[0]), f(a[1]), 50); break;
            case "long": touch(root, f(a[0]), f(a[1]), f(a[0]), f(a[1]), 1500); break;
            case "drag": touch(root, f(a[0]), f(a[1]), f(a[2]), f(a[3]), a.length > 4 ? Long.parseLong(a[4]) : 300); break;
            case "fingers": fingers(root, Long.parseLong(a[0]), java.util.Arrays.copyOfRange(a, 1, a.length)); break;
            case "key": {
                int meta = arg.startsWith("SHIFT+") ? KeyEvent.META_SHIFT_ON | KeyEvent.META_SHIFT_LEFT_ON : 0;
                int code = KeyEvent.keyCodeFromString("KEYCODE_" + arg.substring(arg.indexOf('+') + 1));
                root.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, code, 0, meta));
                root.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_UP, code, 0, meta));
                break;
            }
            case "item": if (!click(root, arg, true) && !click(root, arg, false)) System.out.println("! no item " + arg); break;
            case "type": {
                View v = root.findFocus();
                if (v instanceof EditText) ((EditText) v).append(arg);
                else System.out.println("! no focused field");
                break;
            }
            case "shot": {
                ReflectionHelpers.callInstanceMethod(root.getParent(), "doTraversal");   // a window shown by an unwaited step is laid out, as the display would
                Bitmap bmp = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
                root.draw(new Canvas(bmp));
                try (FileOutputStream out = new FileOutputStream(arg)) {
                    bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                break;
            }
            case "text": texts(root); break;
            case "wait": for (long end = System.currentTimeMillis() + Long.parseLong(arg); System.currentTimeMillis() < end; Thread.sleep(20)) host(); break;
            default: System.out.println("! unknown step " + verb);
        }
    }

    static float f(String s) { return Float.parseFloat(s); }

    void touch(View root, float x1, float y1, float x2, float y2, long ms) {
        long down = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x1, y1, 0));
        for (int i = 1; i <= 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms / 10));
            root.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
                    x1 + (x2 - x1) * i / 10, y1 + (y2 - y1) * i / 10, 0));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x2, y2, 0));
    }

    /** Fingers put down one by one, each moved from (x1,y1) to (x2,y2) over ms, lifted in reverse order. */
    void fingers(View root, long ms, String[] xy) {
        int n = xy.length / 4;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            at[i] = new MotionEvent.PointerCoords();
            at[i].x = f(xy[4 * i]);
            at[i].y = f(xy[4 * i + 1]);
            at[i].pressure = at[i].size = 1;
        }
        long down = SystemClock.uptimeMillis();
        for (int k = 1; k <= n; k++)
            root.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), k == 1 ? MotionEvent.ACTION_DOWN
                    : MotionEvent.ACTION_POINTER_DOWN | (k - 1) << MotionEvent.ACTION_POINTER_INDEX_SHIFT,
                    k, props, at, 0, 0, 1, 1, 0, 0, android.view.InputDevice.SOURCE_TOUCHSCREEN, 0));
        for (int s = 1; s <= 10; s++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms / 10));
            for (int i = 0; i < n; i++) {
                at[i].x = f(xy[4 * i]) + (f(xy[4 * i + 2]) - f(xy[4 * i])) * s / 10;
                at[i].y = f(xy[4 * i + 1]) + (f(xy[4 * i + 3]) - f(xy[4 * i + 1])) * s / 10;
            }
            root.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
                    n, props, at, 0, 0, 1, 1, 0, 0, android.view.InputDevice.SOURCE_TOUCHSCREEN, 0));
        }
        for (int k = n; k >= 1; k--)
            root.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), k == 1 ? MotionEvent.ACTION_UP
                    : MotionEvent.ACTION_POINTER_UP | (k - 1) << MotionEvent.ACTION_POINTER_INDEX_SHIFT,
                    k, props, at, 0, 0, 1, 1, 0, 0, android.view.InputDevice.SOURCE_TOUCHSCREEN, 0));
    }

    /** Taps the shown view, list row, menu row or dialog button whose text is (or, not exact, starts with) the given one. */
    boolean click(View v, String text, boolean exact) {
        if (v.getVisibility() != View.VISIBLE) return false;
        String t = v instanceof TextView ? ((TextView) v).getText().toString().trim() : null;
        if (t != null && (exact ? t.equals(text) : t.startsWith(text))) {
            for (View c = v; c.getParent() instanceof View; c = (View) c.getParent()) {
                if (c.isClickable()) {
                    c.performClick();   // its false only tells that no listener was called, as for a checkbox
                    return true;
                }
                if (c.getParent() instanceof AdapterView) {
                    AdapterView<?> list = (AdapterView<?>) c.getParent();
                    int pos = list.getPositionForView(c);
                    return list.performItemClick(c, pos, list.getItemIdAtPosition(pos)) || list.performClick();   // a spinner opens
                }
            }
            return v.performClick();
        }
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                if (click(((ViewGroup) v).getChildAt(i), text, exact)) return true;
        return false;
    }

    void texts(View v) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0)
            System.out.println("  " + ((TextView) v).getText());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i));
    }

    public Activity current() { return stack.get(stack.size() - 1).get(); }

    /** The topmost window: a shown popup (a spinner's list), else a shown dialog of the current activity, else the activity. */
    View top() {
        List<View> views = ReflectionHelpers.getField(android.view.WindowManagerGlobal.getInstance(), "mViews");
        if (!views.isEmpty() && views.get(views.size() - 1).getClass().getSimpleName().equals("PopupDecorView")) return views.get(views.size() - 1);
        Dialog d = dialog();
        if (d != null && d.getWindow() != null) return d.getWindow().getDecorView();
        return current().getWindow().getDecorView();
    }

    /** The last dialog shown that still shows (one shown later may have closed over it). */
    static Dialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--)
            if (shown.get(i).isShowing()) return shown.get(i);
        return null;
    }

    @SuppressWarnings("unchecked")
    void open(Intent intent, Intent request) {
        ResolveInfo ri = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        if (ri == null || ri.activityInfo == null) {
            Intent sent = intent.getParcelableExtra(Intent.EXTRA_INTENT);   // what a chooser offers to send
            System.out.println("> outside the app: " + intent + (sent != null && sent.hasExtra(Intent.EXTRA_TEXT) ? " text: " + sent.getStringExtra(Intent.EXTRA_TEXT) : ""));
            outside.add(intent);
            return;
        }
        try {
            if (!stack.isEmpty()) stack.get(stack.size() - 1).pause();
            Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(ri.activityInfo.name);
            intent.setComponent(new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name));
            stack.add(Robolectric.buildActivity(c, intent).setup());
            requests.add(request);
            // a full-screen activity stops the one it covers; under a floating or translucent one it stays paused
            android.content.res.TypedArray window = current().getTheme().obtainStyledAttributes(
                    new int[] {android.R.attr.windowIsFloating, android.R.attr.windowIsTranslucent});
            if (stack.size() > 1 && !window.getBoolean(0, false) && !window.getBoolean(1, false)) stack.get(stack.size() - 2).stop();
            window.recycle();
        } catch (ClassNotFoundException e) {
            System.out.println("! " + e);
        }
    }

    /** The host's part between steps: starts what the app started, ends what finished, runs the clock. */
    boolean host() {
        boolean changed = false;
        ShadowActivity cur = shadowOf(current());
        Intent next = cur.getNextStartedActivity();
        if (next != null) {
            open(next, next);
            changed = true;
        }
        while (!stack.isEmpty() && current().isFinishing()) {
            ActivityController<? extends Activity> done = stack.remove(stack.size() - 1);
            Intent request = requests.remove(requests.size() - 1);
            ShadowActivity s = shadowOf(done.get());
            done.pause().stop().destroy();
            if (!stack.isEmpty()) {
                stack.get(stack.size() - 1).restart();     // onRestart and onStart, only where it was stopped
                if (request != null) shadowOf(current()).receiveResult(request, s.getResultCode(), s.getResultIntent());
                stack.get(stack.size() - 1).resume();
            }
            changed = true;
        }
        long now = System.currentTimeMillis();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(0, now - lastReal)));
        lastReal = now;
        return changed;
    }

    /** Work queued on the main thread for the next second; a text caret's blink is the device's, not the app's. */
    static boolean pending() {
        MessageQueue queue = Looper.getMainLooper().getQueue();
        long soon = SystemClock.uptimeMillis() + 1000;
        synchronized (queue) {
            for (Message m = ReflectionHelpers.getField(queue, "mMessages"); m != null; m = ReflectionHelpers.getField(m, "next"))
                if (m.getWhen() < soon && (m.getCallback() == null || !m.getCallback().getClass().getName().endsWith("Editor$Blink")))
                    return true;
        }
        return false;
    }

    static boolean busy() {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            String n = t.getName();
            if ((n.startsWith("AsyncTask") || n.startsWith("Thread-"))
                    && (t.getState() == Thread.State.RUNNABLE || t.getState() == Thread.State.BLOCKED)) return true;
        }
        return false;
    }

    /** The display's part: redraws the top window when it asks for it, as animations that move on
     *  while drawing (a drawer sliding shut) and rows that size themselves when drawn (search hits)
     *  need; only for a second after a step or the app's last work, so that an endless one (a
     *  spinner) lets the app settle. */
    void frame() {
        if (stack.isEmpty() || !top().isDirty() || top().getWidth() == 0) return;
        View root = top();
        if (frame == null || frame.getWidth() != root.getWidth() || frame.getHeight() != root.getHeight())
            frame = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(frame));
    }

    /** Lets the app settle, then tells in one line what is shown. */
    public String settle() throws InterruptedException {
        long start = System.currentTimeMillis(), end = start + 60000, quiet = start, worked = start;
        while (!stack.isEmpty() && System.currentTimeMillis() < end) {
            // a blinking cursor is left out of pending(); after 5 s only work and threads count
            boolean pending = pending() && System.currentTimeMillis() - start < 5000;
            boolean changed = host(), working = busy();
            if (changed || working) worked = System.currentTimeMillis();
            if (System.currentTimeMillis() - worked < 1000) frame();
            if (changed || pending || working) quiet = System.currentTimeMillis();
            else if (System.currentTimeMillis() - quiet > 500) break;
            Thread.sleep(20);
        }
        return shown();
    }

    /** Tells in one line what is shown. */
    String shown() {
        if (stack.isEmpty()) return "finished";
        Dialog d = dialog();
        String shown = current().getClass().getSimpleName();
        if (d != null) {
            CharSequence title = shadowOf(d).getTitle();
            shown += " / dialog " + (title != null && title.length() > 0 ? title : d.getClass().getSimpleName());
        }
        return shown;
    }
}
