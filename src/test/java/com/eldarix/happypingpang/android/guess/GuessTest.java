package com.eldarix.happypingpang.android.guess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.eldarix.happypingpang.android.AppDriver;
import com.eldarix.happypingpang.android.AppTest;
import com.eldarix.happypingpang.oldandroid.activities.business.Load;
import com.eldarix.happypingpang.oldandroid.business.ICallback;
import com.eldarix.happypingpang.oldandroid.business.JSONInterface;
import com.eldarix.happypingpang.oldandroid.business.JSONRequest;
import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import server.StubServer;

/** The older copy's guess rules: the bet and vote requests it posts, and how it reads a guess and a vote. */
public class GuessTest extends AppTest {

    private JsonObject post(JSONRequest request) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final boolean[] done = {false};
        new Load(activity).load(request, new ICallback() {
            @Override
            public void callback(boolean ok, String result) {
                done[0] = true;
            }
        });
        AppDriver.waitFor(() -> done[0], 5000);
        return StubServer.lastBody(request.getmRequestPath());
    }

    @Test
    public void betPostsTheOptionAndTheStake() {
        BetRequest bet = new BetRequest();
        bet.guessId = 31;
        bet.guessOptionId = 7;
        bet.times = 5;
        bet.userId = 12;
        JsonObject body = post(bet);
        assertNotNull(body);
        assertEquals(31, body.get("guessId").getAsInt());
        assertEquals(7, body.get("guessOptionId").getAsInt());
        assertEquals(5, body.get("times").getAsInt());
        assertEquals(12, body.get("userId").getAsInt());
    }

    @Test
    public void voteSendsThePickedPlayersAndNoUserWhenNobodyIsLoggedIn() {
        VotingRequest vote = new VotingRequest();
        vote.guessingId = 4;
        vote.opponentIds = new int[]{21, 22};
        JsonObject body = post(vote);
        assertNotNull(body);
        assertEquals(4, body.get("guessingId").getAsInt());
        assertEquals(2, body.getAsJsonArray("opponentIds").size());
        assertEquals(22, body.getAsJsonArray("opponentIds").get(1).getAsInt());
        assertFalse(body.has("userId"));
    }

    @Test
    public void aDoublesGuessReadsYieldsOwnBetsAndTheDrawWinner() throws Exception {
        AppDriver.app();
        String answer = "{prize:40,totalBets:9,points:120,yields:{a:1.85,b:2.4,d:3},myBet:{b:30},"
                + "guess:{id:'31',draw:true,status:'start_bet',name:'Final',options:["
                + "{id:'a',label:'Li+Wang',avatar:['x/1.png',''],betsCount:3,creditSum:50},"
                + "{id:'b',label:'Zhao+Sun',avatar:['/y.png','z.png'],betsCount:5,creditSum:60},"
                + "{id:'d',label:'draw',betsCount:1}],"
                + "match:{id:'88',stage:'0',contest:{mode:'double'},"
                + "result:{opponent1FinalScore:'2',opponent2FinalScore:'null',winnerOpponentId:'d',status:'recorded'}}}}";
        GuessDetail d = GuessDetail.parseGuessDetail(new JSONObject(answer));
        assertEquals(GuessDetail.START_GUESS, d.guessState);
        assertEquals("第一阶段", d.stage);
        assertEquals(3, d.options.length);
        assertEquals(185, d.options[0].yields);
        assertEquals(240, d.options[1].yields);
        assertEquals(0, d.options[0].bets);
        assertEquals(30, d.options[1].bets);
        assertEquals(JSONInterface.mServer + "/x/1.png", d.options[0].avater[0]);
        assertEquals(null, d.options[0].avater[1]);
        assertEquals(2, d.options[0].score);
        assertEquals(0, d.options[1].score);
        assertTrue(d.options[2].win);
        assertFalse(d.options[0].win || d.options[1].win);
        assertTrue(d.isRecoded);
    }

    @Test
    public void aVoteReadsItsOptionsAndTopN() throws Exception {
        AppDriver.app();
        String answer = "{id:'4',status:'over',topN:2,title:'Champion',end:'2015-05-03 10:00:00',"
                + "oppontentsTopN:['Li','null','Wang'],"
                + "options:{o1:{img:['p/li.png','http://cdn/li2.png'],user_id:'21',fullname:'Li',guessingResultCount:'17'}}}";
        Vote vote = Vote.parseDetailJson(new JSONObject(answer));
        assertTrue(vote.isOver());
        assertEquals("竞猜结束", vote.displayTime);
        assertEquals(2, vote.oppontentsTopN.size());
        VoteOption li = vote.getOption("21");
        assertEquals(17, li.guessingResultCount);
        assertEquals(JSONInterface.mServer + "/p/li.png", li.img[0]);
        assertEquals("http://cdn/li2.png", li.img[1]);
    }
}
