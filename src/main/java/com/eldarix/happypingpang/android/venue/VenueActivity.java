/*
 * Screen that shows a title bar with a fixed heading. launch starts it from any Context, and the
 * back icon closes it through finish.
 */
package com.eldarix.happypingpang.android.venue;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.eldarix.happypingpang.android.R;
import com.eldarix.happypingpang.android.widget.WidgetTitleBar;

public class VenueActivity extends AppCompatActivity {

    public static void launch(Context context){
        context.startActivity(new Intent(context,VenueActivity.class));
    }

    private WidgetTitleBar titleBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before findViewById, or the title bar lookup finds nothing.
        setContentView(R.layout.activity_venue);
        titleBar = (WidgetTitleBar)findViewById(R.id.venue_titleBar);
        titleBar.setTitle("乒乓球场馆");
        // Uses the icon-only setCancel overload, which clears the text and makes the button
        // visible.
        titleBar.setCancel(R.drawable.btn_back, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
