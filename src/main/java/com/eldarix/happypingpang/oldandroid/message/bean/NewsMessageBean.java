package com.eldarix.happypingpang.oldandroid.message.bean;

/**
 * A news message: the same fields as a game message (type "push" or "reply"; unread "yes" or "no").
 */
public class NewsMessageBean extends GameMessageBean {
}
