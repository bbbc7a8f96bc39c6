/*
 * Screen-size checks and the keep-screen-on window setting.
 */
package unnamed;

import android.content.Context;
import android.view.Window;
import android.view.WindowManager;

public class ScreenHelper
{
    public static boolean isTablet(Context context)
    {
        // Uses the smallest width, so rotating the device does not change the result.
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    /** Keeps the screen on while the app shows when the user chose so. */
    public static void applyWindowSettings(Window window)
    {
        // Any stored value other than "on" clears the flag, so the window follows the setting in
        // both directions.
        if ("on".equals(new TasksSettings(window.getContext()).getScreenOn()))
        {
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        else
        {
            window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }
}
