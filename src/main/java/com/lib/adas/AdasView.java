package com.lib.adas;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * ADAS lane overlay: draws the lane lines through the four points given to setLinePos.
 */
public class AdasView extends View {
    private int[] pos1;
    private int[] pos2;
    private int[] pos3;
    private int[] pos4;

    public AdasView(Context context) {
        super(context);
    }

    /**
     * Points are {x, y} pairs in view pixels; pos1-pos2 is the left lane line, pos3-pos4 the right.
     */
    public void setLinePos(int[] pos1, int[] pos2, int[] pos3, int[] pos4) {
        this.pos1 = pos1;
        this.pos2 = pos2;
        this.pos3 = pos3;
        this.pos4 = pos4;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (pos1 != null) {
            Paint paint = new Paint();
            paint.setColor(Color.GREEN);
            paint.setStrokeWidth(5);
            canvas.drawLine(pos1[0], pos1[1], pos2[0], pos2[1], paint);
            canvas.drawLine(pos3[0], pos3[1], pos4[0], pos4[1], paint);
        }
        super.onDraw(canvas);
    }
}
