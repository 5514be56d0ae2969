/*
 * Request body for getBulletin, naming the user, login token, game and bulletin.
 */
package com.eldarix.happypingpang.android.hppgame.net.request;

public class BulletinDetailParams {
    public String user_id;
    public String token;
    public String game_id;
    public String bulletin_id;
}
