/*
 * Checks that ColumnGridLayoutManager replaces its requested span count with one suited to the
 * grid's width, whenever it learns that width. The cases are: set before the grid is laid out, set
 * on a grid already measured, and kept across a detach and reattach. It also checks that the
 * requested count is kept when adaptive columns are turned off in the preferences. showGrid gives
 * the grid 800 px in a 360dp mdpi configuration, so the adaptive count expected throughout is 4
 * and the fixed one is 2.
 */
package com.SelvoTro;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v7.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** Smallest screen width 360 px (mdpi), the grid 800 px wide. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class ColumnGridLayoutManagerTest {

    /**
     * Only created here, so that showGrid can set the content view first and then drive start,
     * resume and visible, which lays the grid out.
     */
    private final ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).create();
    private final Activity activity = controller.get();
    private final RecyclerView grid = new RecyclerView(activity);

    /** Sets the layout manager before the grid is attached, then shows it, which lays it out. */
    private ColumnGridLayoutManager showGrid() {
        // 2 is the requested span count. At an 800 px width the tests expect it to become 4.
        ColumnGridLayoutManager layoutManager = new ColumnGridLayoutManager(activity, 2);
        grid.setLayoutManager(layoutManager);
        FrameLayout content = new FrameLayout(activity);
        // A fixed width of 800 px, independent of the 360dp screen, so the expected count rests on
        // this number alone.
        content.addView(grid, new FrameLayout.LayoutParams(800, ViewGroup.LayoutParams.MATCH_PARENT));
        activity.setContentView(content);
        controller.start().resume().visible();
        return layoutManager;
    }

    @Test
    public void attachedBeforeItHasAWidthTheGridTakesTheCountForItsWidthOnceMeasured() {
        ColumnGridLayoutManager layoutManager = showGrid();

        assertEquals(800, grid.getWidth());
        assertEquals(4, layoutManager.getSpanCount());
    }

    @Test
    public void setOnAMeasuredGridItTakesTheCountAtOnce() {
        showGrid();
        ColumnGridLayoutManager layoutManager = new ColumnGridLayoutManager(activity, 2);

        // The grid already has its 800 px width here, and the count is asserted with no further
        // pass through showGrid.
        grid.setLayoutManager(layoutManager);

        assertEquals(4, layoutManager.getSpanCount());
    }

    @Test
    public void reattachedTheGridKeepsTheCountForItsWidth() {
        ColumnGridLayoutManager layoutManager = showGrid();
        ViewGroup content = (ViewGroup) grid.getParent();

        // Removing and adding the grid back detaches and reattaches it. The count must still be 4
        // afterwards.
        content.removeView(grid);
        content.addView(grid);

        assertEquals(4, layoutManager.getSpanCount());
    }

    @Test
    public void withAdaptiveColumnsOffTheGridKeepsItsCount() {
        // Written with commit before showGrid builds the layout manager, so the preference is
        // already stored when it is read.
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putBoolean(activity.getString(R.string.pref_adaptive_columns_key), false).commit();

        assertEquals(2, showGrid().getSpanCount());
    }
}
