/*
 * Keys and accessors for the screen-on and download settings, kept in the store inherited from
 * AppSettings.
 */
package unnamed;

import android.content.Context;

public class TasksSettings extends AppSettings
{
    public static final String SCREEN_CATEGORY_KEY = "screenCategory";
    public static final String SCREEN_ON_KEY = "screenOn";
    public static final String DOWNLOAD_CATEGORY_KEY = "downloadCategory";
    public static final String DOWNLOAD_KEY = "download";

    public TasksSettings(Context context)
    {
        super(context);
    }

    /** The stored "keep the screen on" choice: "on" or "off". */
    public String getScreenOn()
    {
        // Returns "off" when nothing is stored.
        return store.getString(SCREEN_ON_KEY, "off");
    }

    public static void setScreenOn(String screenOn)
    {
        // The static setters write through the inherited store; commit writes synchronously.
        store.edit().putString(SCREEN_ON_KEY, screenOn).commit();
    }

    public static void setDownload(boolean download)
    {
        store.edit().putBoolean(DOWNLOAD_KEY, download).commit();
    }
}
