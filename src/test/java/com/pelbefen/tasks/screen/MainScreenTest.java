package com.pelbefen.tasks.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.pelbefen.account.AccountAuthenticator;
import com.pelbefen.tasks.preference.screen.TasksAccountSetupActivity;
import com.pelbefen.tasks.webservice.TasksWebservice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

import unnamed.AppSettings;
import unnamed.BaseSwipeListFragment;
import unnamed.SwipeRefreshController;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private Intent launch() {
        Robolectric.buildActivity(TasksLogoActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return shadowOf(app).getNextStartedActivity();
    }

    private void logIn() {
        new AccountAuthenticator(app, TasksWebservice.getAccountSelector())
                .registerAccount("me", "https://127.0.0.1/", "me", "c", "pw", "");
        AppSettings settings = new AppSettings(app);
        settings.setDefaultAccount("me");
        settings.setLoggedIn(true);
    }

    @Test
    public void freshInstallOpensAccountSetup() {
        assertEquals(TasksAccountSetupActivity.class.getName(), launch().getComponent().getClassName());
    }

    @Test
    @Config(qualifiers = "sw600dp-land")
    public void loggedInTabletOpensTabletMainScreen() {
        logIn();
        assertEquals(TabletMainActivity.class.getName(), launch().getComponent().getClassName());
    }

    @Test
    public void phoneMainScreenRefreshGates() throws Exception {
        logIn();
        Intent intent = launch();
        assertEquals(PhoneMainActivity.class.getName(), intent.getComponent().getClassName());
        PhoneMainActivity activity = Robolectric.buildActivity(PhoneMainActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        TaskGroupsFragment fragment = (TaskGroupsFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("TaskGroupsFragment");
        Field field = BaseSwipeListFragment.class.getDeclaredField("refreshHelper");
        field.setAccessible(true);
        SwipeRefreshController refresh = (SwipeRefreshController) field.get(fragment);

        // allowed: the fragment reloads its list
        fragment.setListAdapter(null);
        refresh.onRefresh();
        assertTrue(fragment.getListAdapter() != null);

        // refresh not allowed: OPEN_LOGIN reaches the main screen, which opens the login
        new AppSettings(app).setLoggedIn(false);
        refresh.setOffline(false);
        refresh.onRefresh();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(TasksAccountSetupActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // no network: the host shows the no-network message
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        refresh.onRefresh();
        assertEquals(app.getString(com.pelbefen.tasks.R.string.error_no_network), ShadowToast.getTextOfLatestToast());
    }
}
