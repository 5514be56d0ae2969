/*
 * Full-width popup with a title, an HTML-formatted message and a close button, placed over the
 * activity's decor view. The constructor inflates the layout and sizes it, and setTitle and
 * setMessage return the same instance so they can be chained before show.
 */
package com.eldarix.happypingpang.oldandroid.widget;

import android.app.Activity;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.eldarix.happypingpang.oldandroid.R;
import com.eldarix.happypingpang.oldandroid.utils.Screen;

public class CustomPupupDialog extends PopupWindow {

    private TextView title, message;
    private ImageButton dismissBtn;
    private Screen screen;
    private Activity mActivity;

    public CustomPupupDialog(Activity activity){
        super();
        mActivity = activity;
        screen = new Screen(mActivity);
        setFocusable(true);
        View view = LayoutInflater.from(activity).inflate(R.layout.widget_custom_popup_dialog, null);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // Height is the Screen height minus the status bar height read from the decor view, so
        // together with the y offset in show it reaches the bottom of the screen.
        setHeight(screen.getHeight() - screen.getStatusBarHeight(activity.getWindow().getDecorView()));

        title = (TextView)view.findViewById(R.id.widget_custom_popup_title);
        dismissBtn = (ImageButton)view.findViewById(R.id.widget_custom_popup_dismiss);
        message = (TextView)view.findViewById(R.id.widget_custom_popup_message) ;
        dismissBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public CustomPupupDialog setTitle(String titleStr){
        title.setText(titleStr);
        return this;
    }

    public CustomPupupDialog setMessage(String msg){
        // Html.fromHtml turns markup in msg into styled text, so tags render rather than appearing
        // literally.
        message.setText(Html.fromHtml(msg));
        return this;
    }

    public void show(View anchor){
        // The anchor is used only to measure the status bar height for the y offset; the popup is
        // always attached to the activity's decor view.
        showAtLocation(mActivity.getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, screen.getStatusBarHeight(anchor));
    }

}
