/*
 * Draws its own white magnifying-glass icon over a transparent fill, without calling the Button's
 * onDraw.
 */
package lksd.BART;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.widget.Button;

public class CustomSearchButton extends Button {

    Paint paint = new Paint();
    Context ctx;

    public CustomSearchButton(Context context) {
        super(context);
        ctx = context;
    }

    @Override
    protected void onDraw(Canvas canvas) {

        int width = getWidth();
        int height = getHeight();
        canvas.drawColor(Color.TRANSPARENT);

        int midY = height / 2;
        int midX = 2 * width / 3;
        // minHW is the smaller of half the height and the width; a 90 by 60 view gives midY 30,
        // midX 60 and minHW 30.
        int minHW = midY > width ? width : midY;
        paint.setAlpha(255);
        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);

        paint.setStrokeWidth(minHW / 9);
        // With minHW 30 the stroke is 3 and the handle runs from (55, 35) to (45, 45), down and
        // left of the lens.
        canvas.drawLine(midX - minHW / 6, midY + minHW / 6, midX - minHW / 2, midY + minHW / 2, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        // The lens is an outline of radius 30 / 3.5, about 8.6, centred on (60, 30).
        canvas.drawCircle(midX, midY, minHW / 3.5f, paint);
    }
}
