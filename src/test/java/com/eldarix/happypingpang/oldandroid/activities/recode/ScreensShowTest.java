package com.eldarix.happypingpang.oldandroid.activities.recode;

import android.view.View;
import android.widget.ListView;

import com.eldarix.happypingpang.android.AppDriver;
import com.eldarix.happypingpang.android.AppTest;
import com.eldarix.happypingpang.oldandroid.R;
import com.eldarix.happypingpang.oldandroid.activities.game.RecordMatchListActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertTrue;

/** Screens whose rows a user could not see on a phone: each shows its content at a visible size. */
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ScreensShowTest extends AppTest {

    /** Lets the screen lay itself out anew after its data arrived. */
    static void layout() {
        AppDriver.idleFor(100);
    }

    @Test
    public void aKnockoutFirstStageShowsItsMatchList() {
        RecordScoresTest.logIn("zhangwei", "pingpong1");
        RecordMatchListActivity sheet = RecordScoresTest.sheet("1006", "公开组单打", "single", "淘汰赛", "排位赛");
        ListView matches = RecordScoresTest.fragment(sheet, R.id.firstStage).getView().findViewById(R.id.lv_record_match);
        assertTrue(AppDriver.waitFor(() -> matches.getAdapter() != null && matches.getAdapter().getCount() > 0, 5000));
        layout();
        assertTrue(matches.getHeight() > 0 && matches.getChildCount() > 0);
    }
}
