/*
 * Inflates the about layout and fills it with the application label and the version name from the
 * package manager.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The about page: the app's name and version.
 */
public class AboutPage extends BaseFragment
{
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.about_page, container, false);
        Context context = requireContext();
        PackageManager packageManager = context.getPackageManager();

        ((TextView) view.findViewById(R.id.about_name))
                .setText(context.getApplicationInfo().loadLabel(packageManager));

        String version;
        try
        {
            // Flag 0 asks for the basic package info, which already holds versionName.
            version = packageManager.getPackageInfo(context.getPackageName(), 0).versionName;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            // If the package is not found the version shows as empty, while the rest of the
            // about_version text is kept.
            version = "";
        }
        ((TextView) view.findViewById(R.id.about_version))
                .setText(getString(R.string.about_version, version));
        return view;
    }
}
