package unnamed;

import android.app.Application;
import android.content.IntentFilter;
import android.os.Build;

public class BaseApplication extends Application
{
    @Override
    public void onCreate()
    {
        super.onCreate();
        AppPrefs.prepare(this);
        SslUtilities.init(this);
        // While the app runs, a refused call of the signed-in account renews its session.
        IntentFilter renew = new IntentFilter(ActionNames.resolve(this, "com.pelbefen.RENEW_AUTHENTICATION"));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            registerReceiver(new SessionRenewer(), renew, RECEIVER_NOT_EXPORTED);
        else
            registerReceiver(new SessionRenewer(), renew);
    }
}
