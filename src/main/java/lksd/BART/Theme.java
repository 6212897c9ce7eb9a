package lksd.BART;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.logging.Level;

/**
 *  This class contains routines for managing screen color themes
 */


public class Theme {

    /**
     * List position matters: setColorTheme uses it to index playerHighlightColor.
     */
    static ArrayList<Theme> theme = new ArrayList<Theme>();
    public static String colorTheme = "";
    public static int colorText = Color.BLACK;
    public static int colorTextSelected = Color.RED;
    public static int colorBackground = Color.WHITE;
    public static int colorPlayerHighlight = Color.WHITE;
    public static int colorTitleBarText = Color.WHITE;
    public static int colorNavigationBarButtonText = Color.BLACK;
    public static int colorPlayerBarButtonText = Color.BLACK;
    public static int colorVerseNormal = Color.BLUE;
    public static int colorSearchTarget = Color.BLUE;
    public static int btnGradientStart = Color.parseColor("#c0c0c0");
    public static int btnGradientEnd = Color.parseColor("#f0f0f0");
    public static int titleBtnGradientStart = Color.parseColor("#c0c0c0");
    public static int titleBtnGradientEnd = Color.parseColor("#f0f0f0");
    public static int navBtnGradientStart = Color.parseColor("#c0c0c0");
    public static int navBtnGradientEnd = Color.parseColor("#f0f0f0");
    public static int playerBtnGradientStart = Color.parseColor("#c0c0c0");
    public static int playerBtnGradientEnd = Color.parseColor("#f0f0f0");

    private String name;
    /**
     * Holds 67 colours, the exact number setColorTheme reads: 54 font colours (0-53), then
     * background, title bar text, player bar button text, navigation bar button text, four
     * gradient pairs and the search target (54-66).
     */
    private int[] styleColor = new int[67];

    private static int[] playerHighlightColor = null;
    static {
        playerHighlightColor = new int[5];
        playerHighlightColor[0] = Color.parseColor("#FAFAD2");  // Pastel yellow
        playerHighlightColor[1] = Color.parseColor("#203040");  // Dark Blue
        playerHighlightColor[2] = Color.parseColor("#e0FFe0");  // Light Green
        playerHighlightColor[3] = Color.parseColor("#c0FFFF");  // Cyan
        playerHighlightColor[4] = Color.parseColor("#FFFFc0");  // Light yellow
    }

    public Theme(String theName){
        this.name = theName;
    }
    /**
     * Set Application Theme Color
     * @param thisTheme name of the theme to apply; falls back to the first theme if not found
     */
    public static void setColorTheme(String thisTheme){
        boolean found = false;
        // colorTheme is set before the search, so an unknown name is replaced by the first theme's
        // name.
        colorTheme = thisTheme;
        // A second pass runs only after colorTheme was replaced by the first theme's name, which
        // is sure to match. An empty list returns before any redraw.
        while (!found){
            for (int i=0; i<theme.size(); i++ ) {
                if (colorTheme.equals(theme.get(i).name)) {
                    Theme tcr = theme.get(i);
                    colorText = tcr.styleColor[0];
                    colorTextSelected = tcr.styleColor[1];
                    colorVerseNormal = tcr.styleColor[6];

                    for (int j = 0; j < 54; j++) {  /// get user text style values
                        BART.mainView.textStyle.setFontColor(j, tcr.styleColor[j]);
                    }
                    int param;
                    // Both views get the same 54 font colours, read from the same styleColor
                    // entries.
                    for (param = 0; param < 54; param++) {  /// get user text style values
                        if (BART.mainViewLower != null)
                            BART.mainViewLower.textStyle.setFontColor(param, tcr.styleColor[param]);
                    }
                    // param is 54 after the loop, so the background comes from styleColor[54] and
                    // the later fields take 55 through 66 in order.
                    colorBackground = tcr.styleColor[param++];
                    // The player highlight does not use a styleColor slot. It is chosen by the
                    // theme's position in the list, so themes after index 4 get grey.
                    colorPlayerHighlight = (i < playerHighlightColor.length) ? playerHighlightColor[i] : Color.parseColor("#c0c0c0");
                    colorTitleBarText = tcr.styleColor[param++];
                    colorPlayerBarButtonText = tcr.styleColor[param++];
                    colorNavigationBarButtonText = tcr.styleColor[param++];
                    btnGradientStart = tcr.styleColor[param++];
                    btnGradientEnd = tcr.styleColor[param++];
                    titleBtnGradientStart = tcr.styleColor[param++];
                    titleBtnGradientEnd = tcr.styleColor[param++];
                    navBtnGradientStart = tcr.styleColor[param++];
                    navBtnGradientEnd = tcr.styleColor[param++];
                    playerBtnGradientStart = tcr.styleColor[param++];
                    playerBtnGradientEnd = tcr.styleColor[param++];
                    colorSearchTarget = tcr.styleColor[param++];
                    found = true;
                    break;
                }
            }
            if (!found){
                if (theme.size()>0) {
                    BART.debug("Theme "+colorTheme+" not found. Setting to "+theme.get(0).name);
                    colorTheme = theme.get(0).name;
                } else {
                    BART.debug("Error: No themes found to choose from");
                    return;
                }
            }
        }
        BART.mainView.reDraw();
        if (BART.bSplitLayout && BART.mainViewLower != null)
            BART.mainViewLower.reDraw();
        BART.titleBar.resetColors();
        BART.navigationBar.resetColors();
        BART.playerBar.resetColors();
    }

