package lksd.BART;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.widget.Button;

/**
 * The small downward triangle beside a title bar selector, drawn in the title bar text colour.
 */
public class CustomSpinnerTriangleButton extends Button {

    Paint paint = new Paint();

    public CustomSpinnerTriangleButton(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();

        // The triangle is half the smaller side wide and half as high, centred: a 40x96 button
        // gets a triangle 20 wide and 10 high.
        int midX = width / 2;
        int midY = height / 2;
        int half = (width < height ? width : height) / 4;
        Path path = new Path();
        path.moveTo(midX - half, midY - half / 2);
        path.lineTo(midX + half, midY - half / 2);
        path.lineTo(midX, midY + half / 2);
        path.close();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Theme.colorTitleBarText);
        canvas.drawPath(path, paint);
    }
}
