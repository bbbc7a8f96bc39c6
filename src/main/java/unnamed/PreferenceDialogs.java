/*
 * Builds single-choice dialogs for list preferences, with the current value checked; a tap stores
 * the value only if the change listener allows it.
 */
package unnamed;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.ListPreference;
import androidx.preference.Preference;

/**
 * The dialogs the settings screens open for their dialog preferences.
 */
public class PreferenceDialogs
{
    /** A single-choice dialog for a ListPreference; the choice is stored through the preference. */
    public static AlertDialog create(Context context, Preference preference)
    {
        // Any other preference type throws ClassCastException here.
        ListPreference listPreference = (ListPreference) preference;
        // Captured for the click handler; the entries and values share indices.
        CharSequence[] values = listPreference.getEntryValues();
        // findIndexOfValue returns -1 for a value that is not listed, which leaves no row checked.
        return new AlertDialog.Builder(context)
                .setTitle(listPreference.getTitle())
                .setSingleChoiceItems(listPreference.getEntries(),
                        listPreference.findIndexOfValue(listPreference.getValue()),
                        (dialog, which) ->
                        {
                            // which is the index of the tapped row, so it picks the matching entry
                            // value.
                            String value = values[which].toString();
                            // A listener that returns false vetoes the change, and the old value
                            // stays.
                            if (listPreference.callChangeListener(value))
                            {
                                listPreference.setValue(value);
                            }
                            // Closes on every tap, whether or not the value was stored.
                            dialog.dismiss();
                        })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
