/*
 * Lists the error kinds a WebserviceException can carry, each with a numeric code, and tests
 * whether an object is an authentication-error exception.
 */
package unnamed;

public enum WebserviceErrors
{
    GENERAL_ERROR(1),
    SSL_PROTOCOL_EXCEPTION(2),
    AUTHENTICATION_ERROR(3),
    SERVER_FAULT(4);

    public final int code;

    WebserviceErrors(int code)
    {
        this.code = code;
    }

    public static boolean isAuthenticationError(Object data)
    {
        return data instanceof WebserviceException
                && ((WebserviceException) data).getError() == AUTHENTICATION_ERROR;
    }
}
