package com.eldarix.happypingpang.android.libcom;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;

import com.eldarix.happypingpang.android.AppDriver;
import com.eldarix.happypingpang.android.AppTest;
import com.eldarix.happypingpang.android.R;
import com.eldarix.happypingpang.android.platform.HppMainActivity;
import com.eldarix.happypingpang.oldandroid.activities.game.RecordMatchListActivity;
import com.eldarix.happypingpang.oldandroid.activities.game.RecordPointsActivity;
import com.eldarix.happypingpang.oldandroid.activities.recode.RecordScoresTest;
import com.eldarix.happypingpang.oldandroid.business.SectionMatchListItem;
import com.eldarix.happypingpang.oldandroid.widget.wheelview.WheelView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The texts a user reads on the screens: each choice says what it does. */
public class TextsTest extends AppTest {

    @Test
    public void theGamesFilterNamesEveryChoiceApartAndAChoiceAsksForWhatItSays() {
        AppDriver.grantPermissions();
        HppMainActivity home = AppDriver.<HppMainActivity>launch(new Intent(Intent.ACTION_VIEW, Uri.parse("eldarix://hpp/"))).get();
        in.srain.cube.views.ptr.PtrFrameLayout frame = home.findViewById(R.id.load_more_list_view_ptr_frame);
        assertTrue(loaded(() -> StubServer.lastBody("/v1/matches") != null && !frame.isRefreshing()
                && frame.getContentView().getTop() == 0)); // a refresh still under way ignores the next
        home.findViewById(R.id.main_filter).performClick();
        PopupWindow filter = shadowOf(AppDriver.app()).getLatestPopupWindow();
        List<RadioButton> choices = new ArrayList<>();
        radios(filter.getContentView(), choices);
        List<String> labels = new ArrayList<>();
        for (RadioButton b : choices) {
            labels.add(b.getText().toString());
        }
        assertEquals(labels.toString(), 10, new HashSet<>(labels).size());

        choices.get(labels.indexOf("类型：高校赛")).setChecked(true);
        choices.get(labels.indexOf("状态：已结束")).setChecked(true);
        filter.getContentView().findViewById(R.id.submit).performClick();
        assertTrue(loaded(() -> "gaoxiao".equals(StubServer.lastBody("/v1/matches").get("category").getAsString())));
        assertEquals("over", StubServer.lastBody("/v1/matches").get("status").getAsString());
    }

    @Test
    public void afterTheSecondGameTheRecorderOffersToGoOnToTheThirdGame() {
        RecordScoresTest.logIn("zhangwei", "pingpong1");
        RecordScoresTest.drainStarted();
        AppDriver.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("appscheme://router.demo-host.example/showContestVs"
                + "?contestid=1006&contestName=" + Uri.encode("公开组单打") + "&contestmode=single&gameCategory=regular"
                + "&secheme1=" + Uri.encode("淘汰赛") + "&secheme2=" + Uri.encode("排位赛"))));
        RecordMatchListActivity sheet = RecordScoresTest.follow(RecordMatchListActivity.class);
        ListView matches = sheet.getSupportFragmentManager().findFragmentById(R.id.firstStage).getView()
                .findViewById(R.id.lv_record_match);
        assertTrue(AppDriver.waitFor(() -> matches.getAdapter() != null && matches.getAdapter().getCount() > 0, 5000));
        for (int i = 0; i < matches.getAdapter().getCount(); i++) {
            if (((SectionMatchListItem) matches.getAdapter().getItem(i)).match.id == 531) {
                matches.performItemClick(null, i, 0);
            }
        }
        RecordPointsActivity r = RecordScoresTest.follow(RecordPointsActivity.class);
        ListView rounds = r.findViewById(R.id.lv_data_port1);
        assertTrue(AppDriver.waitFor(() -> rounds.getAdapter() != null, 5000));
        for (int round = 0; round < 2; round++) { // games 1 and 2 end 11:7
            rounds.performItemClick(null, round, 0);
            ((WheelView) r.findViewById(R.id.wheelview_left_score)).setCurrentItem(11);
            ((WheelView) r.findViewById(R.id.wheelview_right_score)).setCurrentItem(7);
            r.findViewById(R.id.btn_ok).performClick();
        }
        r.findViewById(R.id.bar_tv_submit).performClick();
        AlertDialog next = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("进入第3局", next.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
    }

    /** Waits while the main looper's clock runs on (the games tab posts its loads with delays). */
    private static boolean loaded(java.util.function.BooleanSupplier condition) {
        return AppDriver.waitFor(() -> {
            AppDriver.idleFor(100);
            return condition.getAsBoolean();
        }, 10000);
    }

    private static void radios(View v, List<RadioButton> out) {
        if (v instanceof RadioButton) {
            out.add((RadioButton) v);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                radios(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }
}
