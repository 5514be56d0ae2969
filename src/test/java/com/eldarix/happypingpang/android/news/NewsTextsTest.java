package com.eldarix.happypingpang.android.news;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import com.eldarix.happypingpang.android.AppDriver;
import com.eldarix.happypingpang.android.platform.HppMainActivity;
import com.eldarix.happypingpang.oldandroid.R;
import com.eldarix.happypingpang.oldandroid.activities.game.RecordMatchListActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class NewsTextsTest extends FreshServerTest {

    /** The news tab's banner shows its picture and the ad's title, no view name. */
    @Test
    public void theNewsBannerShowsItsPictureAndNoViewName() {
        ActivityController<HppMainActivity> home = NewsTest.home(0);
        ListView all = home.get().findViewById(R.id.all);
        assertTrue(AppDriver.waitFor(() -> all.getAdapter() != null && all.getAdapter().getCount() > all.getHeaderViewsCount(), 5000));
        View banner = all.findViewById(R.id.adview);
        assertTrue(AppDriver.waitFor(() -> AppDriver.texts(banner).contains("国乒公开赛"), 5000));
        assertFalse(AppDriver.texts(banner).toString(), AppDriver.texts(banner).contains("Layout"));
        assertTrue(banner.findViewById(R.id.viewpager).getHeight() > 0);
    }

    /** A contest's record sheet, as the web pages link it, names its two stages and shows the first below them. */
    @Test
    public void theRecordSheetNamesItsStagesAndShowsTheFirst() {
        NewsTest.login("zhangwei", "pingpong1");
        AppDriver.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("appscheme://router.demo-host.example/showContestVs?contestid=1005&contestName="
                + Uri.encode("男子单打") + "&contestmode=single&gameCategory=regular&secheme1=" + Uri.encode("小组赛") + "&secheme2=" + Uri.encode("淘汰赛"))));
        Intent next = AppDriver.nextStarted(5000);
        assertEquals(RecordMatchListActivity.class.getName(), next.getComponent().getClassName());
        RecordMatchListActivity sheet = (RecordMatchListActivity) AppDriver.launch(next).get();
        List<String> shown = AppDriver.texts(sheet.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("第一阶段") && shown.contains("第二阶段") && !shown.contains("Stage"));
        Fragment first = sheet.getSupportFragmentManager().findFragmentById(R.id.firstStage);
        assertTrue(AppDriver.waitFor(() -> first.getView().getHeight() > 0, 3000));
    }
}
