/*
 * Declares an empty class with no fields or methods.
 */
package com.eldarix.happypingpang.android.business;

public class ProfileEdit {
}
