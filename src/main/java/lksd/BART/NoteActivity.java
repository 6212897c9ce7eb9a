/*
 * Shows one note as read-only HTML in a WebView and closes it on a short tap. setupView builds the
 * HTML, either from Notes or from the static htmlText, loads it, and starts with a small hidden
 * window. When the page finishes loading, the WebViewClient measures the rendered height, resizes
 * the window to at most half the screen and shows it. A tap ends the activity through dismiss with
 * RESULT_OK; leaving any other way keeps the RESULT_CANCELED set in onCreate.
 */
package lksd.BART;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;

import java.util.logging.Level;

public class NoteActivity extends Activity {
	private static final boolean bUseHTML = true;
    
    // In dp, the amount you must move your pinger/stylus/etc for it to be
    // considered movement
    private static final int MAX_CLICK_DISTANCE = 15;
    
    // In ms, the longest span between press and release to be considered a click
    private static final int MAX_CLICK_DURATION = 1000;
    
    private long pressStartTime;
    private float pressedX;
    private float pressedY;
    private boolean stayedWithinClickDistance;
    
    private static final int margin = 25;	// Currently same for top/bottom & left/right.
	
	/**
	 * Holds this activity so the page-finished callback can reach its window; it is set near the
	 * end of setupView.
	 */
	NoteActivity window;
	
	MainView mainView;
	
	private int viewHeight = 0;
    private static int viewWidth = 0;
    private static int lineHeight;
    
    /**
     * Read when the class is first loaded, so BART.mainView must already exist by then; it serves
     * as the spacing unit for margins and extra window height.
     */
    private static final int iws = BART.mainView.interWordSpace;
    
    long m_DownTime = 0;    
    float minTolerance = 10;
    
    /**
     * The caller sets both of these before starting the activity. An empty ref means htmlText
     * already holds the note body; any other ref makes setupView load the body from Notes.
     */
    public static String ref;
    public static String htmlText;
	
	private ArrayAdapter<String> mVersionListArrayAdapter;
	
	LinearLayout verticalLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BART.debug("NoteEditorActivity onCreate");
		
    	mainView = (BART.bSplitLayout && !BART.bLastTouchedMain) ? BART.mainViewLower : BART.mainView;
    	
		// Get font size for line height calculation
		Paint paint = mainView.textStyle.getTitlePaint(16);
    	Paint.FontMetricsInt fmi = paint.getFontMetricsInt();
		lineHeight = (int) (fmi.bottom - fmi.top);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setupView();
		