    /**
     * Get a specific Application Theme Color
     */
    public static int getColor(int item){
        // item must be 0-66. If the current name matches no theme, 0 (transparent black) is
        // returned.
        for (int i=0; i<theme.size(); i++ ) {
            if (colorTheme.equals(theme.get(i).name)) {
                return theme.get(i).styleColor[item];
            }
        }
        return 0;
    }

    /**
     * Make a themed button selector
     * @return appropriately themed StateListDrawable selector
     */
    public static StateListDrawable makeButtonDrawable() {
        return makeSelector(Theme.btnGradientStart, Theme.btnGradientEnd,  3f, 1, Color.BLACK);
    }

    /**
     * Make a themed Title button selector
     * @return appropriately themed StateListDrawable selector
     */
    public static StateListDrawable makeTitleButtonDrawable() {
        // Title buttons get square corners and no outline: stroke width 0 in a transparent colour.
        return makeSelector(Theme.titleBtnGradientStart, Theme.titleBtnGradientEnd,  0f, 0, 0x00000000);
    }

    /**
     * Make a themed Navigation button selector
     * @return appropriately themed StateListDrawable selector
     */
    public static StateListDrawable makeNavButtonDrawable() {
        return makeSelector(Theme.navBtnGradientStart, Theme.navBtnGradientEnd,  0f, 1, Color.BLACK);
    }

    /**
     * Make a themed Player button selector
     * @return appropriately themed StateListDrawable selector
     */
    public static StateListDrawable makePlayerButtonDrawable() {
        return makeSelector(Theme.playerBtnGradientStart, Theme.playerBtnGradientEnd,  0f, 1, Color.BLACK);
    }

    @SuppressWarnings("deprecation")
    private static StateListDrawable makeSelector(int startColor, int endColor, float round, int strokeWidth, int strokeColor) {
        StateListDrawable res = new StateListDrawable();
        // The pressed state swaps the gradient ends, so a pressed button shows the reverse fade.
        res.addState(new int[] { -android.R.attr.state_pressed }, makeGradientBackground(startColor, endColor, round, strokeWidth, strokeColor));
        res.addState(new int[] { android.R.attr.state_pressed }, makeGradientBackground(endColor, startColor, round, strokeWidth, strokeColor));
        return res;
    }

    /**
     * Make a themed button selector for the Title spinner
     * @return appropriately themed StateListDrawable selector
     */
    @SuppressWarnings("deprecation")
    public static StateListDrawable makeSpinnerDrawable() {
        return makeSpinnerSelector(Theme.btnGradientStart, Theme.btnGradientEnd,  0f, 0, Color.BLACK);
    }

    /**
     * Make a themed spinner selector
     * @param startColor Color to fade from
     * @param endColor Color to fade to
     * @param round Button corner radius
     * @param strokeWidth Width of button outline in pixels
     * @param strokeColor Color of button outline
     * @return StateListDrawable selector with color gradient
     */
    @SuppressWarnings("deprecation")
    private static StateListDrawable makeSpinnerSelector(int startColor, int endColor, float round, int strokeWidth, int strokeColor) {
        StateListDrawable res = new StateListDrawable();
        res.addState(new int[] { -android.R.attr.state_pressed }, makeSpinnerGradientBackground(startColor, endColor, round, strokeWidth, strokeColor));
        res.addState(new int[] { android.R.attr.state_pressed }, makeSpinnerGradientBackground(endColor, startColor, round, strokeWidth, strokeColor));
        return res;
    }


    /**
     * Make gradient color background
     * @param startColor Color to fade from
     * @param endColor Color to fade to
     * @param round Button corner radius
     * @param strokeWidth Width of button outline in pixels
     * @param strokeColor Color of button outline
     * @return Drawable with specified gradient background
     */
    @SuppressWarnings("deprecation")
    private static Drawable makeGradientBackground(int startColor, int endColor, float round, int strokeWidth, int strokeColor) {

        int[] grad = new int[2];
        int p = 0;
        grad[p++] = startColor;
        grad[p++] = endColor;
        GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, grad);

