/*
 * Checks the preference screens and the PIN lock under Robolectric. It covers the phone screen's
 * list preference and reset, the about page, the tablet's header list, a PIN that is asked for at
 * the next start, the PIN strength rules and a session timeout. Activities are opened through
 * open, which first stores titles under keys 171, 173 and 174 that the screens show as headers and
 * preference titles. Stored preferences and the main looper's clock carry over between steps of a
 * test, so many steps drain the looper before reading results.
 */
package com.pelbefen.tasks.preference.screen;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.pelbefen.account.AccountAuthenticator;
import com.pelbefen.tasks.R;
import com.pelbefen.tasks.screen.PhoneMainActivity;
import com.pelbefen.tasks.screen.TasksLogoActivity;
import com.pelbefen.tasks.webservice.TasksWebservice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

import unnamed.*;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        // The titles are stored before the activity is built, so its screens find them when they
        // first show.
        Strings.setTitles(app, Arrays.asList(new Title("171", "Download"),
                new Title("173", "Screen"), new Title("174", "Keep on")));
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static PreferenceFragmentCompat shown(AppCompatActivity a, String tag) {
        // Drains pending fragment transactions so a fragment added under the tag is attached
        // before the lookup.
        shadowOf(Looper.getMainLooper()).idle();
        return (PreferenceFragmentCompat) a.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /**
     * Returns the class name of the next activity started from a; it throws if nothing was
     * started.
     */
    private static String started(Activity a) {
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void phoneSettings() {
        TasksPhonePreferenceActivity a = open(TasksPhonePreferenceActivity.class, null);
        PreferenceFragmentCompat f = shown(a, "SettingsFragment");
        assertEquals("Screen", f.findPreference("screenCategory").getTitle());
        Preference screenOn = f.findPreference("screenOn");
        assertEquals("Keep on", screenOn.getTitle());

        // Opens the list dialog as the fragment would and clicks its first entry, which stores
        // "on" and updates the summary.
        f.onDisplayPreferenceDialog(screenOn);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        assertEquals("on", new TasksSettings(app).getScreenOn());
        assertEquals("on", screenOn.getSummary());

        // reset: every setting back, the hidden download one too; the main screen applies it to its window
        PreferencesProvider.Instance.getPreferences(app).edit().putBoolean("download", true).commit();
        // The main screen is built while the setting is on, so its window must carry
        // FLAG_KEEP_SCREEN_ON.
        PhoneMainActivity main = Robolectric.buildActivity(PhoneMainActivity.class).setup().get();
        int keepScreenOn = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        assertEquals(keepScreenOn, main.getWindow().getAttributes().flags & keepScreenOn);
        // Reset writes every setting back; the looper is drained so the main screen's window
        // reflects it before the flags are read.
        f.findPreference("reset").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("off", new TasksSettings(app).getScreenOn());
        assertFalse(PreferencesProvider.Instance.getPreferences(app).getBoolean("download", false));
        assertEquals(0, main.getWindow().getAttributes().flags & keepScreenOn);
    }

    // The about page, opened from the settings, shows the app's name and its version.
    @Test
    public void aboutFromSettings() {
        TasksPhonePreferenceActivity a = open(TasksPhonePreferenceActivity.class, null);
        shown(a, "SettingsFragment").findPreference("about").performClick();
        // The about activity is built from the intent the settings screen started, so it gets that
        // intent's extras.
        TasksAboutActivity about = open(TasksAboutActivity.class, shadowOf(a).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Tasks", ((TextView) about.findViewById(R.id.about_name)).getText().toString());
        assertEquals("Version 0.1.0", ((TextView) about.findViewById(R.id.about_version)).getText().toString());
    }

    @Test
    public void tabletHeaders() {
        TasksTabletPreferenceActivity a = open(TasksTabletPreferenceActivity.class, null);
        ListView list = ((PreferenceHeadersFragment) a.getSupportFragmentManager()
                .findFragmentByTag("PreferenceHeadersFragment")).getListView();
        // Position 1 is the Download header, and position 0 opens the screen settings, as the
        // clicks below show.
        assertEquals("Download", list.getAdapter().getItem(1));

        list.performItemClick(null, 0, 0);
        // Header 0 shows the screen settings fragment, which carries the keep-on preference.
        assertEquals("Keep on", shown(a, "ShowTaskGroupsExpandedWhenFragment")
                .findPreference("screenOn").getTitle());

        list.performItemClick(null, 1, 1);
        PreferenceFragmentCompat f = shown(a, "DownloadPreferenceFragment");
        // Choosing a header also sets the activity title to that header.
        assertEquals("Download", a.getTitle());
        f.findPreference("download").performClick();
        // The click stores the value at once, but the row's summary is refreshed only after the
        // looper is drained.
        assertTrue(PreferencesProvider.Instance.getPreferences(app).getBoolean("download", false));
        shadowOf(Looper.getMainLooper()).idle();
        // Child 1 of the fragment's list is the download row, whose summary reads "on".
        TextView summary = f.getListView().getChildAt(1).findViewById(android.R.id.summary);
        assertEquals("on", summary.getText().toString());
    }

    // A PIN set in the settings is asked for when the app starts after the session's timeout.
    @Test
    public void pinSetInSettingsIsAskedAtNextStart() {
        // The PIN flow starts from a registered default account that is marked logged in.
        new AccountAuthenticator(app, TasksWebservice.getAccountConfig())
                .registerAccount("me", "https://127.0.0.1/", "me", "c", "pw", "");
        new AppSettings(app).setDefaultAccount("me");
        new AppSettings(app).setLoggedIn(true);
        TasksPhonePreferenceActivity a = open(TasksPhonePreferenceActivity.class, null);
        a.showFragment(new PasslockPreferenceScreen(), "Passlock");
        Preference pin = shown(a, "Passlock").findPreference("passlockPin");
        // A weak PIN is refused by the change listener, reported in a toast and not stored.
        assertFalse(pin.callChangeListener("123456"));
        assertEquals(app.getString(R.string.passlock_weak_pin), ShadowToast.getTextOfLatestToast());
        assertFalse(SessionHandler.isPinSet(app));
        // This PIN passes the strength rules, so it is stored.
        pin.callChangeListener("246810");

        // Moving the looper clock past the default timeout lets the session expire before the app
        // starts again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SessionHandler.DEFAULT_TIMEOUT + 1));
        TasksLogoActivity start = open(TasksLogoActivity.class, null);
        // The logo screen starts the next activity after a delay, so a second of looper time is
        // run first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TasksPasslockInputActivity lock = open(TasksPasslockInputActivity.class,
                shadowOf(start).getNextStartedActivity());
        EditText input = lock.findViewById(R.id.passlock_pin);
        input.setText("135790");
        // A wrong PIN sets an error on the input and starts nothing.
        lock.findViewById(R.id.passlock_unlock).performClick();
        assertNotNull(input.getError());
        assertNull(shadowOf(lock).getNextStartedActivity());
        input.setText("246810");
        lock.findViewById(R.id.passlock_unlock).performClick();
        // The right PIN opens the main screen, and afterwards startup no longer needs the lock.
        assertEquals(PhoneMainActivity.class.getName(), started(lock));
        assertFalse(StartupChecks.needsPasslock(app));
    }

    @Test
    public void pinRules() {
        assertTrue(PinStrengthChecker.isValidPin("246810"));
        // Repeated, rising, falling and alternating digits, and 159753, are each rejected.
        for (String weak : new String[]{"777777", "123456", "987654", "121212", "159753"}) {
            assertFalse(weak, PinStrengthChecker.isValidPin(weak));
        }
    }

    @Test
    public void sessionLocksAfterItsTimeout() {
        // With a 1000 ms timeout, the session is unlocked at first and locked after 1001 ms of
        // looper time; only the matching PIN unlocks it.
        SessionHandler session = new SessionHandler(app, 1000, "246810");
        assertFalse(session.isLocked());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1001));
        assertTrue(session.isLocked());
        assertFalse(session.unlock("135790"));
        assertTrue(session.unlock("246810"));
        assertFalse(session.isLocked());
    }
}
