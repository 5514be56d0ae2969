/*
 * Shows a full-window payment prompt for an enrollment whose enroll_cost is above zero, and on
 * confirm opens the enrollmentPay page in WebViewActivity. A caller passes an Activity or support
 * Fragment plus a ResultApply to show. The private show stores both in fields, runs the login
 * check, fills the cost text and posts the popup onto the UI thread. The submit listener later
 * reads those same fields to build the URL, so a show call must set them before submit can do
 * anything; cancel only dismisses.
 */
package com.eldarix.happypingpang.oldandroid.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.eldarix.happypingpang.oldandroid.R;
import com.eldarix.happypingpang.oldandroid.activities.WebViewActivity;
import com.eldarix.happypingpang.oldandroid.activities.utils.LoginHelper;
import com.eldarix.happypingpang.oldandroid.business.JSONInterface;
import com.eldarix.happypingpang.oldandroid.business.ResultApply;

public class CostPopupWindow extends PopupWindow{

    /**
     * Request code passed to launchWebviewActivityForResult, so the parent's activity-result
     * handling can match the return from the payment page against 1000.
     */
    public static int REQ_COST = 1000;

    private ResultApply resultApply;
    private TextView costTxt;
    private Object parent;

    public CostPopupWindow(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context){
        View view = View.inflate(context, R.layout.apply_cost_dialog, null);
        setFocusable(true);
        // A non-null transparent background; on a PopupWindow this is what lets touches outside it
        // and the back key dismiss it.
        setBackgroundDrawable(new ColorDrawable(0));
        setTouchable(true);
        setContentView(view);
        // The popup covers the whole window.
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        view.findViewById(R.id.cost_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // Both fields stay null until a show call gets past its null checks, so a submit
                // before that only closes the popup.
                if (resultApply==null||parent==null){
                    return;
                }
                // Example: with id 12 and user_id 34 the path ends in /enrollmentPay/12/34 after
                // the JSONInterface.mServer prefix.
                String url = JSONInterface.mServer + "/external/enrollments/enrollmentPay/" + resultApply.id + "/" + resultApply.user_id;
                WebViewActivity.launchWebviewActivityForResult(parent, WebViewActivity.class, REQ_COST, url, "支付", false);
            }
        });
        view.findViewById(R.id.cost_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        costTxt = (TextView) view.findViewById(R.id.cost_txt);
    }

    public void show(Activity activity, ResultApply result){
        show((Object)activity, result);
    }

    public void show(Fragment fragment, ResultApply result){
        show((Object)fragment, result);
    }

    private void show(Object objectParent, ResultApply result){
        // A second show while the popup is visible is ignored, so the fields from the first call
        // are kept.
        if (isShowing()){
            return;
        }
        if (objectParent==null || result==null){
            return;
        }
        // The fields are set before the type and login checks, so a call that stops at those
        // checks still replaces what submit would use.
        resultApply = result;
        parent = objectParent;
        if (!(objectParent instanceof Activity||objectParent instanceof Fragment)){
            return;
        }
        Activity activity;
        if (objectParent instanceof  Activity){
            activity = (Activity) objectParent;
            // When checkLoginDialog returns true the popup is not shown.
            if (LoginHelper.checkLoginDialog(activity)){
                return;
            }
        } else {
            Fragment fragment = (Fragment) objectParent;
            activity = fragment.getActivity();
            // Same login gate as the Activity branch, checked through the Fragment.
            if (LoginHelper.checkLoginDialog(fragment)){
                return;
            }
        }

        // With enroll_cost 0 or below nothing is shown; with 30, say, the amount 30 goes into the
        // text before the popup appears at the bottom of the decor view.
        if (result.enroll_cost>0){
            costTxt.setText("该比赛需要支付宝缴费" + result.enroll_cost + "元\n请点击按钮完成缴费");
            // showAtLocation is posted through runOnUiThread so show can be called from a thread
            // other than the UI thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
                }
            });
        }
    }
}
