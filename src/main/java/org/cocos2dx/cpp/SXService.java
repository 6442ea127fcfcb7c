/*
 * Runs a background service that posts scheduled local notifications. onStartCommand reads a JSON
 * string from the "info" extra and fills parallel hour and minute arrays from its "time1".."timeN"
 * entries, while onCreate prepares one notification aimed at AppActivity and starts MessageThread.
 * That thread loops: setRecentlyTime compares the clock with the schedule, loads the matching
 * "nameN" and "infoN" values into title and content, and returns how long to sleep. After waking,
 * the thread posts a notification whenever content differs from the "content" placeholder. The
 * schedule arrays, timeSize, info, title and content are shared between the service callbacks and
 * the thread.
 */
package org.cocos2dx.cpp;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.eltelio.shixiong.R;
import com.tools.libproject.data.JJJson;

import java.util.Calendar;

public class SXService extends Service 
{ 
	private MessageThread messageThread = null;  
	private Intent messageIntent = null;  
	private PendingIntent messagePendingIntent = null;  
	/**
	 * Incremented after each post, so every notification gets its own ID and does not replace an
	 * earlier one.
	 */
	private int messageNotificationID = 1000;  
	private Notification messageNotification = null;  
	private NotificationManager messageNotificationManager = null;
	private int [] timeHour;
	private int [] timeMinute;
	private String info = "pushInfo";
	private String content = "content";
	private String title = "title";
	private int timeSize = 0;
	/**
	 * Hour and minute of the last fired slot, with -1 meaning none yet, so the first match is
	 * never blocked.
	 */
	private int timeAlreadyMinute=-1;
	private int timeAlreadyHour=-1;
	 
    @Override 
    public IBinder onBind(Intent arg0)  
    {  	
        return null; 
    } 
    
    @Override  
	public synchronized int onStartCommand(Intent intent, int flags, int startId)  
	{  
		if (intent != null) {
			info = intent.getStringExtra("info");
			JJJson pushInfojson = new JJJson(info);
			String size =pushInfojson.JsonString("size");
			// size gives how many timeN keys to read, and a non-numeric value makes parseInt throw
			// NumberFormatException.
			int sizeI = Integer.parseInt(size);
			timeSize = sizeI;
			String timeStr;
			String timeStrResult;
			int colonIndex;
			timeHour = new int[timeSize];
			timeMinute = new int[timeSize];
			
			// each "timeN" entry is "H:M", leading zeros in hour and minute are skipped
			for(int i=0;i<sizeI;i++)
			{
				timeStr = "time" + (i+1);
				timeStrResult = pushInfojson.JsonString(timeStr);
				int length = timeStrResult.length();
				String firstChar = timeStrResult.substring(0, 1);
				colonIndex = timeStrResult.lastIndexOf(":");
				if(firstChar.equals("0"))
				{
					// For "08:05" the colon is at index 2, so the hour comes from substring(1,2) =
					// "8". For "0:30" the colon is at index 1, so substring(0,1) keeps "0".
					timeHour[i] = Integer.parseInt(timeStrResult.substring(colonIndex>1?1:0,colonIndex));
				}
				else 
				{
					timeHour[i]=Integer.parseInt(timeStrResult.substring(0, colonIndex));
				}
				if (timeStrResult.substring(colonIndex+1, colonIndex+2).equals("0")) 
				{			
					// "08:05" has 5-3 = 2 minute digits, so the minute is read
					// from "5", while "7:0" gives 1 and keeps the lone "0".
					int minuteDigits=length-(colonIndex+1);					
					timeMinute[i] = Integer.parseInt( timeStrResult.substring( minuteDigits>1 ? colonIndex+2:colonIndex+1,length));
				}
				else 
				{
					timeMinute[i]=Integer.parseInt(timeStrResult.substring(colonIndex+1, length));
				} 	
			}
			
  
		}
		return super.onStartCommand(intent, flags, startId);  
	}
    @Override 
    public void onCreate()  
    {   
            messageNotification = new Notification();        
			messageNotification.icon = R.drawable.icon;        
			messageNotification.defaults = Notification.DEFAULT_ALL; 
			messageNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);  
			messageIntent = new Intent(SXService.this, AppActivity.class);
			// Tapping any notification posted by this service opens AppActivity through this
			// PendingIntent.
			messagePendingIntent = PendingIntent.getActivity(SXService.this, 0, messageIntent, 0);  
			
