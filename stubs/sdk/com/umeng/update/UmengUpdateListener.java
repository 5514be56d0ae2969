// Stand-in for Umeng update's UmengUpdateListener (com.umeng.update), which no registry serves.
package com.umeng.update;

public interface UmengUpdateListener {
    /** updateStatus 0 means an update is available; UmengUpdateAgent answers 1 (no update). */
    void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
