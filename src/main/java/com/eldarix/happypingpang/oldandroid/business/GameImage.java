/*
 * Plain data holder for one posted image: its counters, remote url or local Uri, text, poster,
 * comments and release date, with no logic of its own.
 */
package com.eldarix.happypingpang.oldandroid.business;

import android.net.Uri;

import java.util.Date;
import java.util.List;

public class GameImage {
    public int id;
    public int commentCount;
    public int pawCount;
    public int forwardCount;
    public int favoriteCount;
    public String url;
    public String name;
    public Uri imageUri;
    public String description;
    public User releaser;
    public List<Comment> commentList;
    public Date releaseDate;
}
