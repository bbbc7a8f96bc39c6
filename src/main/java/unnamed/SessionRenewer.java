package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelbefen.account.AccountAuthenticator;
import com.pelbefen.tasks.webservice.TasksWebservice;

/**
 * Receives RENEW_AUTHENTICATION, sent when the server refused a call of the signed-in account: the account's
 * refresh token is exchanged at the sign-in server. The new tokens are stored and the waiting tasks restart
 * (SessionObservable is told null); a refused exchange is told to them as it is.
 */
public class SessionRenewer extends BroadcastReceiver
{
    private final AuthorizationHelper authorizationHelper = new AuthorizationHelper();

    @Override
    public void onReceive(Context context, Intent intent)
    {
        IdsParameters idsParameters = AppPrefs.getIdsParameters(context);
        HybridFlowSettings hybridFlowSettings = AppPrefs.getHybridFlowSettings(context);
        authorizationHelper.configureClient(idsParameters.url, idsParameters.tenant, idsParameters.scope,
                hybridFlowSettings.clientId, hybridFlowSettings.clientSecret, AppPrefs.getRedirectScheme(context));
        AccountAuthenticator authenticator = new AccountAuthenticator(context, TasksWebservice.getAccountConfig());
        String account = new AppSettings(context).getDefaultAccount();
        authorizationHelper.authorize(context, null, null, authenticator.getCode(account), null,
                authenticator.getRefreshToken(account), (response, exception) ->
                {
                    if (response != null)
                    {
                        authenticator.updateTokens(account, response.refreshToken, response.accessToken);
                    }
                    SessionObservable.getInstance().notifySessionEvent(exception);
                });
    }
}
