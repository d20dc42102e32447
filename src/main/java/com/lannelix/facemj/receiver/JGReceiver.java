/*
 * Receives push-service broadcasts and turns custom messages into app actions. A call command
 * starts IncomingCallActivity, and a cancel command records its time and broadcasts "CancelCall".
 * A listener-change command edits an entry of the shared static MainActivity.mTerminalList, and
 * anything else is re-broadcast as a "Notice". onReceive dispatches on the intent action and sends
 * only message-received intents to processCustomMessage. mCancelCallTime links a cancel to later
 * call commands so a call arriving right after it is dropped. A nested Runnable reloads the
 * terminal list over HTTP.
 */
package com.lannelix.facemj.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.lannelix.facemj.model.TerminalInfo;
import com.lannelix.facemj.ui.IncomingCallActivity;
import com.lannelix.facemj.ui.MainActivity;
import com.lannelix.facemj.ui.UserLoginActivity;
import com.lannelix.facemj.utils.HttpSend;
import com.lannelix.facemj.utils.JsonParse;
import com.lannelix.facemj.utils.URIencode;

import java.util.Date;

public class JGReceiver extends BroadcastReceiver 
{
	private static final String TAG = "JPush";
	private Date mCancelCallTime = null;	
	SharedPreferences mSP = null;
	
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		Bundle bundle = intent.getExtras();
		if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) 
		{
			bundle.getString("cn.jpush.android.REGISTRATION_ID");					
		} 
		else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) 
		{
			// Only custom messages reach the command parser; a tapped notification instead opens
			// the login screen below.
			processCustomMessage(context, bundle);
		} 
		else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) 
		{
			bundle.getInt("cn.jpush.android.NOTIFICATION_ID");
		} 
		else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) 
		{			
			// 打开通知时
			// 打开自定义的Activity
			Intent i = new Intent(context, UserLoginActivity.class);
			// Forwards every push extra to the login screen.
			i.putExtras(bundle);
			// NEW_TASK is needed to start an Activity from a receiver's non-Activity context;
			// CLEAR_TOP removes activities stacked above an existing login screen.
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(i);
			
		} 
		else if ("cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK".equals(intent.getAction())) 
		{
			Log.d(TAG, "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString("cn.jpush.android.EXTRA"));
		} 
		else if("cn.jpush.android.intent.CONNECTION".equals(intent.getAction()))
		{
			// Defaults to false when the extra is absent, so a missing flag is logged as
			// disconnected.
			boolean connected = intent.getBooleanExtra("cn.jpush.android.CONNECTION_CHANGE", false);
			Log.w(TAG, "[MyReceiver]" + intent.getAction() +" connected state change to "+connected);
		} 
		else 
		{
			Log.d(TAG, "[MyReceiver] Unhandled intent - " + intent.getAction());
		}
	}
	
	// handle custom push message
	private void processCustomMessage(Context context, Bundle bundle) 
	{	
		try
		{	
			boolean bCheck = false;
			
			// Expected form is "code:payload"; a null message makes split throw, which the catch
			// below swallows.
			String message = bundle.getString("cn.jpush.android.MESSAGE");
			// Splitting on every colon means a payload that itself contains a colon keeps only the
			// text before it in splitStr[1].
			String[] splitStr = message.split(":");
			
			if(splitStr[0].equals("30")) // 来电指令
			{								
				if(splitStr.length > 1)
				{
					String[] splitResult = splitStr[1].split(",");
					// Exactly five comma fields are required; String.split drops trailing empty
					// strings, so "30:a,b,c,d," yields four fields and the call is silently
					// ignored.
					if(splitResult.length == 5)
					{
						// Field order is callerID, taskID, recordID, terminalName, terminalID.
						String strCallerID = splitResult[0];
						String strTaskID = splitResult[1];
						String strRecordID = splitResult[2];
						String strTerminalName = splitResult[3];
						String strTerminalID = splitResult[4];
						
						Date currentTime = new Date();
						if(mCancelCallTime != null)
						{							
							// Milliseconds since the last cancel: a cancel at 1000 and a call at
							// 1250 give 250, so the call is dropped, while a call at 1400 gives
							// 400 and is shown.
							long diffTime = (currentTime.getTime() - mCancelCallTime.getTime()) ;							
							if(diffTime <= 300) {return;} // 取消呼叫后忽略
						}
							
						Intent alarmIntent = new Intent(context,IncomingCallActivity.class);
						alarmIntent.putExtra("CallerID", strCallerID);
						alarmIntent.putExtra("TerminalID", strTerminalID);
						alarmIntent.putExtra("RecordID", strRecordID);
						alarmIntent.putExtra("TerminalName",strTerminalName);
						alarmIntent.putExtra("TaskID",strTaskID);						
			        	// NEW_TASK is required because the context here is not an Activity.
			        	alarmIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			        	context.startActivity(alarmIntent);
					}
				}
			}	
			else if(splitStr[0].equals("31")) // 取消呼叫
			{
				// Stamped before broadcasting so a call command arriving within the next 300 ms is
				// suppressed.
				mCancelCallTime = new Date();
				Intent intent = new Intent();
				// Plain action broadcast with no extras; any receiver registered for "CancelCall"
				// reacts to it.
				intent.setAction("CancelCall");
				context.sendBroadcast(intent);
			}
			else if(splitStr[0].equals("32")) // 终端监听状态改变
			{			
				if(splitStr.length > 1)
				{
					String[] splitResult = splitStr[1].split(",");
					// Payload must be terminalID,listenerName; any other field count falls through
					// with no update and no notice.
					if(splitResult.length == 2)
					{
						String strTerminalID = splitResult[0];
				        String strListenerName = splitResult[1];
				        
				        // Mutates the static list shared with MainActivity and the refresh thread
				        // below; only the first entry with a matching ID is changed.
				        for(TerminalInfo terminal : MainActivity.mTerminalList)
				        {
				        	if(terminal.TerminalID.equals(strTerminalID))
				        	{
				        		terminal.CallerID = strListenerName;
				        		bCheck = true;
				        		break;
				        	}
				        }
				        
				        // An unknown terminal ID is surfaced as a Notice carrying the raw message.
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
				// Any unrecognised code, including an empty message (which splits to a single
				// empty code), is forwarded whole as a Notice.
				Intent intent = new Intent();
				intent.setAction("Notice");
				intent.putExtra("Content", message);
				context.sendBroadcast(intent);
			}
		}
		catch(Exception ex)
		{
			// Failures are only printed, so a bad message produces no action at all.
			ex.printStackTrace();
		}
	}
	
	// 获取我的终端
	private class GetMyTerminalsThread implements Runnable
	{
		/**
		 * Reads HR_TOKEN from mSP and, only when it is non-empty, requests this account's
		 * terminals, then hands the response and MainActivity.mTerminalList to
		 * JsonParse.getTerminalInfo.
		 */
		@Override
		public void run() 
		{
			try
			{					
				String HrToken = mSP.getString("HR_TOKEN", "");
				if(!HrToken.isEmpty())
				{
					// The token is URI-encoded so characters such as '+' or '&' survive as a
					// single query value.
					String url = "http://www.hr-server.example/Terminal/GetMyTerminals?Token=" + URIencode.encodeURIComponent(HrToken);
	
					String jsonData = HttpSend.get(url);
					
					// 获取需要更新的终端
					JsonParse.getTerminalInfo(jsonData,MainActivity.mTerminalList);
				}				
			}
			catch (Exception e)
			{				
				// Network or parse failures are printed and not rethrown, so the thread ends
				// quietly.
				e.printStackTrace();
			}			
		}
	}
}
