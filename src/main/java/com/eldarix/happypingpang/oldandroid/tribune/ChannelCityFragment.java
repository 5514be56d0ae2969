package com.eldarix.happypingpang.oldandroid.tribune;

/**
 * Supplies "city", the bundle key ChannelTabWrapper uses for its data.
 */
public class ChannelCityFragment extends BaseSimpleChannelFragment {
    @Override
    protected String getKey4rguments() {
        return "city";
    }
}
