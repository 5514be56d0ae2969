package com.eldarix.happypingpang.android.message;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.eldarix.happypingpang.android.R;
import com.eldarix.happypingpang.android.widget.WidgetTitleBar;
import com.eldarix.happypingpang.oldandroid.message.MessageFragment;

/**
 * The user's messages: the channel list (news, forum, games, coach, events) under a title bar; a
 * channel opens its own message screen.
 */
public class MessageActivity extends FragmentActivity {

    public static void launch(Context context) {
        context.startActivity(new Intent(context, MessageActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        WidgetTitleBar titleBar = (WidgetTitleBar) findViewById(R.id.message_titleBar);
        titleBar.setTitle("消息");
        titleBar.setCancel(this);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.message_container, new MessageFragment())
                    .commit();
        }
    }
}
