/*
 * Custom View that draws one attendance bar. Callers fill it through addColor with a color string
 * and a count per category, and set a style and a STATE. onDraw then splits the width into colored
 * segments in proportion to the counts. When the state is CANCELED or NOID, or no counts were
 * added, it instead draws a dashed horizontal line in red, grey or blue. mWidth and mHeight come
 * from onSizeChanged, and one Paint serves both kinds of drawing, so each path sets every paint
 * attribute it needs; reset clears counts and state for reuse but keeps the style.
 */
package com.galroria.attendance.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class AttendanceGraph extends View {
    private Paint mPaint = new Paint();
    private Rect mRect = new Rect(0, 0, 0, 0);
    private int mWidth, mHeight;
    List<ColorValue> mColors = new ArrayList<ColorValue>();
    /**
     * STACK fills the whole width; BLOCK caps each segment at the view height, so no segment is
     * wider than it is tall.
     */
    private int mStyle = STACK;
    private STATE mState = STATE.NORMAL;

    public static final int STACK = 0x01;
    public static final int BLOCK = 0x02;

    private float mStrokeWidth;
    private PathEffect mDashEffect;

    public AttendanceGraph(Context context) {
        super(context);
        // Dashes and gaps are both 8 dp and the stroke is 3 dp, converted to pixels once per view.
        float dashWidth = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                8,
                getResources().getDisplayMetrics()
        );
        mStrokeWidth = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                3,
                getResources().getDisplayMetrics()
        );
        mDashEffect    = new DashPathEffect(new float[]{dashWidth, dashWidth}, 0);
    }

    public AttendanceGraph(Context context, AttributeSet attrs) {
        super(context, attrs);
        float dashWidth = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                8,
                getResources().getDisplayMetrics()
        );
        mStrokeWidth = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                3,
                getResources().getDisplayMetrics()
        );
        mDashEffect    = new DashPathEffect(new float[]{dashWidth, dashWidth}, 0);
    }

    public void addColor(String color, int value) {
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, such as
        // one without a leading '#' that is not a known color name.
        mColors.add(new ColorValue(Color.parseColor(color), value));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (mState == STATE.CANCELED) {
            paintDashedLine(canvas, "#CC0000");
        } else if (mState == STATE.NOID) {
            paintDashedLine(canvas, "#CCCCCC");
        } else if (mColors.size() != 0) {
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setPathEffect(null);
            mPaint.setStrokeWidth(1);
            int total = 0;
            int last = 0;

            for (ColorValue color : mColors) {
                total += color.getValue();
            }

            // Each value gets a horizontal segment proportional to its share of the total
            for (ColorValue color : mColors) {
                mPaint.setColor(color.getColor());
                // With values 3 and 1 and a width of 200, total is 4 and the segments are 150 and
                // 50 pixels wide. If every value is 0, 0/0.0 is NaN and the int cast gives 0, so
                // every segment has zero width.
                int current = (int) (color.getValue() / (double) total * mWidth);
                if (mStyle == BLOCK) {
                    // With a height of 30, the same values give two 30 pixel segments, and the
                    // rest of the width stays blank.
                    current = Math.min(mHeight, current);
                }
                // Starting at last + 1 leaves a one pixel gap at the left edge of each segment.
                mRect.set(last + 1, 0, last + current, canvas.getHeight());
                canvas.drawRect(mRect, mPaint);
                last += current;
            }
        } else {
            paintDashedLine(canvas, "#0099CC");
        }
    }

    private void paintDashedLine(Canvas canvas, String color) {
        mPaint.setColor(Color.parseColor(color));
        mPaint.setPathEffect(mDashEffect);
        mPaint.setStrokeWidth(mStrokeWidth);
        mPaint.setStyle(Paint.Style.STROKE);
        // Drawn across the vertical middle of the view.
        canvas.drawLine(0, mHeight/2, mWidth, mHeight/2, mPaint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        mWidth = w;
        mHeight = h;
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public int getMinimumHeight() {
        return (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                15,
                getResources().getDisplayMetrics()
        );
    }

    public void setStyle(int style) {
        mStyle = style;
    }

    public void reset() {
        mColors.clear();
        mState = STATE.NORMAL;
    }

    public void setState(STATE state) {
        mState = state;
    }

    class ColorValue {
        public ColorValue(int color, int value) {
            this.color = color;
            this.value = value;
        }

        private int value, color;
        public int getColor() {
            return color;
        }
        public int getValue() {
            return value;
        }
    }

    public static enum STATE {
        NORMAL, CANCELED, NOID
    }
}
