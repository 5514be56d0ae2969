package com.eldarix.happypingpang.android.widget;

import android.os.Bundle;
import android.view.KeyEvent;

import com.eldarix.happypingpang.android.SportsApp;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

public class MyFragmentActivity extends SlidingFragmentActivity{

    private SportsApp app;
    
    /**
     * Registers with the application on create and unregisters on destroy. Subclasses must call
     * through to both so the app's activity list stays paired.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSlidingActionBarEnabled(false);
        app =(SportsApp)getApplication();
        app.pushActivity(this);
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        
        // The menu key is consumed here, so neither the options menu nor the superclass sees it.
        if(keyCode == KeyEvent.KEYCODE_MENU){
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    @Override
    protected void onDestroy() {
        app.removeActivity(this);
        super.onDestroy();
    }
    
    /**
     * 重新布局时调用
     */
    public void refreshView(){} 
}
