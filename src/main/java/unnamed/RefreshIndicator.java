/*
 * Shows or hides a refresh in progress.
 */
package unnamed;

public interface RefreshIndicator
{
    void startRefresh();

    void stopRefresh();
}
