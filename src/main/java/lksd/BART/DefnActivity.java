/*
 * Shows a definition popup when BART.mainView exists. It builds a DefnView from
 * GestureListener.strongsDefn, sized to the screen width minus margins and capped at half the
 * screen height, and places the window low on the screen. Tapping the view's first child returns
 * RESULT_OK; closing any other way leaves RESULT_CANCELED. A configuration change rebuilds the
 * view from the new display size.
 */
package lksd.BART;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.graphics.Paint.FontMetricsInt;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;

import java.util.logging.Level;

public class DefnActivity extends Activity	{
	private static final boolean D = true;
	private static int viewWidth = 0;
	private int viewHeight = 0;
	private ArrayAdapter<String> mVersionListArrayAdapter;		
	private static int lineHeight;
	/**
	 * Read once when the class is initialised, so it keeps the main view's value from that moment,
	 * or 0 if there was no main view.
	 */
	private static final int iws = (BART.mainView != null) ? BART.mainView.interWordSpace : 0;
	private static final int margin = 25;
	
	protected void onCreate(Bundle bundle)	{
	   	super.onCreate(bundle);
	   	if ( D ) BART.debug("DefnActivity onCreate");
	   	if ( BART.mainView != null ) {
		    Paint paint = BART.mainView.textStyle.getTitlePaint(16);
		    FontMetricsInt fm = paint.getFontMetricsInt(); 
		    // Height of one line of size-16 title text, from the font's top extent to its bottom
		    // extent.
		    lineHeight = fm.bottom - fm.top;
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setupView(false);
	   	}
		// Set after setupView, so dismissing without a tap reports a cancel.
		setResult(RESULT_CANCELED);		// will be set to RESULT_OK when the definition is clicked

	}
	
	 private void setupView(boolean bNewConfig)	{
 		Display display = getWindowManager().getDefaultDisplay();
        int screenWidth = display.getWidth();
        // Example: a display 720 wide gives 720 - 25 - 25 = 670.
        viewWidth = screenWidth - margin - margin;
    	viewHeight = display.getHeight() / 2;
    	
		DefnView gestures = new DefnView(BART.BARTActivity, GestureListener.strongsDefn, viewWidth, viewHeight);

    	if ( gestures.viewHeight > viewHeight )	// limit to half the screen height
    		gestures.viewHeight = viewHeight;
    			
        gestures.setVerticalScrollBarEnabled(true);
        gestures.setHorizontalScrollBarEnabled(false);
        gestures.setScrollContainer(true);

	    	WindowManager.LayoutParams wmlp = getWindow().getAttributes();

	    	// Sets the window's y offset to the full display height, pushing the dialog toward the
	    	// lower edge.
	    	wmlp.y = display.getHeight();
	   	getWindow().setAttributes(wmlp);
    	
    		
	    	// Set up click listener for Defn row
	    	gestures.getChildAt(0).setOnClickListener(new OnClickListener() {
	    		public void onClick(View v) {
	    			// Return click to parent window
	    			if ( D ) BART.debug(BART.class.getName() + " setupView", "OnClickListener getChildAt", Level.INFO);
		            // The intent carries no extras, so the caller reads only the result code.
		            Intent intent = new Intent();
		    		setResult(DefnActivity.RESULT_OK, intent);
        		 finish();
	    		}
	    	});

	    	this.setContentView(gestures);
	 }

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if ( D ) BART.debug(BART.class.getName() + " onConfigurationChanged", newConfig.keyboardHidden + " " + newConfig.orientation, Level.INFO);
        
        // Rebuilds the view using the display's new width and height.
        setupView(true);
    }

}
