/*
 * Fetches the identity-server parameters in the background, keeps them in app preferences only
 * when url, tenant and scope are all non-empty, and passes the raw response to the setup manager.
 * Any WebserviceException also clears the stored parameters.
 */
package unnamed;

import android.content.Context;

import com.pelbefen.account.SetupManager;
import com.pelbefen.parser.CommonParser;

public class IdsParametersTask extends WebserviceTask
{
    private final SetupManager manager;
    private WebserviceClient webservice;

    public IdsParametersTask(Context context, WebserviceClient webservice, SetupManager manager)
    {
        super(context, null);
        this.manager = manager;
        this.webservice = webservice;
    }

    @Override
    protected Object getDataFromWebservice()
    {
        SslUtilities.enforcePinning = true;
        SslUtilities.init(context);
        // Stays null when the call throws, so the manager then receives null.
        Object response = null;
        try
        {
            response = getWebservice().getIDsParameters();
            if (response instanceof SoapResponse)
            {
                IdsParameters idsParameters = CommonParser.parseGetIDsParameters((SoapResponse) response);
                // Saved first, then cleared if any of url, tenant or scope is null or empty.
                AppPrefs.saveIdsParameters(context, idsParameters);

                if (!isValidIdsParameters(idsParameters))
                {
                    AppPrefs.clearIdsParameters(context);
                }
            }
        }
        catch (WebserviceException e)
        {
            AppPrefs.clearIdsParameters(context);
            AppLog.debug(getClass().getName(), e.toString());
        }

        return response;
    }

    @Override
    protected void onPostExecute(Object data)
    {
        super.onPostExecute(data);
        // Pinning is switched back on after the base handling has notified the manager.
        SslUtilities.enforcePinning = true;
    }

    @Override
    protected void notifyUpdate(Object data)
    {
        if (manager != null)
        {
            // Hides the manager's progress before it handles the result.
            manager.hideProgress();
            manager.onIdsParametersResult(data);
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
        new IdsParametersTask(context, getWebservice(), manager).execute();
    }

    private boolean isValidIdsParameters(IdsParameters idsParameters)
    {
        return idsParameters != null && idsParameters.url != null && !idsParameters.url.isEmpty() &&
                idsParameters.tenant != null && !idsParameters.tenant.isEmpty() &&
                idsParameters.scope != null && !idsParameters.scope.isEmpty();
    }
}
