/*
 * Groups an id, a URL and an open InputStream in one holder.
 */
package com.eldarix.happypingpang.android.business;

import java.io.InputStream;

public class DownloadContent {
	public int id;
	public String url;
	public InputStream is;
}
