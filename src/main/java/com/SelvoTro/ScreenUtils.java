/*
 * Static helpers: one reads a boolean preference, the other converts the device's smallest width
 * from dp to pixels.
 */
package com.SelvoTro;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.preference.PreferenceManager;

/**
 * Screen measures and the adaptive columns setting that ColumnGridLayoutManager reads.
 */
public final class ScreenUtils {

    private ScreenUtils() {
    }

    /**
     * @return the adaptive columns setting, on unless the user turned it off
     */
    public static boolean useAdaptiveColumns(Context context) {
        // Defaults to true when the preference was never stored.
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(context.getString(R.string.pref_adaptive_columns_key), true);
    }

    /**
     * @return the smallest screen width in pixels, the unit of View.getWidth()
     */
    public static int getSmallestScreenWidth(Context context) {
        Resources resources = context.getResources();
        // dp times density, rounded: 360 dp at density 2.75 gives 990 px.
        return Math.round(resources.getConfiguration().smallestScreenWidthDp
                * resources.getDisplayMetrics().density);
    }
}
