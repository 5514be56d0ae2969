/*
 * Paged body for both user-games endpoints, with a keywords filter, starting at page 1 with 20
 * items.
 */
package com.eldarix.happypingpang.android.hppgame.net.request;

public class MyGamesParams {

    public String token;
    public String user_id;

    public String keywords;

    public int page = 1;
    public static final int DEFAULT_LIMIT = 20;
    public int limit = DEFAULT_LIMIT;
}
