/*
 * A checked exception that pairs a message with one WebserviceErrors kind, which callers read
 * through getError to decide how to react.
 */
package unnamed;

public class WebserviceException extends Exception
{
    private final WebserviceErrors error;

    public WebserviceException(WebserviceErrors error, String message)
    {
        super(message);
        this.error = error;
    }

    public WebserviceErrors getError()
    {
        return error;
    }
}
