/*
 * Draws a donut chart of coloured slices, with an optional text label beside it that names the
 * slice a pointer line from the label meets. The group owns two children. PieView paints the
 * slices and the centre hole and is rotated by the configured offset. Pointer draws the line and
 * dot from the label towards the pie. onSizeChanged places both children and works out the label
 * and pointer positions. recalculateSlices then turns the values into cumulative angles, and
 * updateSelection picks the slice under the pointer angle, whose label onDraw shows. Slices can
 * only be added, and each addition reruns the angle and selection pass.
 */
package com.pelbefen.tasks.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import unnamed.ResourceIds;

public class PieChartView extends ViewGroup {
    private List<Slice> slices = new ArrayList<Slice>();

    private Paint slicePaint;
    private Paint labelPaint;

    /**
     * Running sum of all slice values; each slice's share of 360 degrees is its value divided by
     * this.
     */
    private float total = 0.0f;

    private RectF pieBounds = new RectF();

    /**
     * These label fields are filled only by the attribute constructor; the context-only
     * constructor leaves them at their defaults.
     */
    private boolean showLabel = false;
    private float labelX = 0.0f;
    private float labelY = 0.0f;
    private float labelWidth = 0.0f;
    private float textSize = 0.0f;
    private int labelAlign = 0;
    private int labelColor;

    private PieView pieView;
    private Pointer pointerView;
    private float pointerY;
    private float pointerX;
    private float pointerRadius = 2.0f;
    /**
     * Degrees counter-clockwise from the pie's positive x axis: 135 or 225 for a label on the
     * left, 45 or 315 for one on the right.
     */
    private int pointerAngle;
    private int rotationOffset;
    private int selectedIndex = 0;

    public int centerColor;

    public PieChartView(Context context) {
        super(context);
        this.init();
    }

    public PieChartView(Context context, AttributeSet attrs) {
        super(context, attrs);

        Resources.Theme theme = context.getTheme();
        TypedArray ta = theme.obtainStyledAttributes(attrs,
                ResourceIds.Styleable.PieChart,
                0, 0);

        try {
            // The numbers are positions in the PieChart styleable array, not resource ids.
            showLabel = ta.getBoolean(0, false);
            labelY = ta.getDimension(5, 0.0f);
            labelWidth = ta.getDimension(4, 0.0f);
            textSize = ta.getDimension(2, 0.0f);
            labelAlign = ta.getInteger(3, 0);
            labelColor = ta.getColor(1, Color.BLACK);
            rotationOffset = ta.getInt(6, 0);
            pointerRadius = ta.getDimension(7, 2);
        } finally {
            ta.recycle();
        }

        this.init();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With the label shown, at least one slice must exist before drawing, because
        // selectedIndex starts at 0 and is read here.
        if (showLabel) {
            canvas.drawText(slices.get(selectedIndex).label, labelX, labelY, labelPaint);
        }
    }

    @Override
    protected int getSuggestedMinimumWidth() {
        return (int) labelWidth * 2;
    }

    @Override
    protected int getSuggestedMinimumHeight() {
        return (int) labelWidth;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Uses only the sizes of both specs, whatever their mode. With labelWidth 100, no padding
        // and a width spec of 400, the width is max(200, 400) = 400 and the height is 400 - 100 =
        // 300, capped by the height spec size.
        int result;
        int parentW = MeasureSpec.getSize(widthMeasureSpec);
        result = getSuggestedMinimumWidth() + getPaddingLeft() + getPaddingRight();
        result = Math.max(result, parentW);

        int diff = (int) labelWidth;
        int newH = result - diff + getPaddingBottom() + getPaddingTop();
        int maxH = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(result, Math.min(maxH, newH));
    }

    @Override
    protected void onSizeChanged(int xNew, int yNew, int xOld, int yOld) {
        super.onSizeChanged(xNew, yNew, xOld, yOld);

        float xPad = getPaddingLeft() + getPaddingRight();
        float yPad = getPaddingTop() + getPaddingBottom();

        float pieSize;
        if (showLabel) {
            // When the label is shown, its width is reserved horizontally so the square pie fits
            // beside it.
            pieSize = Math.min(xNew - (xPad + labelWidth), yNew - yPad);
        } else {
            pieSize = Math.min(xNew - xPad, yNew - yPad);
        }
        pieBounds = new RectF(0, 0, pieSize, pieSize);
        pieBounds.offsetTo(getPaddingLeft(), getPaddingTop());
        // Puts the pointer line at the vertical middle of the label text, half a text size above
        // the baseline.
        pointerY = labelY - textSize / 2;
        float verticalOffset = pieBounds.centerY() - pointerY;
        if (labelAlign == 0) {
            labelPaint.setTextAlign(Paint.Align.RIGHT);
            if (showLabel) {
                pieBounds.offset(labelWidth, 0);
            }
            labelX = pieBounds.left;
            if (verticalOffset < 0) {
                verticalOffset = -verticalOffset;
                pointerAngle = 225;
            } else {
                pointerAngle = 135;
            }
            // With a centre y of 150 and pointerY of 100, the offset is 50 and the angle is 135,
            // so the pointer ends at centreX - 50. That point lies on the 45-degree diagonal
            // matching the chosen angle.
            pointerX = pieBounds.centerX() - verticalOffset;
        } else {
            labelPaint.setTextAlign(Paint.Align.LEFT);
            labelX = pieBounds.right;
            if (verticalOffset < 0) {
                verticalOffset = -verticalOffset;
                pointerAngle = 315;
            } else {
                pointerAngle = 45;
            }
            pointerX = pieBounds.centerX() + verticalOffset;
        }

        // Children are positioned here rather than in onLayout, which is left empty, so they only
        // move when this view's size changes.
        pieView.layout((int) pieBounds.left, (int) pieBounds.top,
                (int) pieBounds.right, (int) pieBounds.bottom);
        // The pivot is set to the pie's centre so that the rotation from setAngle spins the pie in
        // place.
        pieView.setPivot(pieBounds.width() / 2, (pieBounds.height()) / 2);
        // Pointer spans the whole group from (0, 0), so it can draw in this view's coordinates.
        pointerView.layout(0, 0, xNew, yNew);
        // Shaders built before the first layout were centred on an empty rectangle, so they are
        // rebuilt with the real pie size.
        recalculateSlices();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }

