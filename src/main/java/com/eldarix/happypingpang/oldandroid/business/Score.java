/*
 * Plain mutable holder of a left score, a right score and a data string.
 */
package com.eldarix.happypingpang.oldandroid.business;

/**
 *
 * 执裁一局的比分类。
 *
 */
public class Score {
    public int leftScore;
    public int rightScore;
    public String data;

}
