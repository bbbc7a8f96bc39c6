/*
 * Variant of the base async task that takes its data from getDataFromWebservice instead of getData
 * and wraps any thrown exception into the TaskResult. It also gives subclasses a shared
 * SoapObjectMapper.
 */
package unnamed;

import android.content.Context;

import com.pelbefen.parser.mapper.SoapObjectMapper;

import java.lang.reflect.InvocationTargetException;

public abstract class MappedWebserviceTask extends WebserviceAsyncTask
{

    protected SoapObjectMapper mapper = new SoapObjectMapper();

    public MappedWebserviceTask(Context context, RefreshCallback refreshCallback, ErrorCallback errorCallback)
    {
        super(context, refreshCallback, errorCallback);
    }

    @Override
    protected abstract void notifyUpdate(Object data);

    protected abstract String getErrorDialogTitle();

    /**
     * A caught exception is returned as a result whose value is null and whose exception is set,
     * so onPostExecute takes the error route.
     */
    @Override
    protected TaskResult<Object> doInBackground(Void... params)
    {
        Object body;
        try
        {
            body = getDataFromWebservice();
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
     * Returns null unless a subclass overrides it.
     */
    protected Object getDataFromWebservice() throws ClassNotFoundException, IllegalAccessException,
            InstantiationException, NoSuchMethodException, InvocationTargetException, WebserviceException
    {
        return null;
    }
}
