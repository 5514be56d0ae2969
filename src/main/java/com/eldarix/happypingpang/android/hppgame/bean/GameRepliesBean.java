/*
 * Pairs a reply total with one list of comments; nothing here ties total to the list's size.
 */
package com.eldarix.happypingpang.android.hppgame.bean;

import java.util.ArrayList;

public class GameRepliesBean {
    public int total;
    public ArrayList<GameCommentSummaryBean> data;
}
