/*
 * Drives the app's first launch as one Robolectric test, screen by screen. Each screen comes from
 * an ActivityController that show idles, records and keeps in left, so that leave can pause and
 * stop it once the next screen is built. The started intent is read from the activity's shadow,
 * and until idles the main looper and sleeps 50 ms between tries, up to 600 tries, before it
 * fails. The sign-in answer comes from the Location header of an HTTPS request that does not
 * follow redirects, which is handed back to AppAuth's management activity. The title broadcast is
 * counted before leave, so settle waits for one more.
 */
package stubs;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.pelbefen.tasks.R;
import com.pelbefen.tasks.screen.TasksLogoActivity;

import unnamed.ActionNames;

import net.openid.appauth.AuthorizationManagementActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.time.Duration;
import java.util.function.Supplier;

import javax.net.ssl.HttpsURLConnection;

/**
 * Starts the stand-in server, launches the app as a fresh install, follows each activity it starts, plays the
 * browser of the sign-in, prints what each screen shows and saves it as target/screens/N-Activity.png.
 * Run: mvn -B test -Dtest=AppStartRunner -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartRunner
{
    private final Application app = RuntimeEnvironment.getApplication();
    private int screen;

    @Test
    public void start() throws Exception
    {
        StubServer stub = StubServer.start();
        installBrowser(app);
        try
        {
            Activity activity = show(Robolectric.buildActivity(TasksLogoActivity.class).setup());
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
            Activity setup = show(Robolectric.buildActivity(Class.forName(next(activity).getComponent().getClassName()).asSubclass(Activity.class), next).setup());
            ((TextView) setup.findViewById(R.id.setupServerAddress)).setText(stub.baseUrl());
            setup.findViewById(R.id.setupLoginButton).performClick();
            Intent browse = await(setup);
            Uri authorize = ((Intent) browse.getParcelableExtra("authIntent")).getData();
            System.out.println("browser opens " + authorize);
            HttpsURLConnection browser = (HttpsURLConnection) new URL(authorize.toString()).openConnection();
            browser.setInstanceFollowRedirects(false);
            browser.getResponseCode();
            ActivityController<AuthorizationManagementActivity> appAuth =
                    Robolectric.buildActivity(AuthorizationManagementActivity.class, browse).setup();
            shadowOf(appAuth.get()).getNextStartedActivity();
            leave();
            appAuth.pause().newIntent(AuthorizationManagementActivity.createResponseHandlingIntent(app,
                    Uri.parse(browser.getHeaderField("Location")))).resume();
            Intent redirect = shadowOf(appAuth.get()).getNextStartedActivity();
            left = appAuth;
            Activity back = show(Robolectric.buildActivity(Class.forName(redirect.getComponent().getClassName()).asSubclass(Activity.class), redirect).setup());
            Intent main = await(back);
            ActivityController<? extends Activity> mainScreen =
                    Robolectric.buildActivity(Class.forName(main.getComponent().getClassName()).asSubclass(Activity.class), main).setup();
            String updateTitles = ActionNames.resolve(app, "com.pelbefen.UPDATE_TITLES");
            int sent = sent(updateTitles);
            leave();
            settle(updateTitles, sent);
            show(mainScreen);
        }
        finally
        {
            stub.stop();
        }
    }

    private Intent next;

    private Intent next(Activity activity)
    {
        next = shadowOf(activity).getNextStartedActivity();
        return next;
    }

    private Intent await(Activity activity) throws InterruptedException
    {
        return until(() -> shadowOf(activity).getNextStartedActivity(),
                "the app opened nothing after " + activity.getClass().getSimpleName());
    }

    /** Lets the main looper run, for at most 30 s, until found gives a value. */
    private <T> T until(Supplier<T> found, String failure) throws InterruptedException
    {
        for (int i = 0; i < 600; i++)
        {
            shadowOf(getMainLooper()).idle();
            T value = found.get();
            if (value != null)
                return value;
            Thread.sleep(50);
        }
        throw new AssertionError(failure);
    }

    /** The activity that the next screen leaves behind. */
    private ActivityController<? extends Activity> left;

    /** Pauses and stops the activity that the runner leaves, as Android does when the next one has opened. */
    private void leave()
    {
        if (left != null)
            left.pause().stop();
        left = null;
    }

    private int sent(String action)
    {
        int count = 0;
        for (Intent sent : shadowOf(app).getBroadcastIntents())
            if (action.equals(sent.getAction()))
                count++;
        return count;
    }

    /** Lets the main looper run until the app has sent the given broadcast once more. */
    private void settle(String action, int before) throws InterruptedException
    {
        until(() -> sent(action) > before ? action : null, "the app sent no " + action);
    }

    private Activity show(ActivityController<? extends Activity> controller) throws Exception
    {
        leave();
        left = controller;
        shadowOf(getMainLooper()).idle();
        Activity activity = controller.get();
        StringBuilder fragments = new StringBuilder();
        if (activity instanceof FragmentActivity)
            for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments())
                fragments.append(' ').append(f.getClass().getSimpleName());
        System.out.println("screen " + (++screen) + ": " + activity.getClass().getSimpleName() + " fragments:" + fragments);
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, screen + "-" + activity.getClass().getSimpleName() + ".png")))
        {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return activity;
    }

    /** Installs a browser that AppAuth can pick for the sign-in. */
    public static void installBrowser(Application app)
    {
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = browser.activityInfo.name = "org.example.browser";
        browser.filter = new IntentFilter(Intent.ACTION_VIEW);
        browser.filter.addCategory(Intent.CATEGORY_BROWSABLE);
        browser.filter.addDataScheme("http");
        browser.filter.addDataScheme("https");
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW,
                Uri.fromParts("http", "", "")).addCategory(Intent.CATEGORY_BROWSABLE), browser);
        PackageInfo info = new PackageInfo();
        info.packageName = "org.example.browser";
        info.versionName = "1";
        info.signatures = new Signature[]{new Signature("00")};
        shadowOf(app.getPackageManager()).installPackage(info);
    }
}
