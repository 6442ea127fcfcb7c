/*
 * Relaunches the game. On creation the activity keeps itself in the static field and posts a
 * runnable. That runnable starts an intent with action "org.cocos2dx.cpp.AppActivity" as a new
 * task with the top cleared, then ends the process with System.exit(0).
 */
package org.cocos2dx.cpp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

public class SwitchAppActivity extends Activity {

	//定义一个静态的当前 Context，可通过 SwitchAppActivity.activity 获得引用
	static Activity activity;
	Handler handler = new Handler();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.e("SwitchAppActivity.onCreate", "1");
		super.onCreate(savedInstanceState);
		activity=this;
		// Posting the runnable instead of calling restart directly lets onCreate finish before the
		// process is ended.
		handler.postDelayed(runnable, 1); // 发送后等待 1ms 执行
	}
	@Override
	public void onResume(){
		Log.e("SwitchAppActivity.onResume", "1");
		super.onResume();

	}
	public void restart(){
		Log.e("SwitchAppActivity.restart", "1");
		Intent intent = new Intent("org.cocos2dx.cpp.AppActivity");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP  );  
		startActivity(intent);

		System.exit(0);
	}
	Runnable runnable =new Runnable() {

	    @Override
	    public void run() {
	    	try{
			//关闭当前activity
	    		restart();
			handler.removeCallbacks(runnable);
	    	}catch(Exception e){
	    		e.printStackTrace();
	    		System.out.println("exception...");
	    	}
	}
	};
}
