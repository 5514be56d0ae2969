/*
 * Declares an empty class with no fields or methods.
 */
package com.eldarix.happypingpang.oldandroid.activities.business;

public class GameListLoad {
}
