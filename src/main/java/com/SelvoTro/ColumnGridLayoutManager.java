package com.SelvoTro;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;

/**
 * A GridLayoutManager that adapts its column count to the width of its RecyclerView.
 */
public class ColumnGridLayoutManager extends GridLayoutManager {
    /**
     * Weak, so the layout manager does not keep a detached RecyclerView alive. Empty until
     * onAttachedToWindow.
     */
    protected WeakReference<RecyclerView> recyclerViewRef = new WeakReference<>(null);
    /**
     * The span count given to the constructor, from which every recomputation starts.
     */
    protected int columnCount;

    /**
     * Creates a vertical GridLayoutManager
     *
     * @param context   Current context, will be used to access resources.
     * @param spanCount The number of columns in the grid
     */
    public ColumnGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
        columnCount = spanCount;
    }

    /**
     * Picks the span count whose column width comes closest to the column width that the
     * default span count gives on the smallest screen width.
     *
     * @param defaultSpanCount the default span count
     * @return the optimal span count
     */
    protected final int computeSpanCount(int defaultSpanCount) {
        RecyclerView recyclerView = recyclerViewRef.get();
        if (recyclerView == null) {
            return defaultSpanCount;
        }
        // Width is 0 before the first layout. The listener reruns this calculation once the view
        // has been measured.
        if (recyclerView.getWidth() == 0) {
            // a callback for measuring the views
            recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new SpanCountUpdater(recyclerView));
            return defaultSpanCount;
        }

        Context context = recyclerView.getContext();
        if (ScreenUtils.useAdaptiveColumns(context)) {
            int recyclerViewWidth = recyclerView.getWidth();
            int smallestScreenWidth = ScreenUtils.getSmallestScreenWidth(context);
            // defaultSpanCount must be positive. Example: smallest width 360 and default 2 give
            // target 180. For width 800, i=2..6 give deviations 220, 86, 20, 20, 47, so the loop
            // stops at 6 and returns 4; ties keep the smaller count.
            int targetColumnWidth = smallestScreenWidth/defaultSpanCount;
            int spanCount = defaultSpanCount;
            int deviationFromTarget;
            int minimumDeviation = Integer.MAX_VALUE;
            int previousDeviationFromTarget = Integer.MAX_VALUE;
            // The bound uses spanCount, which is never reassigned, so at most 9 counts from the
            // default upward are tried.
            for (int i = spanCount; i < spanCount + 9; i++ /* test 9 configurations */) {
                deviationFromTarget = Math.abs(recyclerViewWidth/i - targetColumnWidth);
                if (deviationFromTarget < minimumDeviation) {
                    minimumDeviation = deviationFromTarget;
                    defaultSpanCount = i;
                } else if (deviationFromTarget > previousDeviationFromTarget) {
                    // it can only get worse from here
                    break;
                }
                previousDeviationFromTarget = deviationFromTarget;
            }
            return defaultSpanCount;
        }
        return defaultSpanCount;
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        recyclerViewRef = new WeakReference<>(view);
        // Recomputes from the constructor's span count each time the view is attached.
        setSpanCount(computeSpanCount(columnCount));
    }

    @Override
    public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
        super.onDetachedFromWindow(view, recycler);
        recyclerViewRef = new WeakReference<>(null);
    }

    /**
     * Class for updating the span count once the recycler view has been laid out, for
     * a one-time calculation of the optimal span count
     *
     */
    protected final class SpanCountUpdater implements ViewTreeObserver.OnGlobalLayoutListener {
        private RecyclerView recyclerView;
        public SpanCountUpdater(RecyclerView recyclerView) {
            this.recyclerView = recyclerView;
        }

        // calculate optimal span count
        @Override
        public final void onGlobalLayout() {
            // removeOnGlobalLayoutListener exists only from API 16, so older versions use the
            // deprecated name.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                recyclerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            } else {
                recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
            // This assumes the view's layout manager is a GridLayoutManager. computeSpanCount
            // reads this outer instance's columnCount.
            GridLayoutManager glm = (GridLayoutManager) recyclerView.getLayoutManager();
            glm.setSpanCount(computeSpanCount(columnCount));
        }
    }
}
