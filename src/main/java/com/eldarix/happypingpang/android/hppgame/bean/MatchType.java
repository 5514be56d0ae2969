/*
 * Collects constants for match categories, statuses and play modes. Statuses come in string form
 * and also as a separate integer numbering from 0 to 6, and the class has no behaviour.
 */
package com.eldarix.happypingpang.android.hppgame.bean;

public class MatchType {
    public static final String ALL = "all";
    public static final String CREDIT = "credit";
    public static final String GAOXIAO = "gaoxiao";// 高校
    public static final String REGULAR = "regular"; // 普通用户
    public static final String SAND = "sand"; // 沙滩赛用户

    /**
     * These are string status codes; CANCELED holds "cancel", not "canceled", so comparisons must
     * use the constant.
     */
    public static final String OVER = "over";
    public static final String OPEN = "open";
    public static final String STARTED = "started";

    public static final String COMPLETED = "completed";
    public static final String CLOSED = "closed";
    public static final String CANCELED = "cancel";
    public static final String DRAFT = "draft";
    public static final String PUBLISHED = "published";


    /**
     * The integer status codes run from 0 to 6 in their own order, and nothing in this class maps
     * them to the string codes above.
     */
    public static final int STATUS_PUBLISHED = 0;
    public static final int STATUS_OPEN = 1; // 开放报名
    public static final int STATUS_CLOSED = 2; // 封闭
    public static final int STATUS_STARTED = 3;
    public static final int STATUS_OVER = 4;
    public static final int STATUS_CANCELED = 5;
    public static final int STATUS_DRAFT = 6; // 草稿

    public static final String MODE_SINGLE = "single";// 单打
    public static final String MODE_DOUBLE = "double";// 双打
    public static final String MODE_TEAM = "team";// 团体
    public static final String MODE_SINGLE_TEAM = "single_team";// 团体对抗赛

}
