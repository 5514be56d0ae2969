/*
 * A response DTO whose data field maps string keys to channel beans in a LinkedHashMap, which
 * keeps insertion order; the map is read and replaced through a plain getter and setter.
 */
package com.eldarix.happypingpang.oldandroid.message.bean;

import com.eldarix.happypingpang.oldandroid.business.dto.DTOBase;

import java.util.LinkedHashMap;

public class MessageChannelsResponse extends DTOBase {

    public LinkedHashMap<String, MessageChannelBean> getData() {
        return data;
    }

    public void setData(LinkedHashMap<String, MessageChannelBean> data) {
        this.data = data;
    }

    private LinkedHashMap<String, MessageChannelBean> data;
}
