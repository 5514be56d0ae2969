package com.eldarix.happypingpang.oldandroid.tribune;

/**
 * Supplies "liaoba", the bundle key ChannelTabWrapper uses for its data.
 */
public class ChannelChatFragment extends BaseSimpleChannelFragment {
    @Override
    protected String getKey4rguments() {
        return "liaoba";
    }
}
