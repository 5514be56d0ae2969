/*
 * Map screen from BaseMapActivity whose only change is the venue-details title.
 */
package com.eldarix.happypingpang.oldandroid.venue;

import com.eldarix.happypingpang.oldandroid.widget.TitleBarView;
import com.eldarix.happypingpang.oldandroid.widget.base.BaseMapActivity;

public class VenueMapActivity extends BaseMapActivity {

    @Override
    protected void initTitleBar(TitleBarView titleBar) {
        titleBar.setTitle("场馆详情");
    }
}
