// Stand-in for the Baidu map SDK's MapPoi (com.baidu.mapapi.map), which no registry serves.
// A plain holder of a tapped map place's name.
package com.baidu.mapapi.map;

public class MapPoi {
    public String strText;
}
