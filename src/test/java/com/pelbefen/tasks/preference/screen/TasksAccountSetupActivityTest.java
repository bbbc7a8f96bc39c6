/*
 * Runs the account setup screen against a local HTTPS stub server. It covers sign-in through
 * AppAuth and a browser redirect, token and title storage, renewal with the refresh token, and
 * refusal of unreachable or wrongly keyed servers. Each test starts a fresh stub and registers a
 * browser for AppAuth to find, and the stub is stopped afterwards. Work runs on background threads
 * and the main looper, so results are polled with await. submit fills in the server address and
 * clicks login, and status reads the status line, where failures begin with "NOT OK: ".
 */
package com.pelbefen.tasks.preference.screen;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.pelbefen.account.AccountAuthenticator;
import com.pelbefen.tasks.R;
import com.pelbefen.tasks.asynctask.TaskGetTitlesAsyncTask;
import com.pelbefen.tasks.screen.PhoneMainActivity;
import com.pelbefen.tasks.webservice.TasksWebservice;

import net.openid.appauth.AuthorizationManagementActivity;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.InputStream;
import java.net.*;
import java.util.*;
import java.util.function.Supplier;

import javax.net.ssl.HttpsURLConnection;

import stubs.AppStartRunner;
import stubs.StubServer;
import unnamed.*;

import static android.os.Looper.getMainLooper;

