/*
 * Draws two movable guide lines over a view and keeps their positions inside a band whose limits
 * are fixed in a reference frame picked by a resolution code: 4 uses 3840x2160, 3 uses 3072x1728,
 * 1440 uses 2560x1440, 1080 uses 1920x1080, and any other code uses 1280x720. The setAdasGuide
 * methods add a pixel step to guide_x or guide_y, scale the frame's limit down to the current view
 * size as limit*size/reference, and snap to that limit when the step would cross it. The static
 * modify methods go the other way, scaling a view position up as reference*pos/size and clamping
 * it in frame units. Nothing is painted until setEnable_line(true), and the line lengths come from
 * the values given to setGuideLine.
 */
package com.lib.adas;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import com.lib.global.OEM;

/**
 * Overlay that draws a red horizontal and a blue vertical guide line. Positions are in view
 * pixels; modifyAdasLineX/Y convert them into a reference frame chosen by resolution.
 */
public class AdasGuideView extends View {
    /**
     * X of the vertical line in view pixels. It is written by setGuideLine and the left/right
     * moves, and read by onDraw.
     */
    public float guide_x;
    public float guide_y;
    /**
     * Lengths used by onDraw for the horizontal and vertical lines. Both are 0 until setGuideLine
     * runs.
     */
    public float guide_width;
    public float guide_height;
    /**
     * Gate checked by onDraw. It is false by default, so a new view draws no lines.
     */
    private boolean enable_line;

    public AdasGuideView(Context context) {
        super(context);
    }

    /**
     * Stores the values without calling invalidate, so they appear on the next redraw, for example
     * after setEnable_line.
     */
    public void setGuideLine(float x, float y, float width, float height)
    {
        guide_x = x;
        guide_y = y;
        guide_width = width;
        guide_height = height;
    }

    public boolean getEnable_line() {
        return enable_line;
    }

    /**
     * Calling invalidate here makes the lines appear or vanish right away.
     */
    public void setEnable_line(boolean enable_line) {
        this.enable_line = enable_line;
        invalidate();
    }

