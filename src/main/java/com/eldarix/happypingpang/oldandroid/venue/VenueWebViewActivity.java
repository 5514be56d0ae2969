/*
 * Hosts venue web pages and handles what those pages ask for, either by reopening a link in a new
 * screen or by acting on a message sent from the page's script. Links whose URL contains
 * "stadium_detail" or "meetingInfo" open in a new instance of this same activity with a fixed
 * title, and every other URL is left to the web view. Script messages are dispatched by their type
 * string. "coach" and "find_mate" pass a login check first and then post their screen launch to
 * the main looper. "coachReply" and "addCoachReply" start a coach comment screen straight away,
 * passing the coach id as an extra.
 */
package com.eldarix.happypingpang.oldandroid.venue;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.WebView;
import android.widget.Toast;

import com.eldarix.happypingpang.oldandroid.SportsApp;
import com.eldarix.happypingpang.oldandroid.activities.utils.CitySelectActivity;
import com.eldarix.happypingpang.oldandroid.activities.utils.LoginHelper;
import com.eldarix.happypingpang.oldandroid.business.JSONInterface;
import com.eldarix.happypingpang.oldandroid.coach.CoachAddCommentActivity;
import com.eldarix.happypingpang.oldandroid.coach.CoachCommentsActivity;
import com.eldarix.happypingpang.oldandroid.sports.ActivitiesListActivity;
import com.eldarix.happypingpang.oldandroid.widget.base.BaseWebViewActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class VenueWebViewActivity extends BaseWebViewActivity {

    /**
     * Defaults the show flag to false and forwards to the four-argument launcher.
     */
    public static void launchVenueWebviewActivity(Context context, String url, String title) {
        launchVenueWebviewActivity(context, url, title, false);
    }

    public static void launchVenueWebviewActivity(Context context, String url, String title, boolean show) {
        // Passes this class as the target so the base launcher opens a VenueWebViewActivity.
        BaseWebViewActivity.launchWebviewActivity(context, VenueWebViewActivity.class, url, title, show);
    }

    /**
     * Returning true tells the web view the navigation is handled and it must not load the URL in
     * place. The checks are substring matches, so a URL that contains both keys takes the
     * stadium_detail branch.
     */
    @Override
    protected boolean onShouldOverrideUrlLoading(WebView view, String url) {
        if (url.contains("stadium_detail")) {
            launchVenueWebviewActivity(this, url, "场馆详情");
            return true;
        } else if (url.contains("meetingInfo")) {
            launchVenueWebviewActivity(this, url, "订单详情");
            return true;
        }
        return false;
    }

    @Override
    protected void onMessageFromJs(JSONObject message, String type, String params) throws JSONException {
        if (TextUtils.equals(type, "coach")) {
            // When the login check returns true, the request is dropped.
            if (LoginHelper.checkLoginDialog(this)) return;
            String stadiumId = new JSONObject(params).optString("stadium_id");
            // optString returns an empty string for a missing key, so an absent stadium_id shows
            // the toast and stops here.
            if (stadiumId == null || stadiumId.isEmpty()){
                Toast.makeText(this,"没有绑定的教练!",Toast.LENGTH_LONG).show();
                return;
            }
            // Posting through the main looper runs the launch on the UI thread, after this call
            // has returned.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // The URL is built from the region, the user id and the stadium id; region 10,
                    // user 7 and stadium 3 give wapHome + "/coach/index/10/7?stadium_id=3".
                    launchVenueWebviewActivity(VenueWebViewActivity.this,
                            JSONInterface.wapHome + "/coach/index/" + CitySelectActivity.select.region
                                    + "/" + SportsApp.mAppInstance.getUserId() + "?stadium_id=" + stadiumId, "找教练");
                }
            });
        } else if (TextUtils.equals(type, "find_mate")) {
            if (LoginHelper.checkLoginDialog(this)) return;
            String stadiumId = message.optString("data");
            stadiumId = new JSONObject(stadiumId).optString("stadium_id");
            // stadiumId is reassigned, so it is copied to a final local before the anonymous
            // Runnable captures it.
            final String stadiumId1 = stadiumId;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    ActivitiesListActivity.launchActivitiesListActivity(VenueWebViewActivity.this, stadiumId1);
                }
            });
        } else if (TextUtils.equals(type, "coachReply")) {
            // This type and the next start their screen on the calling thread, with no login check
            // and no posting.
            JSONObject data = message.getJSONObject("data");
            String coachId = data.optString("coach_id");
            Intent intent = new Intent(this, CoachCommentsActivity.class);
            intent.putExtra("EXTRA_COACH", coachId);
            startActivity(intent);
        } else if (TextUtils.equals(type, "addCoachReply")) {
            JSONObject data = message.getJSONObject("data");
            String coachId = data.optString("coach_id");
            Intent intent = new Intent(this, CoachAddCommentActivity.class);
            intent.putExtra("EXTRA_COACH", coachId);
            startActivity(intent);
        }
    }
}
