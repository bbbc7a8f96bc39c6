package com.pelbefen.preference.screen;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.pelbefen.account.AccountConfig;
import com.pelbefen.tasks.R;
import com.pelbefen.tasks.screen.PhoneMainActivity;
import com.pelbefen.tasks.screen.TabletMainActivity;

import unnamed.ScreenHelper;
import unnamed.SessionHandler;

/**
 * Asks for the PIN. Opened at app start it leads on to the main screen; opened over another screen it
 * only closes again.
 */
public abstract class BasePasslockInputActivity extends AppCompatActivity {
    protected SessionHandler sessionHandler;
    private EditText pinInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScreenHelper.applyWindowSettings(getWindow());
        setContentView(R.layout.passlock_input);
        createSessionHandler(SessionHandler.DEFAULT_TIMEOUT,
                getIntent().getStringExtra(SessionHandler.EXTRA_MIGRATION_DATA));

        ((ImageView) findViewById(R.id.passlock_icon))
                .setImageResource(getAccountConfig().getLockIcon());
        pinInput = findViewById(R.id.passlock_pin);
        findViewById(R.id.passlock_unlock).setOnClickListener(v -> onUnlockClicked());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Another lock screen is opened only by a subclass that names a different one.
        if (SessionHandler.isPinDue(this) && !getPasslockActivityClass().isInstance(this)) {
            startActivity(new Intent(this, getPasslockActivityClass()));
        }
    }

    @Override
    public void onBackPressed() {
        // Leaving the lock screen must not uncover the app behind it.
        finishAffinity();
    }

    private void onUnlockClicked() {
        if (!sessionHandler.unlock(pinInput.getText().toString())) {
            pinInput.setText("");
            pinInput.setError(getString(R.string.passlock_wrong_pin));
            return;
        }
        if (getIntent().getBooleanExtra("isLaunchedWhenStartingApp", false)) {
            startActivity(new Intent(this, ScreenHelper.isTablet(this) ?
                    TabletMainActivity.class : PhoneMainActivity.class));
        }
        finish();
    }

    protected abstract void createSessionHandler(int timeout, String migrationData);

    protected abstract AccountConfig getAccountConfig();

    public abstract Class<?> getPasslockActivityClass();
}
