/*
 * Receives an error text that should be shown to the user.
 */
package unnamed;

public interface ErrorCallback
{
    void showError(String message);
}
