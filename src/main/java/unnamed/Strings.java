package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Arrays;
import java.util.List;

/**
 * The app's titles by numeric id, as fetched from the server by the titles task and stored.
 */
public class Strings
{
    public static final List<String> TITLE_CONFIG = Arrays.asList("171", "173", "174", "177");

    private static SharedPreferences titles(Context context)
    {
        return context.getSharedPreferences("titles", Context.MODE_PRIVATE);
    }

    public static String getString(Context context, int id)
    {
        return titles(context).getString(String.valueOf(id), "");
    }

    public static void setTitles(Context context, List<Title> list)
    {
        SharedPreferences.Editor editor = titles(context).edit();
        for (Title title : list)
        {
            editor.putString(title.id, title.text);
        }
        editor.commit();
    }
}
