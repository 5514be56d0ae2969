/*
 * Map screen where the user names a venue and its address. The Done button checks these and
 * returns them, with the map point and city, to the caller.
 */
package com.eldarix.happypingpang.oldandroid.venue;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.eldarix.happypingpang.oldandroid.utils.Utils;
import com.eldarix.happypingpang.oldandroid.widget.TitleBarView;
import com.eldarix.happypingpang.oldandroid.widget.base.BaseMapEditActivity;

public class VenueMapEditActivity extends BaseMapEditActivity {

    @Override
    protected void initTitleBar(final TitleBarView titleBarView) {
        titleBarView.setTitle("球馆位置");
        titleBarView.setSubmit("完成", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Name is checked before address, and only the first missing one is reported.
                if (spaceName.getText().toString().isEmpty()) {
                    Toast.makeText(VenueMapEditActivity.this, "请正确输入球馆名称，再点击完成!", Toast.LENGTH_LONG).show();
                } else if (spaceDetail.getText().toString().isEmpty()) {
                    Toast.makeText(VenueMapEditActivity.this, "场馆地址不能为空！", Toast.LENGTH_LONG).show();
                } else {
                    Utils.hideSystemKeyBoard(VenueMapEditActivity.this, titleBarView);
                    Intent intent = new Intent();
                    intent.putExtra("name", spaceName.getText().toString());
                    intent.putExtra("address", spaceDetail.getText().toString());
                    // Longitude comes first: a point at latitude 39.9, longitude 116.4 is sent as
                    // 116.4,39.9.
                    intent.putExtra("location", mPoint.longitude + "," + mPoint.latitude);
                    intent.putExtra("city", city);
                    // VenueApplyActivity reads these four extras when this result is RESULT_OK.
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
    }
}
