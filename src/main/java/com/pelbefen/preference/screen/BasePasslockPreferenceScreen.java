package com.pelbefen.preference.screen;

import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.widget.Toast;

import androidx.preference.EditTextPreference;
import androidx.preference.PreferenceScreen;

import com.pelbefen.account.AccountConfig;
import com.pelbefen.tasks.R;

import unnamed.PinStrengthChecker;
import unnamed.PreferenceHost;
import unnamed.SessionHandler;

/**
 * The PIN settings: sets the PIN or changes it, refusing one that is easy to guess.
 */
public abstract class BasePasslockPreferenceScreen extends BasePreferenceFragment {
    public static final String PIN_KEY = "passlockPin";

    protected SessionHandler sessionHandler;
    private PreferenceHost host;
    private EditTextPreference pinPreference;

    @Override
    protected void onContextAttached(Context context) {
        host = (PreferenceHost) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        createSessionHandler(SessionHandler.DEFAULT_TIMEOUT,
                getArguments() == null ? null
                        : getArguments().getString(SessionHandler.EXTRA_MIGRATION_DATA));
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        Context context = requireContext();
        PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(context);

        pinPreference = new EditTextPreference(context);
        pinPreference.setKey(PIN_KEY);
        // The PIN itself is never stored; only SessionHandler keeps its hash.
        pinPreference.setPersistent(false);
        pinPreference.setIcon(getAccountConfig().getLockIcon());
        pinPreference.setOnBindEditTextListener(editText -> editText.setInputType(
                InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD));
        pinPreference.setOnPreferenceChangeListener((preference, newValue) ->
                onPinEntered((String) newValue));
        screen.addPreference(pinPreference);

        setPreferenceScreen(screen);
        updatePinTexts();
    }

    @Override
    public void onResume() {
        super.onResume();
        host.setTitle(getString(R.string.passlock_title), host.getTitleSource(this));
    }

    private boolean onPinEntered(String pin) {
        if (!PinStrengthChecker.isValidPin(pin)) {
            Toast.makeText(requireContext(), R.string.passlock_weak_pin, Toast.LENGTH_LONG).show();
            return false;
        }
        sessionHandler.setPin(pin);
        updatePinTexts();
        // False keeps the preference from holding the PIN's text.
        return false;
    }

    private void updatePinTexts() {
        boolean pinSet = SessionHandler.isPinSet(requireContext());
        pinPreference.setTitle(pinSet ? R.string.passlock_change_pin : R.string.passlock_set_pin);
        pinPreference.setSummary(pinSet ? R.string.passlock_pin_set : R.string.passlock_no_pin);
    }

    protected abstract void createSessionHandler(int timeout, String migrationData);

    protected abstract AccountConfig getAccountConfig();
}
