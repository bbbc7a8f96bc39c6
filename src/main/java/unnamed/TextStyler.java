package unnamed;

import android.widget.TextView;

public final class TextStyler
{
    /** Applies the text appearance of the given style resource to the text view. */
    public static void apply(TextView textView, int styleResId)
    {
        textView.setTextAppearance(styleResId);
    }
}
