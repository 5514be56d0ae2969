package com.eldarix.happypingpang.android;

import android.view.View;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowViewGroup;

import in.srain.cube.views.ptr.PtrFrameLayout;

/**
 * The pull-to-refresh frame animates by re-posting itself with View.post; a device runs each post on
 * the next frame, while Robolectric's paused clock runs them all at one instant and never ends the
 * animation. Here a post waits one frame (16 ms).
 */
@Implements(PtrFrameLayout.class)
public class FramePacedPtrFrame extends ShadowViewGroup {
    @RealObject
    private View frame;

    @Implementation
    protected boolean post(Runnable action) {
        return frame.postDelayed(action, 16);
    }
}
