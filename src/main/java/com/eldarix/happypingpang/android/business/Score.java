/*
 * Holds a left score, a right score and a data string.
 */
package com.eldarix.happypingpang.android.business;

public class Score {
    public int leftScore;
    public int rightScore;
    public String data;
}
