/*
 * Builds the app's title bar as three equal-weight horizontal sections. The left section holds a
 * drawer menu button, the current version name, a dropdown triangle, an optional search button and
 * a blank tap area. The middle section holds a centred reference button. The right section shows
 * the current list, unless the reduced menu is on. recreateTitleBar tears down and rebuilds every
 * child from the shared BART and Theme state, so colours, text sizes and the shown version only
 * change when it runs again. The version, reference and list buttons are static fields reassigned
 * on each rebuild, so the static setTitleRef and the setters act on whichever bar was built last.
 * Click handlers open drawers or replace the activity's current view, depending on whether the
 * main or the lower view was last touched.
 */
package lksd.BART;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatButton;

import java.io.File;

public class TitleBar extends LinearLayout {

    /**
     * Static and replaced on every rebuild. It is only created when BART.bReducedMenu is false, so
     * code must not rely on it in reduced-menu mode.
     */
    public static Button titleListButton;
    /**
     * Static so setTitleRef can reach it without an instance; it is null until the first TitleBar
     * has been built, so setTitleRef must not run before that.
     */
    public static RefButton titleRef;
    public static Button titleVersionButton;
    public Button searchButton;
    public Button menuButton;
    private final Context ctx;
    /**
     * Zero multiplied by any density is zero, so every top and bottom padding set from this value
     * is 0 pixels.
     */
    private static final int topBottomPadding = (int) (0 * BART.mDisplayDensity);
    public TitleBar(Context context) {
        super(context);

        this.ctx = context;
        LinearLayout titleLayoutOuter = new LinearLayout(context);
        LinearLayout.LayoutParams layoutParamsOuter = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        titleLayoutOuter.setLayoutParams(layoutParamsOuter);
        titleLayoutOuter.setOrientation(LinearLayout.HORIZONTAL);
        titleLayoutOuter.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
        titleLayoutOuter.setBackgroundDrawable(Theme.makeTitleButtonDrawable());

        // Must come after ctx is assigned, because the rebuild creates every child view with ctx.
        recreateTitleBar();
    }

    /**
     * Compares against the button's current text before replacing it, so BART.WriteOptions is
     * called only when the version actually changes. For example, going from a shown "ABC" to
     * "ABC" skips it, while going to "XYZ" calls it.
     */
    public void setVersionSelectButton(String version){
        BART.debug("setVersionSelectButton version="+version);
        if (!titleVersionButton.getText().equals(version))
            BART.WriteOptions();
        titleVersionButton.setText(version);
    }
    /**
     * Same label update as setVersionSelectButton, but it never calls BART.WriteOptions.
     */
    public void setVersionSelector(String version){
        titleVersionButton.setText(version);
    }
    /**
     * In reduced-menu mode recreateTitleBar never builds titleListButton, so this guard keeps the
     * method from touching a null button or one left from an earlier build.
     */
    public void setListSelection(){
        if (!BART.bReducedMenu) {
            titleListButton.setText(BART.currentList);
        }
    }
    /**
     * Colours are read from Theme only while views are built, including the menu icon's line
     * colours fixed at its construction, so a full rebuild is how new colours take effect.
     */
    public void resetColors(){
        recreateTitleBar();
    }
    /**
     * Stores size times display density in the shared BART.titleBarTextSize; for example, 16 at
     * density 2.0 stores 32. Existing buttons keep their size until the next recreateTitleBar or
     * setTitleRef reads the new value.
     */
    public void setTextSize(float size){
        BART.titleBarTextSize = size*BART.mDisplayDensity;
    }

    /**
     * Removes all children first, so repeated calls replace the bar instead of stacking sections.
     * Each section is added with weight 1.0 so that the sections share the bar's width.
     */
    public void recreateTitleBar(){
        this.removeAllViews(); // from LinearLayout
        this.setPadding(0,0,0,0);
        // Weight 1.0 lets the left section share width with the middle and right sections; its
        // gravity is set to LEFT before it is used in addView.
        LinearLayout.LayoutParams layoutParams10 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);

        LinearLayout titleLayout;
        Button currentButton;

