/*
 * Connects a SwipeRefreshLayout's pull gesture to a callback. Each pull checks network state, then
 * the canRefresh flag. Online and allowed runs the callback and leaves the spinner running. Online
 * but not allowed broadcasts a login request. Offline shows an error if the context implements
 * ErrorCallback, and both of these last cases stop the spinner at once. The class also sets the
 * spinner colours and shows or hides the spinner on request.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * Utility class to help with refresh actions in swipe-to-refresh views
 */
public class SwipeRefreshController implements RefreshIndicator
{
    /**
     * Colour resource ids rather than colour values, since they go to setColorSchemeResources.
     */
    protected final static int[] colorScheme = new int[]{ R.color.u4blue, R.color.u4orange, R.color.grey65, R.color.u4darkGreen };

    private final Context context;
    private final RefreshCallback callback;
    private final SwipeRefreshLayout refreshLayout;
    /**
     * Read at pull time in resolveRefreshState, so a change made in a hosting fragment's onResume
     * takes effect on the next pull.
     */
    private boolean canRefresh;

    public SwipeRefreshController(final Context context, final SwipeRefreshLayout refreshLayout, final RefreshCallback callback, final boolean canRefresh)
    {
        this.context = context;
        this.refreshLayout = refreshLayout;
        // Attaching the listener before callback is assigned works because the listener only runs
        // later, on a user pull.
        setRefreshListener();
        this.callback = callback;
        setCanRefresh(canRefresh);
        applyColorScheme();
    }

    public void setCanRefresh(final boolean canRefresh)
    {
        this.canRefresh = canRefresh;
    }

    private void setRefreshListener()
    {
        refreshLayout.setOnRefreshListener(this::onRefresh);
    }

    private void applyColorScheme()
    {
        refreshLayout.setColorSchemeResources(colorScheme);
    }

    // 99: no network, 100: login required, -1: refresh allowed
    private int resolveRefreshState()
    {
        // Network is checked first, so being offline gives 99 whatever canRefresh holds.
        return !NetworkUtils.isOnline(context)
                ? 99
                : canRefresh
                    ? -1
                    : 100;
    }

    public boolean isRefreshing()
    {
        return refreshLayout != null && refreshLayout.isRefreshing();
    }

    @Override
    public void startRefresh()
    {
        if (refreshLayout != null)
            refreshLayout.post(this::showRefreshing);
    }

    private void showRefreshing()
    {
        refreshLayout.setRefreshing(true);
    }

    @Override
    public void stopRefresh()
    {
        if (refreshLayout != null)
        {
            refreshLayout.setRefreshing(false);
            refreshLayout.destroyDrawingCache();
            refreshLayout.clearAnimation();
        }
    }

    /**
     * An allowed refresh returns without stopRefresh, so the callback owns the running spinner.
     * With no callback set, state -1 falls through to the error branch and is passed to
     * ErrorMessages.forCode as -1.
     */
    public void onRefresh()
    {
        int refreshState = resolveRefreshState();

        // If refresh is allowed by state, hand it to the callback
        if (refreshState == -1 && callback != null)
        {
            callback.performRefresh();
            return;
        }
        // If refresh requires us to login, broadcast a login request
        if (refreshState == 100)
            context.sendBroadcast(new Intent(ActionNames.resolve(context,"com.pelbefen.OPEN_LOGIN")));
        // Otherwise report the error to the hosting context
        else
        {
            if (context instanceof ErrorCallback)
                ((ErrorCallback)context).showError(ErrorMessages.forCode(context,refreshState));
        }

        stopRefresh();
    }

    /**
     * Implemented by the hosting fragments' onRefresh and called from the pull listener through
     * onRefresh.
     */
    public interface RefreshCallback
    {
        void performRefresh();
    }
}
