/*
 * Gives list fragments the same swipe-to-refresh wiring as BaseSwipeFragment, inflating a list
 * layout instead. The controller gets the subclass's onRefresh as its callback and a canRefresh
 * flag from AppSettings for isLocalMode. onResume re-reads that flag and onPause stops the
 * indicator.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * Base class that adds the swipe-to-reload functionality
 */
public abstract class BaseSwipeListFragment extends BaseListFragment
{
    /**
     * Assigned in onCreateView, so it is null if the lifecycle methods run before a view exists;
     * both of them check for that.
     */
    protected SwipeRefreshController refreshHelper;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
    {
        SwipeRefreshController.RefreshCallback refreshListener = this::onRefresh;

        View v = inflater.inflate(getLayoutResId(), container, false);
        SwipeRefreshLayout refreshLayout = v.findViewById(R.id.swipe);
        refreshHelper = new SwipeRefreshController(requireContext(), refreshLayout, refreshListener, createSettings().canRefresh(isLocalMode()));

        return v;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        if (refreshHelper != null)
            refreshHelper.setCanRefresh(createSettings().canRefresh(isLocalMode()));
    }

    @Override
    public void onPause()
    {
        super.onPause();
        if (refreshHelper != null)
            refreshHelper.stopRefresh();
    }

    /**
     * Any replacement layout needs a SwipeRefreshLayout with id swipe, or the controller is built
     * around a null view.
     */
    protected int getLayoutResId()
    {
        return R.layout.swipe_refresh_list_view;
    }

    protected AppSettings createSettings()
    {
        return new AppSettings(requireContext());
    }

    public abstract void onRefresh();

    protected abstract boolean isLocalMode();
}
