/*
 * Condition bar for the venue list that has no popup window of its own; on search it hands the
 * city stored in CitySelectActivity.select to the registered listener.
 */
package com.eldarix.happypingpang.oldandroid.venue;

import android.content.Context;
import android.util.AttributeSet;

import com.eldarix.happypingpang.oldandroid.activities.utils.CitySelectActivity;
import com.eldarix.happypingpang.oldandroid.widget.base.BaseConditionView;

public class VenueConditionView extends BaseConditionView {
    public interface OnVenueConditionListener {
        public void onVenueCondition(CitySelectActivity.City city);
    }

    @Override
    protected void popupConditionWindow() {

    }

    public void setOnVenueConditionListener(OnVenueConditionListener l) {
        listener = l;
    }

    private OnVenueConditionListener listener;

    public VenueConditionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public VenueConditionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VenueConditionView(Context context) {
        super(context);
    }

    @Override
    protected void OnSearch() {
        // With no listener the search does nothing; the city comes from the static selection, not
        // from this view.
        if (listener != null) {
            listener.onVenueCondition(CitySelectActivity.select);
        }
    }
}
