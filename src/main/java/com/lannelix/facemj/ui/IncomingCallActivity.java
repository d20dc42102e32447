package com.lannelix.facemj.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lannelix.facemj.R;
import com.lannelix.facemj.model.JsonResult;
import com.lannelix.facemj.utils.CommonData;
import com.lannelix.facemj.utils.HttpSend;
import com.lannelix.facemj.utils.JsonParse;
import com.lannelix.facemj.utils.URIencode;

import java.util.Timer;
import java.util.TimerTask;

public class IncomingCallActivity extends Activity {

    private Timer mTerminalTimer = null ;
    
    private CommandReceiver cmdReceiver;
    private Context mContext;
    private String mRecordID="",mCallID="",mTerminalID="",mTerminalName="",mTaskID = "";
    private int mStatus = 0;
    private MediaPlayer mMediaPlayer;
    private Vibrator mVibrator;
    private ProgressDialog mProgressDialog;
    private SharedPreferences mSP;
    private String open_result = "";
    private boolean mIsOpeningDoor = false ;        //正在开门中

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_FULLSCREEN |
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
        );

        setContentView(R.layout.activity_incoming_call);

        mContext = this ;

        IntentFilter filter = new IntentFilter();
        filter.addAction(CommandReceiver.CANCEL_CALL);
        cmdReceiver = new CommandReceiver();
        registerReceiver(cmdReceiver, filter);

        mSP = mContext.getSharedPreferences("face_mj", Context.MODE_PRIVATE);
        Intent intent = getIntent();
        //获取呼叫者ID
        mCallID = intent.getStringExtra("CallerID");

        mTerminalName = intent.getStringExtra("TerminalName") ;//获取终端名称
        mTerminalID = intent.getStringExtra("TerminalID") ;     //获取终端ID
        mTaskID = intent.getStringExtra("TaskID");
        mRecordID = intent.getStringExtra("RecordID");

        //启动定时器
        mTerminalTimer = new Timer();
        mTerminalTimer.schedule(new IncomingCallTask(), 20 * 1000);

        initView();

        Boolean isNoticeVoiceOn = mSP.getBoolean("NOTICE_VOICE_SETTING", true);
        Boolean isNoticeVibrateOn = mSP.getBoolean("NOTICE_VIBRATE_SETTING", true);

        if( isNoticeVoiceOn ){
            mMediaPlayer = MediaPlayer.create(this, R.raw.incoming);
            mMediaPlayer.setLooping(true);
            mMediaPlayer.start() ;
        }

        if( isNoticeVibrateOn ){
            mVibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            // 震动频率，停，震，停，震并重复
            long[] pattern = {1000, 1000, 2000,50};
            mVibrator.vibrate(pattern, 0);
        }
    }

    private void initView(){
        TextView textView = (TextView) findViewById(R.id.tv_terminal_name) ;
        textView.setText(mTerminalName) ;

        ImageView iv = (ImageView)findViewById(R.id.iv_connect_refuse) ;
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mMediaPlayer!=null){
                mMediaPlayer.stop() ;
                mMediaPlayer.release();
                 mMediaPlayer = null;
                        }
                if(mVibrator!=null){
                    mVibrator.cancel() ;
                    mVibrator = null ;
                }
                //停止计时器任务
                if(mTerminalTimer!=null){
                    mTerminalTimer.cancel();
                    mTerminalTimer = null;
                }

                mStatus = CommonData.CALL_OPERATION.Refuse.ordinal() ;
                new Thread(new MakeCallResponseThread()).start();

                finish();
            }
        });

        iv = (ImageView)findViewById(R.id.iv_connect_agree) ;
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mMediaPlayer!=null){
                    mMediaPlayer.stop() ;
                    mMediaPlayer.release();
                    mMediaPlayer = null;
                }
                if(mVibrator!=null){
                    mVibrator.cancel() ;
                    mVibrator = null ;
                }
                //停止计时器任务
                if(mTerminalTimer!=null){
                    mTerminalTimer.cancel();
                    mTerminalTimer = null;
                }
                mStatus = CommonData.CALL_OPERATION.Agree.ordinal() ;
                new Thread(new MakeCallResponseThread()).start();

                Intent rtc = new Intent(IncomingCallActivity.this, RtcActivity.class);
                //将呼叫信息传给RTC
                rtc.putExtra("CallerID", mCallID);
                rtc.putExtra("TerminalID", mTerminalID);
                rtc.putExtra("RecordID", mRecordID);
                rtc.putExtra("CallType", CommonData.CALL_TYPE.Passive.ordinal());
                startActivity(rtc);
                finish();
            }
        });
        iv = (ImageView)findViewById(R.id.iv_open_door) ;
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mMediaPlayer!=null){
                    mMediaPlayer.stop() ;
                    mMediaPlayer.release();
                    mMediaPlayer = null;
                }
                if(mVibrator!=null){
                    mVibrator.cancel() ;
                    mVibrator = null ;
                }
                //停止计时器任务
                if(mTerminalTimer!=null){
                    mTerminalTimer.cancel();
                    mTerminalTimer = null;
                }

                mStatus = CommonData.CALL_OPERATION.OpenDoor.ordinal() ;
                new Thread(new MakeCallResponseThread()).start();

                //开门
                new Thread(new GetRemoteOpenDoorThread()).start();
            }
        });
    }

    /**
     * 显示进度
     *
     * @param resId 字符串资源ID，用于表示消息内容
     */
    protected void showProgress(int resId) {
        showProgress(getString(resId));
    }

    /**
     * 显示进度
     *
     * @param message 显示的消息内容
     */
    protected void showProgress(final String message) {
        hideProgress();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mProgressDialog = ProgressDialog.show(IncomingCallActivity.this, "", message);
            }
        });
    }

    /**
     * 关闭显示进度
     */
    protected void hideProgress() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
            }
        });
    }
    @Override
    public void onPause() {
        super.onPause();
        if(mMediaPlayer!=null){
            mMediaPlayer.stop() ;
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        if(mVibrator!=null){
            mVibrator.cancel() ;
            mVibrator = null ;
        }



    }
    @Override
    public void onResume() {
        super.onResume();

    }


    // Cleanup service client when activity is destroyed
    @Override
    public void onDestroy() {
        // unregister command receiver
        unregisterReceiver(cmdReceiver);
        if(mMediaPlayer!=null){
            mMediaPlayer.stop() ;
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        if(mVibrator!=null){
            mVibrator.cancel() ;
            mVibrator = null ;
        }
        if(mTerminalTimer!=null){
            mTerminalTimer.cancel();
            mTerminalTimer = null;
        }

        super.onDestroy();
    }

    private class CommandReceiver extends BroadcastReceiver {
        public static final String CANCEL_CALL = "CancelCall";
        @Override
        public void onReceive(Context context, Intent intent) {
            if (CANCEL_CALL.equals(intent.getAction()))
            {
                // 取消来电
                runOnUiThread(new Runnable() {
                    public void run() {

                        if(!mIsOpeningDoor){
                            finish();
                        }
                    }
                });
            }
        }
    }



    private class GetRemoteOpenDoorThread implements Runnable{

        @Override
        public void run() {
            try{
                mIsOpeningDoor = true;
                showProgress(R.string.msg_remote_open_door);
                SharedPreferences sp = mContext.getSharedPreferences("face_mj", Context.MODE_PRIVATE);
                String Token = sp.getString("HR_TOKEN", "");//获取登录令牌
                String response = "";
                if (!Token.isEmpty()) {
                    String url = "http://door-service.example/Terminal/RemoteOpen" + "?Token=" + URIencode.encodeURIComponent(Token) + "&TerminalID=" + mTerminalID;
                    response = HttpSend.get(url);
                    JsonResult jsonResult = JsonParse.getResult(response);
                    if (jsonResult.mCode == 0) {
                        open_result = jsonResult.mResult ;
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try{
                        if(open_result.equals("0")){
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.msg_open_door_success), Toast.LENGTH_SHORT).show();
                        } else if (open_result.equals("-1")){
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.msg_open_door_fail), Toast.LENGTH_SHORT).show();
                        } else if (open_result.equals("-2")) {
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.msg_open_door_timeout), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.msg_network_exception), Toast.LENGTH_SHORT).show();
                        }
                        mIsOpeningDoor = false;
                    }catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            hideProgress();
            finish();
        }
    }

    //发起远程呼叫响应线程
    private class MakeCallResponseThread implements Runnable {

        @Override
        public void run() {
            try {
                String Token = mSP.getString("HR_TOKEN", "");//获取登录令牌
                String response = "";
                if (!Token.isEmpty()) {
                    String url = "http://door-service.example/Terminal/MakeCallResponse" + "?Token=" + URIencode.encodeURIComponent(Token) + "&TaskID=" + mTaskID;
                    url += "&RecordID=" + mRecordID+"&Status="+mStatus;
                    response = HttpSend.get(url);
                    JsonParse.getResult(response);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    //到达设定时间,未接听后的操作
    public class IncomingCallTask extends TimerTask
    {
        @Override
        public void run() {
            //关闭来电界面
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    finish();
                }
            });
        }
    }
}
