package com.eldarix.happypingpang.oldandroid.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.eldarix.happypingpang.oldandroid.R;
import com.eldarix.happypingpang.oldandroid.SportsApp;
import com.eldarix.happypingpang.oldandroid.adapter.NaviAdapter;
import com.eldarix.happypingpang.oldandroid.business.NaviNode;
import com.eldarix.happypingpang.oldandroid.utils.CommonIntent;
import com.eldarix.happypingpang.oldandroid.utils.XmlUtils;
import com.eldarix.happypingpang.oldandroid.widget.viewflow.ViewFlow;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;

public class MainActivity extends Activity{
	private static final String TAG = "MainActivity";

	private MainActivity mActivity;
	private NaviNode mNaviNode;
	private ViewFlow mViewFlow;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
     
        setContentView(R.layout.main);
        mActivity = this;
       init();

    }
    
    private void init(){
    	
    	// Must run first: ifFirstOpen and saveFirstOpen both read mNaviNode, and a failed parse
    	// leaves it null, which sends the user to the welcome screen.
    	initNaviNode();
    	
    	if(ifFirstOpen()){
    		Intent intent = new Intent(this, WelcomeActivity.class);
    		intent.putExtra("gameslist", "111");
    		startActivity(intent);
    		finish();
    	}else{
    		startActivity();
    	}
    }

	private void findViews() {
    	
    	List<Integer> list = getList();
    	// With no pages to show, the navigation view is skipped and the app goes straight to the
    	// main link.
    	if(list == null || list.isEmpty()){ 
    		startActivity();
    		return ;
    	}
		NaviAdapter adapter = new NaviAdapter(mActivity, list);
		
		mViewFlow = (ViewFlow) findViewById(R.id.flow_navi);
		mViewFlow.setAdapter(adapter);
		mViewFlow.setmSideBuffer(2);
		mViewFlow.setSelection(0);
	}
	
	/**
	 * Never returns null: with no node or no content items it returns an empty list.
	 */
	private List<Integer> getList(){
		List<Integer> list = new ArrayList<Integer>();
		if(mNaviNode != null){
			list.clear(); 
    		if(mNaviNode.contentItems != null && !mNaviNode.contentItems.isEmpty()){
    			int size = mNaviNode.contentItems.size();
    			for (int i = 0; i < size; i++) {
    				list.add(Integer.valueOf(mNaviNode.contentItems.get(i).resId));
				}
    		}
		}
		return list;
	}
	private void saveFirstOpen(){
		if(mNaviNode != null){
			Map<String, String> map = new HashMap<String, String>();
    		// Stores "1" under the node's key; nothing is written when the XML failed to parse.
    		map.put(mNaviNode.contentKeyName, String.valueOf(1));
    		SportsApp.mAppInstance.save(map);
		}
	}
	public void startActivity() {
		saveFirstOpen();
		// Builds the link intent, starts it and finishes this activity on a new thread, after the
		// flag has been saved.
		new Thread(){
			public void run(){
				Intent intent = CommonIntent.url("eldarix://hpp/");
				MainActivity.this.startActivity(intent);
				MainActivity.this.finish();
			}
		}.start();
	}
    
	public void startActivity(boolean isWelCome){
		// The no-arg overload saves the flag too, so it is written whether isWelCome is true or
		// false.
		if(isWelCome){
			saveFirstOpen();
		}
		startActivity();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	private void initNaviNode(){
    	mNaviNode = null;
    	try {
			mNaviNode = XmlUtils.parse(mActivity, "hpp_navi_android.xml", "MainActivity", "drawable");
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
    }

    /**
     * 返回true则首次启动启动引导页
     */
    private boolean ifFirstOpen(){
		String key = null;
		boolean bReturn = true;
		if(mNaviNode != null){
			key = SportsApp.mAppInstance.getFromPreference("first_open_v5.2");
	
			// Returns false only when the node parsed and the stored value is a positive integer;
			// for example "1" gives false, while "0", an empty value or no value keeps true.
			if(key != null && key.length() > 0 && Integer.parseInt(key) > 0){
				bReturn = false;
			}else{
				if(key == null || key.length() == 0){
					bReturn = true;
				}
			}
		}
		return bReturn;
    }
    
    public void onBackPressed() {
    	super.onBackPressed();
    }
    
   

}
