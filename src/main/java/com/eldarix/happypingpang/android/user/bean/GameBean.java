package com.eldarix.happypingpang.android.user.bean;

/**
 * The user's match record (match_result).
 */
public class GameBean {

    private int win_num;
    private int lose_num;

    public int getWin_num() {
        return win_num;
    }

    public int getLose_num() {
        return lose_num;
    }

    /**
     * Wins as a whole percentage of all matches, rounded down; 0 before the first match.
     */
    public int winPecent() {
        int total = win_num + lose_num;
        return total == 0 ? 0 : win_num * 100 / total;
    }
}
