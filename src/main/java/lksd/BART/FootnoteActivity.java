/*
 * Shows a footnote in its own activity, sized to the display width less two 25-pixel margins and
 * at most half the display height. onCreate takes the inter-word space and the title line height
 * from the active main view, drops the title bar and builds the view. setupView builds a
 * FootnoteView for the word and index stored in GestureListener. It runs again on each
 * configuration change, so the view follows the new display size. The result stays CANCELED unless
 * the footnote's first child is tapped, which returns OK and closes the activity.
 */
package lksd.BART;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;

import java.util.logging.Level;

public class FootnoteActivity extends Activity
{
	private static int viewWidth;
	private static int lineHeight;
	private static int iws;
	private ArrayAdapter<String> mVersionListArrayAdapter;
	private int viewHeight = 0;			// view height in pixels
	private static final int margin = 25;				// left, right margins in pixels

    // Debugging
    private static final boolean D = true;
    
	/** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BART.debug("FootnoteActivity onCreate");
               
        MainView mainView = null;
		// Same rule as elsewhere: the lower view in split layout when the main view was not last
		// touched.
		if (BART.bSplitLayout && BART.bLastTouchedMain == false)
			mainView = BART.mainViewLower;
		else mainView = BART.mainView;

		iws = mainView.interWordSpace;			// inter-word space
	    Paint tp = mainView.textStyle.getTitlePaint(16);
		Paint.FontMetricsInt fmi = tp.getFontMetricsInt();
		// Line height spans the font's full extent, bottom minus top, from the size-16 title
		// paint.
		lineHeight = fmi.bottom - fmi.top;
		
        // Setup the window
        requestWindowFeature(Window.FEATURE_NO_TITLE);


        // Runs after requestWindowFeature, which the framework requires to be called before any
        // content is set.
        setupView(false);        // make this the view

		// Set result CANCELED in case the user backs out
		setResult(Activity.RESULT_CANCELED);

    } // onCreate
   
	private void setupView(boolean bOnConfigurationChanged)
	{
        Display display = getWindowManager().getDefaultDisplay(); 
        // A 480-pixel-wide display gives 480 − 25 − 25 = 430 pixels of text width.
        viewWidth = display.getWidth() - margin - margin;
        viewHeight = display.getHeight() / 2;
        
        // The view is created with the main activity as its context, not this one.
        FootnoteView fnv = new FootnoteView(BART.BARTActivity, 
        		GestureListener.footnoteWord, 
        		GestureListener.footnoteInx,
        		viewWidth,
        		viewHeight);
        
        // Taller content is cut to half the display height and relies on the scrolling enabled
        // below.
        if (fnv.viewHeight > viewHeight)              // if it won't fit fill the view and add scrolling
        	fnv.viewHeight = viewHeight;
        
        fnv.setVerticalScrollBarEnabled(true);
        fnv.setHorizontalScrollBarEnabled(false);
        fnv.setScrollContainer(true);
   
        // Only taps on the view's first child close the activity.
        fnv.getChildAt(0).setOnClickListener(new View.OnClickListener() 
        {
     	   	@Override
           public void onClick(View v) 
           {
        	    BlueTooth.debug("FootnoteActivity OnClickListener");

        		// Prepare result intent
        		Intent intent = new Intent();
        		// Set result 
        		setResult(Activity.RESULT_OK, intent);
           		finish();
           }
		}
        );
        
        WindowManager.LayoutParams wmlp = getWindow().getAttributes();
        // The window's vertical offset is set to the full display height before the content is
        // attached.
        wmlp.y = display.getHeight();
        getWindow().setAttributes(wmlp);
        setContentView(fnv);

	} // setupView
	
	 @Override
	    protected void onDestroy() {
	    	super.onDestroy();
	    	BART.debug(BART.class.getName() + " onConfigurationChanged", "FootnoteActivity onDestroy", Level.INFO);
	    }
	 
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
            super.onConfigurationChanged(newConfig);
            BART.debug(BART.class.getName() + " onConfigurationChanged", 
            		newConfig.keyboardHidden + " " + newConfig.orientation, Level.INFO);
            
            // Rebuilding reads the display size again, so a rotation recomputes the width and
            // half-height.
            setupView(true);
    }
}
