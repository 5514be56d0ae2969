package com.eldarix.happypingpang.oldandroid.widget;

import android.os.Bundle;
import android.view.KeyEvent;

import com.eldarix.happypingpang.oldandroid.SportsApp;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

public class MyFragmentActivity extends SlidingFragmentActivity{

    private SportsApp app;

    /**
     * True in an activity that sets a behind view and lets the menu key open its sliding menu.
     */
    protected boolean showSlidingMenu = false;
    
    /**
     * Registers with the application on create and unregisters on destroy. Subclasses must call
     * through to both so the app's activity list stays paired.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSlidingActionBarEnabled(false);
        // The old app is a plain object the running Application (main.SportsApp) creates.
        app = SportsApp.mAppInstance;
        if (app != null) {
            app.pushActivity(this);
        }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        
        // The menu key is consumed here, so neither the options menu nor the superclass sees it.
        if(keyCode == KeyEvent.KEYCODE_MENU){
            if (showSlidingMenu) {
                getSlidingMenu().toggle();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    @Override
    protected void onDestroy() {
        if (app != null) {
            app.removeActivity(this);
        }
        super.onDestroy();
    }
    
    /**
     * 重新布局时调用
     */
    public void refreshView(){} 
}
