package lksd.BART;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Text view whose click is always reported as handled.
 */
public class UpdateTextView extends AppCompatTextView {


    public UpdateTextView(Context context) {
        super(context);
    }

    public UpdateTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public UpdateTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }


    private void init() {
    }

    /**
     * Returns true even without a listener. postInvalidate lets the redraw be requested from any
     * thread.
     */
    @Override
    public boolean performClick() {
        // Calls the super implementation, which generates an AccessibilityEvent
        // and calls the onClick() listener on the view, if any
        postInvalidate();
        super.performClick();

        return true;
    }

}
