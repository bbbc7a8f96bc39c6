package unnamed;

import android.content.Context;

/**
 * Scopes the app's broadcast actions to its own package, so two apps of the family do not hear each other.
 */
public class ActionNames
{
    public static String resolve(Context context, String action)
    {
        return action.replaceFirst("^com\\.pelbefen", context.getPackageName());
    }
}
