/*
 * Plain data holder pairing a Round with a checked flag; it has no behavior.
 */
package com.eldarix.happypingpang.oldandroid.business;

public class RoundItem {
    public Round round;


    public boolean ifChecked ;// 表示这个对象是否是被选中的。（前提，这个是记分的 Round.）

}
