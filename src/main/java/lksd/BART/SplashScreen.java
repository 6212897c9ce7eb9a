/*
 * Shows the configured splash image at up to the screen size less 10 px, then finishes after
 * splashScreenDelay seconds or on a touch release if click-to-dismiss is set. It finishes at once
 * when the main activity or the splash file is absent. The static fields must be set before this
 * activity starts. A delay of zero posts no timer.
 */
package lksd.BART;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;

import java.io.File;
import java.util.logging.Level;

/**
 * Shows the splash screen image; finishes at once if no splash screen is set.
 */
public class SplashScreen extends Activity {
	/**
	 * In seconds; multiplied by 1000 for the postDelayed timer.
	 */
	static int splashScreenDelay;
	static File splashScreenFile;
	static boolean splashScreenClickToDismiss;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setTheme(R.style.TranslucentGrey);

		LinearLayout ll = new LinearLayout(this);
		ll.setBackgroundColor(Color.TRANSPARENT);

		ll.setOrientation(LinearLayout.VERTICAL);
		ll.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));

		// Posting the finish defers it until onCreate has returned.
		if (BART.BARTActivity == null || splashScreenFile == null) {
			// finish activity now so main activity can display
			new Handler().post(new Runnable() {
				public void run() {
					finish();
				}
			});
			return;
		}

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// The image is bounded by BART's view size minus 10 px. An 800x480 view gives at most
		// 790x470.
		ll.setMinimumWidth(BART.viewWidth - 10);
		ll.setVerticalGravity(Gravity.CENTER_VERTICAL);
		ImageView image = new ImageView(this);
		image.setMinimumWidth(BART.viewWidth - 10);
		image.setMinimumHeight(BART.viewHeight - 10);
		image.setMaxWidth(BART.viewWidth - 10);
		image.setMaxHeight(BART.viewHeight - 10);
		image.setBackgroundColor(Color.TRANSPARENT);
		image.setScaleType(ScaleType.FIT_CENTER);

		// Copied so the value is fixed when the timer is posted, even if the static changes later.
		final int delay = splashScreenDelay;

		try {
			image.setImageBitmap(BitmapFactory.decodeFile(splashScreenFile.getAbsolutePath()));
		} catch (Exception e) {
			BART.debug("BART SplashScreen", "Exception: " + e.toString(), Level.WARNING);
			// On a decode exception the method returns before setContentView and before any timer,
			// so the activity stays open with no content.
			return;
		}
		ll.addView(image);

		setContentView(ll);

		if (delay == 0)
			return;

		// Close the splash screen after the given delay
		new Handler().postDelayed(new Runnable() {
			public void run() {
				finish();
			}
		}, delay * 1000);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Dismiss splash screen if it has been so configured
		if (event.getAction() != MotionEvent.ACTION_UP)
			return false;
		if (splashScreenClickToDismiss) {
			finish();
		}
		return true;
	}
}
