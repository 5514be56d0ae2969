package com.eldarix.happypingpang.android.guess2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.eldarix.happypingpang.android.AppDriver;
import com.eldarix.happypingpang.android.AppTest;
import com.eldarix.happypingpang.android.guess2.dto.DTORecentGame;
import com.eldarix.happypingpang.android.guess2.dto.ResultAddChips;
import com.eldarix.happypingpang.android.guess2.dto.ResultRecentGame;
import com.eldarix.happypingpang.android.guess2.net.AddChipsRequest;
import com.eldarix.happypingpang.oldandroid.activities.business.Load;
import com.eldarix.happypingpang.oldandroid.business.ICallback;
import com.eldarix.happypingpang.oldandroid.utils.Utils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.robolectric.Robolectric;

import server.StubServer;

/** The older copy's championship guessing: the chips and popularity requests, and the answers it reads. */
public class Guess2Test extends AppTest {

    @Test
    public void aBetPostsTheScoreAndStakeAndAddsPopularity() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AddChipsRequest request = new AddChipsRequest();
        request.contestId = "301";
        request.score = "3.1";
        request.coin = "200";
        request.userId = "12";
        final boolean[] done = {false};
        new Load(activity).load(request, new ICallback() {
            @Override
            public void callback(boolean ok, String result) {
                done[0] = true;
            }
        });
        Utils.addUp2Server(activity, "4");
        AppDriver.waitFor(() -> done[0] && StubServer.lastBody("/external/Championships/addUp") != null, 5000);
        JsonObject chips = StubServer.lastBody("/external/Championships/addChips");
        assertNotNull(chips);
        assertEquals("301", chips.get("contestId").getAsString());
        assertEquals("3.1", chips.get("score").getAsString());
        assertEquals("200", chips.get("coin").getAsString());
        assertFalse(chips.get("isRaise").getAsBoolean());
        JsonObject addUp = StubServer.lastBody("/external/Championships/addUp");
        assertEquals("4", addUp.get("type").getAsString());
        assertTrue(addUp.has("userId"));
    }

    @Test
    public void recentGamesAndAddedChipsAreReadAsTheServerSendsThem() {
        AppDriver.app();
        String games = "{code:'00001',data:{isfixed:true,point:'900',list:["
                + "{id:'301',status:'1',match_type:'3',end_time:'2015-05-01 20:00',bet_count:'7',"
                + "user_bet:{bet:'200',bet_score:'3.1'},score_type:[{score:'3:1',odds:'2.5'}],"
                + "players:[{name:'Ma',avatar:'a.png'},{name:'Xu',avatar:'b.png'}]},"
                + "{id:'302',status:'1',match_type:'2',user_bet:{bet:'',bet_score:''},"
                + "players:[{name:'A'},{name:'B'},{name:'C'},{name:'D'}]}]}}";
        ResultRecentGame recent = new Gson().fromJson(games, new TypeToken<ResultRecentGame>() {}.getType());
        assertTrue(recent.isOk());
        assertEquals("900", recent.getData().getPoint());
        DTORecentGame singles = recent.getDataList().get(0);
        assertTrue(singles.hasBet());
        assertEquals("3:1", singles.getUser_bet().getBet_score());
        assertTrue(singles.isSinglers());
        assertEquals("Xu", singles.getPlayers().get(1).getName());
        assertEquals("2.5", singles.getScore_type().get(0).getOdds());
        DTORecentGame doubles = recent.getDataList().get(1);
        assertFalse(doubles.hasBet());
        assertFalse(doubles.isSinglers());

        ResultAddChips chips = new Gson().fromJson("{code:'00001',data:{rawScore:'3.1',coin:'300',odds:'2.4',point:'700'}}",
                new TypeToken<ResultAddChips>() {}.getType());
        assertTrue(chips.isOk());
        assertEquals("300", chips.getData().getCoin());
        assertEquals("700", chips.getData().getPoint());
        ResultAddChips refused = new Gson().fromJson("{code:'00002',msg:'金币不足'}", new TypeToken<ResultAddChips>() {}.getType());
        assertFalse(refused.isOk());
    }
}
