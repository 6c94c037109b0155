/*
 * Each time a row is bound, the base binding runs first and then the standard title TextView is
 * taken out of single-line mode; the four constructors only forward their arguments to
 * CheckBoxPreference.
 */
package com.SelvoTro;

import android.content.Context;
import android.support.v7.preference.CheckBoxPreference;
import android.support.v7.preference.PreferenceViewHolder;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * CheckBoxPreference whose title may wrap onto several lines
 *
 */
public class CustomCheckboxPreference extends CheckBoxPreference {

    public CustomCheckboxPreference(Context context, AttributeSet attrs, int defStyleAttr,
                                    int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public CustomCheckboxPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CustomCheckboxPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomCheckboxPreference(Context context) {
        super(context);
    }

    /**
     * Declared final, so subclasses cannot override this binding and lose the multi-line title.
     */
    @Override
    public final void onBindViewHolder(PreferenceViewHolder view) {
        super.onBindViewHolder(view);
        TextView titleView = (TextView) view.findViewById(android.R.id.title);
        // The lookup gives null when the row layout has no android.R.id.title view, and then the
        // title is left as the base binding set it.
        if (titleView != null) {
            titleView.setSingleLine(false);
        }
    }
}
