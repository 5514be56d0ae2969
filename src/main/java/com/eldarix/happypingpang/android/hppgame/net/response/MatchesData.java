/*
 * Payload of getMatches inside CommonResponse: the list of match items that fit the query.
 */
package com.eldarix.happypingpang.android.hppgame.net.response;

import com.eldarix.happypingpang.android.hppgame.bean.MatchItemBean;

import java.util.ArrayList;

public class MatchesData {
    public ArrayList<MatchItemBean> list;
}
