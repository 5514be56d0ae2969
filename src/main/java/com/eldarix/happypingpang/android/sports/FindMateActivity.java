/*
 * Shows a titled screen for finding playing partners; in this code its only behaviour is the back
 * button, which finishes it. launch starts it from any Context with a plain intent that carries no
 * extras, so onCreate reads nothing from it.
 */
package com.eldarix.happypingpang.android.sports;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.eldarix.happypingpang.android.R;
import com.eldarix.happypingpang.android.widget.WidgetTitleBar;

public class FindMateActivity extends AppCompatActivity {

    private WidgetTitleBar titleBarView;

    public static void launch(Context context){
        context.startActivity(new Intent(context, FindMateActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_mate);
        titleBarView = (WidgetTitleBar) findViewById(R.id.find_mate_titleBar);
        titleBarView.setTitle("找人打球");
        // Back only finishes this screen, and no result is returned to the caller.
        titleBarView.setCancel(R.drawable.btn_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
