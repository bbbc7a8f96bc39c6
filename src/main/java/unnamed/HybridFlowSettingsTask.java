/*
 * Fetches the hybrid-flow settings from the web service in the background, keeps them in app
 * preferences only when they hold a client id, and reports the raw response to the setup manager.
 * Progress is shown before the call and dismissed after it. An authentication error clears the
 * stored settings before the manager hears of it.
 */
package unnamed;

import android.content.Context;

import com.pelbefen.account.AccountConfig;
import com.pelbefen.account.SetupManager;
import com.pelbefen.parser.CommonParser;

public class HybridFlowSettingsTask extends WebserviceTask
{

    private final SetupManager manager;
    private final AccountConfig accountData;
    private WebserviceClient webservice;

    public HybridFlowSettingsTask(Context context, WebserviceClient webservice, SetupManager manager,
                                  AccountConfig accountData)
    {
        super(context, null);
        this.manager = manager;
        this.accountData = accountData;
        this.webservice = webservice;
    }

    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();
        if (manager != null)
        {
            manager.showProgressDialog();
        }
    }

    @Override
    protected Object getDataFromWebservice()
    {
        // Pinning is switched on and the SSL setup reinitialised before the request.
        SslUtilities.enforcePinning = true;
        SslUtilities.init(context);
        Object response = getWebservice().getHybridFlowSettings();
        if (response instanceof SoapResponse)
        {
            HybridFlowSettings hybridFlowSettings = CommonParser.parseGetHybridFlowSettings((SoapResponse) response);
            // Saved first and cleared right after if the client id is null or empty.
            AppPrefs.saveHybridFlowSettings(context, hybridFlowSettings);

            if (!isValidHybridFlowSettings(hybridFlowSettings))
            {
                AppPrefs.clearHybridFlowSettings(context);
            }
        }

        return response;
    }

    @Override
    protected void onPostExecute(Object data)
    {
        if (manager != null)
        {
            manager.dismissProgressDialog();
        }
        if (context != null)
        {
            if (WebserviceErrors.isAuthenticationError(data))
            {
                notifyAuthenticationError();
            }
            else
            {
                SessionObservable.getInstance().deleteObserver(this);
            }
            notifyUpdate(data);
        }
        setRefreshComplete();
        SslUtilities.enforcePinning = true;
    }

    @Override
    protected void notifyUpdate(Object data)
    {
        if (manager != null)
        {
            manager.onHybridFlowSettingsResult(data);
        }
    }

    @Override
    protected void notifyAuthenticationError()
    {
        super.notifyAuthenticationError();
        AppPrefs.clearHybridFlowSettings(context);
        if (manager != null)
        {
            manager.onAuthenticationError();
        }
    }

    @Override
    protected WebserviceClient getWebservice()
    {
        return webservice;
    }

    @Override
    protected void restartAsyncTask()
    {
        // A new task is built because an AsyncTask instance can run only once; accountData is kept
        // only to pass on here.
        new HybridFlowSettingsTask(context, getWebservice(), manager, accountData).execute();
    }

    private boolean isValidHybridFlowSettings(HybridFlowSettings hybridFlowSettings)
    {
        return hybridFlowSettings != null && hybridFlowSettings.clientId != null && !hybridFlowSettings.clientId.isEmpty();
    }
}
