/*
 * Shows an empty-record screen whose title comes from the "title" intent extra; the search icon is
 * hidden, and the back icon finishes the screen.
 */
package com.eldarix.happypingpang.oldandroid.activities.recode;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.eldarix.happypingpang.oldandroid.R;

public class RecordEmptyActivity extends AppCompatActivity implements View.OnClickListener {

    public static final String INTENT_ART_TITLE = "title";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_empty);

        findViewById(R.id.iv_titlebar_search).setVisibility(View.INVISIBLE);
        findViewById(R.id.iv_titlebar_back).setOnClickListener(this);
        TextView tvTitle = (TextView) findViewById(R.id.tv_titlebar_title);
        String title = getIntent().getStringExtra(INTENT_ART_TITLE);
        // Concatenating with "" makes a missing extra show as the text "null" instead of passing
        // null to setText.
        tvTitle.setText("" + title);
    }

    @Override
    public void onClick(View v) {
        finish();
    }
}
