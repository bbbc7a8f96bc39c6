/*
 * Gives the trimmed server address to a SetupManager that is built in the constructor with this
 * fragment. Lifecycle callbacks set the manager's active flag on resume, clear it on pause and
 * dispose of the manager on destroy. The hosting side passes authorization redirects in through
 * onAuthorizationResult. showStatus and setInputEnabled are the public ways to change the status
 * line and the input.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.pelbefen.account.AccountConfig;
import com.pelbefen.account.SetupManager;
import com.pelbefen.preference.screen.BaseAccountSetupActivity;

import net.openid.appauth.AuthorizationException;
import net.openid.appauth.AuthorizationResponse;

/**
 * The login screen: the server address, the login button and the status of the setup steps.
 */
public class LoginFragment extends Fragment
{
    /**
     * Exists before any view is created and lives until onDestroy, across view recreation.
     */
    private final SetupManager manager;
    private final boolean showLogo;
    private final int topImage;
    private final int tabletTopImage;
    private final int logoImage;

    private EditText serverAddress;
    private View loginButton;
    private TextView status;

    public LoginFragment(BaseAccountSetupActivity activity, AccountConfig accountConfig, boolean showLogo,
                         LoginConfig loginConfig, int topImage, int tabletTopImage, int logoImage,
                         String redirectScheme)
    {
        this.showLogo = showLogo;
        this.topImage = topImage;
        this.tabletTopImage = tabletTopImage;
        this.logoImage = logoImage;
        manager = new SetupManager(activity, accountConfig, this, redirectScheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.login_setup, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        ImageView image = view.findViewById(R.id.setupTopImage);
        // With showLogo set, the logo replaces the top image on every screen size.
        if (showLogo)
        {
            image.setImageResource(logoImage);
        }
        else
        {
            // A device whose smallest width is at least 600dp gets the tablet image.
            image.setImageResource(ScreenHelper.isTablet(requireContext()) ? tabletTopImage : topImage);
        }
        serverAddress = view.findViewById(R.id.setupServerAddress);
        status = view.findViewById(R.id.setupStatus);
        loginButton = view.findViewById(R.id.setupLoginButton);
        // Whitespace is trimmed first, so " host " is started as "host".
        loginButton.setOnClickListener(v -> manager.start(serverAddress.getText().toString().trim()));
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // The flag is true only between onResume and onPause.
        manager.active = true;
    }

    @Override
    public void onPause()
    {
        // The flag is cleared before super.onPause, while the fragment is still in its resumed
        // state.
        manager.active = false;
        super.onPause();
    }

    @Override
    public void onDestroy()
    {
        // Disposal follows the fragment, not its view, which matches the manager being created in
        // the constructor.
        manager.dispose();
        super.onDestroy();
    }

    public void onAuthorizationResult(AuthorizationResponse response, AuthorizationException exception)
    {
        // Passes the redirect result on to the manager unchanged.
        manager.onAuthorizationResult(response, exception);
    }

    public void showStatus(String text)
    {
        // Needs the views bound in onViewCreated; called before that, status is still null.
        status.setText(text);
    }

    public void setInputEnabled(boolean enabled)
    {
        // Enables or disables the address field and the button together.
        serverAddress.setEnabled(enabled);
        loginButton.setEnabled(enabled);
    }
}
