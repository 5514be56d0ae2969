package com.eldarix.happypingpang.android.coach;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.eldarix.happypingpang.oldandroid.coach.CoachFragment;
import com.eldarix.happypingpang.oldandroid.widget.MyFragmentActivity;

/**
 * Shows the coach and sparring list (CoachFragment, which brings its own title bar) as a screen of
 * its own.
 */
public class CoachActivity extends MyFragmentActivity {

    public static void launch(Context context) {
        context.startActivity(new Intent(context, CoachActivity.class));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        container.setId(View.generateViewId());
        setContentView(container);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(container.getId(), new CoachFragment())
                    .commit();
        }
    }
}
