/*
 * Start-up checks for a registered default account and for a due PIN lock.
 */
package unnamed;

import android.content.Context;

import com.pelbefen.account.AccountAuthenticator;
import com.pelbefen.tasks.webservice.TasksWebservice;

public class StartupChecks
{
    /** Ready when the default account is registered on the device. */
    public static boolean isReady(Context context)
    {
        String account = new AppSettings(context).getDefaultAccount();
        // An empty name returns false before the account lookup runs.
        return !account.isEmpty() &&
                new AccountAuthenticator(context, TasksWebservice.getAccountConfig()).findAccount(account) != null;
    }

    public static boolean needsPasslock(Context context)
    {
        return SessionHandler.isPinDue(context);
    }
}
