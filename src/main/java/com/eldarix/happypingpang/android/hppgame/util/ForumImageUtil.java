/*
 * Builds image URLs. Relative paths get the upload or main domain from Domains, and .jpg URLs are
 * rewritten to their thumbnail form; blank input always yields an empty string.
 */
package com.eldarix.happypingpang.android.hppgame.util;

import android.text.TextUtils;

import com.eldarix.happypingpang.android.libcom.Domains;

import java.util.ArrayList;

public class ForumImageUtil {
    /**
     * 为 .jpg 图片URL 加上缩略图标志（"_236x"）
     *
     * @param imageUrl 图片请求URL
     *
     * @return 缩略图URL，非 .jpg 时原样返回
     */
    public static String getThumbUrl(String imageUrl) {
        if(TextUtils.isEmpty(imageUrl)) return "";
        if(imageUrl.endsWith(".jpg")) {
            // Drops the four-character ".jpg" and appends "_236x.jpg", so "a/b.jpg" becomes
            // "a/b_236x.jpg"; the check is case-sensitive, so ".JPG" comes back unchanged.
            return imageUrl.substring(0, imageUrl.length() - 4) + "_236x.jpg";
        } else {
            return imageUrl;
        }
    }

    /**
     * Absolute http or https URLs pass through trimmed; otherwise exactly one slash joins the
     * upload domain to the path, so "img/1.jpg" and "/img/1.jpg" both give domain + "/img/1.jpg".
     */
    public static String getForumFullUrl(String url) {
        if(TextUtils.isEmpty(url)) return "";
        url = url.trim();
        if(!url.startsWith("http://") && !url.startsWith("https://")) {
            if(url.startsWith("/")) {
                return Domains.getInstance().getUploadDomain() + url;
            } else {
                return Domains.getInstance().getUploadDomain() + "/" + url;
            }
        }
        return url;
    }

    public static String getAvatarFullUrl(String url) {
        if(TextUtils.isEmpty(url)) return "";
        url = url.trim();
        if(!url.startsWith("http://") && !url.startsWith("https://")) {
            if(url.startsWith("/")) {
                return Domains.getInstance().getMainDomain() + url;
            } else {
                return Domains.getInstance().getMainDomain() + "/" + url;
            }
        }
        return url;
    }

    /**
     * Blank entries are skipped, so the result can be shorter than the input and indexes may not
     * line up.
     */
    public static ArrayList<String> getThumbUrl(ArrayList<String> urls) {
        ArrayList<String> result = new ArrayList<>();
        for (String url : urls) {
            if(TextUtils.isEmpty(url)) continue;
            result.add(getThumbUrl(url));
        }
        return result;
    }

}
