package unnamed;

import androidx.fragment.app.Fragment;

/**
 * An activity that shows settings screens and their titles.
 */
public interface PreferenceHost
{
    void setTitle(String title, int source);

    int getTitleSource(Fragment fragment);

    void showFragment(Fragment f, String tag);
}
