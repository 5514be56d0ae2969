/*
 * Abstract receiver for an integer progress value reported during work.
 */
package com.eldarix.happypingpang.android.business;

public abstract class IProgressCallback {
	public abstract void progressCallback(int progress);
}
