// Stand-in for the Baidu map SDK's Overlay (com.baidu.mapapi.map), which no registry serves.
// Something shown on a map; no map is drawn, so it is a plain object.
package com.baidu.mapapi.map;

public class Overlay {
}
