/*
 * One page of photos: a count, the photo strings in detail, and a more value.
 */
package com.eldarix.happypingpang.android.hppgame.net.response;

import java.util.ArrayList;

public class GamePhotosData {
    public int count;
    public ArrayList<String> detail;
    public String more;
}
