package lksd.BART;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.logging.Level;

public class Tutorial extends Activity {

	/**
	 * Holds the most recently created instance; it is set in onCreate and never cleared here.
	 */
	static Tutorial TutorialActivity;
	
	/**
	 * Panel numbers run without gaps from 0 to panelLast. nextPanel and prevPanel step through
	 * them by one.
	 */
	static final int panelIntroToTutorial = 0;		//one for each part of screen
	static final int panelTitleBarHamburger = 1;
	static final int panelTitleBarVersion = 2;
	static final int panelTitleBarSearch = 3;
	static final int panelTitleBarReference = 4;
	static final int panelTitleBarVerseList = 5;
	static final int panelNavigationBarPrevBook = 6;
	static final int panelNavigationBarNextBook = 7;
	static final int panelNavigationBarPrevChap = 8;
	static final int panelNavigationBarNextChap = 9;
	static final int panelNavigationBarPrevList = 10;
	static final int panelNavigationBarNextList = 11;
	static final int panelPlayerBarPreviousSection = 12;
	static final int panelPlayerBarPreviousVerse = 13;
	static final int panelPlayerBarPlayStop = 14;
	static final int panelPlayerBarNextVerse = 15;
	static final int panelPlayerBarNextSection = 16;
	static final int panelPlayerBarSpeed = 17;
	static final int panelPlayerBarBack = 18;
	static final int panelPlayerSetTimings = 19;
	static final int panelPlayerBarForward = 20;
	static final int panelPlayerBarResetTimings = 21;
	static final int panelPlayerBarUploadTimings = 22;
	static final int panelMainClick = 23;
	static final int panelMainLongClick = 24;
	static final int panelMainDragUpDown = 25;
	static final int panelMainDragLeftRight = 26;
	static final int panelMainDoubleClick = 27;
	static final int panelMainPinchZoom = 28;
	static final int panelMainTwoFingerClick = 29;
	static final int panelMainSplitDrag = 30;
	static final int panelMainThreeFingerClick = 31;
	static final int panelMainThreeFingerLongClick = 32;
	static final int panelMainFourFingerClick = 33;
	static final int panelMainFinished = 34;
	/**
	 * Must equal the finished panel: nextPanel closes the activity only after stepping past this
	 * value.
	 */
	static final int panelLast = 34;				//last panel
	
	/**
	 * Static, so the value outlives an activity instance. onCreate does not reset it, and the
	 * first setPanel shows whatever panel it holds.
	 */
	public static int panelNbr;
	
	ImageView imgView = null;
	Canvas canvas = null;
	
	int w = 0;						//width of available space for display
	int h = 0;						//height of available space for display
	
	Paint firstLinePaint = new Paint();					//paint for writing first line in popup box
	Paint otherLinesPaint = new Paint();				//paint for writing other lines in popup box
	LinearLayout buttons = null;
	Button nextButton = null;
	Button prevButton = null;
	Button exitButton = null;
	
	static int buttonHeight;
	
	boolean playerBarInitiallyVisible = BART.bPlayerBarIsBeingDisplayed;					//true if player bar is currently visible
	boolean navigationBarInitiallyVisible = BART.bDisplayNavigation;			//true if navigation bar is currently visible
	
	int firstLineTextSize = 20;
	int otherLinesTextSize = 15;
	
	int firstLineTextHeight = 0;			//computed once and for all (using 'Finishing' which includes ascenders and descenders)
	int otherLinesTextHeight = 0;
	
	int spacer = 70;							//number of pixels to offset bubble from arrow
	int margin = 30;							//margin around text in bubble
	
	int rounding = 50;							//amount to round corners of box
	
	boolean bBook = false;						//true for book, false if version
	boolean bInterlinear = false;
	
 	private GestureDetector gestures;
	private TutorialGestureListener gestureListener;

	private static final int ALIGN_HORIZICALLY_LEFT = 0;
	private static final int ALIGN_HORIZICALLY_RIGHT = 1;
	private static final int ALIGN_HORIZICALLY_CENTER = 2;
	private static final int ALIGN_VERTICALLY_BELOW = 0;
	private static final int ALIGN_VERTICALLY_ABOVE = 1;
	private static final int ALIGN_VERTICALLY_CENTER = 2;

	String[] linesIntro = {"Welcome to the Tutorial",				//text to display
			"This tutorial will show you the",
			"various parts of the screen for " + BART.appName + ".",
			"You will not be able to interact with the",
			"app until you exit the tutorial.",
			"",
			"Swipe left or right to move through",
			"the slides of this tutorial.",
			"You can also click the middle of the",
			"screen for the next slide.",
			"",
			"Press the back button to exit the tutorial."
	};
	
	String[] linesMenu = {"Title Bar - Main Menu",
			"Clicking this icon or dragging right",
			"from the left edge of the screen",
			"will open the main menu."
	};

	String[] linesVersion = {"Title Bar - " + (bBook? "Book" : "Version") + " List",
			"Clicking allows you to choose a " + (bBook? "book" : "version") + ".",
			"Long-clicking brings up the outline menu."
	};

	String[] linesSearch = {"Title Bar - Search",
			"Clicking brings up the search dialog.",
			"Long-clicking goes to a bookmark."
	};
	
	String[] linesReferenceS = {"Title Bar - Reference",					//scripture
			"Clicking brings up the",
			"\"go to reference\" dialog.",
			"Long-clicking accesses the yearly",
			"reading list."
	};

	String[] linesReferenceB = {"Title Bar - Section Reference",			//book
			"Clicking brings up the alphabetical",
			"list menu.",
			"Long-clicking brings up the",
			"\"go to chapter\" dialog."
	};
	
	String[] linesVerseListS = {"Title Bar - Verse List",					//scripture
			"Clicking opens Verse List menu.",
			"Long-clicking edits current Verse List."
	};

	String[] linesVerseListB = {"Title Bar - List",							//book
			"Clicking opens List menu.",
			"Long-clicking edits current List."
	};
			
	String[] linesNavPrevBookS = {"Navigation Bar - Previous Book",			//scripture
			"Clicking goes to the previous book."
	};

	String[] linesNavPrevBookB = {"Navigation Bar - Go to Beginning",		//book
			"Clicking goes to the beginning",
			"of the book."
	};
	
	String[] linesNavNextBookS = {"Navigation Bar - Next Book",				//scripture
			"Clicking goes to the next book."
	};

	String[] linesNavNextBookB = {"Navigation Bar - Go to Chapter",			//book
			"Clicking brings up the",
			"\"go to chapter\" dialog."
	};
	
	String[] linesNavPrevChap = {"Navigation Bar - Previous Chapter",
			"Clicking goes to the previous chapter."
	};

	String[] linesNavNextChap = {"Navigation Bar - Next Chapter",
			"Clicking goes to the next chapter."
	};

	String[] linesNavPrevList = {"Navigation Bar - Previous in List",
			"Clicking goes to the previous",
			"entry in current list."
	};

	String[] linesNavNextList = {"Navigation Bar - Next in List",
			"Clicking goes to the next",
			"entry in current list."
	};
	
	String[] linesPlayerBackBtn = {"Player Bar - Move Timing Back",
			"Clicking moves the timing",
			"back 1/4 second."};

	String[] linesPlayerSetTimings = {"Player Bar - Set Timings",
			"Clicking sets the timing",
			"for this verse."};

	String[] linesPlayerResetTimings = {"Player Bar - Reset Timings",
			"Clicking resets the timing",
			"for this verse."};

	String[] linesPlayerUploadTimings = {"Player Bar - Upload Timings",
			"Clicking uploads the timings",
			"for this version."};

	String[] linesPlayerForward = {"Player Bar - Move Timing Forward",
			"Clicking moves the timing",
			"forward 1/4 second."};

	String[] linesPlayerPrevSection = {"Player Bar - Play Previous Section",
			"Clicking plays the audio starting at",
			"the previous section."};

	String[] linesPlayerPrevVerseS = {"Player Bar - Play Previous Verse",			//scripture
			"Clicking plays the audio of the",
			"previous verse."};

