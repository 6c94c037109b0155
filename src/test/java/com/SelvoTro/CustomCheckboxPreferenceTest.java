/*
 * Opens the settings screen and checks its first preference row. The row must show the adaptive
 * columns title without a one-line limit, and a click on it must switch
 * ScreenUtils.useAdaptiveColumns from true to false.
 */
package com.SelvoTro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CustomCheckboxPreferenceTest {

    @Test
    public void settingsScreenShowsAWrappingTitleAndUncheckingTurnsAdaptiveColumnsOff() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Adaptive columns start out on, so the later false can only come from the click.
        assertTrue(ScreenUtils.useAdaptiveColumns(activity));

        RecyclerView list = ((SettingsActivity.SettingsFragment) activity.getSupportFragmentManager()
                .findFragmentById(android.R.id.content)).getListView();
        // The adaptive columns preference is the first row of the fragment's list.
        View row = list.getChildAt(0);
        TextView title = row.findViewById(android.R.id.title);
        assertEquals(activity.getString(R.string.pref_adaptive_columns_title), title.getText().toString());
        // The preference layout declares the title single-line; the preference lets it wrap.
        assertNotEquals(1, title.getMaxLines());

        // Clicking the row, as a user would, toggles the checkbox and stores the new value that
        // useAdaptiveColumns reads.
        row.performClick();

        assertFalse(ScreenUtils.useAdaptiveColumns(activity));
    }
}
