/*
 * Fetches titles for a list of IDs in the background and hands any parsed titles to the callback.
 * An update-titles action is then broadcast whatever the response was.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

import com.pelbefen.parser.CommonParser;

import java.util.List;

public abstract class TitlesByIdTask extends WebserviceTask
{

    private final TitlesCallback mCallback;
    private final List<String> mNeededTitlesIDs;

    public TitlesByIdTask(Context context, List<String> neededTitlesID, TitlesCallback callback)
    {
        super(context, null);
        mNeededTitlesIDs = neededTitlesID;
        mCallback = callback;
    }

    @Override
    protected Object getDataFromWebservice()
    {
        // With a null ID list no request is made and this plain Object is returned; a missing
        // client yields null instead.
        Object response = new Object();
        if (mNeededTitlesIDs != null)
        {
            WebserviceClient webservice = getWebservice();
            if (webservice != null)
            {
                response = webservice.getTitlesById(mNeededTitlesIDs);
            }
            else
            {
                response = null;
            }
            if (CommonParser.isPossibleToParseResponse(response))
            {
                List<Title> titles = CommonParser.parseGetTitlesByIdResponse((SoapResponse) response);
                // The callback only gets a non-empty list, and only while a context exists.
                if (context != null && mCallback != null && !titles.isEmpty())
                {
                    mCallback.setTitles(context, titles);
                }
            }
        }

        return response;
    }

    @Override
    protected void notifyUpdate(Object data)
    {
        context.sendBroadcast(new Intent(ActionNames.resolve(context, "com.pelbefen.UPDATE_TITLES")));
    }
}