@RunWith(RobolectricTestRunner.class)
public class TasksAccountSetupActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Started in setUp and stopped in tearDown; tests that need other certificates start extra
     * servers and stop them themselves.
     */
    private StubServer stub;

    @Before
    public void setUp() throws Exception {
        stub = StubServer.start();
        AppStartRunner.installBrowser(app); // a browser for the sign-in (AppAuth looks one up)
    }

    @After
    public void tearDown() {
        stub.stop();
    }

    // The setup's sign-in in the browser; gives the redirect that hands its answer to the setup screen.
    private Intent signIn() throws Exception {
        // Submitting the stub's address leads the setup to start AppAuth's management activity,
        // which carries the authorize request in its authIntent extra.
        TasksAccountSetupActivity login = submit(stub.baseUrl());
        Intent start = await(() -> shadowOf(login).getNextStartedActivity());
        Uri authorize = ((Intent) start.getParcelableExtra("authIntent")).getData();
        // The authorize URL must point at the stub and carry a nonce and the tenant hint.
        assertTrue(authorize.toString().startsWith(stub.baseUrl() + "connect/authorize?"));
        assertNotNull(authorize.getQueryParameter("nonce"));
        assertEquals("tenant:stub-tenant", authorize.getQueryParameter("acr_values"));

        // The browser: the sign-in server redirects to the app, AppAuth hands the answer to the setup screen
        HttpsURLConnection browser = (HttpsURLConnection) new URL(authorize.toString()).openConnection();
        // Redirects are not followed, so the Location header keeps the redirect back to the app
        // with the code.
        browser.setInstanceFollowRedirects(false);
        assertEquals(302, browser.getResponseCode());
        ActivityController<AuthorizationManagementActivity> appAuth =
                Robolectric.buildActivity(AuthorizationManagementActivity.class, start).setup();
        // On its first resume AppAuth opens the browser view; the redirect then arrives as a new
        // intent while it is paused, as when a browser returns.
        assertEquals(Intent.ACTION_VIEW, shadowOf(appAuth.get()).getNextStartedActivity().getAction());
        appAuth.pause().newIntent(AuthorizationManagementActivity.createResponseHandlingIntent(app,
                Uri.parse(browser.getHeaderField("Location")))).resume();
        // AppAuth passes the answer on as its next started activity, the intent back to the setup
        // screen.
        return shadowOf(appAuth.get()).getNextStartedActivity();
    }

    @Test
    public void setupSignsInStoresTokensAndTitlesAndReplayedCodeOpensLogin() throws Exception {
        Intent redirect = signIn();
        ActivityController<TasksAccountSetupActivity> back =
                Robolectric.buildActivity(TasksAccountSetupActivity.class, redirect).setup();
        AppSettings settings = new AppSettings(app);
        // Polls until the setup has stored a logged-in session.
        await(() -> settings.isLoggedIn(false) ? true : null);
        assertTrue(StartupChecks.isReady(app) && back.get().isFinishing());
        assertEquals(PhoneMainActivity.class.getName(),
                shadowOf(back.get()).getNextStartedActivity().getComponent().getClassName());
        AccountAuthenticator accounts = new AccountAuthenticator(app, TasksWebservice.getAccountConfig());
        String account = settings.getDefaultAccount();
        // The account stores the stub's address and both tokens, neither of them empty.
        assertEquals(stub.baseUrl(), accounts.getWebserviceUrl(account));
        assertFalse(accounts.getAccessToken(account).isEmpty());
        assertFalse(accounts.getRefreshToken(account).isEmpty());

        // Leaving the setup starts the title download; title 171 turns into "Download" once it has
        // arrived.
        back.pause();
        await(() -> Strings.getString(app, 171).equals("Download") ? true : null);

        // The code is used up: the sign-in server answers invalid_grant, session observers open the login
        new TaskGetTitlesAsyncTask(app, Strings.TITLE_CONFIG, Strings::setTitles);
        // Building the setup again from the same redirect sends the used code a second time.
        TasksAccountSetupActivity replay = Robolectric.buildActivity(TasksAccountSetupActivity.class, redirect)
                .setup().get();
        String openLogin = ActionNames.resolve(app, "com.pelbefen.OPEN_LOGIN");
        // The action name is resolved for this app, and the wait ends when that OPEN_LOGIN
        // broadcast has been sent.
        await(() -> shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(i -> openLogin.equals(i.getAction())) ? true : null);
        // The status line shows the error the server returned.
        assertEquals("NOT OK: invalid_grant", status(replay));
    }

    // A call with an expired access token is refused; the session is renewed with the refresh token.
    @Test
    public void expiredSessionIsRenewedAndUnknownRefreshTokenOpensLogin() throws Exception {
        ActivityController<TasksAccountSetupActivity> back =
                Robolectric.buildActivity(TasksAccountSetupActivity.class, signIn()).setup();
        // The main-screen intent appears only after sign-in has finished and the tokens are
        // stored.
        Intent mainScreen = await(() -> shadowOf(back.get()).getNextStartedActivity());
        AccountAuthenticator accounts = new AccountAuthenticator(app, TasksWebservice.getAccountConfig());
        String account = new AppSettings(app).getDefaultAccount();
        String accessToken = accounts.getAccessToken(account), refreshToken = accounts.getRefreshToken(account);

        // From here the stub refuses the current access token; with false the renewal still
        // succeeds, while with true, further below, it does not.
        stub.expireTokens(false);
        back.pause(); // leaving the setup fetches the titles: refused, renewed, fetched again
        await(() -> Strings.getString(app, 171).equals("Download") ? true : null);
        // Both tokens were replaced by the renewal.
        assertNotEquals(accessToken, accounts.getAccessToken(account));
        assertNotEquals(refreshToken, accounts.getRefreshToken(account));
        assertFalse(accounts.getAccessToken(account).isEmpty());

        // The main screen is built from the intent the setup started, so the login it opens can be
        // read from it.
        PhoneMainActivity main = Robolectric.buildActivity(PhoneMainActivity.class, mainScreen).setup().get();
        stub.expireTokens(true);
        new TaskGetTitlesAsyncTask(app, Strings.TITLE_CONFIG, Strings::setTitles).execute();
        // When renewal fails, the main screen starts the setup activity again.
        Intent login = await(() -> shadowOf(main).getNextStartedActivity());
        assertEquals(TasksAccountSetupActivity.class.getName(), login.getComponent().getClassName());
    }

    @Test
    public void unreachableAddressShowsNotOk() throws Exception {
        int port;
        // Binding port 0 takes a free port, and closing the socket leaves nothing listening there,
        // so the connection is refused.
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            port = closed.getLocalPort();
        }
        TasksAccountSetupActivity login = submit("https://127.0.0.1:" + port + "/");
        await(() -> status(login).startsWith("NOT OK: ") ? true : null);
        // A failed setup registers no account.
        assertEquals(0, new AccountAuthenticator(app, TasksWebservice.getAccountConfig()).getAccounts().length);
    }

    // A server with the pinned key and another host name passes only while its host check is disabled.
    @Test
    public void serverNamingAnotherHostIsRefusedUnlessHostCheckDisabled() throws Exception {
        // A second stub whose certificate names another host.
        StubServer other = start("/other-host.p12");
        try {
            TasksAccountSetupActivity refused = submit(other.baseUrl());
            await(() -> status(refused).startsWith("NOT OK: ") ? true : null);
            // The status begins with "NOT OK: ", then the SSL_PROTOCOL_EXCEPTION code and " - ".
            assertTrue(status(refused), status(refused).startsWith("NOT OK: "
                    + WebserviceErrors.SSL_PROTOCOL_EXCEPTION.code + " - "));
            assertEquals(0, new AccountAuthenticator(app, TasksWebservice.getAccountConfig()).getAccounts().length);

            // Once the server's about data says its host check is disabled, the next submit
            // reaches the sign-in activity.
            other.data().getAsJsonObject("about").addProperty("HostCheckDisabled", "true");
            TasksAccountSetupActivity accepted = submit(other.baseUrl());
            Intent signIn = await(() -> shadowOf(accepted).getNextStartedActivity());
            assertEquals(AuthorizationManagementActivity.class.getName(), signIn.getComponent().getClassName());
        } finally {
            other.stop();
        }
    }

    // Pins are learned only from a server with the pinned key; a refused or left check turns every check on.
    @Test
    public void serverWithoutPinnedKeyIsRefusedAndChecksStayOn() throws Exception {
        StubServer unpinned = start("/unpinned.p12"), otherHost = start("/other-host.p12");
        try {
            TasksAccountSetupActivity refused = submit(unpinned.baseUrl());
            await(() -> status(refused).startsWith("NOT OK: ") ? true : null);
            assertTrue(status(refused), status(refused).startsWith("NOT OK: "
                    + WebserviceErrors.SSL_PROTOCOL_EXCEPTION.code + " - "));
            // A refused server leaves no pin configuration stored.
            assertNull(AppPrefs.getPinConfig(app));
            // A direct client call to the other-host server is refused too, because no pins were
            // learned and every check stays on.
            assertRefused(otherHost);

            ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // the check's calls run within the click
            ActivityController<TasksAccountSetupActivity> left =
                    Robolectric.buildActivity(TasksAccountSetupActivity.class).setup();
            submit(left, stub.baseUrl());
            left.pause(); // left before the check's result arrives
            shadowOf(getMainLooper()).idle();
            // After a check that was left before its result arrived, the unpinned server is still
            // refused.
            assertRefused(unpinned);
        } finally {
            unpinned.stop();
            otherHost.stop();
        }
    }

    // A task that completes ends its refresh and no longer follows the session.
    @Test
    public void mappedTaskEndsRefreshAndSessionWatch() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        List<String> calls = new ArrayList<>();
        // An anonymous task with a refresh callback and hooks that record which of them run; no
        // webservice is given.
        new MappedWebserviceTask(app, new RefreshCallback() {
            public void onRefreshStart() { calls.add("start"); }
            public void onRefreshComplete() { calls.add("complete"); }
        }, null) {
            protected void notifyUpdate(Object data) { calls.add("update"); }
            protected String getErrorDialogTitle() { return null; }
            protected WebserviceClient getWebservice() { return null; }
            protected void onPostException(Object data) { calls.add("error"); }
            protected void restartAsyncTask() { calls.add("restart"); }
        }.execute();
        shadowOf(getMainLooper()).idle();
        // A session event after completion must record nothing more, so the list ends at
        // "complete", with no "error" or "restart".
        SessionObservable.getInstance().notifySessionEvent(null);
        assertEquals(Arrays.asList("start", "update", "complete"), calls);
    }

    /**
     * Starts an extra stub from a key store in the test resources; the stream is closed once start
     * returns.
     */
    private StubServer start(String keyStore) throws Exception {
        try (InputStream keys = getClass().getResourceAsStream(keyStore)) {
            return StubServer.start(keys, "otherpass".toCharArray());
        }
    }

    /**
     * Calls about() directly and passes only if it throws with SSL_PROTOCOL_EXCEPTION; a success
     * or any other error kind fails.
     */
    private static void assertRefused(StubServer server) {
        try {
            new WebserviceClient(server.baseUrl()).about();
            fail("accepted " + server.baseUrl());
        } catch (WebserviceException e) {
            assertEquals(WebserviceErrors.SSL_PROTOCOL_EXCEPTION, e.getError());
        }
    }

    /**
     * Builds a fresh setup screen and submits the address on it.
     */
    private TasksAccountSetupActivity submit(String address) {
        return submit(Robolectric.buildActivity(TasksAccountSetupActivity.class).setup(), address);
    }

    private static TasksAccountSetupActivity submit(ActivityController<TasksAccountSetupActivity> screen,
                                                    String address) {
        TasksAccountSetupActivity login = screen.get();
        ((TextView) login.findViewById(R.id.setupServerAddress)).setText(address);
        login.findViewById(R.id.setupLoginButton).performClick();
        return login;
    }

    private static String status(TasksAccountSetupActivity activity) {
        return ((TextView) activity.findViewById(R.id.setupStatus)).getText().toString();
    }

    /**
     * Runs up to 600 rounds of looper idle, probe and 50 ms sleep, about 30 seconds; the sleep
     * gives background threads time to move on.
     */
    private static <T> T await(Supplier<T> probe) throws InterruptedException {
        for (int i = 0; i < 600; i++) {
            shadowOf(getMainLooper()).idle();
            T value = probe.get();
            if (value != null) {
                return value;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }
}
