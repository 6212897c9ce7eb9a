package lksd.BART;

import android.content.Context;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

/*< Class DefnView 

 * 
 * Display a Strong's definition
 * 
  * 		
 */

public class DefnView extends ScrollView
{
	int	viewWidth = 0;
	int viewHeight = 0;
	int iws = 0;				// inter word space
	int topMargin;

	public DefnView(Context context, String defn, int width, int maxHandHeight)
	{	super(context);
		MainView mainView = (BART.bSplitLayout && !BART.bLastTouchedMain) 
				? BART.mainViewLower 
				: BART.mainView;
		iws = mainView.interWordSpace;
		// Leaves one inter-word space on each side, as a footnote does.
		viewWidth = width - (2 * iws);
		Paint tp = mainView.textStyle.getTitlePaint(16);
		Paint.FontMetricsInt fmi = tp.getFontMetricsInt();
		topMargin = (fmi.bottom - fmi.top) / 8;
		this.setVerticalScrollBarEnabled(true);
		this.setScrollContainer(true);

		// The definition is plain text, its number on the first line, drawn in the footnote
		// size and colour.
		TextView tv = new TextView(context);
		tv.setText(defn);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, tp.getTextSize());
		tv.setTextColor(tp.getColor());
		tv.setBackgroundColor(Theme.colorBackground);
		tv.setPadding(iws, topMargin, iws, topMargin);

		// The height is that of the text wrapped to the view width. DefnActivity limits it to
		// maxHandHeight, and longer text scrolls.
		tv.measure(View.MeasureSpec.makeMeasureSpec(viewWidth, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		viewHeight = tv.getMeasuredHeight();
		BART.debug("DefnView width=" + viewWidth + " height=" + viewHeight);

		this.addView(tv);
		setBackgroundColor(Theme.colorBackground);
	}

	/**
	 *  Force the view to the computed width and height
	 **/

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{	setMeasuredDimension(viewWidth, viewHeight);
		super.onMeasure(View.MeasureSpec.makeMeasureSpec(viewWidth, View.MeasureSpec.EXACTLY), 
				View.MeasureSpec.makeMeasureSpec(viewHeight, View.MeasureSpec.EXACTLY));
	}
		
}
