// Stand-in for the Baidu map SDK's PopupClickListener (com.baidu.mapapi.map, v2 API), which no registry serves.
package com.baidu.mapapi.map;

public interface PopupClickListener {
    void onClickedPopup(int index);
}
