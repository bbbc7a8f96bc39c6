package unnamed;

/**
 * The styleable arrays of the custom views, each in the order of the indices the view reads.
 */
public final class ResourceIds
{
    public static final class Styleable
    {
        public static final int[] PieChart = new int[] {
            R.attr.showLabel,
            R.attr.labelColor,
            R.attr.textSize,
            R.attr.labelAlign,
            R.attr.labelWidth,
            R.attr.labelY,
            R.attr.rotationOffset,
            R.attr.pointerRadius
        };

        public static final int[] Stamp = new int[] {
            R.attr.size,
            R.attr.style,
            R.attr.text
        };
    }
}
