/*
 * Abstract callback that subclasses implement to receive a progress length value.
 */
package com.eldarix.happypingpang.oldandroid.business;

public abstract class IProgressCallback {
	public abstract void progressCallback(int length);
}
