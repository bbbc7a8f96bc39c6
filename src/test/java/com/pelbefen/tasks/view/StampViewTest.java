/*
 * Checks StampView, which holds a TextView with id stampText whose text size, text colour and
 * GradientDrawable background colour follow a size and a style. The int argument of setText
 * switches the style: 0 gives white on red and 1 the same colours as the positive attribute. The
 * second test checks that the measured size is the bounding box of the text box turned by 15
 * degrees and that drawing rotates the canvas by -15.
 */
package com.pelbefen.tasks.view;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.view.View.MeasureSpec;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pelbefen.tasks.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StampViewTest {
    /**
     * The cast fails if the background is any drawable other than a GradientDrawable.
     */
    private static void assertStyle(StampView stamp, float textSize, int textColor, int background) {
        TextView text = stamp.findViewById(R.id.stampText);
        assertEquals(textSize, text.getTextSize(), 0.01f);
        assertEquals(textColor, text.getCurrentTextColor());
        assertEquals(background, ((GradientDrawable) text.getBackground()).getColor().getDefaultColor());
    }

    @Test
    public void appliesStyleAndSizeFromAttributes() {
        StampView stamp = new StampView(RuntimeEnvironment.getApplication(),
                Robolectric.buildAttributeSet()
                        .addAttribute(R.attr.size, "big")
                        .addAttribute(R.attr.style, "positive")
                        .addAttribute(R.attr.text, "Approved")
                        .build());
        assertEquals("Approved", ((TextView) stamp.findViewById(R.id.stampText)).getText().toString());
        assertStyle(stamp, 22f, 0xFFF1F8E9, 0xFF2E7D32);
        // The size from the attribute stays 22 after setText, which only changes the colours.
        stamp.setText("Rejected", 0);
        assertStyle(stamp, 22f, 0xFFFFFFFF, 0xFFC62828);

        // defaults: neutral, small, empty
        StampView plain = new StampView(RuntimeEnvironment.getApplication());
        assertStyle(plain, 14f, 0xFF212121, 0xFFE0E0E0);
        plain.setText("Pending", 1);
        assertStyle(plain, 14f, 0xFFF1F8E9, 0xFF2E7D32);
    }

    @Test
    public void measuresTheRotatedBoxAndDraws() {
        StampView stamp = new StampView(RuntimeEnvironment.getApplication());
        stamp.setText("Approved", 1);
        TextView text = stamp.findViewById(R.id.stampText);
        double sin = Math.sin(Math.toRadians(15)), cos = Math.cos(Math.toRadians(15));
        // Padding is read before measure; the test expects the measured size to come from this
        // padding plus the text's measured size.
        int w = stamp.getPaddingLeft() + stamp.getPaddingRight();
        int h = stamp.getPaddingTop() + stamp.getPaddingBottom();
        int spec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        stamp.measure(spec, spec);
        w += text.getMeasuredWidth();
        h += text.getMeasuredHeight();
        // With sin 15 ≈ 0.259 and cos 15 ≈ 0.966, a 100x40 box gives (int)(40*0.259 + 100*0.966) =
        // 106 wide and (int)(40*0.966 + 100*0.259) = 64 high; the casts truncate.
        int width = (int) (h * sin + w * cos);
        assertEquals(width, stamp.getMeasuredWidth());
        assertEquals((int) (h * cos + w * sin), stamp.getMeasuredHeight());
        // room for the raised end
        assertEquals((int) (width * sin), stamp.getPaddingTop());
        assertEquals(10, stamp.getPaddingLeft());

        FrameLayout parent = new FrameLayout(stamp.getContext());
        parent.addView(stamp);
        parent.measure(spec, spec);
        parent.layout(0, 0, 200, 200);
        float[] angle = new float[1];
        // Canvas that records the angle passed to rotate(float) and does not rotate; the parent
        // draws the stamp through it.
        parent.draw(new Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)) {
            @Override
            public void rotate(float degrees) {
                angle[0] = degrees;
            }
        });
        assertEquals(-15f, angle[0], 0f);
    }
}
