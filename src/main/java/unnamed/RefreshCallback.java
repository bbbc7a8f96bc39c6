/*
 * Told when a refresh begins and when it ends.
 */
package unnamed;

public interface RefreshCallback
{
    void onRefreshStart();

    void onRefreshComplete();
}
