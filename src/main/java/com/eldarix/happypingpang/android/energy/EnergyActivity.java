/*
 * Activity that shows an energy fragment under a title bar, with an extra tappable view placed in
 * the title bar's submit slot. onCreate inflates the layout, sets the title and cancel handling,
 * finds the pop view and the fragment, and builds the notice panel. A tap on that panel is
 * forwarded to the fragment's showNotice, and the pop view is handed out through getPopView.
 */
package com.eldarix.happypingpang.android.energy;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.RelativeLayout;

import com.eldarix.happypingpang.android.R;
import com.eldarix.happypingpang.android.libcom.utils.ScreenUtil;
import com.eldarix.happypingpang.android.widget.WidgetTitleBar;

public class EnergyActivity extends FragmentActivity implements View.OnClickListener{

    private EnergyFragment fragment;
    private EnergyPopView popView;

    private WidgetTitleBar titleBar;
    private View panel;

    public static void launch(Context context) {
        context.startActivity(new Intent(context, EnergyActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_energy);

        titleBar = (WidgetTitleBar) findViewById(R.id.message_title_bar);
        titleBar.setTitle("能量币");
        titleBar.setCancel(this);

        popView = (EnergyPopView) findViewById(R.id.popView);

        // The panel is inflated with no parent, so its layout params are set here to 25 by 22 dp
        // before it is given to the title bar.
        panel = View.inflate(this, R.layout.energy_notice_view,null);
        panel.setLayoutParams(new RelativeLayout.LayoutParams(ScreenUtil.dip2px(this,25f),ScreenUtil.dip2px(this,22f)));
        panel.setOnClickListener(this);

        titleBar.setSubmitView(panel);

        // onClick uses this reference, so it is only valid after onCreate has run.
        fragment = (EnergyFragment) getSupportFragmentManager().findFragmentById(R.id.energy_fragment);
    }

    public EnergyPopView getPopView(){
        return popView;
    }

    @Override
    public void onClick(View v) {
        // Only the notice panel is acted on; any other view whose clicks reach this listener is
        // ignored.
        if (v == panel){
            fragment.showNotice();
        }
    }
}
