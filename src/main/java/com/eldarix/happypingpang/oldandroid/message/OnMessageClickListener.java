package com.eldarix.happypingpang.oldandroid.message;

public interface OnMessageClickListener {
    void onDelete(int position);

    void onGotoOrigin(int position);

    void onOpen(int position);

    void onRead(int position);
}
