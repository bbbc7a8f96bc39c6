/*
 * Turns a numeric error code into a localized message.
 */
package unnamed;

import android.content.Context;

/**
 * Error texts by code: 99 no network, 37 unknown error, 38 server not reachable.
 */
public class ErrorMessages
{
    public static String getMessage(Context context, int code)
    {
        switch (code)
        {
            case 99:
                return context.getString(R.string.error_no_network);
            case 38:
                return context.getString(R.string.error_server);
            // Every code except 99 and 38 gets the unknown-error text, 37 included.
            default:
                return context.getString(R.string.error_unknown);
        }
    }

    /**
     * Alias of getMessage that returns the same text.
     */
    public static String forCode(Context context, int code)
    {
        return getMessage(context, code);
    }
}