	String[] linesPlayerPrevVerseB = {"Player Bar - Play Previous Sentence",		//book
			"Clicking plays the audio of the",
			"previous sentence."};

	String[] linesPlayerPlayStop = {"Player Bar - Play / Stop",
			"Clicking plays or stops playing",
			"the audio."};

	String[] linesPlayerNextVerseS = {"Player Bar - Play next Verse",				//scripture
			"Clicking plays the next verse."};

	String[] linesPlayerNextVerseB = {"Player Bar - Play next Sentence",			//book
			"Clicking plays the next sentence."};

	String[] linesPlayerNextSection = {"Player Bar - Play Next Section",
			"Clicking plays at the beginning of",
			"the next section."};

	String[] linesPlayerSpeed = {"Player Bar - Play Speed",
			"Dragging left or right changes",
			"the speed of playback."};

	String[] linesMainClick = {"Text Window - Click a Word",
			"Clicking a word selects it."
	};

	String[] linesMainLongClick = {"Text Window - Select a Phrase",
			"Clicking the first word in a phrase",
			"and then long clicking the last word",
			"causes a pop-up menu to appear with",
			"actions you can do with that phrase."
	};

	String[] linesMainDrag = {"Text Window - Scroll",
			"Dragging up and down",
			"will scroll the text."
	};

	String[] linesMainDragLeftRight = {"Text Window - Fling Left and Right",
			"Flinging left and right switches",
			(bBook? "books." : "versions.")
	};

	String[] linesMainPinchZoom = {"Text Window - Pinch Zoom",
			"Pinching with two fingers makes",
			"the text size larger or smaller."
	};

	String[] linesMainDoubleClick = {"Text Window - Double-click",
			"Double-clicking in a " + (bBook? "line" : "verse") + " plays",
			"the audio starting at that " + (bBook? "line" : "verse") + "."
	};
	
	String[] linesMainTwoFingerClick = {"Text Window - Two Finger Click",
			"Clicking with two fingers splits",
			"the screen so that two " + (bBook? "books" : "versions"),
			"may be viewed at the same time.",
			"Clicking with two fingers again",
			"switches back to one window."
	};


	String[] linesMainSplitDragLR = {"Split Window - Separator",
			"Dragging the split separator resizes",
			"each of the windows."
	};

	String[] linesMainSplitDragUD = {"Split Window",
			"Dragging the split",
			"separator resizes",
			"each of the windows."
	};

	String[] linesMainThreeFingerClick = {"Text Window - Three Finger Click",
			"Clicking with three fingers",
			"shows or hides the navigation bar."
	};
	
	String[] linesMainThreeFingerLongClick = {"Text Window - Three Finger Long Click",
			"Long clicking with three fingers",
			"shows or hides interlinear display."
	};

	String[] linesMainFourFingerClick = {"Text Window - Four Finger Click",
			"Clicking with four fingers",
			"shows or hides the player bar."
	};
	
	String[] linesMainFinished = {"Finished Tutorial",
			"You have finished this tutorial.",
			"Choose \"Tutorial\" from the main menu",
			"to see this tutorial again.",
			"",
			"Click to exit."
	};

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        
        TutorialActivity = this;
        
        // Must run before setContentView; window features cannot be requested after content is
        // set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        setTheme(R.style.Transparent);
        
    	//get version of the main view last touched
        MainView mainView = BART.mainView;
        // In a split layout, the lower view is used unless the main view was last touched. bBook
        // and bInterlinear come from that view's version and stay false if there is no view or no
        // version.
        if ((BART.bSplitLayout) && !BART.bLastTouchedMain) mainView = BART.mainViewLower;
        if (mainView != null)
        {
        	if (mainView.version != null)
        	{
        		bBook = mainView.version.bBook;
        		bInterlinear = mainView.version.bHasGloss;
        		linesVersion[0] = "Title Bar - " + (bBook? "Book" : "Version") + " List";
        		linesVersion[1] = "Clicking allows you to choose a " + (bBook? "book" : "version") + ".";
        		linesMainDragLeftRight[2] = (bBook? "books." : "versions.");
        		linesMainDoubleClick[1] = "Double-clicking in a " + (bBook? "line" : "verse") + " plays";
        		linesMainDoubleClick[2] = "the audio starting at that " + (bBook? "line" : "verse") + ".";
        		linesMainTwoFingerClick[2] = "the screen so that two " + (bBook? "books" : "versions");
        	}
        }
        
    	//if player bar or navigation bar not visible, make visible so he can see
        playerBarInitiallyVisible = BART.bPlayerBarIsBeingDisplayed;
        navigationBarInitiallyVisible = BART.bDisplayNavigation;
        // Flips bDisplayPlayer rather than setting it, and onDestroy flips it back under the same
        // test, so the two must stay paired. The test reads bPlayerBarIsBeingDisplayed, not
        // bDisplayPlayer. Both toggles run before the bitmap setup, so an early return below still
        // leaves onDestroy to restore them.
        if (!playerBarInitiallyVisible) 
    	{
    		BART.bDisplayPlayer = !BART.bDisplayPlayer;
    		BART.BARTActivity.SetMainViewWithToolBars();
    	}
        if (!navigationBarInitiallyVisible) 
    	{
    		BART.bDisplayNavigation = !BART.bDisplayNavigation;
    		BART.BARTActivity.SetMainViewWithToolBars();
    	}
        
    	LinearLayout linearLayout = new LinearLayout(this);
    	linearLayout.setBackgroundColor(Color.TRANSPARENT);
    	linearLayout.setOrientation(LinearLayout.VERTICAL);
    	linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
    	linearLayout.setMinimumWidth(BART.viewWidth);
    	linearLayout.setMinimumHeight(BART.viewHeight);
    	linearLayout.setVerticalGravity(Gravity.CENTER_VERTICAL);
        linearLayout.setPadding(0, 0, 0, 0);
        
    	imgView = new ImageView(this);				//vew to write canvas on that will display
    	imgView.setMinimumWidth(BART.viewWidth);
    	imgView.setMinimumHeight(BART.viewHeight - buttonHeight);
    	imgView.setMaxWidth(BART.viewWidth);
    	imgView.setMaxHeight(BART.viewHeight - buttonHeight);
    	imgView.setBackgroundColor(Color.TRANSPARENT);
    	// CENTER_INSIDE keeps the bitmap's aspect ratio and scales it down only when it is larger
    	// than the view.
    	imgView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        imgView.setPadding(0, 0, 0, 0);
        
        gestureListener = new TutorialGestureListener();
        gestures = new GestureDetector(this, gestureListener); 
        
        w = BART.mainViewWithNavigation.getWidth();		//width of screen to draw on
        h = BART.mainViewWithNavigation.getHeight();	//height of screen to draw on
        
        //font sizes chosen to make text as large as possible
        firstLinePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        firstLinePaint.setColor(Color.WHITE);
        firstLinePaint.setTextSize((float) firstLineTextSize * getResources().getDisplayMetrics().scaledDensity);
        otherLinesPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        otherLinesPaint.setColor(Color.WHITE);
        otherLinesPaint.setTextSize((float) otherLinesTextSize * getResources().getDisplayMetrics().scaledDensity);
        
        // Only these two strings are measured. Lines on other slides are not checked against the
        // width.
        String[] testLines = {"Text Window - Three Finger Long Click", "Long clicking with three fingers"};
        float testWidth = getTextWidth(testLines);										//resize if needed
        // Caps the resize loop: the break fires on the eleventh shrink, once the counter goes from
        // 0 to -1. If the view has not been laid out and w is 0, every width exceeds the limit,
        // and this cap is what ends the loop.
        int adjustTries = 10;															//guard against resize loop
        while (testWidth > (w - (margin * 2)))
        {
        	// Integer steps of 7/8: 20 → 17 → 14 → 12 for the first line, and 15 → 13 → 11 → 9 for
        	// the others. Both paints are resized together so the title and body keep their
        	// relative sizes.
        	firstLineTextSize = firstLineTextSize * 7 / 8;
        	firstLinePaint.setTextSize((float) firstLineTextSize * getResources().getDisplayMetrics().scaledDensity);
        	otherLinesTextSize = otherLinesTextSize * 7 / 8;
        	otherLinesPaint.setTextSize((float) otherLinesTextSize * getResources().getDisplayMetrics().scaledDensity);
        	testWidth = getTextWidth(testLines);
        	if (--adjustTries < 0) break;
        }
        
