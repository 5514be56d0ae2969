/*
 * Pairs an id and a URL with the input stream of downloaded content.
 */
package com.eldarix.happypingpang.oldandroid.business;

import java.io.InputStream;

/**
 * 包含文件下载内容，和 id等
 *
 */
public class DownloadContent {
	public int id;
	public String url;
	public InputStream is;

}
