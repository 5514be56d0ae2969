/*
 * Plain holder for a navigation node: type, name, content key and type, sensor and its items.
 */
package com.eldarix.happypingpang.oldandroid.business;

import java.util.List;

public class NaviNode {
    public String nodeType = "Activity";
    public String node;
    public String contentKeyName;
    
    public String contentDefType = "drawable";
    
    public String sensor;
    
    public List<NaviItem> contentItems;
}