        // "Finishing" has both a tall capital and a descending g, so its bounds cover a full line.
        // The result is the line step used by drawLines, drawBubble and getHeightOfText, so it
        // must be computed after the resize loop has fixed the text sizes.
        firstLineTextHeight = getTextHeight("Finishing", firstLinePaint);			//allows ascenders and descenders
        otherLinesTextHeight = getTextHeight("Finishing", otherLinesPaint);			//allows ascenders and descenders
       	try
    	{
    		// Bitmap.createBitmap throws on a zero or negative size, for example before the view
    		// is laid out. The catch then returns before setContentView, and the activity has no
    		// content.
    		Bitmap bmp = Bitmap.createBitmap(w,  h, Bitmap.Config.ARGB_8888);	//canvas to write on
        	BART.debug("Tutorial", "hasAlpha=" + bmp.hasAlpha(), Level.INFO);
    	    BitmapDrawable bd = new BitmapDrawable (getResources(), bmp);
    		canvas = new Canvas(bmp);		//canvas to write on
    		imgView.setImageDrawable(bd);	//view to display canvas
    	}
    	catch(Exception e)
    	{
    		BART.debug("BART Tutorial", "Exception: " + e.toString(), Level.WARNING);
    		return;
    	}
    	
    	linearLayout.addView(imgView);
    	setContentView(linearLayout);

    	setPanel();
    	
