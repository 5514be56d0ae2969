/*
 * Result callback in which subclasses must implement the two-argument form; the three-argument
 * form does nothing unless overridden.
 */
package com.eldarix.happypingpang.oldandroid.business;

public abstract class ICallback {
    public abstract void callback(boolean isSuccess, String httpResponseCode);
    public void callback(boolean isSuccess, String httpResponseCode, Object object){}    
}
