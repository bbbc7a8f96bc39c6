package com.pelbefen.tasks.view;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View.MeasureSpec;

import com.pelbefen.tasks.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PieChartViewTest {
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

    private String drawnLabel(String align, String rotation) {
        PieChartView pie = new PieChartView(RuntimeEnvironment.getApplication(),
                Robolectric.buildAttributeSet()
                        .addAttribute(R.attr.showLabel, "true")
                        .addAttribute(R.attr.labelColor, "#ff000000")
                        .addAttribute(R.attr.textSize, "20px")
                        .addAttribute(R.attr.labelAlign, align)
                        .addAttribute(R.attr.labelWidth, "100px")
                        .addAttribute(R.attr.labelY, "50px")
                        .addAttribute(R.attr.rotationOffset, rotation)
                        .addAttribute(R.attr.pointerRadius, "4px")
                        .build());
        pie.addSlice("a", 1, Color.RED);
        pie.addSlice("b", 1, Color.GREEN);
        pie.addSlice("c", 2, Color.BLUE);
        pie.measure(MeasureSpec.makeMeasureSpec(400, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(1000, MeasureSpec.AT_MOST));
        // the height is the width minus the label column
        assertEquals(400, pie.getMeasuredWidth());
        assertEquals(300, pie.getMeasuredHeight());
        pie.layout(0, 0, 400, 300);
        LabelCanvas canvas = new LabelCanvas();
        pie.draw(canvas);
        return canvas.label;
    }

    @Test
    public void selectsTheSliceUnderThePointer() {
        // slices a 0..90, b 90..180, c 180..360; the pointer sits above the centre at 135 (left)
        // or 45 (right), turned by rotationOffset
        assertEquals("b", drawnLabel("left", "0"));
        assertEquals("c", drawnLabel("left", "90"));
        assertEquals("a", drawnLabel("right", "0"));
        assertEquals("a", drawnLabel("right", "-405"));
    }
}
