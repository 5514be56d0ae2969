/*
 * Shows a swipeable full-screen sequence of four drawables: getList turns the image ids into a
 * list, and findViews hands it to a NaviAdapter inside a ViewFlow.
 */
package com.eldarix.happypingpang.oldandroid.activities.user;

import android.app.Activity;
import android.os.Bundle;

import com.eldarix.happypingpang.oldandroid.R;
import com.eldarix.happypingpang.oldandroid.adapter.NaviAdapter;
import com.eldarix.happypingpang.oldandroid.widget.viewflow.ViewFlow;

import java.util.ArrayList;
import java.util.List;

public class FunctionActivity extends Activity {

    private FunctionActivity mActivity;
    
    private ViewFlow mViewFlow;
    
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.function);
        mActivity = this;
        findViews();
    }

    private static final String TAG = "FunctionActivity";
    
    private void findViews() {
        mViewFlow = (ViewFlow) findViewById(R.id.flow_navi);
        List<Integer> items = getList();
        NaviAdapter adapter = new NaviAdapter(mActivity, items);
        // Turns off the adapter's navi option for this screen.
        adapter.setNavi(false);
        mViewFlow.setAdapter(adapter);
        // Keeps two pages on each side of the current one buffered, then starts at the first
        // image.
        mViewFlow.setmSideBuffer(2);
        mViewFlow.setSelection(0);
    }

    private List<Integer> getList() {
        // Display order follows this array.
        int[] datas = new int[]{R.drawable.pic_01_1080_1920, R.drawable.pic_02_1080_1920, 
                R.drawable.pic_03_1080_1920, R.drawable.pic_04_1080_1920};
        List<Integer> list = new ArrayList<Integer>();
        for (int i : datas) {
            list.add(i);
        }
        return list;
    }
}
