/*
 * Declares the ProfileEdit class, which has no fields or methods.
 */
package com.eldarix.happypingpang.oldandroid.business;

public class ProfileEdit {
}
