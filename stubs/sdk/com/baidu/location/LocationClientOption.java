// Stand-in for the Baidu location SDK's LocationClientOption (com.baidu.location), which no registry
// serves. The stand-in's answers don't depend on these settings, so nothing is kept.
package com.baidu.location;

public class LocationClientOption {

    public void setCoorType(String coorType) {
    }

    public void setScanSpan(int millis) {
    }

    public void setAddrType(String addrType) {
    }

    public void setIsNeedAddress(boolean needAddress) {
    }

    public void disableCache(boolean disable) {
    }

    public void setPriority(int priority) {
    }
}