			messageThread = new MessageThread();  
			messageThread.isRunning = true;  
			messageThread.start();  
        super.onCreate(); 
    }
    
    /**
     * Returns 0 ms when the current minute matches a slot that has not fired yet, after loading
     * that slot's nameN and infoN into title and content. Otherwise it resets both to their
     * placeholders and returns the time left until the next minute. While timeSize is still 0,
     * before onStartCommand has run, it just returns that time.
     */
    public synchronized long setRecentlyTime(){
    	 Calendar c = Calendar.getInstance(); 
    	  int hour = c.get(Calendar.HOUR_OF_DAY);  
    	  int minute =c.get(Calendar.MINUTE);      	
    	  long AllSleepTime = 60000 - c.getTimeInMillis() % 60000;  
    	  for(int i=0;i<timeSize;i++)
    	  {
    		  Log.e("SXService.timeSize ", "  i=" +i+"  timeHour="+timeHour[i]+" timeMinute[i] "+timeMinute[i]);
    		  // fire once per matching minute
    		  if(hour==timeHour[i] && minute==timeMinute[i] && !(timeAlreadyHour==hour&&timeAlreadyMinute==minute))
    		  {
    			Log.e("SXService.timeSize ", "timeSize1111");
    			 JJJson pushInfojson = new JJJson(info);
    			 String titlename = "name"+(i+1);
    			 title=pushInfojson.JsonString(titlename);
    			 String contentInfo = "info"+(i+1);
				 content=pushInfojson.JsonString(contentInfo);
				 Log.e("SXService.timeSize ", "content="+content);
				 Log.e("SXService.timeSize ", "content="+title);
    			 AllSleepTime=0*60000;  
    			 // Recording the slot stops the next loop pass, which runs with no sleep, from
    			 // firing again within the same minute.
    			 timeAlreadyMinute=minute;
    			 timeAlreadyHour=hour;
				 return AllSleepTime;
    		  }
    		  else{
    			 // Resetting to the placeholder is what keeps the thread from posting on a pass
    			 // with no match.
    			 content="content";
    			 title="title";  
    			 AllSleepTime = 60000 - c.getTimeInMillis() % 60000; 
    		  }   		 
    	  }
    	  return AllSleepTime;
    }
    
    @Override 
    public void onDestroy()  
    {   
            messageThread.isRunning = false;
            messageThread.interrupt();
            super.onDestroy(); 
    }
    
	public String getServerMessage()
	{
		return "NEWS!";	
	}
	class MessageThread extends Thread  
	{  
		// 设置程序的运行标识  
		public volatile boolean isRunning = true;  
  	 @Override  
  	 public void run()  
  	 {   		
  	   while(isRunning)  
  	   {  
  		   	try 
  		   	{  
	  		   	 // A matched slot returns 0, so its notification goes out at once. Otherwise the
	  		   	 // thread waits until the next minute before checking again.
	  		   	 long AllSleepTime = setRecentlyTime();  
	  		   	 	 	
	  		   	 sleep(AllSleepTime); 	
	  		   	
	  		   	 getServerMessage();  
	  		   	 // Only a pass where setRecentlyTime matched leaves content changed from
	  		   	 // "content". The title becomes the ticker text, and content fills both the
	  		   	 // notification title and its text.
	  		   	 if(!"content".equals(content))
	  		   	 {
		  		   	messageNotification.tickerText = title;
					messageNotification = Notification.Builder.recoverBuilder(getApplicationContext(), messageNotification).setContentTitle(content).setContentText(content).setContentIntent(messagePendingIntent).build();  
					messageNotificationManager.notify(messageNotificationID,messageNotification);  
					messageNotificationID++;
	  		   	 }  
  		   	 
  		   	} 	
  		   	catch (InterruptedException e) 
  		   	{  
	  		  e.printStackTrace();  
  		   	}  
  	   }  
  	 }  
	}  
}
