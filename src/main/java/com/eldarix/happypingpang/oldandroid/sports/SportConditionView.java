/*
 * Condition bar that, on search, hands the globally selected city (CitySelectActivity.select) to a
 * registered listener; it opens no popup window.
 */
package com.eldarix.happypingpang.oldandroid.sports;

import android.content.Context;
import android.util.AttributeSet;

import com.eldarix.happypingpang.oldandroid.activities.utils.CitySelectActivity;
import com.eldarix.happypingpang.oldandroid.widget.base.BaseConditionView;

public class SportConditionView extends BaseConditionView{

    interface OnSportConditionListener{
        void onSportCondition(CitySelectActivity.City city);
    }


    @Override
    protected void popupConditionWindow() {

    }

    private OnSportConditionListener listener;


    public void setOnSportConditionListener(OnSportConditionListener listener){
        this.listener = listener;
    }
    public SportConditionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SportConditionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SportConditionView(Context context) {
        super(context);
    }

    @Override
    protected void OnSearch() {
        // Without a listener, a search does nothing. The city is read at search time, so the
        // latest selection is the one passed on.
        if (listener != null){
            listener.onSportCondition(CitySelectActivity.select);
        }
    }

}
