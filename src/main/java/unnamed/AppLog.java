/*
 * Thin wrappers over Android's Log; a null message is logged as the text "null", and logError does
 * the same as error.
 */
package unnamed;

import android.util.Log;

public class AppLog
{
    public static void error(String tag, String message)
    {
        Log.e(tag, String.valueOf(message));
    }

    public static void logError(String tag, String message)
    {
        error(tag, message);
    }

    public static void debug(String tag, String message)
    {
        Log.d(tag, String.valueOf(message));
    }
}
