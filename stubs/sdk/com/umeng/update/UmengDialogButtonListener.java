// Stand-in for Umeng update's UmengDialogButtonListener (com.umeng.update), which no registry serves.
package com.umeng.update;

public interface UmengDialogButtonListener {
    void onClick(int status);
}