        gd.setCornerRadius(round);
        gd.setStroke(strokeWidth, strokeColor);

        return gd;
    }

    /**
     * Make gradient color background for spinner
     * @param startColor Color to fade from
     * @param endColor Color to fade to
     * @param round Button corner radius
     * @param strokeWidth Width of button outline in pixels
     * @param strokeColor Color of button outline
     * @return Drawable with specified gradient background
     */
    private static Drawable makeSpinnerGradientBackground(int startColor, int endColor, float round, int strokeWidth, int strokeColor) {

        int[] grad = new int[2];
        int p = 0;
        grad[p++] = startColor;
        grad[p++] = endColor;
        GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, grad);

        gd.setCornerRadius(round);
        gd.setStroke(strokeWidth, strokeColor);

        DisplayMetrics dm = new DisplayMetrics();
        BART.BARTActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The size scales with scaledDensity squared. For example, scaledDensity 2 gives r = 4, an
        // 80x40 px arrow and a 100 px wide bitmap (80 + 5*4).
        float r = dm.scaledDensity*dm.scaledDensity;
        int lineWidth = (int) (20 * r);
        int lineHeight = (int) (10 * r);
        Bitmap bmp = Bitmap.createBitmap(lineWidth+(int)(5 * r), lineHeight, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmp);
        Paint p1 = new Paint();
        // Alpha 0 clears the bitmap, so only the arrow shows over the gradient.
        p1.setARGB(0, 153, 29, 29);
        c.drawPaint(p1);
        Path path = new Path();
        path.moveTo(1, 1);  // TODO resize this arrow to look better on high res devices
        path.lineTo(lineWidth, 1);
        path.lineTo(lineWidth / 2, lineHeight);
        path.lineTo(1, 1);
        path.close();
        p1.setAntiAlias(true);
        p1.setStyle(Paint.Style.FILL);
        p1.setColor(Color.WHITE);
        c.drawPath(path, p1);
        BitmapDrawable bd = new BitmapDrawable(bmp);
        // Right gravity keeps the arrow at its own size on the right edge instead of stretching it
        // across the spinner.
        bd.setGravity(Gravity.RIGHT);
        Drawable [] ld = new Drawable[2];
        p = 0;
        ld[p++] = gd;
        ld[p++] = bd;
        // Layer order puts the gradient below and the arrow on top.
        LayerDrawable layerDrawable = new LayerDrawable(ld);

        return layerDrawable;
    }

    /**
     * Read Theme config info from themes.txt asset
     */
    public static void readThemes(){
        try {
            String line;
            InputStream is = BART.assets.open("themes.txt");
            BufferedReader f = new BufferedReader(new InputStreamReader(is));
            // The list is replaced only after the asset opens. If opening fails, the themes
            // already loaded stay in place.
            theme = new ArrayList<Theme>();

            Theme cur = null;
            int param = 0;

            while ((line = f.readLine()) != null) {
                line = line.trim();
                if (line==null || "".equals(line))
                    continue;
                // Splitting at the first space keeps theme names that contain spaces whole. On
                // colour lines the first word is not read; only the second part is parsed.
                String[] parts = line.split(" ", 2);
                if (parts.length==2){
                    if ("Theme".equals(parts[0])){
                        // The first theme in the file becomes current only when no theme name is
                        // already set.
                        if ("".equals(colorTheme))
                            colorTheme = parts[1];
                        cur = new Theme(parts[1]);
                        theme.add(cur);
                        param = 0;
                    } else {
                        // Colour lines must follow a Theme line, since cur is null before one.
                        // Colours past 67 are reported and dropped. A theme with fewer keeps 0 in
                        // the unfilled slots.
                        if (param < cur.styleColor.length) {
                            cur.styleColor[param++] = Color.parseColor(parts[1]);
                        } else {
                            BART.debug("readThemes", "Theme: Too many style colors " + line, Level.SEVERE);
                            BART.msg("readThemes: Theme: Too many style colors " + line);
                        }
                    }
                } else {
                    BART.debug("readThemes", "Failed to parse theme line " + line, Level.SEVERE);
                    BART.msg("readThemes: Failed to parse theme line " + line);
                }
            }
            // The stream is closed only when every line was read without an exception.
            is.close();
        } catch (IOException e) {
            BART.debug("readThemes", "IOException on themes.txt asset " + e, Level.SEVERE);
            BART.msg("IOException on themes.txt asset " + e);
        }
    }

    /**
     * idx is not used. Every index gets the same opaque grey.
     */
    public static int getAddColor(int idx){
        return Color.argb(255, 160, 160, 160);
    }

    /**
     * idx must be between 0 and getNbrThemes() - 1.
     */
    public static String getThemeName(int idx){
        return theme.get(idx).name;
    }

    public static int getNbrThemes(){
        return theme.size();
    }
}
