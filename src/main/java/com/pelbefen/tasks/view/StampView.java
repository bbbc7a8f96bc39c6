package com.pelbefen.tasks.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelbefen.tasks.R;

import unnamed.ResourceIds;
import unnamed.ScaleUtils;
import unnamed.TextStyler;

/**
 * A LinearLayout whose content is drawn rotated −15°. Its measured size is the bounding box of the
 * rotated content.
 */
public class StampView extends LinearLayout {
    /**
     * Indexed by style: 0 negative, 1 positive, 2 neutral. Any other style value fails at
     * setBackgroundResource.
     */
    private static final int[] backgrounds = new int[] {
            R.drawable.background_stamp_negative,
            R.drawable.background_stamp_positive,
            R.drawable.background_stamp_neutral
    };

    public StampView(Context context) {
        this(context, null, 0);
    }

    public StampView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Reads the attrs properties (style & text), inflates the stamp layout
     * and renders the text.
     */
    public StampView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
        setWillNotDraw(false); // a LinearLayout without background skips onDraw, and with it the rotation
        readAttributes(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.stamp, this);
        textView = contentView.findViewById(R.id.stampText);
        setText(this.text, this.style);
    }

    /**
     * Template method, it calculates W & H, sets them and then apply padding.
     *
     * @param widthMeasureSpec - passed to super as the height spec
     * @param heightMeasureSpec - passed to super as the width spec
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        /** widthMeasureSpec & heightMeasureSpec are inversed */
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);

        // This has to follow super.onMeasure, because the computed size reads the measured width
        // and height that call produces.
        applyMeasuredSize();
        applyPadding();
    }

    /**
     * OnDraw. Rotate the canvas.
     *
     * @param canvas - graphical element to draw on.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if (contentView != null && textView != null) {
            // Rotates counter-clockwise about a point on the left edge, which raises the right
            // end.
            canvas.rotate(-15, 0, contentView.getHeight() - textView.getHeight());
        }
        super.onDraw(canvas);
    }

    /**
     * It is used to set the text values to display on the stamp.
     * Generally triggers invalidate, layout & measure events.
     *
     * @param newText value
     * @param newStyle value
     */
    public void setText(String newText, int newStyle) {
        // A null text leaves the stored field unchanged, but the text view still receives the
        // argument as passed.
        if (newText != null) {
            text = newText;
        }
        // Setting text to text view
        textView.setText(newText);
        // Applying style
        setStyle(newStyle);
        requestLayout();
        invalidate();
    }

    /**
     * Reads from xml attributes
     */
    protected void readAttributes(Context context, AttributeSet attrs) {
        // Default style
        style = 2;
        // Default empty
        text = "";
        // Default size
        size = 1;

        if (context != null && attrs != null) {
            Resources.Theme theme = context.getTheme();
            TypedArray ta = theme.obtainStyledAttributes(attrs,
                    ResourceIds.Styleable.Stamp,
                    0, 0);

            try {
                style = ta.getColor(1, 2);
                text = ta.getString(2);
                size = ta.getInt(0, 1);
            } finally {
                ta.recycle();
            }
        }
    }

    protected void setStyle(int newStyle) {
        style = newStyle;
        if (textView != null) {
            TextStyler.apply(textView, getStyle());
            textView.setBackgroundResource(backgrounds[style]);
        }
    }

    protected int getStyle() {
        int result;
        switch (style) {
            case 0:
                // Size 0 selects the big styles; any other size selects the small ones.
                result = size == 0 ? R.style.TextStampBigNegative : R.style.TextStampSmallNegative;
            break;
            case 1:
                result = size == 0 ? R.style.TextStampBigPositive : R.style.TextStampSmallPositive;
                break;
            default:
                result = size == 0 ? R.style.TextStampBigNeutral : R.style.TextStampSmallNeutral;
                break;
        }
        return result;
    }

    /**
     * It calculates the actual view's width.
     *
     * @return actual view width in pixels.
     */
    protected int computeWidth() {
        // The bounding width of a rotated w×h box is h·sin15 + w·cos15. For example, 100×40 gives
        // about 107.
        return (int) (getMeasuredHeight() *
                ScaleUtils.sinDegrees(15.0) + getMeasuredWidth() * ScaleUtils.cosDegrees(15.0));
    }

    /**
     * It calculates the actual view's height.
     *
     * @return actual view height in pixels.
     */
    protected int computeHeight() {
        return (int) (getMeasuredHeight() *
                ScaleUtils.cosDegrees(15.0) + getMeasuredWidth() * ScaleUtils.sinDegrees(15.0));
    }

    /**
     * It applies padding to the content view.
     */
    protected void applyPadding() {
        if (contentView != null) {
            // The top padding w·sin15 leaves room for the raised right end. A width of 100 gives
            // 25.
            contentView.setPadding(10,
                    (int) (getMeasuredWidth() * ScaleUtils.sinDegrees(15.0)),
                    contentView.getPaddingRight(),
                    10);
        }
    }

    private void applyMeasuredSize() {
        setMeasuredDimension(computeWidth(), computeHeight());
    }

    protected String text;
    protected int style;
    protected int size;
    protected View contentView;
    protected TextView textView;
}