    public int addSlice(String label, double value, int color) {
        Slice slice = new Slice();
        slice.label = label;
        slice.color = color;
        slice.value = value;
        total += value;
        slices.add(slice);
        recalculateSlices();
        return slices.size() - 1;
    }

    private void updateSelection() {
        // PieView is rotated clockwise on screen by rotationOffset, so adding it maps the
        // pointer's screen angle back into the slices' unrotated angles.
        int pieAngle = (pointerAngle + 360 + rotationOffset) % 360;
        for (int i = 0; i < slices.size(); ++i) {
            Slice slice = slices.get(i);
            // Both ends are inclusive, so a shared boundary selects the earlier slice. An angle
            // inside no slice leaves the selection unchanged.
            if ((slice.startAngle <= pieAngle) && (pieAngle <= slice.endAngle)) {
                if (i == selectedIndex) {
                    break;
                }
                selectedIndex = i;
                invalidate();
                break;
            }
        }
    }

    private void recalculateSlices() {
        int current = 0;
        for (Slice slice : slices) {
            slice.startAngle = current;
            // Angles are truncated to whole degrees and accumulate. Values 1, 1 and 2 give 0-90,
            // 90-180 and 180-360.
            slice.endAngle = (int) (current + slice.value * 360 / this.total);
            current = slice.endAngle;
            // The centre is taken in PieView's own coordinates, which start at the pie's top-left
            // corner, not in this group's.
            slice.shader = new SweepGradient(pieBounds.width() / 2, pieBounds.height() / 2,
                    new int[]{slice.color, slice.color, slice.color, slice.color},
                    new float[]{
                            0f,
                            (360 - slice.endAngle) / 360f,
                            (360 - slice.startAngle) / 360f,
                            1f
                    }
            );
        }
        updateSelection();
    }

    private void init() {
        setWillNotDraw(false); // a ViewGroup skips onDraw, where the label is drawn, unless told otherwise
        setLayerToSW(this);
        labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        labelPaint.setStyle(Paint.Style.FILL);
        labelPaint.setColor(labelColor);

        // A zero size means no attribute was given, so the paint's default size is kept and
        // recorded for the pointer and bounds calculations.
        if (textSize == 0.0f) {
            textSize = labelPaint.getTextSize();
        } else {
            labelPaint.setTextSize(textSize);
        }

        slicePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        slicePaint.setStyle(Paint.Style.FILL);
        slicePaint.setTextSize(textSize);

        // This runs after the attributes are read, so the rotation applied here is the configured
        // offset.
        pieView = new PieView(getContext());
        addView(pieView);
        pieView.setAngle(rotationOffset);
        pointerView = new Pointer(getContext());
        addView(pointerView);
    }

    private void setLayerToSW(View v) {
        if (!v.isInEditMode()) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    private class Slice {
        public String label;
        public double value;
        public int color;
        public int startAngle;
        public int endAngle;
        public Shader shader;
    }

    private class PieView extends View {
        private PointF pivot = new PointF();
        RectF bounds;

        public PieView(Context context) {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            for (Slice slice : slices) {
                slicePaint.setShader(slice.shader);
                // Canvas angles run clockwise from the x axis, so starting at 360 - endAngle draws
                // the counter-clockwise span startAngle..endAngle.
                canvas.drawArc(bounds,
                        360 - slice.endAngle,
                        slice.endAngle - slice.startAngle,
                        true, slicePaint);
            }

            drawHole(canvas);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            bounds = new RectF(0, 0, w, h);
        }

        public void setAngle(float angle) {
            setRotation(angle);
        }

        public void setPivot(float x, float y) {
            pivot.x = x;
            pivot.y = y;
            this.setPivotX(x);
            this.setPivotY(y);
        }

        // Fills a centered circle of 70% of the pie's radius, turning the pie into a ring.
        private void drawHole(Canvas canvas) {
            Paint holePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            holePaint.setColor(centerColor);
            // The bounds start at 0 and are square, so bounds.right is the diameter. A 200-pixel
            // pie gives a radius of 70 and a hole from 30 to 170.
            float radius = (float) ((bounds.right / 2.0) * 0.7);
            RectF innerCircle = new RectF(bounds.right / 2 - radius,
                    bounds.right / 2 - radius,
                    bounds.right / 2 + radius,
                    bounds.right / 2 + radius);
            canvas.drawArc(innerCircle, 0, 360, true, holePaint);
        }
    }

    private class Pointer extends View {
        public Pointer(Context context) {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawLine(labelX, pointerY, pointerX, pointerY, labelPaint);
            canvas.drawCircle(pointerX, pointerY, pointerRadius, labelPaint);
        }
    }
}