		setResult(RESULT_CANCELED);
	}
	
	private void setupView() {
		Display display = this.getWindowManager().getDefaultDisplay();
		
		// Width less the margin on both sides, so a 1080-pixel display gives 1030; the height cap
		// is half the display.
		viewWidth = display.getWidth() - 2*margin;
		viewHeight = display.getHeight()/2;
		
		LinearLayout.LayoutParams ll_Fill_Fill = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT, 1f);
		LinearLayout.LayoutParams ll_Fill_Wrap = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
    	
    	verticalLayout = new LinearLayout(this);
    	
    	// Masking to the low 24 bits drops alpha before colorRGBString splits the channels.
    	String hdrColor = colorRGBString(Theme.getColor(6) & 0xffffff);
    	String textColor = colorRGBString(Theme.colorText & 0xffffff);
    	
        if (!"".equals(ref))
        	htmlText = Notes.getNote(ref);
        
        /*
         * Allow for notes that have been created without using HTML by checking for the
         * tag characters, < and >, and if they are not included then assume the note
         * has been entered as plain text.
         */
        if (!(htmlText.contains("<") && htmlText.contains(">"))) {
        	// For example "a\nb" becomes two paragraphs, a and then b, in the theme text colour.
        	// This removes every newline, so the later <br/> pass only changes notes that already
        	// held tags.
        	htmlText = "<p style=\"color: " + textColor + ";\">" + htmlText.replaceAll("\n", "</p><p>") + "</p>";
        }
        
        // The reference is shown as a heading in the header colour; with an empty ref the heading
        // is empty.
        htmlText = "<body>" + "<h3 style=\"color: " + hdrColor + ";\">" + ref + "</h3>" + htmlText + "</body>"; 
        htmlText = htmlText.replaceAll("\n", "<br/>");
    	
    	final WebView webView = new WebView(this);
		
	    ll_Fill_Wrap.setMargins(0, 0, 0, 0);
	    webView.setLayoutParams(ll_Fill_Wrap);
			
		webView.setBackgroundColor(Theme.colorBackground);
    	
    	webView.loadData(htmlText, "text/html; charset=utf-8", "utf-8");
        
    	webView.getSettings().setJavaScriptEnabled(false);
    	webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
    	webView.getSettings().setSupportMultipleWindows(false);
    	webView.getSettings().setSupportZoom(true);
    	webView.setVerticalScrollBarEnabled(true);
        webView.setHorizontalScrollBarEnabled(false);
        
        webView.setClickable(true);

        /*
         * Dismiss the note on a short tap that stays within the click distance.
         */
        webView.setOnTouchListener(new View.OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				switch (event.getAction()) {
		        case MotionEvent.ACTION_DOWN:
		            pressStartTime = System.currentTimeMillis();
		            pressedX = event.getX();
		            pressedY = event.getY();
		            stayedWithinClickDistance = true;
		            return v.onTouchEvent(event);
		        case MotionEvent.ACTION_MOVE:
		            if (stayedWithinClickDistance && distance(pressedX, pressedY, event.getX(), event.getY()) > MAX_CLICK_DISTANCE) {
		                stayedWithinClickDistance = false;
		            }
		            break;
		        // A press counts as a tap only if it stayed within MAX_CLICK_DISTANCE dp and
		        // lasted under a second. With no break here, the up event falls through so the
		        // WebView still receives it.
		        case MotionEvent.ACTION_UP:
		            long pressDuration = System.currentTimeMillis() - pressStartTime;
		            if (pressDuration < MAX_CLICK_DURATION && stayedWithinClickDistance) {
		            	dismiss();
		            }
		        default:
		        	return v.onTouchEvent(event);	// Pass on to WebView
		    	}
		    
			    return true;
			}} );    		

        verticalLayout.addView(webView, ll_Fill_Wrap);
	        
        webView.setWebViewClient(new WebViewClient() {
        	@Override
        	public void onPageFinished(WebView view, String url) {
        	    super.onPageFinished(view, url);
        	    
        	    int height = view.getHeight();
        	    
        	    if (height == 0) {
        	    	// Not rendered yet, so force another try.
        	    	verticalLayout.setMinimumHeight(15);
        	    	webView.loadData(htmlText, "text/html; charset=utf-8", "utf-8");
        	    }
        	    else {
	        	    // Caps the size at viewHeight and adds five inter-word spaces of room. For
	        	    // example, a 300-pixel page with iws 4 gives 320, unless half the screen is
	        	    // smaller.
	        	    verticalLayout.setMinimumHeight(Math.min(height, viewHeight));
	        	    
					WindowManager.LayoutParams winparams = getWindow().getAttributes();
					winparams.y = getWindowManager().getDefaultDisplay().getHeight();
					winparams.height = Math.min(height + 5*iws, viewHeight);
					
		    		verticalLayout.setMinimumHeight(Math.min(height + 5*iws, viewHeight));

					winparams.verticalWeight = 1.0f;
					// Uses the saved window field because inside the anonymous client, this refers
					// to the client.
					window.getWindow().setAttributes(winparams);
					
					verticalLayout.requestLayout();
					// The window was hidden at the end of setupView and is shown only once a real
					// height is known.
					window.setVisible(true);
	    	    }
        	}        	
        });
		
	    verticalLayout.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View v) {
	                 dismiss();
	            }
	    });
	        
		verticalLayout.setBackgroundColor(Theme.colorBackground);
		ll_Fill_Fill.setMargins(iws, iws, iws, iws);
		verticalLayout.setLayoutParams(ll_Fill_Fill);
		verticalLayout.setMinimumHeight(viewHeight);

        WindowManager.LayoutParams winparams = getWindow().getAttributes();
        winparams.y = getWindowManager().getDefaultDisplay().getHeight();
        winparams.height = 5*iws + 10;
        winparams.verticalWeight = 1.0f;
		getWindow().setAttributes(winparams);
		
		window = this;		
		
		this.setContentView(verticalLayout);
		setVisible(false);
	}

	private String colorRGBString(int htmlColor) {
		// Splits a 24-bit colour into CSS channels; 0x336699 gives rgb(51,102,153).
		return String.format("rgb(%d,%d,%d)", (htmlColor>>16)&255, (htmlColor>>8)&255, htmlColor&255);
	}

   /**
    * Returns the distance in dp rather than pixels, so the threshold does not depend on screen
    * density. With density 2, a 40-pixel move is 20 dp, which exceeds the 15 dp limit.
    */
   private static float distance(float x1, float y1, float x2, float y2) {
        float dx = x1 - x2;
        float dy = y1 - y2;
        float distanceInPx = (float) Math.sqrt(dx * dx + dy * dy);
        return pxToDp(distanceInPx);
    }
    
    private static float pxToDp(float px) {
        Resources resources = BART.BARTActivity.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float dp = px / metrics.density;
        return dp;
    }
     
    
	/**
	 * Called by the tap handlers; the result intent carries no data, so the caller learns only
	 * that the note was closed by a tap.
	 */
	void dismiss() {
		BART.debug("NoteActivity", "OnClickListener", Level.INFO);
		
		Intent result = new Intent();
		
		setResult(RESULT_OK, result);
		
		finish();
	}	
}