    // Moves the horizontal guide line; clamps to the upper bound for the given resolution
    public void setAdasGuideUp(int resolution, int height, int ty)
    {
        // Only the top limit is tested, so ty is expected to be negative or zero. Example:
        // resolution 1080, height 540, guide_y 200, ty -30 gives 170, which is below 360*540/1080
        // = 180, so guide_y becomes 180.
        if(resolution==4) {
            if (guide_y + ty < 720f * (float) height / 2160f) {
                guide_y = 720f * (float) height / 2160f;
                return;
            }
        }
        else if(resolution==3) {
            if (guide_y + ty < 576f * (float) height / 1728f) {
                guide_y = 576f * (float) height / 1728f;
                return;
            }
        }
        else if(resolution==1440) {
            if (guide_y + ty < 480f * (float) height / 1440f) {
                guide_y = 480f * (float) height / 1440f;
                return;
            }
        }
        else if(resolution==1080) {
            if (guide_y + ty < 360f * (float) height / 1080f) {
                guide_y = 360f * (float) height / 1080f;
                return;
            }
        }
        else
        {
            if (guide_y + ty < 240f * (float) height / 720f) {
                guide_y = 240f * (float) height / 720f;
                return;
            }
        }
        // Reached only when the step stays at or below the limit. The step is added as is.
        guide_y += ty;
        invalidate();
    }
    /**
     * Bottom limit, scaled the same way as the top limit. With resolution 1080 and height 540, it is
     * 800*540/1080 = 400, so guide_y stays within 180..400.
     */
    public void setAdasGuideDown(int resolution, int height, int ty)
    {
        // Only the bottom limit is tested, so ty is expected to be positive or zero. The frames
        // match setAdasGuideUp, code by code.
        if(resolution==4) {
            if (guide_y + ty > 1600f * (float) height / 2160f) {
                guide_y = 1600f * (float) height / 2160f;
                return;
            }
        }
        else if(resolution==3) {
            if (guide_y + ty > 1280f * (float) height / 1728f) {
                guide_y = 1280f * (float) height / 1728f;
                return;
            }
        }
        else if(resolution==1440) {
            if (guide_y + ty > 1066f * (float) height / 1440f) {
                guide_y = 1066f * (float) height / 1440f;
                return;
            }
        }
        else if(resolution==1080) {
            if (guide_y + ty > 800f * (float) height / 1080f) {
                guide_y = 800f * (float) height / 1080f;
                return;
            }
        }
        else
        {
            // The fallback frame is 720 high for every code not listed, including 720 itself.
            if (guide_y + ty > 533f * (float) height / 720f) {
                guide_y = 533f * (float) height / 720f;
                return;
            }

        }
        guide_y += ty;
        invalidate();
    }
    /**
     * Left limit, scaled to the view width. With resolution 1080 and width 960, it is 680*960/1920 =
     * 340.
     */
    public void setAdasGuideLeft(int resolution, int width, int tx)
    {
        // Only the left limit is tested, so tx is expected to be negative or zero. The divisors
        // are the frame widths that pair with the heights used for y.
        if(resolution==4) {
            if (guide_x + tx < 1360f * (float) width / 3840f) {
                guide_x = 1360f * (float) width / 3840f;
                return;
            }
        }
        else if(resolution==3) {
            if (guide_x+tx < 1088f* (float)width/3072f) {
                guide_x = 1088f* (float)width/3072f;
                return;
            }
        }
        else if(resolution==1440) {
            if (guide_x+tx < 906f* (float)width/2560f) {
                guide_x = 906f* (float)width/2560f;
                return;
            }
        }
        else if(resolution==1080) {
            if (guide_x+tx < 680f* (float)width/1920f) {
                guide_x = 680f* (float)width/1920f;
                return;
            }
        }
        else
        {
            // The fallback frame is 1280 wide. With width 640 the limit is 453*640/1280 = 226.5.
            if (guide_x+tx < 453f* (float)width/1280f) {
                guide_x = 453f* (float)width/1280f;
                return;
            }
        }
        guide_x += tx;
        invalidate();
    }
    /**
     * Right limit. With resolution 1080 and width 960, it is 1240*960/1920 = 620.
     */
    public void setAdasGuideRight(int resolution, int width, int tx)
    {
        // Only the right limit is tested, so tx is expected to be positive or zero.
        if(resolution==4) {
            if (guide_x + tx > 2480f * (float) width / 3840f) {
                guide_x = 2480f * (float) width / 3840f;
                return;
            }
        }
        else if(resolution==3) {
            if (guide_x+tx > 1984f* (float)width/3072f) {
                guide_x = 1984f* (float)width/3072f;
                return;
            }
        }
        else if(resolution==1440) {
            if (guide_x+tx > 1653f* (float)width/2560f) {
                guide_x = 1653f* (float)width/2560f;
                return;
            }
        }
        else if(resolution==1080) {
            if (guide_x+tx > 1240f* (float)width/1920f) {
                guide_x = 1240f* (float)width/1920f;
                return;
            }
        }
        else
        {
            if (guide_x+tx > 826f* (float)width/1280f) {
                guide_x = 826f* (float)width/1280f;
                return;
            }
        }
        // The step is applied only when guide_x + tx stays at or left of the scaled limit.
        guide_x += tx;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // New paths and paints are built on each draw. Nothing is cached between frames.
        if (enable_line) {
            Path guide_line1, guide_line2;
            Paint redpaint, bluepaint;
            guide_line1 = new Path();
            guide_line2 = new Path();
            redpaint = new Paint();
            bluepaint = new Paint();
            // The stroke is 10 pixels for the first OEM case and 5 pixels for every other value.
            switch (OEM.getOEM()) {
                case OEM_IROAD:
                    redpaint.setStrokeWidth(10);
                    bluepaint.setStrokeWidth(10);
                    break;
                default:
                    redpaint.setStrokeWidth(5);
                    bluepaint.setStrokeWidth(5);
                    break;
            }
            redpaint.setColor(Color.RED);
            redpaint.setStyle(Paint.Style.FILL_AND_STROKE);
            bluepaint.setColor(Color.BLUE);
            bluepaint.setStyle(Paint.Style.FILL_AND_STROKE);

            // The horizontal line spans x 0 to guide_width at height guide_y.
            guide_line1.moveTo(0, guide_y);
            guide_line1.lineTo(guide_width, guide_y);

            canvas.drawPath(guide_line1, redpaint);

            // The vertical line spans y 0 to guide_height at guide_x.
            guide_line2.moveTo(guide_x, 0);
            guide_line2.lineTo(guide_x, guide_height);

            canvas.drawPath(guide_line2, bluepaint);
        }
        super.onDraw(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * Sets the horizontal line directly in view pixels, with no limit check and no invalidate.
     */
    public void customLinePos(int y)
    {
        guide_y = y;
    }

    /**
     * Maps a view x into the reference width and clamps it to that frame's limits. With resolution
     * 1080, width 960 and x 480: 1920*480/960 = 960, which is inside 680..1240. The cast truncates
     * toward zero. A width of 0 gives Infinity, which clamps to a limit; if x is also 0 the result
     * is NaN, which passes both checks and casts to 0.
     */
    public static int modifyAdasLineX(int resolution, int width, float x)
    {
        // The start value is always overwritten, since the final else covers every code the
        // earlier branches miss.
        float return_x = 680;
        if(resolution==4) {
            return_x = 3840f * x / (float)width;
            if(return_x > 2480f)
                return_x = 2480f;
            if(return_x < 1360f)
                return_x = 1360f;
        }
        else if(resolution==3) {
            return_x = 3072f * x / (float)width;
            if(return_x > 1984f)
                return_x = 1984f;
            if(return_x < 1088f)
                return_x = 1088f;
        }
        else if(resolution==1440) {
            return_x = 2560f * x / (float)width;
            if(return_x > 1653f)
                return_x = 1653f;
            if(return_x < 906f)
                return_x = 906f;
        }
        else if(resolution==1080) {
            return_x = 1920f * x / (float)width;
            if(return_x > 1240f)
                return_x = 1240f;
            if(return_x < 680f)
                return_x = 680f;
        }
        else
        {
            return_x = 1280f * x / (float)width;
            if(return_x > 826f)
                return_x = 826f;
            if(return_x < 453f)
                return_x = 453f;
        }
        return (int) return_x;
    }

    /**
     * Same mapping for y. With resolution 1080, height 540 and y 100: 1080*100/540 = 200, which is
     * below 360, so 360 is returned.
     */
    public static int modifyAdasLineY(int resolution, int height, float y)
    {
        // As in modifyAdasLineX, the start value never survives to the return.
        float return_y = 360;
        if(resolution==4) {
            return_y = 2160f * y / (float)height;
            if(return_y > 1600f)
                return_y = 1600f;
            if(return_y < 720f)
                return_y = 720f;
        }
        else if(resolution==3) {
            return_y = 1728f * y / (float)height;
            if(return_y > 1280f)
                return_y = 1280f;
            if(return_y < 576f)
                return_y = 576f;
        }
        else if(resolution==1440) {
            return_y = 1440f * y / (float)height;
            if(return_y > 1066f)
                return_y = 1066f;
            if(return_y < 480f)
                return_y = 480f;
        }
        else if(resolution==1080) {
            return_y = 1080f * y / (float)height;
            if(return_y > 800f)
                return_y = 800f;
            if(return_y < 360f)
                return_y = 360f;
        }
        else
        {
            return_y = 720f * y / (float)height;
            if(return_y > 533f)
                return_y = 533f;
            if(return_y < 240f)
                return_y = 240f;
        }
        return (int) return_y;
    }
}
