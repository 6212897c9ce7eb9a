/*
 * A TextView that, from every constructor, sets its paint's typeface to the main view's
 * mainTypeface, so BART.mainView and its textStyle must already exist when one is created.
 */
package lksd.BART;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class CustomFileView extends TextView {

    Context ctx;

    public CustomFileView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    public CustomFileView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public CustomFileView(Context context) {
        super(context);

        init(null);
    }

    private void init(AttributeSet attrs) {
        if (this.getPaint() != null) {
            this.getPaint().setTypeface(BART.mainView.textStyle.mainTypeface);

        }
    }
}
