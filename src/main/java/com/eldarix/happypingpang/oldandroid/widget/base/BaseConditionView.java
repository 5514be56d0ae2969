/*
 * Provides a header strip with a city label and a condition button, and re-runs the subclass
 * search when the selected city changes. `local` holds the selection seen on the last check. Each
 * `invalidate()` compares it with `LocationHelper.getSelectCity`, updates the label and calls
 * `OnSearch` on a change. That check runs on attach and whenever the view becomes visible. Tapping
 * the label opens `CitySelectionActivity`, and tapping the condition button calls the subclass
 * `popupConditionWindow`.
 */
package com.eldarix.happypingpang.oldandroid.widget.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldarix.happypingpang.android.locationlib.CitySelectionActivity;
import com.eldarix.happypingpang.android.locationlib.LocationHelper;
import com.eldarix.happypingpang.android.locationlib.citydb.City;
import com.eldarix.happypingpang.oldandroid.R;
import com.eldarix.happypingpang.oldandroid.activities.business.Load;

public abstract class BaseConditionView extends LinearLayout implements View.OnClickListener {
    private TextView searchLocation;

    /**
     * Selection seen by the last check. `invalidate()` compares the current `LocationHelper`
     * selection with it to decide whether `OnSearch` runs.
     */
    private City local;

    protected Load mLoad;

    public BaseConditionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public BaseConditionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BaseConditionView(Context context) {
        super(context);
        init();
    }

    protected void init() {
        // The context is cast to `Activity`, so this view can only be built with an `Activity`
        // context; any other context throws `ClassCastException` here.
        mLoad = new Load((Activity) getContext());
        mLoad.setCancelable(false);
        mLoad.ifNoCheck(true);
        mLoad.setProgressDialogVisiility(true);

        local = LocationHelper.getSelectCity(getContext());

        View.inflate(getContext(), R.layout.games_search_pop, this);
        searchLocation = (TextView) findViewById(R.id.search_location);

        searchLocation.setOnClickListener(this);
        findViewById(R.id.search_condition).setOnClickListener(this);

        if(LocationHelper.getSelectCity(getContext()) != null) {
            searchLocation.setText(LocationHelper.getSelectCity(getContext()).name);
        }
    }

    public void setConditionVisiable(boolean visiable){
        if(visiable){
            findViewById(R.id.search_condition).setVisibility(View.VISIBLE);
        }else{
            findViewById(R.id.search_condition).setVisibility(View.GONE);
        }
    }

    public void invalidate(boolean upToDate, String location) {
        // `local` is set to the current selection first, so the comparison in `invalidate()`
        // starts from the selection as of now rather than the one seen before.
        local = LocationHelper.getSelectCity(getContext());
        invalidate();
    }

    public void setCityText(String location, boolean changeAnyWay) {
        // The label is replaced only when forced or while it is still empty, so a city already
        // shown is otherwise kept.
        if (changeAnyWay || searchLocation.getText().length() == 0) {
            searchLocation.setText(location);
        }
    }

    @Override
    public void invalidate() {
        super.invalidate();
        // `searchLocation` is null until `init` has inflated the layout, so this guard skips the
        // check for any call made before that.
        if (searchLocation != null) {
            boolean reload = LocationHelper.getSelectCity(getContext()) != null;
            if (reload) {
                searchLocation.setText(LocationHelper.getSelectCity(getContext()).name);
                // Example: `local` is city A and the selection is now city B, so `equals` is
                // false, `reload` becomes true and `OnSearch` runs after `local` is set to B.
                reload = !LocationHelper.getSelectCity(getContext()).equals(local); // condition changed
            } else {
                searchLocation.setText("全国");
                // With no selection, a search runs only if a city was selected at the last check;
                // null to null triggers nothing.
                reload = local != null;
            }
            local = LocationHelper.getSelectCity(getContext());
            if (reload) {
                OnSearch();
            }
        }
    }
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Attaching re-checks the selection, so a city changed while the view was detached is
        // picked up here.
        invalidate();
    }
    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (visibility == View.VISIBLE) {
            // Only a change to `VISIBLE` re-checks; hiding the view does not.
            invalidate();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.search_location) {
            Intent intent = new Intent(getContext(), CitySelectionActivity.class);
            getContext().startActivity(intent);
        } else if (id == R.id.search_condition) {
            popupConditionWindow();
        }
    }

    protected abstract void popupConditionWindow();

    protected abstract void OnSearch();
}
