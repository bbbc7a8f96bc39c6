/*
 * Sine and cosine of angles given in degrees, converted to radians first, so sinDegrees(90) is 1.
 */
package unnamed;

public final class ScaleUtils
{
    public static double sinDegrees(double degrees)
    {
        return Math.sin(Math.toRadians(degrees));
    }

    public static double cosDegrees(double degrees)
    {
        return Math.cos(Math.toRadians(degrees));
    }
}
