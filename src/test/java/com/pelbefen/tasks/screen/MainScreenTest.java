/*
 * Checks where the app starts and how the main screen behaves on phone and tablet layouts. It
 * covers the activity the logo screen starts, which panes hold the task list and the settings
 * fragments, titles restored on Back, the reaction to UPDATE_TITLES, and the swipe-to-refresh
 * cases. mainScreen prepares a logged-in default account and stored titles, runs the logo screen
 * and builds the main activity from the intent it started. One scenario method serves both
 * layouts, taking the pane ids, the settings activity and the title expected with an empty back
 * stack.
 */
package com.pelbefen.tasks.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import androidx.fragment.app.FragmentManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.pelbefen.account.AccountAuthenticator;
import com.pelbefen.tasks.R;
import com.pelbefen.tasks.preference.screen.DownloadPreferenceFragment;
import com.pelbefen.tasks.preference.screen.ShowTaskGroupsExpandedWhenFragment;
import com.pelbefen.tasks.preference.screen.TasksAccountSetupActivity;
import com.pelbefen.tasks.preference.screen.TasksPhonePreferenceActivity;
import com.pelbefen.tasks.preference.screen.TasksTabletPreferenceActivity;
import com.pelbefen.tasks.webservice.TasksWebservice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;

import java.time.Duration;
import java.util.Arrays;