        // TOP LEFT //

        LinearLayout titleLayoutTopLeft = new LinearLayout (ctx);
        // Each section is given a minimum width of a third of viewWidth, so it keeps at least its
        // share even when its content is small.
        LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        titleLayoutTopLeft.setLayoutParams(layoutParams1);
        titleLayout = titleLayoutTopLeft;


        titleLayoutTopLeft.setOrientation(LinearLayout.HORIZONTAL);
        titleLayoutTopLeft.setBackgroundColor(Color.TRANSPARENT);
        titleLayoutTopLeft.setBackgroundDrawable(Theme.makeTitleButtonDrawable());
        titleLayoutTopLeft.setMinimumWidth((int)BART.viewWidth/3);
        titleLayoutTopLeft.setHorizontalGravity(Gravity.LEFT);
        titleLayoutTopLeft.setVerticalGravity(Gravity.CENTER_VERTICAL);

        titleLayoutTopLeft.setPadding(0,0,0,0);

        // Drawer Navigation Button
        layoutParams10.gravity = Gravity.LEFT;
        menuButton = new SBButton(BART.BARTActivity);
        menuButton.setLayoutParams(new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        menuButton.setBackgroundColor(Color.TRANSPARENT);
        // Starts at a tenth of the view width, but any value above 35dp is cut to 25dp. For
        // example, viewWidth 1080 at density 2.75 gives 108, which exceeds 96.25, so the button
        // gets (int) 68.75 = 68 pixels.
        int menuButtonWidth = (int) BART.viewWidth/10;
        if(menuButtonWidth>35*BART.mDisplayDensity)
            menuButtonWidth = (int) (25*BART.mDisplayDensity);
        menuButton.setMinimumWidth(menuButtonWidth);
        menuButton.setPadding(0,0,0,0);
        // Toggles the left drawer. setUpMainDrawer runs before each opening so the drawer is
        // rebuilt every time it opens, and nothing happens while mDrawerListLeft is null.
        menuButton.setOnClickListener(view -> {
            if (BART.BARTActivity.mDrawerListLeft!=null) {
                if (BART.BARTActivity.mDrawerLayout.isDrawerOpen(BART.BARTActivity.mDrawerListLeft)) {
                    BART.BARTActivity.mDrawerLayout.closeDrawer(BART.BARTActivity.mDrawerListLeft);
                } else {
                    BART.BARTActivity.setUpMainDrawer();
                    BART.BARTActivity.mDrawerLayout.openDrawer(BART.BARTActivity.mDrawerListLeft);
                }
            }
        });
        // The layout params passed here take the place of the ones set on the button above.
        titleLayout.addView(menuButton, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));


