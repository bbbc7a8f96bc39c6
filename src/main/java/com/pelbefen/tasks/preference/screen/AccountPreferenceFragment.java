/*
 * Account settings screen whose passlock section is this app's PasslockPreferenceScreen, created
 * anew on each call.
 */
package com.pelbefen.tasks.preference.screen;

import com.pelbefen.preference.screen.BaseAccountPreferenceFragment;
import com.pelbefen.preference.screen.BasePasslockPreferenceScreen;

public class AccountPreferenceFragment extends BaseAccountPreferenceFragment {

    @Override
    protected BasePasslockPreferenceScreen createPasslockScreen() {
        return new PasslockPreferenceScreen();
    }
}
