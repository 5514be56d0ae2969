/*
 * Search and filter body for getMatches. Status, category and popularity default to "all", and
 * paging starts at page 1 with 20 items. Location is sent as strings.
 */
package com.eldarix.happypingpang.android.hppgame.net.request;

public class MatchesParams {
    public String user_id;
    public String token;//	登录Token

    public String city_code;//	城市编码
    public String latitude;//	纬度
    public String logitude;//	经度
    public String keywords;//	关键字

    public String status = "all";//	状态
    public String category = "all";//	类别
    public String popularity = "all";//	人气

    public int page = 1;
    public static final int DEFAULT_LIMIT = 20;
    public int limit = DEFAULT_LIMIT;
}