        // Version Selector Button
        titleVersionButton = new Button(ctx);
        titleVersionButton.setBackgroundColor(Color.TRANSPARENT);
        titleVersionButton.setGravity(Gravity.RIGHT);
        titleVersionButton.setPadding(0, topBottomPadding, 0, topBottomPadding);
        titleVersionButton.setMaxLines(1);
        titleVersionButton.setLongClickable(true);
        // A long press replaces the whole activity content with an OutlineNavigation view.
        titleVersionButton.setOnLongClickListener(view -> {
            BART.BARTActivity.currView = new OutlineNavigation(BART.BARTActivity);
            BART.BARTActivity.setContentView(BART.BARTActivity.currView);
            BART.BARTActivity.currentView = 12;
            return true;
        });
        titleVersionButton.setOnClickListener(view -> BART.BARTActivity.setVersionListDrawer());
        titleVersionButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) BART.titleBarTextSize);
        titleVersionButton.setTextColor(Theme.colorTitleBarText);
        // Uses the lower view's version only when the layout is split and the main view was not
        // last touched; otherwise it uses the main view's version. The label stays empty if the
        // chosen view or its version is null.
        String versionName = "";
        if(BART.bSplitLayout && !BART.bLastTouchedMain){
            if(BART.mainViewLower!=null && BART.mainViewLower.version!=null)
                versionName = BART.mainViewLower.version.version;
        }
        else {
            if(BART.mainView!=null && BART.mainView.version!=null)
                versionName = BART.mainView.version.version;
        }
        titleVersionButton.setText( versionName );
        titleLayout.addView(titleVersionButton, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));


        // Open Version Selector Triangle
        CustomSpinnerTriangleButton spinnerButtonVersion;
        spinnerButtonVersion = new CustomSpinnerTriangleButton(ctx);
        spinnerButtonVersion.setBackgroundColor(Color.TRANSPARENT);
        // Fixed at 20dp by giving the minimum, actual and maximum width the same value.
        int buttonTriangleWidth = (int)(20 * BART.mDisplayDensity);
        spinnerButtonVersion.setMinWidth(buttonTriangleWidth);
        spinnerButtonVersion.setWidth(buttonTriangleWidth);
        spinnerButtonVersion.setMaxWidth(buttonTriangleWidth);
        spinnerButtonVersion.setPadding(0, topBottomPadding, 0, topBottomPadding);
        // The triangle has no action of its own; taps and long presses are forwarded to the
        // version button.
        spinnerButtonVersion.setOnClickListener(view -> titleVersionButton.performClick());
        spinnerButtonVersion.setOnLongClickListener(view -> {
            titleVersionButton.performLongClick();
            return true;
        });
        titleLayout.addView(
                spinnerButtonVersion,
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));


        // Search Button
        searchButton = new CustomSearchButton(ctx);
        // searchButton is always created, so it is never null, but it only gets listeners and a
        // place in the bar when search is enabled.
        if (!BART.bNoSearch) {
            searchButton.setBackgroundColor(Color.TRANSPARENT);
            searchButton.setOnClickListener(view -> {
            // Picks the target view by bLastTouchedMain alone, unlike the version label, which
            // also checks bSplitLayout.
            MainView targetView;
                if (BART.bLastTouchedMain) targetView = BART.mainView;
                else targetView = BART.mainViewLower;

                // A version without a verse file starts GetUpdates instead of opening search.
                if(targetView.version.verseFile==null){
                    BART.BARTActivity.runOnUiThread(() -> {
                        GetUpdates getUpdates = new GetUpdates();
                        getUpdates.execute();
                    });
                    return;
                }

                // When a concordance exists, the interface font is loaded before SearchView is
                // built; otherwise only the concordance download is started.
                boolean bConcordanceExists = SearchView.concordanceExists(targetView.version);
                if (bConcordanceExists) {
                    targetView.loadInterfaceFont();
                    BART.BARTActivity.currView = new SearchView(BART.BARTActivity, false, 0);
                    BART.BARTActivity.currentView = 4;
                } else {
                    SearchView.downloadConcordance(BART.BARTActivity, targetView.version);
                }
            });
            searchButton.setOnLongClickListener(view -> {
                BART.BARTActivity.chooseBookmark();
                return true;
            });

            titleLayout.addView(searchButton, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        }


        // Search Area
        currentButton = new Button(ctx);
        // A blank filler button that takes the rest of the left section as an extra tap target. It
        // forwards taps to the search button, and a long press either chooses a bookmark or, with
        // search disabled, does the version button's outline long press.
        currentButton.setBackgroundColor(Color.TRANSPARENT);
        currentButton.setMaxWidth(400);
        currentButton.setPadding(0,topBottomPadding,0,topBottomPadding);
        if (!BART.bNoSearch) {
            currentButton.setOnClickListener(view -> searchButton.performClick());
        }
        currentButton.setOnLongClickListener(view -> {
            if (!BART.bNoSearch) {
                BART.BARTActivity.chooseBookmark();
            } else
                titleVersionButton.performLongClick();
            return true;
        });
        // MATCH_PARENT width lets the filler take whatever space is left after the buttons added
        // before it.
        titleLayout.addView(currentButton, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        titleLayout.setHorizontalGravity(Gravity.LEFT);
        this.addView(titleLayout, layoutParams10);

        // MIDDLE //

        // Book/Ref Button
        LinearLayout titleLayoutTopMiddle = new LinearLayout (ctx);
        // The middle section holds only the reference button, centred horizontally and vertically.
        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        titleLayoutTopMiddle.setLayoutParams(layoutParams2);
        titleLayoutTopMiddle.setOrientation(LinearLayout.HORIZONTAL);
        titleLayoutTopMiddle.setBackgroundColor(Color.TRANSPARENT);
        titleLayoutTopMiddle.setBackgroundDrawable(Theme.makeTitleButtonDrawable());
        titleLayoutTopMiddle.setMinimumWidth((int)BART.viewWidth/3);
        titleLayoutTopMiddle.setHorizontalGravity(Gravity.CENTER_HORIZONTAL);
        titleLayoutTopMiddle.setVerticalGravity(Gravity.CENTER_VERTICAL);

        titleLayoutTopMiddle.setPadding(0,0,0,0);

        titleRef = new RefButton(ctx);
        titleRef.setTextColor(Theme.colorTitleBarText);
        // Chosen by bLastTouchedMain only; version stays null if that view is missing, which skips
        // the font-size override below.
        Version version = null;
        if (BART.bLastTouchedMain) {
            if (BART.mainView!=null)
                version = BART.mainView.version;
        } else {
            if (BART.mainViewLower!=null)
                version = BART.mainViewLower.version;
        }
        // Set before the font check so the override can replace it. For example, titleBarTextSize
        // 40 gives 40 DIP normally, but 16 DIP when the font file name starts with "Awami".
        titleRef.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) BART.titleBarTextSize);
        if(version!=null && version.fontFileName!=null){
            if(version.fontFileName.startsWith("Awami"))
                titleRef.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) (BART.titleBarTextSize*0.4f));
        }
        titleRef.setGravity(Gravity.CENTER_HORIZONTAL);
        titleRef.setMinimumWidth((int)BART.viewWidth/3);
        titleRef.setBackgroundColor(Color.TRANSPARENT);
        titleRef.setPadding(0,topBottomPadding,0,topBottomPadding);
        titleRef.setMaxLines(1);
        // A version with no verse file starts GetUpdates. Book or no-reference versions open the
        // first-letter view when a file named version plus "AlphabeticTitles" exists in
        // versionRoot, and the outline view otherwise. All other versions open the book chooser.
        titleRef.setOnClickListener(view -> {
            Version targetVersion;
            if(BART.bLastTouchedMain)
                targetVersion = BART.mainView.version;
            else
                targetVersion = BART.mainViewLower.version;

            if(targetVersion.verseFile==null){
                BART.BARTActivity.runOnUiThread(() -> {
                    GetUpdates getUpdates = new GetUpdates();
                    getUpdates.execute();
                });
                return;
            }

            if(targetVersion.bBook || targetVersion.bNoRefs) {
                MainView targetView;
                // This branch also checks bSplitLayout, so in a non-split layout the main view is
                // used here even when bLastTouchedMain is false.
                if(BART.bSplitLayout && !BART.bLastTouchedMain)
                    targetView = BART.mainViewLower;
                else
                    targetView = BART.mainView;
                File atf = new File(targetView.version.versionRoot, targetView.version.version+"AlphabeticTitles");
                if(atf.getAbsolutePath().equals("") || !atf.exists()) {
                    BART.BARTActivity.currView = new OutlineNavigation(BART.BARTActivity);
                    BART.BARTActivity.setContentView(BART.BARTActivity.currView);
                    BART.BARTActivity.currentView = 12;
                }
                else{
                    BART.BARTActivity.currView = new GetFirstLetterView(BART.BARTActivity);
                    BART.BARTActivity.currentView = 16;
                }
            } else {
                BART.BARTActivity.currView = new GetBookView(ctx);
                BART.BARTActivity.currentView = 1;
            }
        });
        // A long press jumps to a chapter for book versions and opens the reading list for any
        // other version.
        titleRef.setOnLongClickListener(view -> {
            Version targetVersion;
            if(BART.bLastTouchedMain)
                targetVersion = BART.mainView.version;
            else
                targetVersion = BART.mainViewLower.version;

            if(targetVersion.bBook) {
                BART.BARTActivity.requestGoToChapter();
            } else {
                BART.BARTActivity.currView = new ReadingListView(ctx);
                BART.BARTActivity.currentView = 10;
            }
            return true;
        });
        // Weight 1.0 with MATCH_PARENT lets the reference fill the middle section.
        titleLayoutTopMiddle.addView(titleRef, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));

        titleLayoutTopMiddle.setHorizontalGravity(Gravity.CENTER_HORIZONTAL);
        titleLayoutTopMiddle.setVerticalGravity(Gravity.CENTER_VERTICAL);
        this.addView(titleLayoutTopMiddle, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));

        // RIGHT //

        if (!BART.bReducedMenu) {

            // List list area
            LinearLayout titleLayoutTopRight = new LinearLayout(ctx);
            // The right section is built only when the reduced menu is off, the same flag that
            // setListSelection checks.
            LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            titleLayoutTopRight.setLayoutParams(layoutParams3);
            titleLayout = titleLayoutTopRight;


            titleLayout.setOrientation(LinearLayout.HORIZONTAL);
            titleLayout.setBackgroundColor(Color.TRANSPARENT);
            titleLayout.setBackgroundDrawable(Theme.makeTitleButtonDrawable());
            titleLayout.setMinimumWidth((int) BART.viewWidth / 3);
            titleLayout.setHorizontalGravity(Gravity.RIGHT);
            titleLayout.setVerticalGravity(Gravity.CENTER_VERTICAL);


            titleLayout.setPadding(0, 0, 0, 0);

            currentButton = new Button(ctx);
            currentButton.setBackgroundColor(Color.TRANSPARENT);
            currentButton.setMaxWidth(400);
            currentButton.setPadding(0, topBottomPadding, 0, topBottomPadding);
            // Opening the drawer is skipped when setVerseListDrawer leaves mDrawerVerseListList
            // null; the list button and triangle below use the same guard.
            currentButton.setOnClickListener(view -> {
                BART.BARTActivity.setVerseListDrawer();
                if (BART.BARTActivity.mDrawerVerseListList != null)
                    BART.BARTActivity.mDrawerLayout.openDrawer(BART.BARTActivity.mDrawerVerseListList);
            });
            // The filler's long press is forwarded to the list button, which opens the tag list.
            currentButton.setOnLongClickListener(view -> {
                titleListButton.performLongClick();
                return true;
            });
            titleLayout.addView(currentButton, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));

            // Verse List Button
            titleListButton = new Button(ctx);
            titleListButton.setBackgroundColor(Color.TRANSPARENT);
            titleListButton.setGravity(Gravity.RIGHT);
            titleListButton.setPadding(0, topBottomPadding, 0, topBottomPadding);
            titleListButton.setLongClickable(true);
            titleListButton.setOnLongClickListener(view -> {
                //pushes tag List screen
                BART.BARTActivity.currView = new TagListView(ctx);
                BART.BARTActivity.currentView = 7;
                return true;
            });
            titleListButton.setOnClickListener(view -> {
                BART.BARTActivity.setVerseListDrawer();
                if (BART.BARTActivity.mDrawerVerseListList != null)
                    BART.BARTActivity.mDrawerLayout.openDrawer(BART.BARTActivity.mDrawerVerseListList);
            });
            titleListButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) BART.titleBarTextSize);
            titleListButton.setTextColor(Theme.colorTitleBarText);
            titleListButton.setMaxLines(1);
            // Shows BART.currentList as of this rebuild; setListSelection refreshes it afterwards.
            titleListButton.setText(BART.currentList);
            titleLayout.addView(titleListButton, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));


            // Open List Selector Triangle
            CustomSpinnerTriangleButton spinnerButtonList;
            spinnerButtonList = new CustomSpinnerTriangleButton(ctx);
            spinnerButtonList.setBackgroundColor(Color.TRANSPARENT);
            buttonTriangleWidth = (int) (20 * BART.mDisplayDensity);
            spinnerButtonList.setMinWidth(buttonTriangleWidth);
            spinnerButtonList.setWidth(buttonTriangleWidth);
            spinnerButtonList.setMaxWidth(buttonTriangleWidth);
            spinnerButtonList.setPadding(0, topBottomPadding, 0, topBottomPadding);
            spinnerButtonList.setOnClickListener(view -> {
                BART.BARTActivity.setVerseListDrawer();
                if (BART.BARTActivity.mDrawerVerseListList != null)
                    BART.BARTActivity.mDrawerLayout.openDrawer(BART.BARTActivity.mDrawerVerseListList);
            });
            spinnerButtonList.setOnLongClickListener(view -> {
                titleListButton.performLongClick();
                return true;
            });
            // Weight 0 keeps the triangle at its fixed 20dp, while the filler and list button
            // split the remaining space with weight 1.0 each.
            titleLayout.addView(
                    spinnerButtonList,
                    new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0));

            titleLayout.setHorizontalGravity(Gravity.RIGHT);
            this.addView(titleLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));
        }
    }
    /**
     * Static, so it updates the titleRef of the most recently built bar. It scales the shared text
     * size by the version's font: 0.5 for file names starting with "Awami", 0.7 for "Noori", and
     * 1.0 otherwise, truncated to int. For example, titleBarTextSize 30 with an Awami font gives
     * 15 DIP. A null version or font name keeps the full size.
     */
    public static void setTitleRef(String reference, Version version){
        float textSizeScaler = 1.0f;
        if(version!=null && version.fontFileName!=null){
            if(version.fontFileName.startsWith("Awami")) {
                textSizeScaler = 0.5f;
            } else if(version.fontFileName.startsWith("Noori")) {
                textSizeScaler = 0.7f;
            }
        }
        titleRef.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) (BART.titleBarTextSize*textSizeScaler));
        titleRef.setButtonText(reference, version);
        titleRef.setText(reference);
    }

    // Menu button graphic: three horizontal lines
    static class SBButton extends AppCompatButton
    {
        /**
         * Plain button whose draw override paints a three-line menu icon on top of the normal
         * button drawing.
         */
        public SBButton(Context context)
        {
            super(context);
        }

        /**
         * Colours are copied from Theme when the button is constructed, so a theme change only
         * shows once recreateTitleBar creates a new button.
         */
        final int lineFillColor = Theme.colorTitleBarText;
        final int lineBorderColor = Theme.colorTitleBarText;

        /**
         * Draws three lines across the middle half of the width, at 2/6, 3/6 and 4/6 of the
         * height. For example, an 80x60 button gets lines from x=20 to x=60 at y=20, 30 and 40.
         */
        @Override
        public void draw(Canvas canvas) {
            super.draw(canvas);

            int buttonWidth = this.getWidth();
            int buttonHeight = this.getHeight();


            int searchBarWidth = (int)(buttonWidth/2);
            int searchBarX = (int)((buttonWidth-searchBarWidth)/2);
            int searchBarHeight = (int) (buttonHeight/6);

            Path rect_path = new Path();
            rect_path.moveTo(searchBarX, searchBarHeight*2);
            rect_path.lineTo(searchBarX+searchBarWidth, searchBarHeight*2);
            rect_path.moveTo(searchBarX, searchBarHeight*3);
            rect_path.lineTo(searchBarX+searchBarWidth, searchBarHeight*3);
            rect_path.moveTo(searchBarX, searchBarHeight*4);
            rect_path.lineTo(searchBarX+searchBarWidth, searchBarHeight*4);
            rect_path.close();
            Paint paint = new Paint();
            // Stroke width scales with height, so a 60-pixel-high button gets 3-pixel lines.
            paint.setStrokeWidth(buttonHeight/20f);
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            paint.setAntiAlias(true);//set anti alias so it smooths
            paint.setColor(lineBorderColor);//set the color
            canvas.drawPath(rect_path, paint);//draw lines

            paint.setStyle(Paint.Style.FILL);//set paint style
            paint.setColor(lineFillColor);//set the color
            canvas.drawPath(rect_path, paint);//draw lines
        }
    }
}
