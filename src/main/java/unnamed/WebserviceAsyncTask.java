/*
 * Base for background web service calls that report through a TaskResult and optional refresh and
 * error callbacks. Each instance registers with the session observable when built and leaves it
 * once it finishes normally. After an authentication error it stays registered, and a later null
 * session notification makes it start a fresh copy of itself through restartAsyncTask.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import net.openid.appauth.AuthorizationException;

import java.util.Observable;
import java.util.Observer;

public abstract class WebserviceAsyncTask extends AsyncTask<Void, Integer, TaskResult<Object>> implements Observer
{

    /**
     * The "NOT OK: " prefix that showErrorMessage removes from messages.
     */
    private static final String sERROR_HEADER = String.format("%s: ", "NOT OK");
    private RefreshCallback mRefreshCallback;
    private ErrorCallback mErrorCallback;
    protected Context context;

    public WebserviceAsyncTask(Context context, RefreshCallback refreshCallback, ErrorCallback errorCallback)
    {
        this.context = context;
        this.mRefreshCallback = refreshCallback;
        this.mErrorCallback = errorCallback;
        SessionObservable.getInstance().addObserver(this);
    }

    /**
     * Sets no context and does not register with the session observable.
     */
    public WebserviceAsyncTask()
    {
    }

    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();
        setRefreshing();
    }

    protected abstract WebserviceClient getWebservice();

    protected abstract void notifyUpdate(Object data);

    protected abstract void onPostException(Object data);

    protected abstract void restartAsyncTask();

    @Override
    protected TaskResult<Object> doInBackground(Void... params)
    {
        Object body;
        try
        {
            body = getData();
        }
        catch (Exception exception)
        {
            body = exception;
        }
        TaskResult<Object> result = new TaskResult<>(body);
        if (body instanceof Exception)
        {
            result = new TaskResult<>((Exception) body);
        }
        return result;
    }

    /**
     * Returns null unless overridden.
     */
    protected Object getData()
    {
        return null;
    }

    @Override
    protected void onPostExecute(TaskResult<Object> result)
    {
        super.onPostExecute(result);
        // Without a context the method returns before setRefreshComplete, so the refresh callback
        // is not told the work ended.
        if (context == null) return;
        if (result.exception == null && !(result.value instanceof Exception))
        {
            SessionObservable.getInstance().deleteObserver(this);
            notifyUpdate(result.value);
        }
        else
        {
            // Receives the whole TaskResult, not just its value.
            onPostException(result);
            // On an authentication error the task stays an observer so the session renewal can
            // restart it.
            if (WebserviceErrors.isAuthenticationError(result.exception))
            {
                notifyAuthenticationError();
            }
            else
            {
                SessionObservable.getInstance().deleteObserver(this);
                showErrorMessage(result.exception.getMessage());
            }
        }
        setRefreshComplete();
    }

    @Override
    protected void onCancelled()
    {
        super.onCancelled();
        setRefreshComplete();
    }

    /**
     * Strings lose the "NOT OK: " prefix, so "NOT OK: Timeout" shows "Timeout"; a null or
     * non-String message is replaced by a stored localized message. Nothing is shown without an
     * error callback.
     */
    private void showErrorMessage(Object messageToShow)
    {
        if (mErrorCallback != null)
        {
            if (messageToShow instanceof String)
            {
                messageToShow = ((String)messageToShow).replace(sERROR_HEADER, "");
            }
            else
            {
                messageToShow = ErrorMessages.getMessage(context, 37);
            }
            mErrorCallback.showError((String)messageToShow);
        }
    }

    private void setRefreshing()
    {
        if (mRefreshCallback != null)
        {
            mRefreshCallback.onRefreshStart();
        }
    }

    private void setRefreshComplete()
    {
        if (mRefreshCallback != null)
        {
            mRefreshCallback.onRefreshComplete();
        }
    }

    protected void notifyAuthenticationError()
    {
        context.sendBroadcast(new Intent(ActionNames.resolve(context, "com.pelbefen.RENEW_AUTHENTICATION")));
    }

    protected ErrorCallback getErrorCallback()
    {
        return mErrorCallback;
    }

    /**
     * Always unsubscribes first. An invalid-grant token error asks for the login screen, other
     * authorization errors end the refresh and broadcast the error text, a null notification
     * restarts the task, and anything else is ignored.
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
