/*
 * Base for background web service calls that return a plain Object, with an optional refresh
 * callback. Instances subscribe to the session observable when built. onPostExecute unsubscribes
 * and notifies on any result except an authentication error, which triggers a renewal broadcast
 * and keeps the subscription so that a null session notification restarts the task.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import net.openid.appauth.AuthorizationException;

import java.util.Observable;
import java.util.Observer;

public abstract class WebserviceTask extends AsyncTask<Void, Integer, Object> implements Observer
{

    protected Context context;
    private RefreshCallback mRefreshCallback;

    public WebserviceTask(Context context, RefreshCallback refreshCallback)
    {
        this.context = context;
        this.mRefreshCallback = refreshCallback;
        SessionObservable.getInstance().addObserver(this);
    }

    /**
     * Leaves context unset and does not subscribe.
     */
    public WebserviceTask()
    {
    }

    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();
        if (mRefreshCallback != null)
        {
            mRefreshCallback.onRefreshStart();
        }
    }

    protected abstract WebserviceClient getWebservice();

    protected abstract Object getDataFromWebservice();

    protected abstract void notifyUpdate(Object data);

    protected abstract void restartAsyncTask();

    @Override
    protected Object doInBackground(Void... params)
    {
        // Without a web service client the subclass is not asked and the result is null.
        Object response = null;
        if (getWebservice() != null)
        {
            response = getDataFromWebservice();
        }
        return response;
    }

    @Override
    protected void onPostExecute(Object data)
    {
        super.onPostExecute(data);
        if (context != null)
        {
            if (WebserviceErrors.isAuthenticationError(data))
            {
                notifyAuthenticationError();
            }
            else
            {
                SessionObservable.getInstance().deleteObserver(this);
                notifyUpdate(data);
            }
        }
        // Runs whether or not a context exists.
        setRefreshComplete();
    }

    protected void notifyAuthenticationError()
    {
        context.sendBroadcast(new Intent(ActionNames.resolve(context, "com.pelbefen.RENEW_AUTHENTICATION")));
    }

    public void setRefreshComplete()
    {
        if (mRefreshCallback != null)
        {
            mRefreshCallback.onRefreshComplete();
        }
    }

    public RefreshCallback getRefreshCallback()
    {
        return mRefreshCallback;
    }

    /**
     * Same handling as the async base: unsubscribe, then open login on invalid grant, broadcast
     * other authorization errors, restart on null, and ignore anything else.
     */
    @Override
    public void update(Observable observable, Object data)
    {
        SessionObservable.getInstance().deleteObserver(this);
        if (data instanceof AuthorizationException)
        {
            AuthorizationException exc = (AuthorizationException) data;
            if (exc.code == AuthorizationException.TokenRequestErrors.INVALID_GRANT.code)
            {
                context.sendBroadcast(new Intent(ActionNames.resolve(
                        context, "com.pelbefen.OPEN_LOGIN")));
            }
            else
            {
                if (mRefreshCallback != null)
                {
                    mRefreshCallback.onRefreshComplete();
                }
                context.sendBroadcast(new Intent(ActionNames.resolve(context, "com.pelbefen.DISPLAY_ERROR_MESSAGE"))
                            .putExtra(ActionNames.resolve(context, "com.pelbefen.DISPLAY_ERROR_MESSAGE"), exc.error));
            }
        }
        else if (data == null)
        {
            restartAsyncTask();
        }
    }
}
