/*
 * A single enum instance that hands out the default SharedPreferences, always through the
 * application context.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

public enum PreferencesProvider
{
    Instance;

    public SharedPreferences getPreferences(Context context)
    {
        return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }
}
