/*
 * Displays the text from the launch intent's "message" extra with an OK button that closes the
 * screen the same way as the back key.
 */
package com.eldarix.happypingpang.android.activities.game;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.eldarix.happypingpang.android.R;
import com.eldarix.happypingpang.android.utils.LocalLog;

public class PushMessageActivity extends Activity{
    
    private static final String TAG = "PushMessageActivity";
    private Button mButton;
    private TextView mTextView_Message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        LocalLog.i(TAG, "onCreate");
        setContentView(R.layout.push_message_detail);
        findViews();
        setListeners();
        
        Intent intent = getIntent();
        // getStringExtra returns null when the sender put no "message" extra.
        String message = intent.getStringExtra("message");
        mTextView_Message.setText(message);
    }
    
    private void findViews(){
        
        mButton = (Button) findViewById(R.id.btn_ok);
        mTextView_Message = (TextView) findViewById(R.id.tv_message_content);
    }
    
    private void setListeners(){
        
        mButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                
                // OK takes the back-key path, so the activity finishes with the default back
                // behaviour.
                onBackPressed();
            }
        });
    }
    
    @Override
    protected void onStart() {
        
        super.onStart();
    }
}
