package com.pelbefen.preference.screen;

import android.content.Context;
import android.os.Bundle;

import androidx.preference.Preference;
import androidx.preference.PreferenceScreen;

import com.pelbefen.tasks.R;

import unnamed.AppSettings;
import unnamed.PreferenceHost;

/**
 * The account screen: the default account and the entry to the PIN settings.
 */
public abstract class BaseAccountPreferenceFragment extends BasePreferenceFragment {
    private PreferenceHost host;

    @Override
    protected void onContextAttached(Context context) {
        host = (PreferenceHost) context;
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        Context context = requireContext();
        PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(context);

        Preference account = new Preference(context);
        account.setKey("defaultAccount");
        account.setTitle(R.string.settings_account);
        account.setSummary(new AppSettings(context).getDefaultAccount());
        screen.addPreference(account);

        Preference passlock = new Preference(context);
        passlock.setKey("passlock");
        passlock.setTitle(R.string.passlock_title);
        passlock.setOnPreferenceClickListener(preference -> {
            host.showFragment(createPasslockScreen(), "PasslockPreferenceScreen");
            return true;
        });
        screen.addPreference(passlock);

        setPreferenceScreen(screen);
    }

    @Override
    public void onResume() {
        super.onResume();
        host.setTitle(getString(R.string.settings_account), host.getTitleSource(this));
    }

    protected abstract BasePasslockPreferenceScreen createPasslockScreen();
}