    	// Set only once onCreate got through the bitmap setup; an early return above leaves it
    	// unchanged.
    	BART.TutorialRunning = true;
	}

    private Button createButton(Context context, String title)
    {
        Button button = new Button(context);
        button.setHeight(buttonHeight);
        // The width is a third of the drawing width held in w at the time of the call.
        button.setWidth(w / 3);
        button.setText(title);
        button.setTextColor(Color.WHITE);
        button.setBackgroundColor(Color.BLACK);
        button.setPadding(30, 10, 30, 10);
        button.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        return button;
    }
  
    private void nextPanel()
    {
    	int panelNbrNew = panelNbr;
    	// The loop stops before panelLast. So when every later panel is skipped, it ends with
    	// panelNbrNew equal to panelLast, and the finished panel is shown without passing the skip
    	// rules. Player bar panels 12 to 20 are skipped while the player bar is not displayed. The
    	// literal numbers in these tests are the panel constants and must follow any renumbering.
    	while (++panelNbrNew < panelLast)					//don't go beyond last one
    	{
    		//until we go past player bar to next panel, expecting player bar to be visible and on screen
			if ((!BART.bPlayerBarIsBeingDisplayed) && ((panelNbrNew >= 12) && (panelNbrNew <= 20))) continue;
			//if going to position timings, don't display player buttons, except reset timings and upload timings buttons
			if ((BART.bSettingPositions) && ((panelNbrNew == 12) || (panelNbrNew == 13) || (panelNbrNew == 15) || (panelNbrNew == 16) || (panelNbrNew == 17))) continue;
			// Without bSettingPositions, panels 18 to 22 (back, set timings, forward, reset,
			// upload) never reach the break, so the loop moves past them. With it, they are still
			// tested against the rules below.
			if ((BART.bSettingPositions) || ((panelNbrNew != 18) && (panelNbrNew != 19) && (panelNbrNew != 21) && (panelNbrNew != 22) && (panelNbrNew != 20)))
	    	//see if going to speed panel but not displaying it or going to split and is not on
			{
				if (((!BART.bUsePlaybackSpeedBar) && (panelNbrNew == 17)) ||			//if skip the slide or condition is met
					((BART.bReducedMenu) && ((panelNbrNew == 5) || (panelNbrNew == 10) || (panelNbrNew == 11))) ||
					((!BART.bSplitLayout) && (panelNbrNew == 30)) ||
					((BART.bNoSearch) && (panelNbrNew == 3)) ||							//skip search slide if no search
					((!bInterlinear) && (panelNbrNew == 32)) 							//skip long click without interlinear display
					) continue;
				else break;
			}
    	}
    	// Reached only from panelMainFinished: panelNbr 34 gives 35, the loop body never runs, and
    	// finish() ends the tutorial.
    	if (panelNbrNew > panelLast) finish();
    	else
    	{
    		panelNbr = panelNbrNew;
    		setPanel();
    	}
    }

    private void prevPanel()
    {
    	int panelNbrNew;
    	// Stops at 1. So when every earlier panel is skipped, the loop ends at 0 and the intro
    	// panel is shown without passing the skip rules. From the intro panel the start value is
    	// -1, the loop does not run, and the check below leaves the panel unchanged.
    	for (panelNbrNew = panelNbr - 1; panelNbrNew > 0; --panelNbrNew)	
    	{
    		//until we go past player bar to next panel, expecting player bar to be visible and on screen
			if ((!BART.bPlayerBarIsBeingDisplayed) && ((panelNbrNew >= 12) && (panelNbrNew <= 20))) continue;
			//if going to position timings, don't display player buttons, except reset timings and upload timings buttons
			if ((BART.bSettingPositions) && ((panelNbrNew == 12) || (panelNbrNew == 13) || (panelNbrNew == 15) || (panelNbrNew == 16) || (panelNbrNew == 17))) continue;
	    	// Same skip rules as nextPanel. A change to one must be made to the other, or forward
	    	// and backward swiping will show different slides.
	    	if ((BART.bSettingPositions) || ((panelNbrNew != 18) && (panelNbrNew != 19) && (panelNbrNew != 21) && (panelNbrNew != 22) && (panelNbrNew != 20)))
			{
	    		//see if going to speed panel but not displaying it or going to split and is not on
				if (((!BART.bUsePlaybackSpeedBar) && (panelNbrNew == 17)) ||		//if displaying
						((BART.bReducedMenu) && ((panelNbrNew == 5) || (panelNbrNew == 10) || (panelNbrNew == 11))) ||
						((!BART.bSplitLayout) && (panelNbrNew == 30)) ||
						((BART.bNoSearch) && (panelNbrNew == 3)) ||					//skip search slide if no search
						((!bInterlinear) && (panelNbrNew == 32)) 					//skip long click without interlinear display
						) continue;
				else break;
			}
    	}
    	if (panelNbrNew >= 0)
    	{
    		panelNbr = panelNbrNew;
    		setPanel();
    	}
    }
    
	//set panel to display for particular instruction
	@SuppressWarnings("incomplete-switch")
	private void setPanel()
	{
    	//attempt to set to ARGB_8888 to be able to make transparent
		w = BART.mainViewWithNavigation.getWidth();
		h = BART.mainViewWithNavigation.getHeight();
		// Falls back to the stored view size when the view reports 0, since createBitmap rejects a
		// zero dimension.
		if ((w == 0) || (h == 0))
		{
    		w = BART.viewWidth;
    		h = BART.viewHeight;
		}
		
		// A fresh bitmap for every panel, so nothing from the previous slide remains. The canvas
		// field is replaced before any drawBubble or displayImage call, because both draw on it.
		Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);	//canvas to write on
	    BitmapDrawable bd = new BitmapDrawable (getResources(), bmp);
		canvas = new Canvas(bmp);		//canvas to write on

		//dim screen to make instruction more noticeable
		Paint paint = new Paint();
		// Drawn first so the pointer and bubble appear on top of the dimmed layer.
		paint.setColor(getResources().getColor(R.color.translucent_dark_grey_color));
		canvas.drawRect(0, 0, w, h, paint);
		
        int[] locationTA = new int[2];				//array holding x and y positions of view
        int titleAndNavigationBarsHeight = 0;		//height of both title and navigation bars

        // This is the bottom edge of the navigation bar, where the pointers for navigation buttons
        // place their tip.
        titleAndNavigationBarsHeight = BART.titleBar.getHeight() + BART.navigationBar.getHeight();

		// There is no default: an unknown panel number leaves only the dimmed layer.
		switch (panelNbr)
		{
			case panelIntroToTutorial:
				drawBubble(linesIntro, ALIGN_HORIZICALLY_CENTER, w / 2, ALIGN_VERTICALLY_CENTER, h / 2, Color.WHITE, Color.BLACK);
			   	break;
			   	
			case panelTitleBarHamburger:
			   	{
			       	BART.titleBar.menuButton.getLocationInWindow(locationTA);			//get x and y positions of button
			       	int xl = locationTA[0];
			       	// Only x comes from the button's position. y is the title bar's bottom edge,
			       	// and with yFraction .10 the point a tenth of the way down the image lands on
			       	// that edge.
			       	Rect rect = displayImage(R.drawable.tutorial_pointer, xl + BART.titleBar.menuButton.getWidth() / 2, BART.titleBar.getHeight(), .25f, .10f, .5f);
			       	drawBubble(linesMenu, ALIGN_HORIZICALLY_CENTER, w / 2, ALIGN_VERTICALLY_BELOW, rect.bottom + spacer, Color.WHITE, Color.BLACK);
			   	}
			   	break;
			   	
			case panelTitleBarVersion:
			   	{
			       	TitleBar.titleVersionButton.getLocationInWindow(locationTA);			//get x and y positions of button
			       	int xl = locationTA[0];
			       	Rect rect = displayImage(R.drawable.tutorial_pointer, xl + TitleBar.titleVersionButton.getWidth() / 2, BART.titleBar.getHeight(), .25f, .10f, .5f);
			       	drawBubble(linesVersion, ALIGN_HORIZICALLY_CENTER, w / 2, ALIGN_VERTICALLY_BELOW, rect.bottom + spacer, Color.WHITE, Color.BLACK);
			   	}
			   	break;
			   	
			case panelTitleBarSearch:
			   	{
			       	BART.titleBar.searchButton.getLocationInWindow(locationTA);			//get x and y positions of button
			       	int xl = locationTA[0];
			       	Rect rect = displayImage(R.drawable.tutorial_pointer, xl + BART.titleBar.searchButton.getWidth() / 2, BART.titleBar.getHeight(), .25f, .10f, .5f);
			       	drawBubble(linesSearch, ALIGN_HORIZICALLY_CENTER, w / 2, ALIGN_VERTICALLY_BELOW, rect.bottom + spacer, Color.WHITE, Color.BLACK);
			   	}
			   	break;
			   	
			case panelTitleBarReference:
			   	{
			       	TitleBar.titleRef.getLocationInWindow(locationTA);			//get x and y positions of button
			       	int xl = locationTA[0];
			       	Rect rect = displayImage(R.drawable.tutorial_pointer, xl + TitleBar.titleRef.getWidth() / 2, BART.titleBar.getHeight(), .25f, .10f, .5f);
			       	drawBubble(bBook? linesReferenceB : linesReferenceS, ALIGN_HORIZICALLY_CENTER, w / 2, ALIGN_VERTICALLY_BELOW, rect.bottom + spacer, Color.WHITE, Color.BLACK);
			   	}
			   	break;
			   	
			case panelTitleBarVerseList:
			   	{
			       	TitleBar.titleListButton.getLocationInWindow(locationTA);			//get x and y positions of button
			       	int xl = locationTA[0];
			       	Rect rect = displayImage(R.drawable.tutorial_pointer, xl + TitleBar.titleListButton.getWidth() / 2, BART.titleBar.getHeight(), .25f, .10f, .5f);
			       	drawBubble(bBook? linesVerseListB : linesVerseListS, ALIGN_HORIZICALLY_CENTER, w / 2, ALIGN_VERTICALLY_BELOW, rect.bottom + spacer, Color.WHITE, Color.BLACK);
			   	}
			   	break;
			   	
			case panelNavigationBarPrevBook:
			   	{
			       	BART.navigationBar.btns[0].getLocationInWindow(locationTA);			//get x and y positions of button
			       	int xl = locationTA[0];
			       	// Larger xFraction than the title bar pointers: the point 35% across the image
			       	// lands on the button centre.
			       	Rect rect = displayImage(R.drawable.tutorial_pointer, xl + BART.navigationBar.btns[0].getWidth() / 2, titleAndNavigationBarsHeight, .35f, .10f, .5f);
			       	drawBubble(bBook? linesNavPrevBookB : linesNavPrevBookS, ALIGN_HORIZICALLY_CENTER, w / 2, ALIGN_VERTICALLY_BELOW, rect.bottom + spacer, Color.WHITE, Color.BLACK);
			   	}
			   	break;
			   	
			case panelNavigationBarNextBook:
			   	{
			       	BART.navigationBar.btns[1].getLocationInWindow(locationTA);			//get x and y positions of button
			       	int xl = locationTA[0];
			       	Rect rect = displayImage(R.drawable.tutorial_pointer, xl + BART.navigationBar.btns[1].getWidth() / 2, titleAndNavigationBarsHeight, .35f, .10f, .5f);
			       	drawBubble(bBook? linesNavNextBookB : linesNavNextBookS, ALIGN_HORIZICALLY_CENTER, w / 2, ALIGN_VERTICALLY_BELOW, rect.bottom + spacer, Color.WHITE, Color.BLACK);
			   	}
			   	break;
			   	
			case panelNavigationBarPrevChap:
			   	{
			       	BART.navigationBar.btns[2].getLocationInWindow(locationTA);			//get x and y positions of button
			       	int xl = locationTA[0];
			       	Rect rect = displayImage(R.drawable.tutorial_pointer, xl + BART.navigationBar.btns[2].getWidth() / 2, titleAndNavigationBarsHeight, .35f, .10f, .5f);
			       	drawBubble(linesNavPrevChap, ALIGN_HORIZICALLY_CENTER, w / 2, ALIGN_VERTICALLY_BELOW, rect.bottom + spacer, Color.WHITE, Color.BLACK);
			   	}
			   	break;
			   	
			case panelNavigationBarNextChap:
			   	{
			       	BART.navigationBar.btns[3].getLocationInWindow(locationTA);			//get x and y positions of button
			       	int xl = locationTA[0];
			       	Rect rect = displayImage(R.drawable.tutorial_pointer, xl + BART.navigationBar.btns[3].getWidth() / 2, titleAndNavigationBarsHeight, .35f, .10f, .5f);
			       	drawBubble(linesNavNextChap, ALIGN_HORIZICALLY_CENTER, w / 2, ALIGN_VERTICALLY_BELOW, rect.bottom + spacer, Color.WHITE, Color.BLACK);
			   	}
			   	break;
			   	
			case panelNavigationBarPrevList:
			   	{
			       	BART.navigationBar.btns[4].getLocationInWindow(locationTA);			//get x and y positions of button
			       	int xl = locationTA[0];
			       	Rect rect = displayImage(R.drawable.tutorial_pointer, xl + BART.navigationBar.btns[4].getWidth() / 2, titleAndNavigationBarsHeight, .35f, .10f, .5f);
			       	drawBubble(linesNavPrevList, ALIGN_HORIZICALLY_CENTER, w / 2, ALIGN_VERTICALLY_BELOW, rect.bottom + spacer, Color.WHITE, Color.BLACK);
			   	}
			   	break;
			   	
			case panelNavigationBarNextList:
			   	{
			       	BART.navigationBar.btns[5].getLocationInWindow(locationTA);			//get x and y positions of button
			       	int xl = locationTA[0];
			       	Rect rect = displayImage(R.drawable.tutorial_pointer, xl + BART.navigationBar.btns[5].getWidth() / 2, titleAndNavigationBarsHeight, .35f, .10f, .5f);
			       	drawBubble(linesNavNextList, ALIGN_HORIZICALLY_CENTER, w / 2, ALIGN_VERTICALLY_BELOW, rect.bottom + spacer, Color.WHITE, Color.BLACK);
			   	}
			   	break;
			   	
			case panelPlayerBarPreviousSection:
			   	{
			       	BART.playerBar.prevSectBtn.getLocationInWindow(locationTA);			//get x and y positions of button
			       	int xl = locationTA[0];
			       	// The downward pointer uses yFraction .90: the point 90% down the image lands
			       	// on the player bar's top edge. The image therefore sits above the bar, and
			       	// the bubble is placed above the image.
			       	Rect rect = displayImage(R.drawable.tutorial_pointer_down, xl + BART.playerBar.prevSectBtn.getWidth() / 2, h - BART.playerBar.getHeight(), .25f, .90f, .5f);
			       	drawBubble(linesPlayerPrevSection, ALIGN_HORIZICALLY_CENTER, w / 2, ALIGN_VERTICALLY_ABOVE, rect.top - spacer, Color.WHITE, Color.BLACK);
			   	}
			   	break;
			   	
			case panelPlayerBarPreviousVerse:
			   	{
			       	BART.playerBar.prevPhraseBtn.getLocationInWindow(locationTA);			//get x and y positions of button
			       	int xl = locationTA[0];
			       	Rect rect = displayImage(R.drawable.tutorial_pointer_down, xl + BART.playerBar.prevPhraseBtn.getWidth() / 2, h - BART.playerBar.getHeight(), .25f, .90f, .5f);
			       	drawBubble(bBook? linesPlayerPrevVerseB : linesPlayerPrevVerseS, ALIGN_HORIZICALLY_CENTER, w / 2, ALIGN_VERTICALLY_ABOVE, rect.top - spacer, Color.WHITE, Color.BLACK);
			   	}
			   	break;
			   	
			case panelPlayerBarPlayStop:
			   	{
			       	BART.playerBar.playBtn.getLocationInWindow(locationTA);			//get x and y positions of button
			       	int xl = locationTA[0];
			       	Rect rect = displayImage(R.drawable.tutorial_pointer_down, xl + BART.playerBar.playBtn.getWidth() / 2, h - BART.playerBar.getHeight(), .25f, .90f, .5f);
			       	drawBubble(linesPlayerPlayStop, ALIGN_HORIZICALLY_CENTER, w / 2, ALIGN_VERTICALLY_ABOVE, rect.top - spacer, Color.WHITE, Color.BLACK);
			   	}
			   	break;
			   	
			case panelPlayerBarNextVerse:
			   	{
			       	BART.playerBar.nextPhraseBtn.getLocationInWindow(locationTA);			//get x and y positions of button
			       	int xl = locationTA[0];
			       	Rect rect = displayImage(R.drawable.tutorial_pointer_down, xl + BART.playerBar.nextPhraseBtn.getWidth() / 2, h - BART.playerBar.getHeight(), .25f, .90f, .5f);
			       	drawBubble(bBook? linesPlayerNextVerseB : linesPlayerNextVerseS, ALIGN_HORIZICALLY_CENTER, w / 2, ALIGN_VERTICALLY_ABOVE, rect.top - spacer, Color.WHITE, Color.BLACK);
			   	}
			   	break;
			   	
			case panelPlayerBarNextSection:
			   	{
			       	BART.playerBar.nextSectBtn.getLocationInWindow(locationTA);			//get x and y positions of button
			       	int xl = locationTA[0];
			       	Rect rect = displayImage(R.drawable.tutorial_pointer_down, xl + BART.playerBar.nextSectBtn.getWidth() / 2, h - BART.playerBar.getHeight(), .25f, .90f, .5f);
			       	drawBubble(linesPlayerNextSection, ALIGN_HORIZICALLY_CENTER, w / 2, ALIGN_VERTICALLY_ABOVE, rect.top - spacer, Color.WHITE, Color.BLACK);
			   	}
			   	break;
			   	
			case panelPlayerBarSpeed:
			   	// Without a speed bar, only the dimmed layer is drawn for this panel.
			   	if (BART.playerBar.speedSeekBar != null)
			   	{
			       	BART.playerBar.speedSeekBar.getLocationInWindow(locationTA);			//get x and y positions of button
			       	int xl = locationTA[0];
			       	Rect rect = displayImage(R.drawable.tutorial_pointer_down, xl + BART.playerBar.speedSeekBar.getWidth() / 2, h - BART.playerBar.getHeight(), .25f, .90f, .5f);
			       	drawBubble(linesPlayerSpeed, ALIGN_HORIZICALLY_CENTER, w / 2, ALIGN_VERTICALLY_ABOVE, rect.top - spacer, Color.WHITE, Color.BLACK);
			   	}
			   	break;
			   	
			case panelPlayerBarBack:
			   	{
			       	BART.playerBar.backBtn.getLocationInWindow(locationTA);			//get x and y positions of button
			       	int xl = locationTA[0];
			       	Rect rect = displayImage(R.drawable.tutorial_pointer_down, xl + BART.playerBar.backBtn.getWidth() / 2, h - BART.playerBar.getHeight(), .25f, .90f, .5f);
			       	drawBubble(linesPlayerBackBtn, ALIGN_HORIZICALLY_CENTER, w / 2, ALIGN_VERTICALLY_ABOVE, rect.top - spacer, Color.WHITE, Color.BLACK);
			   	}
			   	break;
			   	
			case panelPlayerSetTimings:
			   	{
			       	BART.playerBar.setTimingBtn.getLocationInWindow(locationTA);			//get x and y positions of button
			       	int xl = locationTA[0];
			       	Rect rect = displayImage(R.drawable.tutorial_pointer_down, xl + BART.playerBar.setTimingBtn.getWidth() / 2, h - BART.playerBar.getHeight(), .25f, .90f, .5f);
			       	drawBubble(linesPlayerSetTimings, ALIGN_HORIZICALLY_CENTER, w / 2, ALIGN_VERTICALLY_ABOVE, rect.top - spacer, Color.WHITE, Color.BLACK);
			   	}
			   	break;
			   	
			case panelPlayerBarForward:
			   	{
			       	BART.playerBar.forwardBtn.getLocationInWindow(locationTA);				//get x and y positions of button
			       	int xl = locationTA[0];
			       	Rect rect = displayImage(R.drawable.tutorial_pointer_down, xl + BART.playerBar.forwardBtn.getWidth() / 2, h - BART.playerBar.getHeight(), .25f, .90f, .5f);
			       	drawBubble(linesPlayerForward, ALIGN_HORIZICALLY_CENTER, w / 2, ALIGN_VERTICALLY_ABOVE, rect.top - spacer, Color.WHITE, Color.BLACK);
			   	}
			   	break;
			   	
			case panelPlayerBarResetTimings:
			   	{
			       	BART.playerBar.resetTimingBtn.getLocationInWindow(locationTA);			//get x and y positions of button
			       	int xl = locationTA[0];
			       	Rect rect = displayImage(R.drawable.tutorial_pointer_down, xl + BART.playerBar.resetTimingBtn.getWidth() / 2, h - BART.playerBar.getHeight(), .25f, .90f, .5f);
			       	drawBubble(linesPlayerResetTimings, ALIGN_HORIZICALLY_CENTER, w / 2, ALIGN_VERTICALLY_ABOVE, rect.top - spacer, Color.WHITE, Color.BLACK);
			   	}
			   	break;
			   	
			case panelPlayerBarUploadTimings:
			   	{
			       	BART.playerBar.uploadTimingsBtn.getLocationInWindow(locationTA);			//get x and y positions of button
			       	int xl = locationTA[0];
			       	Rect rect = displayImage(R.drawable.tutorial_pointer_down, xl + BART.playerBar.uploadTimingsBtn.getWidth() / 2, h - BART.playerBar.getHeight(), .25f, .90f, .5f);
			       	drawBubble(linesPlayerUploadTimings, ALIGN_HORIZICALLY_CENTER, w / 2, ALIGN_VERTICALLY_ABOVE, rect.top - spacer, Color.WHITE, Color.BLACK);
			   	}
			   	break;
			   	
			case panelMainClick:
			   	{
			   		
			   		Bitmap bitMap;
			   		bitMap = BitmapFactory.decodeResource(getResources(), R.drawable.tutorial_pointer);
			   		// Spacing and height come from linesMainLongClick, not linesMainClick, so this
			   		// pointer lands at the same height as on the long-click slide.
			   		int spce = getSpacerToUse(linesMainLongClick, bitMap, .50f);			//get best spacer to use so all text displayed
			   		int ht = getHeightOfText(linesMainLongClick, bitMap, .50f);				//get height of text to display
			       	// Leaves room at the bottom for the bubble under the image. Example: h 1000,
			       	// text block 200, spacer 70 and a 400 px image at .5 (200) give y 530. The
			       	// image is drawn from 390 (y minus two spacers) to 590, and the bubble starts
			       	// at 660.
			       	int y = h - ht - spce - (int) (bitMap.getHeight() * .50f);				//get y position for text to longclick
			       	int rx = w * 1 / 3;														//get x position of picture
			       	// xFraction .25 puts the point a quarter of the way across the image at rx;
			       	// yFraction 0 makes rx, y the image's top edge.
			       	Rect rect = displayImage(bitMap, rx, y - spacer - spacer, .25f, .0f, .50f);
			       	drawBubble(linesMainClick, ALIGN_HORIZICALLY_CENTER, w / 2, ALIGN_VERTICALLY_BELOW, rect.bottom + spce, Color.WHITE, Color.BLACK);
			   	}
			   	break;
			   	
			case panelMainLongClick:
			   	{

			   		Bitmap bitMap;
			   		bitMap = BitmapFactory.decodeResource(getResources(), R.drawable.tutorial_pointer);
			   		int spce = getSpacerToUse(linesMainLongClick, bitMap, .50f);			//get best spacer to use so all text displayed
			   		int ht = getHeightOfText(linesMainLongClick, bitMap, .50f);				//get height of text to display
			       	int y = h - ht - spce - (int) (bitMap.getHeight() * .50f);					//get y position for text to longclick
			       	int rx = w * 2 / 3;														//get x position of picture
			       	Rect rect = displayImage(R.drawable.tutorial_pointer, rx, y - spacer - spacer, .25f, .0f, .50f);
			       	drawBubble(linesMainLongClick, ALIGN_HORIZICALLY_CENTER, w / 2, ALIGN_VERTICALLY_BELOW, rect.bottom + spce, Color.WHITE, Color.BLACK);
			   	}
			   	break;
			   	
			case panelMainDragUpDown:
			   	{
			   		Bitmap bitMap;
			   		bitMap = BitmapFactory.decodeResource(getResources(), R.drawable.tutorial_drag_up_down);
			   		// The image's left edge is at x = spacer (xFraction 0), centred vertically on
			   		// h / 2. The bubble starts one spacer to the right of the image.
			   		Rect rect = displayImage(bitMap, spacer, h / 2, .0f, .50f, .40f);
			   		drawBubble(linesMainDrag, ALIGN_HORIZICALLY_RIGHT, rect.right + spacer, ALIGN_VERTICALLY_CENTER, h / 2, Color.WHITE, Color.BLACK);
			   	}
			   	break;
			   	
			case panelMainDragLeftRight:
			   	{

			   		Bitmap bitMap;
			   		bitMap = BitmapFactory.decodeResource(getResources(), R.drawable.tutorial_drag_left_right);
		       		int spcer = getSpacerToUse(linesMainDragLeftRight, bitMap, .50f);					//get best spacer to use so all text displayed
			   		int hgt = getHeightOfText(linesMainDragLeftRight, bitMap, .50f);					//get height of text to display
			   		int y = h - hgt - spcer - (int) (bitMap.getHeight() * .50f);					//get y position for text to longclick
			   		int rx = w / 2;
			   		Rect rect = displayImage(bitMap, rx, y - spacer - spacer, .50f, .0f, .50f);
			       	drawBubble(linesMainDragLeftRight, ALIGN_HORIZICALLY_CENTER, w / 2, ALIGN_VERTICALLY_BELOW, rect.bottom + spcer, Color.WHITE, Color.BLACK);
			   	}
			   	break;
			   	
			case panelMainDoubleClick:
			   	{
			   		Bitmap bitMap;
			   		bitMap = BitmapFactory.decodeResource(getResources(), R.drawable.tutorial_pointer);
			   		int spcer = getSpacerToUse(linesMainDoubleClick, bitMap, .50f);				//get best spacer to use so all text displayed
			   		int ht = getHeightOfText(linesMainDoubleClick, bitMap, .50f);				//get height of text to display
			       	int y = h - ht - spcer - (int) (bitMap.getHeight() * .50f);					//get y position for text to longclick
			       	int rx =  w * 1 / 3;														//get x position of picture
			       	Rect rect = displayImage(bitMap, rx, y - spacer - spacer, .25f, .0f, .50f);
			       	drawBubble(linesMainDoubleClick, ALIGN_HORIZICALLY_CENTER, w / 2, ALIGN_VERTICALLY_BELOW, rect.bottom + spcer, Color.WHITE, Color.BLACK);
			   	}
			   	break;
			   	
			case panelMainPinchZoom:
			   	{
			   		Bitmap bitMap;
			   		bitMap = BitmapFactory.decodeResource(getResources(), R.drawable.tutorial_pinch_zoom);
			   		int spcer = getSpacerToUse(linesMainPinchZoom, bitMap, .50f);				//get best spacer to use so all text displayed
			   		int ht = getHeightOfText(linesMainPinchZoom, bitMap, .50f);				//get height of text to display
			       	int y = h - ht - spcer - (int) (bitMap.getHeight() * .50f);					//get y position for text to longclick
			       	int rx = w / 2;
			       	Rect rect = displayImage(bitMap, rx, y - spacer - spacer, .25f, .0f, .50f);
			       	drawBubble(linesMainPinchZoom, ALIGN_HORIZICALLY_CENTER, w / 2, ALIGN_VERTICALLY_BELOW, rect.bottom + spcer, Color.WHITE, Color.BLACK);
			   	}
			   	break;
			   	
			case panelMainTwoFingerClick:
			   	{
			   		Bitmap bitMap;
			   		bitMap = BitmapFactory.decodeResource(getResources(), R.drawable.tutorial_two_fingers);
			   		int spcer = getSpacerToUse(linesMainTwoFingerClick, bitMap, .50f);				//get best spacer to use so all text displayed
			   		int ht = getHeightOfText(linesMainTwoFingerClick, bitMap, .50f);				//get height of text to display
			       	int y = h - ht - spcer - (int) (bitMap.getHeight() * .50f);					//get y position for text to longclick
			       	int rx = w / 2;
			       	Rect rect = displayImage(bitMap, rx, y - spacer - spacer, .25f, .0f, .50f);
			       	drawBubble(linesMainTwoFingerClick, ALIGN_HORIZICALLY_CENTER, w / 2, ALIGN_VERTICALLY_BELOW, rect.bottom + spcer, Color.WHITE, Color.BLACK);
			   	}
			   	break;
			   	
			case panelMainSplitDrag:
			   	{
			   		int splitPosition = BART.splitLayout.getSplitterPosition();
			   		// Horizontal orientation means side-by-side views, so the splitter position is
			   		// used as an x value. Otherwise it is a y value inside the split layout and is
			   		// offset by the title and navigation bar heights.
			   		if (BART.splitLayout.getOrientation() == LinearLayout.HORIZONTAL)			//left and right views
			   		{
			   			Bitmap bitMap;
			   			bitMap = BitmapFactory.decodeResource(getResources(), R.drawable.tutorial_drag_left_right);
			   			int spcer = getSpacerToUse(linesMainSplitDragLR, bitMap, .35f);				//get best spacer to use so all text displayed
			   			int ht = getHeightOfText(linesMainSplitDragLR, bitMap, .35f);				//get height of text to display
			   			int y = h - ht - spcer - (int) (bitMap.getHeight() * .35f);					//get y position for text to longclick
			   			int rx = splitPosition;
			   			Rect rect = displayImage(bitMap, rx, y - spacer - spacer, .44f, .0f, .35f);
			   			drawBubble(linesMainSplitDragLR, ALIGN_HORIZICALLY_CENTER, w / 2, ALIGN_VERTICALLY_BELOW, rect.bottom + spcer, Color.WHITE, Color.BLACK);
			   		}
			   		else			//top and bottom views
			   		{
			   			Bitmap bitMap;
			   			bitMap = BitmapFactory.decodeResource(getResources(), R.drawable.tutorial_drag_up_down);
			   			Rect rect = displayImage(bitMap, w / 6, titleAndNavigationBarsHeight + splitPosition, .50f, .3f, .35f);
			   			drawBubble(linesMainSplitDragUD, ALIGN_HORIZICALLY_RIGHT, rect.right + spacer, ALIGN_VERTICALLY_CENTER, h / 2, Color.WHITE, Color.BLACK);
			   		}
			   	}
			   	break;
			   	
			case panelMainThreeFingerClick:
			   	{
			   		Bitmap bitMap;
			   		bitMap = BitmapFactory.decodeResource(getResources(), R.drawable.tutorial_three_fingers);
			   		int spcer = getSpacerToUse(linesMainThreeFingerClick, bitMap, .50f);				//get best spacer to use so all text displayed
			   		int ht = getHeightOfText(linesMainThreeFingerClick, bitMap, .50f);				//get height of text to display
			       	int y = h - ht - spcer - (int) (bitMap.getHeight() * .50f);					//get y position for text to longclick
			       	int rx = w / 2;
			       	Rect rect = displayImage(bitMap, rx, y - spacer - spacer, .25f, .0f, .50f);
			       	drawBubble(linesMainThreeFingerClick, ALIGN_HORIZICALLY_CENTER, w / 2, ALIGN_VERTICALLY_BELOW, rect.bottom + spcer, Color.WHITE, Color.BLACK);
			   	}
		       	break;
		       	
			case panelMainThreeFingerLongClick:
			   	{
			   		Bitmap bitMap;
			   		bitMap = BitmapFactory.decodeResource(getResources(), R.drawable.tutorial_three_fingers);
			   		int spcer = getSpacerToUse(linesMainThreeFingerLongClick, bitMap, .50f);				//get best spacer to use so all text displayed
			   		int ht = getHeightOfText(linesMainThreeFingerLongClick, bitMap, .50f);				//get height of text to display
			       	int y = h - ht - spcer - (int) (bitMap.getHeight() * .50f);					//get y position for text to longclick
			       	int rx = w / 2;
			       	Rect rect = displayImage(bitMap, rx, y - spacer - spacer, .25f, .0f, .50f);
			       	drawBubble(linesMainThreeFingerLongClick, ALIGN_HORIZICALLY_CENTER, w / 2, ALIGN_VERTICALLY_BELOW, rect.bottom + spcer, Color.WHITE, Color.BLACK);
			   	}
		       	break;
		       	
			case panelMainFourFingerClick:
			   	{
			   		Bitmap bitMap;
			   		bitMap = BitmapFactory.decodeResource(getResources(), R.drawable.tutorial_four_fingers);
			   		int spcer = getSpacerToUse(linesMainFourFingerClick, bitMap, .50f);				//get best spacer to use so all text displayed
			   		int ht = getHeightOfText(linesMainFourFingerClick, bitMap, .50f);				//get height of text to display
			       	int y = h - ht - spcer - (int) (bitMap.getHeight() * .50f);					//get y position for text to longclick
			       	int rx = w / 2;
			       	Rect rect = displayImage(bitMap, rx, y - spacer - spacer, .25f, .0f, .50f);
			       	drawBubble(linesMainFourFingerClick, ALIGN_HORIZICALLY_CENTER, w / 2, ALIGN_VERTICALLY_BELOW, rect.bottom + spcer, Color.WHITE, Color.BLACK);
			   	}
			   	break;
			   	
			case panelMainFinished:
				drawBubble(linesMainFinished, ALIGN_HORIZICALLY_CENTER, w / 2, ALIGN_VERTICALLY_CENTER, h / 2, Color.WHITE, Color.BLACK);
		}

		imgView.setImageDrawable(bd);
	}	
	
	//draw lines of text
	private void drawLines(String[] linesArray, int x, int y)
	{
		// drawText takes the baseline, so the first baseline sits at y. Each following baseline
		// moves down by one line step.
		int nextY = y;
		// Precondition: at least one line. An empty array throws here, and also in getTextWidth.
		float firstLineWidth = firstLinePaint.measureText(linesArray[0]);
		// The title is centred on x by its own width. The other lines share one left edge, x minus
		// half the widest of them, so they form a left-aligned block centred on x.
		canvas.drawText(linesArray[0], (float) x - firstLineWidth / 2, nextY, firstLinePaint);
		nextY += firstLineTextHeight;
		//get maximum length of all text lines (except first one) to use as center point of text
		float maxWidth = 0;
		for (int i = 1; i < linesArray.length; ++i)
		{
			float width = otherLinesPaint.measureText(linesArray[i]);
			if (width > maxWidth) maxWidth = width;
			if (width > maxWidth) maxWidth = width;
	    }
		//now display text lines (except first one)
		for (int i = 1; i < linesArray.length; ++i)
		{
			canvas.drawText(linesArray[i], (float) x - maxWidth / 2, nextY, otherLinesPaint);
			nextY += otherLinesTextHeight;
	    }
	}
	
	//get length of maximum line of text 
	private float getTextWidth(String[] linesArray)
	{
		// The first line is measured with the title paint and the rest with the body paint,
		// matching how drawLines renders them.
		float maxWidth = firstLinePaint.measureText(linesArray[0]);
		for (int i = 1; i < linesArray.length; ++i)
		{
			float width = otherLinesPaint.measureText(linesArray[i]);
			if (width > maxWidth) maxWidth = width;
	    }
		return maxWidth;
	}
	
	//get height of text
    private int getTextHeight(String text, Paint paint) {
        Rect rect = new Rect(0, 0, 0, 0);
        paint.getTextBounds(text, 0, text.length(), rect);
        // The line step is 1.5 times the ink height. For example, bounds from -20 to 6 (26 px)
        // give a 39 px step.
        return (int) ((float) (rect.bottom - rect.top) * 1.5f);
    }
	
	private void drawBubble(String[] linesArray, int horizontalAlignment, int x, int verticalAlignment, int y, int strokeColor, int fillColor)
	{
		Paint bubblePaint = new Paint();
		
		// The box height is one title step plus one body step for each remaining line. Margins are
		// added further down.
		int rectHeight = firstLineTextHeight;	//height of display box
		for (int i = 1; i < linesArray.length; ++i) rectHeight += otherLinesTextHeight;
	    // This local w is the text width and hides the screen-width field inside this method.
	    float w = getTextWidth(linesArray);
		int top, bottom;
		float left, right;
		
		//find top, bottom, left, right of box
        switch(verticalAlignment)
        {
        	case ALIGN_VERTICALLY_BELOW:
        		top = y;
        		bottom = y + rectHeight;
        		break;
        	case ALIGN_VERTICALLY_ABOVE:
        		top = y - rectHeight;
        		bottom = y;
        		break;
        	case ALIGN_VERTICALLY_CENTER:
        		top = y - rectHeight / 2;
        		bottom = top + rectHeight;
        		break;
        	// An unknown alignment gives a zero-height box at the top edge; the margins still give
        	// it size.
        	default:
        		top = 0; bottom = 0;
        		break;
        }
        switch(horizontalAlignment)
        {
        	case ALIGN_HORIZICALLY_LEFT:			//box ends at x
        		right = x;
        		left = right - w;
        		break;
        	case ALIGN_HORIZICALLY_RIGHT:			//box starts at x
        		left = x;
        		right = left + w;
        		break;
        	case ALIGN_HORIZICALLY_CENTER:
        		left = x - w / 2;
        		right = left + w;
        		break;
        	default:
        		left = 0; right = 0;
        		break;
        }
        
        // margin is added on all four sides, so the drawn box is 60 px wider and taller than the
        // text block.
        RectF rect = new RectF(left - margin, top - margin, right + margin, bottom + margin);
        // Fill first, then stroke, so the outline is drawn over the edge of the fill.
        bubblePaint.setColor(fillColor);
        bubblePaint.setStyle(Paint.Style.FILL);
        canvas.drawRoundRect(rect, rounding, rounding, bubblePaint);
        bubblePaint.setColor(strokeColor);
        bubblePaint.setStyle(Paint.Style.STROKE);
        canvas.drawRoundRect(rect, rounding, rounding, bubblePaint);
		// Text starts at the box's inner top and is centred horizontally on the box.
		drawLines(linesArray, (int) ((left + right) / 2), top + margin);
	}
	
	//X and Y coordinates are of where arrow to be displayed _points to
	//this routine displays rectangle to set and returns rectangle for where next image should be displayed
	private Rect displayImage(int imageFileName, int x, int y, float xFraction, float yFraction, float imageSizeFactor)
	{
		Bitmap bitMap;
		
		// Decodes the resource on every call. Panels that need the image size beforehand decode it
		// themselves and call the Bitmap overload.
		bitMap = BitmapFactory.decodeResource(getResources(), imageFileName);
 		return(displayImage(bitMap, x, y, xFraction, yFraction, imageSizeFactor));
	}
	
	//X and Y coordinates are of where arrow to be displayed _points to
	//this routine displays rectangle to set and returns rectangle for where next image should be displayed
	private Rect displayImage(Bitmap bitmap, int x, int y, float xFraction, float yFraction, float imageSizeFactor)
	{
	    Paint paint = new Paint();
        
       	// Example: a 200 x 100 bitmap with xFraction .25, yFraction .10 and factor .5 scales to
       	// 100 x 50. It is drawn from (x - 25, y - 5) to (x + 75, y + 45), so the point x, y falls
       	// a quarter of the way across and a tenth of the way down the image.
       	Rect srcRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());	//source rectangle
       	Rect dstRect = new Rect(
       			x - (int) ((float) bitmap.getWidth() * xFraction * imageSizeFactor), 
       			y - (int) ((float) bitmap.getHeight() * yFraction * imageSizeFactor), 
       			x - (int) (xFraction * (float) bitmap.getWidth() * imageSizeFactor)  + (int) ((float) bitmap.getWidth() * imageSizeFactor),
       			y - (int) (yFraction * (float) bitmap.getHeight() * imageSizeFactor)  + (int) ((float) bitmap.getHeight() * imageSizeFactor));

       	canvas.drawBitmap(bitmap, srcRect, dstRect, paint);
        
       	// Returned so callers can place the bubble against the drawn image's top or bottom edge.
       	return(dstRect);
	}
	
	int getHeightOfText(String[] stringsArray, Bitmap bitMap, float imageSizeFactor)
	{
		int ht;								//height of text to be displayed
		ht = firstLineTextHeight;
		for (int i = 1; i < stringsArray.length; ++i) ht += otherLinesTextHeight;
		// Includes the margin above and below. For example, a 30 px title step plus two 22 px
		// lines gives 74 + 60 = 134.
		return(ht + margin + margin);		//add margins to text on top and bottom
	}
	
	//determine spacer
	int getSpacerToUse(String[] stringsArray, Bitmap bitMap, float imageSizeFactor)
	{
		int ht;								//height of image plus height of text to be displayed
		int spce;							//spacer to use
		
		spce = spacer;						//global; number of pixel between top of text and bottom of image
        // Total vertical need: the scaled image, plus the text block with margins, plus two
        // spacers. It is compared below with the height left under the title and navigation bars.
        ht = (int) ((float) bitMap.getHeight() * imageSizeFactor) + getHeightOfText(stringsArray, bitMap, imageSizeFactor);
       	ht += spacer + spacer;
       	int h_screen = h - BART.titleBar.getHeight() - BART.navigationBar.getHeight();		//get height of viewable space
       	if( ht > h_screen )
       	{
       		String s_needed = "needed height=" + ht + " available=" + h_screen;
       		Log.i("Problem fitting", s_needed);
       		// When the total does not fit, the gap shrinks to a quarter: 70 / 4 = 17 px. Only the
       		// returned gap changes; the image size stays.
       		spce = spacer / 4;
       	}
       	return(spce);
	}	

	///called when activity terminates (applications gets back button) 
    @Override
    protected void onDestroy() 
    {
    	super.onDestroy(); 

    	// Undoes the toggle made in onCreate under the same condition. It toggles rather than
    	// clears, so the result depends on nothing else having flipped the flag while the tutorial
    	// ran.
    	if (!(playerBarInitiallyVisible)) 		//if player bar was not visible, make it invisible again
    	{
    		BART.bDisplayPlayer = !BART.bDisplayPlayer;
    		BART.BARTActivity.SetMainViewWithToolBars();
    	}
       	    
    	// Paired with the navigation toggle in onCreate, in the same way as the player bar above.
    	if (!(navigationBarInitiallyVisible)) 	//if navigation bar was not visible, make it invisible again
    	{
    		BART.bDisplayNavigation = !BART.bDisplayNavigation;
    		BART.BARTActivity.SetMainViewWithToolBars();
    	}
       	    
    	// Cleared whenever the activity ends, although onCreate sets it only after a successful
    	// bitmap setup.
    	BART.TutorialRunning = false;

    }
    
    //gesture handling for touch events
    @Override
	public boolean onTouchEvent(MotionEvent event)
    {
    	try
    	{
    		return(gestures.onTouchEvent(event));
    	}
    	catch(Exception e)
    	{
    		Log.e("BART Tutorial onTchEvt", "Exception: " + e);
    		// An exception from drawing a panel is logged, and the event is still reported as
    		// handled.
    		return(true);
    	}
    }

    //handle responding to gestures (swipe left to next panel, swipe right to previous panel)
    class TutorialGestureListener implements GestureDetector.OnGestureListener 
    {
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float deltaX, float deltaY) 
        {
        	Log.i("Tutorial Gesture","onScroll");
        	return(false);
        }

        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) 
        {
        	Log.i("Tutorial Gesture","onFling");
        	
        	// Both components are scaled by the same factor, so the comparison below is
        	// unaffected.
        	velocityX = velocityX * .40f / 2;
        	velocityY = velocityY * .40f / 2;
        	
        	// Counted as horizontal only when |vx| is more than twice |vy|. Steeper flings change
        	// nothing.
        	if ((velocityX >= 0? velocityX : -velocityX) > ((velocityY >= 0? velocityY : -velocityY) * 2))
        	{
        		// A negative x velocity is a leftward fling, which moves forward.
        		if (velocityX < 0)
        		{
        			nextPanel();
        		}
        		else 
        		{
        			prevPanel();
        		}
        	}
        	// Returns false even when a panel changed.
        	return(false);
        }

        public boolean onDown(MotionEvent e)
        {
        	Log.i("Tutorial Gesture", "onDown");
        	// The return value is what the detector reports for the down event.
        	return true;
        }

        public void onLongPress(MotionEvent e) 
        {
        	Log.i("Tutorial Gesture", "onLongPress");
        }

        public void onShowPress(MotionEvent e) 
        {
        	Log.i("Tutorial Gesture", "onShowPress");
        }

        public boolean onSingleTapUp(MotionEvent e) 
        {
        	Log.i("Tutorial Gesture", "onSingleTapUp");
        	// Any single tap advances, wherever it lands.
        	nextPanel();
            return true;
        }

    }

	public void ConfigurationChanged()
	{			
		// Re-reads the size after a configuration change. The bitmap made here is replaced again
		// inside setPanel.
		w = BART.mainViewWithNavigation.getWidth();		//width of screen to draw on
		h = BART.mainViewWithNavigation.getHeight();	//height of screen to draw on
			
		try
    	{
    		//attempt to set to ARGB_8888 to be able to make transparent
    		Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);	//canvas to write on
        	BART.debug("Tutorial", "hasAlpha=" + bmp.hasAlpha(), Level.INFO);		
        	BitmapDrawable bd = new BitmapDrawable (getResources(), bmp);
    		canvas = new Canvas(bmp);		//canvas to write on
    		imgView.setImageDrawable(bd);	//view to display canvas
    		setPanel();						//show current screen for description of panel
    	}
    	catch(Exception e)
    	{
    		// On failure, the previous drawable stays in the view.
    		BART.debug("BART Tutorial", "Exception: " + e.toString(), Level.WARNING);
    		return;
    	}
	}

}
