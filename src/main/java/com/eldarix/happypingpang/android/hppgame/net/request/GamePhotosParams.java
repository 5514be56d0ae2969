/*
 * Paged request body for getGamePhotos, starting at page 1 with 20 photos per page.
 */
package com.eldarix.happypingpang.android.hppgame.net.request;

public class GamePhotosParams {
    public static final int DEFAULT_LIMIT = 20;
    public String user_id;
    public String token;
    public String game_id;
    public int page = 1;
    public int limit = DEFAULT_LIMIT;
}
