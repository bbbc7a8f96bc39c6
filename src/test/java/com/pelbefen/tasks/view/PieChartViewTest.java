/*
 * Checks PieChartView as a custom view built from an attribute set: each test makes a pie with
 * three slices and a visible label, then measures, lays out and draws it. One test draws the view
 * through a FrameLayout into a real bitmap and counts pixels in the label colour. The other draws
 * onto a canvas that only records the last text given to drawText, so the slice name the view
 * picks can be compared for each alignment and rotation.
 */
package com.pelbefen.tasks.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View.MeasureSpec;
import android.widget.FrameLayout;

import com.pelbefen.tasks.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class PieChartViewTest {
    /**
     * Canvas that keeps the last string passed to drawText and draws no text, since super is not
     * called; other drawing still reaches the 400x300 bitmap, the size the view is laid out to.
     */
    private static class LabelCanvas extends Canvas {
        String label;

        LabelCanvas() {
            super(Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888));
        }

        @Override
        public void drawText(String text, float x, float y, Paint paint) {
            label = text;
        }
    }

    private static PieChartView pie(String align, String rotation) {
        PieChartView pie = new PieChartView(RuntimeEnvironment.getApplication(),
                Robolectric.buildAttributeSet()
                        .addAttribute(R.attr.showLabel, "true")
                        .addAttribute(R.attr.labelColor, "#ffff00ff")
                        .addAttribute(R.attr.textSize, "20px")
                        .addAttribute(R.attr.labelAlign, align)
                        .addAttribute(R.attr.labelWidth, "100px")
                        .addAttribute(R.attr.labelY, "50px")
                        .addAttribute(R.attr.rotationOffset, rotation)
                        .addAttribute(R.attr.pointerRadius, "4px")
                        .build());
        // Weights 1, 1 and 2 out of 4 give a and b a quarter of the circle each and c half, which
        // yields the angle ranges used in selectsTheSliceUnderThePointer.
        pie.addSlice("a", 1, Color.RED);
        pie.addSlice("b", 1, Color.GREEN);
        pie.addSlice("c", 2, Color.BLUE);
        return pie;
    }

    private String drawnLabel(String align, String rotation) {
        PieChartView pie = pie(align, rotation);
        pie.measure(MeasureSpec.makeMeasureSpec(400, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(1000, MeasureSpec.AT_MOST));
        // the height is the width minus the label column
        assertEquals(400, pie.getMeasuredWidth());
        // The AT_MOST bound of 1000 is loose, so it does not cut the 300 the view asks for.
        assertEquals(300, pie.getMeasuredHeight());
        pie.layout(0, 0, 400, 300);
        LabelCanvas canvas = new LabelCanvas();
        pie.draw(canvas);
        return canvas.label;
    }

    // As an app shows it: inside a layout, drawn by its parent, the label's pixels are there.
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void drawsItsLabelInsideALayout() {
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        parent.addView(pie("left", "0"), new FrameLayout.LayoutParams(400, 300));
        parent.measure(MeasureSpec.makeMeasureSpec(400, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(300, MeasureSpec.EXACTLY));
        parent.layout(0, 0, 400, 300);
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        parent.draw(new Canvas(bitmap));
        int labelPixels = 0;
        for (int x = 0; x < 100; x++) {
            for (int y = 0; y < 60; y++) {
                int pixel = bitmap.getPixel(x, y);
                // A pixel counts when it is not fully transparent and its RGB, with alpha masked
                // off, equals the labelColor ff00ff; the scan covers the 100 px label column
                // (labelWidth) and the top 60 rows around labelY 50.
                labelPixels += Color.alpha(pixel) > 0 && (pixel & 0xFFFFFF) == 0xFF00FF ? 1 : 0;
            }
        }
        // More than 20 matching pixels show that text was rasterised there, not just that drawText
        // was called.
        assertTrue("label pixels: " + labelPixels, labelPixels > 20);
    }

    @Test
    public void selectsTheSliceUnderThePointer() {
        // slices a 0..90, b 90..180, c 180..360; the pointer sits above the centre at 135 (left)
        // or 45 (right), turned by rotationOffset
        assertEquals("b", drawnLabel("left", "0"));
        // 135 + 90 = 225, which lies in c's 180..360.
        assertEquals("c", drawnLabel("left", "90"));
        assertEquals("a", drawnLabel("right", "0"));
        // 45 - 405 = -360, which wraps to 0, the start of a, so this case checks that negative
        // offsets beyond a full turn are normalised.
        assertEquals("a", drawnLabel("right", "-405"));
    }
}