import unnamed.ActionNames;
import unnamed.AppSettings;
import unnamed.Strings;
import unnamed.Title;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Builds the logo screen and runs a second of looper time so its delayed start fires; the
     * started intent is read from the application.
     */
    private Intent launch() {
        Robolectric.buildActivity(TasksLogoActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return shadowOf(app).getNextStartedActivity();
    }

    private <T extends BaseMainActivity> ActivityController<T> mainScreen(Class<T> type) {
        new AccountAuthenticator(app, TasksWebservice.getAccountConfig())
                .registerAccount("me", "https://127.0.0.1/", "me", "c", "pw", "");
        AppSettings settings = new AppSettings(app);
        settings.setDefaultAccount("me");
        settings.setLoggedIn(true);
        Strings.setTitles(app, Arrays.asList(new Title("171", "Download"), new Title("173", "Screen")));
        Intent intent = launch();
        // The logo screen must start the class that matches this configuration's layout, phone or
        // tablet.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        idle();
        return controller;
    }

    @Test
    public void freshInstallOpensAccountSetup() {
        // With no account and no login, the logo screen opens the account setup.
        assertEquals(TasksAccountSetupActivity.class.getName(), launch().getComponent().getClassName());
    }

    // The list and the settings screens in their panes, the settings activity from the menu, the
    // title of the screen that Back brings back, and new titles that add no second list.
    private void placesScreensAndRestoresTitles(ActivityController<? extends BaseMainActivity> controller,
                                                int listPane, int settingsPane, Class<?> settingsActivity,
                                                String titleWithoutBackStack) {
        BaseMainActivity main = controller.get();
        FragmentManager fragments = main.getSupportFragmentManager();
        assertTrue(fragments.findFragmentById(listPane) instanceof TaskGroupsFragment);

        main.showFragment(new ShowTaskGroupsExpandedWhenFragment(), "ShowTaskGroupsExpandedWhenFragment");
        idle();
        assertTrue(fragments.findFragmentById(settingsPane) instanceof ShowTaskGroupsExpandedWhenFragment);
        // A second settings fragment takes the same pane and sets the title to its own.
        main.showFragment(new DownloadPreferenceFragment(), "DownloadPreferenceFragment");
        idle();
        assertTrue(fragments.findFragmentById(settingsPane) instanceof DownloadPreferenceFragment);
        assertEquals("Download", main.getTitle().toString());
        // Back pops the second fragment, and the earlier screen's title "Screen" returns.
        main.getOnBackPressedDispatcher().onBackPressed();
        idle();
        assertEquals("Screen", main.getTitle().toString());

        main.onOptionsItemSelected(new RoboMenuItem(R.id.menu_settings));
        assertEquals(settingsActivity.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // the titles task's UPDATE_TITLES: the screen shows the new titles, one Back leaves it
        while (fragments.getBackStackEntryCount() > 0) {
            main.getOnBackPressedDispatcher().onBackPressed();
            idle();
        }
        assertEquals(titleWithoutBackStack, main.getTitle().toString());
        // Key 173 now reads "Display", and the broadcast tells the screen to reload its titles.
        Strings.setTitles(app, Arrays.asList(new Title("173", "Display")));
        app.sendBroadcast(new Intent(ActionNames.resolve(app, "com.pelbefen.UPDATE_TITLES")));
        idle();
        // The activity is fetched from the controller again and the list looked up afresh, rather
        // than reusing the earlier references.
        BaseMainActivity recreated = controller.get();
        TaskGroupsFragment list = (TaskGroupsFragment) recreated.getSupportFragmentManager().findFragmentById(listPane);
        // Item 1 shows the new title, and the single Back below finishes the activity, so no
        // second list was pushed.
        assertEquals("Display", list.getListAdapter().getItem(1));
        recreated.getOnBackPressedDispatcher().onBackPressed();
        idle();
        assertTrue(recreated.isFinishing());
    }

    @Test
    public void phoneMainScreen() {
        placesScreensAndRestoresTitles(mainScreen(PhoneMainActivity.class), R.id.fragment_container,
                R.id.fragment_container, TasksPhonePreferenceActivity.class, app.getString(R.string.app_name));
    }

    @Test
    @Config(qualifiers = "sw600dp-land")
    public void tabletMainScreen() {
        placesScreensAndRestoresTitles(mainScreen(TabletMainActivity.class), R.id.left_pane, R.id.right_pane,
                TasksTabletPreferenceActivity.class, "Screen"); // the right pane's first screen stays
    }

    /**
     * Simulates a finger drawn from y=10 to y=1000 in 20-pixel moves, all with one timestamp, far
     * enough down to start a refresh.
     */
    private static void swipeDown(TaskGroupsFragment list) {
        SwipeRefreshLayout layout = list.requireView().findViewById(R.id.swipe);
        long time = SystemClock.uptimeMillis();
        float x = layout.getWidth() / 2f;
        layout.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int y = 20; y <= 1000; y += 20) {
            layout.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, x, 1000, 0));
        // the layout calls its refresh listener at the end of the spinner's animation
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    // A swipe on the list reloads it, opens the login or shows the no-network message.
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void phoneMainScreenRefreshGates() {
        ShadowView.setUseRealViewAnimations(true); // drawn frames run the spinner's animation
        ShadowView.setUseRealDrawTraversals(true);
        try {
            ActivityController<PhoneMainActivity> controller = mainScreen(PhoneMainActivity.class);
            PhoneMainActivity main = controller.get();
            TaskGroupsFragment list = (TaskGroupsFragment) main.getSupportFragmentManager()
                    .findFragmentByTag("TaskGroupsFragment");

            // allowed: the list is loaded again, with the titles stored now
            Strings.setTitles(app, Arrays.asList(new Title("171", "Downloads")));
            swipeDown(list);
            // Index 0 now holds the new title stored for key 171.
            assertEquals("Downloads", list.getListAdapter().getItem(0));

            // logged out meanwhile: OPEN_LOGIN reaches the main screen, which opens the login
            new AppSettings(app).setLoggedIn(false);
            // The screen is paused and resumed after the logout, before the swipe.
            controller.pause().resume();
            swipeDown(list);
            assertEquals(TasksAccountSetupActivity.class.getName(),
                    shadowOf(main).getNextStartedActivity().getComponent().getClassName());

            // no network: the host shows the no-network message
            ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
            // With no active network info, the swipe shows the no-network toast instead of
            // loading.
            shadowOf(cm).setActiveNetworkInfo(null);
            swipeDown(list);
            assertEquals(app.getString(R.string.error_no_network), ShadowToast.getTextOfLatestToast());
        } finally {
            // Reset in finally so later tests run with Robolectric's default view behaviour even
            // if an assertion failed.
            ShadowView.setUseRealDrawTraversals(false);
            ShadowView.setUseRealViewAnimations(false);
        }
    }
}
