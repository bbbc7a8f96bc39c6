/*
 * Hosts the app's fragments in one container on a phone or two panes on a tablet, with layout and
 * pane mode given by the subclass. A fragment placed into an occupied container goes on the back
 * stack, and each back stack change shows the title stored for the shown fragment's index. A
 * receiver registered in onCreate and removed in onDestroy handles the app's error, title, reset
 * and login broadcasts. The options menu adds one settings entry that opens the subclass's
 * preference activity.
 */
package com.pelbefen.tasks.screen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.pelbefen.tasks.R;
import com.pelbefen.tasks.preference.screen.TasksAccountSetupActivity;

import unnamed.ActionNames;
import unnamed.ErrorCallback;
import unnamed.PreferenceHost;
import unnamed.ScreenHelper;

/**
 * The main screen: one pane on a phone, two on a tablet. Fragments are placed by showFragment; the title of
 * each screen is kept under the index that getFragmentIndex gives and shown again when the back stack brings
 * that screen back, and the back stack is named by getFragmentPosition.
 */
public abstract class BaseMainActivity extends AppCompatActivity implements ErrorCallback, PreferenceHost {
    /** The number of the task screens' indices; settings screens count from here on. */
    protected int indexOffset = 3;

    /**
     * Holds titles for indices 0 to 15; setTitle stores nothing outside that range and
     * showStoredTitle treats it as absent.
     */
    private final String[] titles = new String[16];

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Actions are compared in their package-scoped form, as they were added to the filter
            // in onCreate.
            if (ActionNames.resolve(context, "com.pelbefen.DISPLAY_ERROR_MESSAGE").equals(action)) {
                showError(intent.getStringExtra(action));
            } else if (ActionNames.resolve(context, "com.pelbefen.UPDATE_TITLES").equals(action)) {
                // Restarts the activity, so its layout and fragments are built anew.
                recreate();
            } else if ("com.pelbefen.RESET_DATA".equals(action)) {
                ScreenHelper.applyWindowSettings(getWindow());
            } else {
                // OPEN_LOGIN: the user signs in again.
                startActivity(new Intent(context, TasksAccountSetupActivity.class));
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        ScreenHelper.applyWindowSettings(getWindow());
        // Runs on every back stack change, so popping a screen brings back that screen's stored
        // title.
        getSupportFragmentManager().addOnBackStackChangedListener(this::showStoredTitle);
        IntentFilter filter = new IntentFilter("com.pelbefen.RESET_DATA"); // sent under this exact action
        for (String action : new String[]{"OPEN_LOGIN", "DISPLAY_ERROR_MESSAGE", "UPDATE_TITLES"}) {
            filter.addAction(ActionNames.resolve(this, "com.pelbefen." + action));
        }
        // From API 33 the receiver is registered as not exported, so broadcasts from other apps do
        // not reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        else
            registerReceiver(receiver, filter);
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate; unregistering a receiver that is not registered
        // throws IllegalArgumentException.
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    protected abstract int getLayoutId();

    protected abstract boolean isTwoPane();

    protected abstract Class<?> getPreferenceActivityClass();

    @Override
    public abstract void showFragment(Fragment f, String tag);

    public int getFragmentIndex(Fragment fragment) {
        // With this default, every fragment's title falls back to the app name and setTitle stores
        // nothing.
        return -1;
    }

    public int getFragmentPosition(Fragment fragment) {
        // The count is taken before the new transaction commits, so the first back stack entry is
        // named "0", the next "1", and so on.
        return getSupportFragmentManager().getBackStackEntryCount();
    }

    protected void showInSinglePane(Fragment f, String tag) {
        place(R.id.fragment_container, f, tag);
    }

    protected void showInLeftPane(Fragment f, String tag) {
        place(R.id.left_pane, f, tag);
    }

    protected void showInRightPane(Fragment f, String tag) {
        place(R.id.right_pane, f, tag);
    }

    private void place(int containerId, Fragment f, String tag) {
        // The first fragment of an empty container is not put on the back stack, so back never
        // pops to an empty container.
        boolean first = getSupportFragmentManager().findFragmentById(containerId) == null;
        androidx.fragment.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction()
                .replace(containerId, f, tag);
        if (!first)
            transaction.addToBackStack(String.valueOf(getFragmentPosition(f)));
        transaction.commit();
    }

    /** The title stored for the fragment now shown (the right pane's on two panes), else the app's name. */
    private void showStoredTitle() {
        Fragment shown = getSupportFragmentManager()
                .findFragmentById(isTwoPane() ? R.id.right_pane : R.id.fragment_container);
        int index = shown == null ? -1 : getFragmentIndex(shown);
        // Index -1 or 16 and above gives null, which, like an unset slot, shows the app name.
        String title = index >= 0 && index < titles.length ? titles[index] : null;
        setTitle(title != null ? title : getString(R.string.app_name));
    }

    @Override
    public void setTitle(String title, int source) {
        // Out-of-range sources still set the visible title, only without storing it.
        if (source >= 0 && source < titles.length)
            titles[source] = title;
        setTitle(title);
    }

    @Override
    public int getTitleSource(Fragment fragment) {
        return getFragmentIndex(fragment);
    }

    @Override
    public void showError(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(0, R.id.menu_settings, 0, R.string.settings);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_settings) {
            startActivity(new Intent(this, getPreferenceActivityClass()));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
