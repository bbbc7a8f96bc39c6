/*
 * Shows a list of settings headers and, in two child containers, an entries list and an about
 * screen, all supplied by subclass hooks. The host activity is kept as a PreferenceHost on attach,
 * and the child fragment factory is installed before state restore. The header array is sized in
 * onCreate and wrapped by the list adapter once the view exists. Subclasses write titles into it
 * and call updateHeaderTitles, which also runs on each resume, to redraw the rows.
 */
package com.pelbefen.preference.screen;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.fragment.app.ListFragment;

import com.pelbefen.tasks.R;

import unnamed.PreferenceHost;

/**
 * The headers pane: one row per settings screen, and below it a short list and the about entry.
 */
public abstract class BasePreferenceHeadersFragment extends ListFragment {
    protected PreferenceHost fragmentHost;
    protected String[] headerTitles;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The attaching activity must implement PreferenceHost, or this cast throws
        // ClassCastException.
        fragmentHost = (PreferenceHost) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, which restores the child fragments through it.
        getChildFragmentManager().setFragmentFactory(createFragmentFactory());
        super.onCreate(savedInstanceState);
        // Each slot starts as null until a subclass writes a title into it.
        headerTitles = new String[getHeaderCount()];
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.preference_headers, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        updateHeaderTitles();
        // The adapter is backed by headerTitles itself, so later writes to the array appear after
        // notifyDataSetChanged.
        setListAdapter(new ArrayAdapter<>(requireContext(),
                android.R.layout.simple_list_item_activated_1, headerTitles));
        // On restore, the child manager rebuilds both children through the factory set in
        // onCreate.
        if (savedInstanceState == null) {
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.preference_headers_list, createListFragment())
                    .replace(R.id.preference_headers_settings, createAboutFragment())
                    .commit();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        updateHeaderTitles();
    }

    @Override
    public void onListItemClick(@NonNull ListView l, @NonNull View v, int position, long id) {
        l.setItemChecked(position, true);
    }

    /** Shows the current contents of headerTitles. */
    public void updateHeaderTitles() {
        ArrayAdapter<?> adapter = (ArrayAdapter<?>) getListAdapter();
        // Null before onViewCreated sets the adapter, so an early call does nothing.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    protected abstract int getHeaderCount();

    protected abstract PreferenceListFragment createListFragment();

    protected abstract PreferenceFragmentFactory createFragmentFactory();

    protected abstract BaseAboutPreferenceFragment createAboutFragment();
}
