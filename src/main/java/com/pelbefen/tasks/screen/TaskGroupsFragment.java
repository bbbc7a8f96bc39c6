/*
 * Lists the non-empty titles named by the ids in Strings.TITLE_CONFIG, loading them on first
 * resume and again on each swipe refresh.
 */
package com.pelbefen.tasks.screen;

import android.widget.ArrayAdapter;

import java.util.ArrayList;

import unnamed.BaseSwipeListFragment;
import unnamed.Strings;

/**
 * The task groups list; a swipe reloads it.
 */
public class TaskGroupsFragment extends BaseSwipeListFragment {
    @Override
    public void onResume() {
        super.onResume();
        // Loads once; later resumes keep the current list until a swipe.
        if (getListAdapter() == null)
            onRefresh();
    }

    @Override
    public void onRefresh() {
        ArrayList<String> groups = new ArrayList<>();
        for (String id : Strings.TITLE_CONFIG) {
            // Each id must be a decimal integer string, or parseInt throws NumberFormatException.
            String title = Strings.getString(requireContext(), Integer.parseInt(id));
            if (!title.isEmpty())
                groups.add(title);
        }
        setListAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, groups));
        refreshHelper.stopRefresh();
    }

    @Override
    protected boolean isLocalMode() {
        return false;
    }
}
