package com.eldarix.happypingpang.android.user.bean;

import java.io.Serializable;

/**
 * Request body for UserAPI.getMessageChannels. version is preset to "1", so callers normally set
 * only userId.
 */
public class MessageChannelsParams implements Serializable{
    public String userId;
    public String version = "1";
}
