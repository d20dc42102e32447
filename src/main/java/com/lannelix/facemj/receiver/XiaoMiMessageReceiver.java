/*
 * Receives Xiaomi push callbacks and applies the same colon-and-comma command protocol as the
 * JPush receiver. Call commands open IncomingCallActivity, and cancel commands record a time and
 * broadcast "CancelCall". Listener changes edit MainActivity.mTerminalList, and other text becomes
 * a "Notice" broadcast. Pass-through messages and arrived notifications both feed processMessage,
 * so a command sent either way is handled identically. Tapping a notification opens the login
 * screen. mCancelCallTime links a cancel to the next call so one within 300 ms of it is dropped.
 */
package com.lannelix.facemj.receiver;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;

import com.lannelix.facemj.model.TerminalInfo;
import com.lannelix.facemj.ui.IncomingCallActivity;
import com.lannelix.facemj.ui.MainActivity;
import com.lannelix.facemj.ui.UserLoginActivity;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.text.SimpleDateFormat;
import java.util.Date;

public class XiaoMiMessageReceiver extends PushMessageReceiver 
{
	private String mRegId;	
	private String mStartTime;
	private String mEndTime;
	private String mAlias;
	private String mTopic;
	private String mAccount;
	private Date mCancelCallTime = null;
	
	/**
	 * Any exception, such as from null content, is caught and printed, so a bad message never
	 * propagates to the push SDK.
	 */
	private void processMessage(Context context, String message) 
	{	
		try
		{
			boolean bCheck = false;
			String[] splitStr = message.split(":");
			
			if(splitStr[0].equals("30")) // 来电指令
			{								
				if(splitStr.length > 1)
				{
					String[] splitResult = splitStr[1].split(",");
					// Five fields are required; with a trailing comma, e.g. "30:a,b,c,d,", split
					// drops the empty last field and the call is ignored.
					if(splitResult.length == 5)
					{
						String strCallerID = splitResult[0];
						String strTaskID = splitResult[1];
						String strRecordID = splitResult[2];
						String strTerminalName = splitResult[3];
						String strTerminalID = splitResult[4];
						
						Date currentTime = new Date();
						if(mCancelCallTime != null)
						{							
							// 300 ms or less since the last cancel drops the call: a cancel at
							// 5000 suppresses a call at 5300, but one at 5301 is shown.
							long diffTime = (currentTime.getTime() - mCancelCallTime.getTime()) ;							
							if(diffTime <= 300) {return;} // 取消呼叫后忽略
						}
							
						Intent alarmIntent = new Intent(context,IncomingCallActivity.class);
						alarmIntent.putExtra("CallerID", strCallerID);
						alarmIntent.putExtra("TerminalID", strTerminalID);
						alarmIntent.putExtra("RecordID", strRecordID);
						alarmIntent.putExtra("TerminalName",strTerminalName);
						alarmIntent.putExtra("TaskID",strTaskID);						
			        	alarmIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			        	context.startActivity(alarmIntent);
					}
				}
			}	
			else if(splitStr[0].equals("31")) // 取消呼叫
			{
				// Recorded before the broadcast so the 300 ms window starts from the cancel
				// itself.
				mCancelCallTime = new Date();
				Intent intent = new Intent();
				intent.setAction("CancelCall");
				context.sendBroadcast(intent);
			}
			else if(splitStr[0].equals("32")) // 终端监听状态改变
			{			
				if(splitStr.length > 1)
				{
					String[] splitResult = splitStr[1].split(",");
					// Any field count other than two leaves the list unchanged and sends no
					// notice.
					if(splitResult.length == 2)
					{
						String strTerminalID = splitResult[0];
				        String strListenerName = splitResult[1];
				        
				        for(TerminalInfo terminal : MainActivity.mTerminalList)
				        {
				        	// Only the first matching terminal is updated, in place in the shared
				        	// list.
				        	if(terminal.TerminalID.equals(strTerminalID))
				        	{
				        		terminal.CallerID = strListenerName;
				        		bCheck = true;
				        		break;
				        	}
				        }
				        
				        if(!bCheck)
				        {
				        	Intent intent = new Intent();
							intent.setAction("Notice");
							intent.putExtra("Content", message);
							context.sendBroadcast(intent);
				        }
						return;
					}
				}				
			}
			else
			{
				// An empty message splits to a single empty code and lands here as a Notice.
				Intent intent = new Intent();
				intent.setAction("Notice");
				intent.putExtra("Content", message);
				context.sendBroadcast(intent);
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	@Override
	public void onReceivePassThroughMessage(Context context, MiPushMessage message) 
	{			
        // 透传消息
		processMessage(context,message.getContent());
	}
	
	@Override
	public void onNotificationMessageClicked(Context context, MiPushMessage message) 
	{		
		// Unlike the JPush path, no push extras are forwarded; NEW_TASK is needed because the
		// context is not an Activity.
		Intent i = new Intent(context, UserLoginActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(i);
	}
	
	@Override
	public void onNotificationMessageArrived(Context context, MiPushMessage message)
	{		
		// 通知消息
		processMessage(context,message.getContent());
	}
	
	@Override
	public void onRequirePermissions(Context context, String[] permissions)
	{
		// Delegates to the SDK's default handling.
		super.onRequirePermissions(context, permissions);
	}
	
	@Override
	public void onCommandResult(Context context, MiPushCommandMessage message) 
	{ 
	}
	
	@Override
	public void onReceiveRegisterResult(Context context, MiPushCommandMessage message)
	{
	}
	
	@SuppressLint("SimpleDateFormat")
	private static String getSimpleDate() 
	{
		// hh is a 12-hour field with no AM/PM marker, so 14:05:09 on 3 March formats as "03-03
		// 02:05:09".
		return new SimpleDateFormat("MM-dd hh:mm:ss").format(new Date());
	}
	
	/**
	 * Joins with single spaces plus a leading and trailing space: {"a","b"} gives " a b ", and an
	 * empty array gives " ".
	 */
	public String arrayToString(String[] params) 
	{
		String result = " ";
		for (String string : params) 
		{
			result += string + " ";
		}
		return result;
	}
}
