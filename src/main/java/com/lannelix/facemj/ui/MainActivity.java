/*
 * Hosts the app's main screen: a bottom navigation bar with two fragments, plus a pop-up grid of
 * door terminals where a tap either opens a live view or asks the server to open the door. Push
 * content reaches onReceive or the Notice broadcast and is routed by its numeric prefix to an
 * incoming-call screen, a terminal-list reload or a version check. Background Runnables fetch
 * terminals, open doors and check versions over HTTP, and hand results back through runOnUiThread,
 * the two main-thread handlers and the static terminal list. The update path compares dotted
 * version numbers, downloads the package to external storage, checks its signature against the
 * installed app and then launches the installer.
 */
package com.lannelix.facemj.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.BasicPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.service.PushService;

import com.huawei.android.hms.agent.HMSAgent;
import com.huawei.android.hms.agent.push.handler.GetTokenHandler;
import com.lannelix.easynavigation.constant.Anim;
import com.lannelix.easynavigation.utils.NavigationUtil;
import com.lannelix.easynavigation.view.EasyNavigationBar;
import com.lannelix.facemj.R;
import com.lannelix.facemj.model.JsonResult;
import com.lannelix.facemj.model.TerminalInfo;
import com.lannelix.facemj.receiver.HuaweiPushReceiver;
import com.lannelix.facemj.ui.fragment.MainFragment;
import com.lannelix.facemj.ui.fragment.MeFragment;
import com.lannelix.facemj.utils.CommonData;
import com.lannelix.facemj.utils.HttpSend;
import com.lannelix.facemj.utils.JsonParse;
import com.lannelix.facemj.utils.URIencode;
import com.lannelix.facemj.view.KickBackAnimator;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Implements the push-receiver callback so that, once registerPushCallback(this) runs on the HMS
 * path in onCreate, token and content intents are forwarded into onReceive.
 */
public class MainActivity extends AppCompatActivity implements HuaweiPushReceiver.IPushCallback{

    /**
     * Message codes handled by MyHandler: CommandReceiver posts 1, 3 and 6,
     * GetNewVersionCodeThread posts 4 and downFail posts 5.
     */
    private static final int NOTICE_ARRIVED = 1;
    private static final int NEW_VERSION_ARRIVED = 3;
    private static final int MSG_NETWORK_EXCEPTION = 5;
    private static final int GET_VERSION_CODE_SUCCESS = 4;
    private static final int LOAD_TERMINAL = 6;
    static final String TAG = "Update";

    /**
     * Static so the fetched terminals survive the activity restart done by
     * GetMyTerminalsBackThread; onCreate refetches only while it is empty. Worker threads fill it,
     * the UI thread reads it, and a code-32 push finds its entry by TerminalID.
     */
    public static ArrayList<TerminalInfo> mTerminalList = new ArrayList<TerminalInfo>();
    private EasyNavigationBar navigationBar;
    /**
     * The inflated terminal grid, set as the navigation bar's add view; createTerminalView
     * rebuilds it on each onCreate or fetch.
     */
    private static View mTerminalView;
    /**
     * Holds the grid's rows, each a horizontal LinearLayout of up to three items; it stays null
     * until createTerminalView runs, and showMenu does nothing while it is null.
     */
    private LinearLayout menuLayout;
    private ProgressDialog mProgressDialog;
    private BasicPushNotificationBuilder builder;
    /**
     * Terminal picked in open-door mode, written on the UI thread just before
     * GetRemoteOpenDoorThread starts and read when that thread builds its request.
     */
    private String mTerminalID;
    private CommandReceiver cmdReceiver;

    public static boolean isForeground = false;


    /**
     * Tab titles and the two icon arrays are read by index, so entry n of each array belongs to
     * the same tab.
     */
    private String[] tabText = {"首页", "开门", "我的"};
    //默认未选中图标
    private int[] normalIcon = {R.mipmap.index, R.mipmap.open_door,R.mipmap.me};
    //选中时图标
    private int[] selectIcon = {R.mipmap.index1, R.mipmap.open_door,R.mipmap.me1};
    private List<Fragment> fragments = new ArrayList<>();


    private View cancelImageView;
    /**
     * Time of the last cancel push (code 31); a code-30 call arriving within 300 ms after it is
     * ignored.
     */
    private Date mCancelCallTime = null;
    /**
     * Created while the activity is constructed on the UI thread, so posted animation steps run on
     * the main looper.
     */
    private Handler mHandler = new Handler();

    /**
     * Stores an ordinal of MENU_TYPE: MONITOR makes a grid tap open a live view, OPEN_DOOR makes
     * it request a remote open.
     */
    public int mMenuType = MENU_TYPE.MONITOR.ordinal();

    SharedPreferences mSP = null;
    public Context mContext;

    private MyConn myConn;
    private int StartPushServiceInterval = 5000;
    private Timer mStartPushServiceTimer = null;
    /**
     * Result of the last remote open, reset to empty at the start of each request so that a failed
     * request falls through to the network-error toast.
     */
    private String open_result = "";
    /**
     * Back presses in the current two-second window; TwoSecondTask sets it back to 0.
     */
    private int mCounter = 0;
    /**
     * Also bound to the main looper, so its handleMessage can show toasts and dialogs.
     */
    private Handler myHandler = new MyHandler();

    /**
     * Both hold versions in the packed form built by getServerVerCode and getVerCode, e.g. 1.2.3
     * becomes 10203.
     */
    private int mServerVersionCode = 0;
    private int mLocalVersionCode = 0;
    ProgressDialog pBar;
    Handler handler = new Handler();
    String newVerName ="";
    /**
     * Size in bytes of the server package; the update prompt needs it above 0, and downFile
     * divides by it to scale progress.
     */
    int newSize =0;

    Resources res;

    /**
     * Built in doVersionUpgrade from the three UPDATE_ fields and read by the dialog and by
     * downFile; it is null before that.
     */
    Config config;
    String UPDATE_SERVER = "http://download.example/download/FaceMJ/";
    String UPDATE_APKNAME = "FaceMJ.apk";
    String UPDATE_VERJSON = "ver.txt";



    /**
     * Handles two actions from the push receiver: a new push token, or a push body whose text
     * before the first colon is a command code.
     */
    @Override
    public void onReceive(Intent intent) {
        if(intent != null) {
            String action = intent.getAction();
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                if ("action.updateToken".equals(action)) {
                    String huaweiToken = bundle.getString("action.updateToken");
                    String preToken = mSP.getString("HUAWEI_PUSH_TOKEN", "");
                    // Only a changed token is saved and sent, so repeat deliveries of the same
                    // token cause no request.
                    if(!huaweiToken.equals(preToken)) {
                        SharedPreferences.Editor edit = mSP.edit();
                        edit.putString("HUAWEI_PUSH_TOKEN", huaweiToken);
                        edit.commit();
                        new Thread(new UpdateHwPushTokenThread()).start();
                    }
                } else if ("action.updateUI".equals(action)) {
                    String content = bundle.getString("content");
                    try {
                        // Example: "30:C1,T1,R1,Gate,D7" gives code 30 and five comma fields, read
                        // in order as caller, task, record, terminal name and terminal id; any
                        // other field count is ignored.
                        String[] params = content.split(":");
                        if(params[0].equals("30")) {
                            if (params.length > 1) {
                                String[] parameters = params[1].split(",");
                                if (parameters.length == 5) {
                                    String CallerID = parameters[0]; //呼叫者ID
                                    String TaskID = parameters[1];
                                    String RecordID = parameters[2];
                                    String TerminalName = parameters[3];
                                    String TerminalID = parameters[4];

                                    Date nowDate = new Date();
                                    if (mCancelCallTime != null) {
                                        // The difference is in milliseconds, so a call push
                                        // landing up to 300 ms after the last cancel does not
                                        // reopen the call screen.
                                        long sec = nowDate.getTime() - mCancelCallTime.getTime();
                                        if (sec <= 300) return;
                                    }
                                    Intent intent1 = new Intent(mContext, IncomingCallActivity.class);
                                    intent1.putExtra("CallerID", CallerID);
                                    intent1.putExtra("TerminalID", TerminalID);
                                    intent1.putExtra("RecordID", RecordID);
                                    intent1.putExtra("TerminalName", TerminalName);
                                    intent1.putExtra("TaskID", TaskID);
                                    intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    mContext.startActivity(intent1);
                                }
                            }
                        }else if(params[0].equals("31")){
                            // Code 31 records the cancel time used by the 300 ms check above and
                            // then broadcasts CancelCall.
                            mCancelCallTime = new Date();
                            Intent intent1 = new Intent();
                            intent1.setAction("CancelCall");
                            mContext.sendBroadcast(intent1);
                        }else if(params[0].equals("32")){
                            if (params.length > 1) {
                                // Code 32 carries "terminalId,callerId" and updates the CallerID
                                // of the matching cached terminal; when no cached terminal has
                                // that id, the content is rebroadcast as Notice, and
                                // CommandReceiver turns code 32 into a full terminal reload.
                                boolean isFind = false;
                                String[] parameters = params[1].split(",");
                                if(parameters.length == 2){
                                    String TerminalID = parameters[0];
                                    String CallerID = parameters[1];
                                    for (TerminalInfo terminalInfo : mTerminalList) {
                                        String TerminalAddr = terminalInfo.TerminalID;
                                        if(TerminalAddr.equals(TerminalID)){
                                            isFind = true;
                                            terminalInfo.CallerID = CallerID;
                                            break;
                                        }
                                    }
                                    if(!isFind){
                                        Intent intent1 = new Intent();
                                        intent1.setAction("Notice");
                                        intent1.putExtra("Content", content);
                                        mContext.sendBroadcast(intent1);
                                    }
                                }
                            }
                        }else {
                            Intent intent1 = new Intent();
                            intent1.setAction("Notice");
                            intent1.putExtra("Content", content);
                            mContext.sendBroadcast(intent1);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }



    /**
     * Looks up the platform's status_bar_height dimension by name and returns 0 when no such
     * resource exists, which makes the overlay view in onCreate zero height.
     */
    private static int getStatusBarHeight(Context context) {
        Resources resources = context.getResources();
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            return resources.getDimensionPixelSize(resourceId);
        }
        return 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            setContentView(R.layout.activity_main);
            // On KitKat and later the status bar is made translucent, and a black view of the
            // bar's height is laid over the top of the decor view. The content root is set to fit
            // system windows, so its content is padded below that bar.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                ViewGroup winContent = (ViewGroup) window.getDecorView();
                View statusBarView = new View(window.getContext());
                int statusBarHeight = getStatusBarHeight(window.getContext());
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight);
                params.gravity = Gravity.TOP;
                statusBarView.setLayoutParams(params);
                statusBarView.setBackgroundColor(getResources().getColor(R.color.black));

                winContent.addView(statusBarView);

                ViewGroup parent = (ViewGroup) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
                parent.setFitsSystemWindows(true);
                parent.setClipToPadding(true);
            }
            // Set before anything below uses it; receivers, threads and dialogs all reach the
            // activity through this field.
            mContext = this;

            // Only the Notice action is registered here; onDestroy unregisters this same receiver
            // instance.
            IntentFilter iFilter = new IntentFilter();
            iFilter.addAction("Notice");
            cmdReceiver = new CommandReceiver();
            registerReceiver(cmdReceiver, iFilter);

            navigationBar = (EasyNavigationBar) findViewById(R.id.navigationBar);
            fragments.add(new MainFragment());
            fragments.add(new MeFragment());



            // Builds the bottom bar from the three index-aligned tab arrays and the fragment list;
            // tapping position 1 switches the grid to open-door mode and shows it, and every
            // position returns false.
            navigationBar.titleItems(tabText)
                    .normalIconItems(normalIcon)
                    .selectIconItems(selectIcon)
                    .fragmentList(fragments)
                    .fragmentManager(getSupportFragmentManager())
                    .addLayoutRule(EasyNavigationBar.RULE_BOTTOM)
                    .addLayoutBottom(100)
                    .onTabClickListener(new EasyNavigationBar.OnTabClickListener() {
                        @Override
                        public boolean onTabClickEvent(View view, int position) {
                            if (position == 2) {
                                return false;
                            }else if(position == 1){
                                mMenuType = MENU_TYPE.OPEN_DOOR.ordinal();
                                showMenu();
                                return false;
                            } else {
                                return false;
                            }
                        }
                    })
                    .mode(EasyNavigationBar.MODE_ADD)
                    .anim(Anim.ZoomIn)
                    .build();

            // A stored DEVICE_ID wins; the generated device UUID is only the fallback and is not
            // saved here. The value becomes the push alias below.
            mSP = mContext.getSharedPreferences("face_mj", MODE_PRIVATE);
            String deviceID = mSP.getString("DEVICE_ID", CommonData.getDeviceUUID(mContext));
            // Picks one push channel by manufacturer string, ignoring case: the HMS agent, whose
            // token is handled later in onReceive; the MiPush client, with the device id as alias;
            // or JPush for every other device.
            if(CommonData.getDeviceManufacturer().equalsIgnoreCase("huawei")){
                HuaweiPushReceiver.registerPushCallback(this);
                HMSAgent.Push.getToken(new GetTokenHandler() {
                    // The result code is ignored; onReceive handles the action.updateToken intent
                    // that carries a token.
                    @Override
                    public void onResult(int rst) {
                    }
                });
            }else if(CommonData.getDeviceManufacturer().equalsIgnoreCase("xiaomi")) {
                MiPushClient.setAlias(this, deviceID, null);
            }else{
                JPushInterface.setAliasAndTags(getApplicationContext(), deviceID, null,null);

                // Sound and vibration default to on when the settings were never saved, lights are
                // always added, and the builder is registered under JPush builder id 1.
                boolean voice = mSP.getBoolean("NOTICE_VOICE_SETTING", true);
                boolean vibrate = mSP.getBoolean("NOTICE_VIBRATE_SETTING", true);

                builder = new BasicPushNotificationBuilder(MainActivity.this);
                builder.statusBarDrawable = R.mipmap.app_launcher;
                builder.notificationFlags = Notification.FLAG_AUTO_CANCEL;  //设置为点击后自动消失

                builder.notificationDefaults |= Notification.DEFAULT_LIGHTS;
                if(voice){
                    builder.notificationDefaults |= Notification.DEFAULT_SOUND;  //铃声
                }
                if(vibrate){
                    builder.notificationDefaults |= Notification.DEFAULT_VIBRATE;  //震动
                }


                JPushInterface.setPushNotificationBuilder(1, builder);
            }

            // An empty cached list starts a fetch off the UI thread, and that fetch builds the
            // grid when it returns; a restart from GetMyTerminalsBackThread finds the list filled
            // and builds the grid at once. With no terminals on the account, each onCreate fetches
            // again.
            if(mTerminalList.size() == 0){
                new Thread(new GetMyTerminalsThread()).start();
            }else{
                mTerminalView = createTerminalView();
                navigationBar.setAddViewLayout(mTerminalView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(cmdReceiver);
        super.onDestroy();
    }

    /**
     * Clears the grid from the last row back, emptying each row before the rows are removed from
     * menuLayout. It casts every child to LinearLayout, as createTerminalView builds them.
     */
    private void RemoveSubView(){
        for (int i =  menuLayout.getChildCount() -1 ; i>=0  ; i-- ){
            LinearLayout vl = (LinearLayout) menuLayout.getChildAt(i);
            vl.removeAllViews();
        }
        menuLayout.removeAllViews();
    }
    /**
     * 创建menu item
     */
    private View createTerminalView() {
        // Lays out the cached terminals in rows of three. The column (index mod 3) picks icon t1,
        // t2 or t3, a new row starts at column 0, and items start GONE for showMenu to reveal.
        View menu = View.inflate(this, R.layout.terminal_view, null);
        menuLayout = (LinearLayout) menu.findViewById(R.id.icon_group);
        cancelImageView = menu.findViewById(R.id.cancel_iv);
        // The cancel button hides the grid with the reverse reveal.
        cancelImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeAnimation();
            }
        });

        LinearLayout vl = null;
        LinearLayout.LayoutParams params;
        for(int id = 0; id < mTerminalList.size(); id++){
            View item_view = View.inflate(this, R.layout.item_icon, null);
            ImageView tv_icon = (ImageView) item_view.findViewById(R.id.menu_icon_iv);
            TextView tvText = (TextView) item_view.findViewById(R.id.menu_text_tv);
            int i = id % 3;
            if(i == 0){
                tv_icon.setImageResource(R.mipmap.t1);
            }else if(i == 1){
                tv_icon.setImageResource(R.mipmap.t2);
            }else if(i == 2){
                tv_icon.setImageResource(R.mipmap.t3);
            }
            tvText.setText(mTerminalList.get(id).TerminalName);

            if(i == 0){
                vl = new LinearLayout(mContext);
                vl.setOrientation(LinearLayout.HORIZONTAL);
                params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.setMargins(30, 30, 30, 30);
                vl.setLayoutParams(params);
                menuLayout.addView(vl);
            }

            // Equal weights with MATCH_PARENT width split each row evenly among its three slots.
            params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            params.weight = 1;
            params.setMargins(5, 5, 5, 5);
            item_view.setLayoutParams(params);
            item_view.setVisibility(View.GONE);


            // Copied into a final local so each listener keeps its own position in mTerminalList.
            final int index = id;
            item_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // MONITOR opens a live view of the terminal as an active call; OPEN_DOOR
                    // stores the terminal id and runs the remote-open request. Both then close the
                    // grid.
                    if(mMenuType == MENU_TYPE.MONITOR.ordinal()){
                        Intent intent =new Intent (MainActivity.this,RtcActivity.class);
                        intent.putExtra("CallerID", mTerminalList.get(index).CallerID);
                        intent.putExtra("TerminalID", mTerminalList.get(index).TerminalID);
                        intent.putExtra("CallType", CommonData.CALL_TYPE.Active.ordinal());
                        startActivity(intent);
                        closeAnimation();
                    }else{
                        mTerminalID = mTerminalList.get(index).TerminalID;
                        new Thread(new GetRemoteOpenDoorThread()).start();
                        closeAnimation();
                    }
                }
            });
            // vl cannot be null here, because index 0 always creates the first row before any item
            // is added.
            vl.addView(item_view);
        }
        // 最后一行不足3个时补空位
        if(mTerminalList.size() > 0 && mTerminalList.size() % 3 != 0) {
            if (vl != null) {
                for (int i = 0; i < 3 - (mTerminalList.size() % 3); i++) {
                    LinearLayout space = new LinearLayout(this);
                    params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    params.weight = 1;
                    params.setMargins(5, 5, 5, 5);
                    space.setLayoutParams(params);
                    space.setVisibility(View.GONE);
                    vl.addView(space);
                }
            }
        }
        return menu;
    }
    public void showMessage() {
        Toast.makeText(getApplicationContext(), getResources().getString(R.string.msg_unprovided), Toast.LENGTH_SHORT).show();
    }

    /**
     * Starts the reveal and turns the cancel icon 90 degrees, then schedules each item to slide up
     * from 600 px below with the kick-back evaluator. Each item waits 100 ms plus 50 ms per row:
     * row 0 starts at 100 ms and row 2 at 200 ms, and items in one row start together.
     */
    public void showMenu() {
        if (menuLayout == null) {
            return;
        }
        startAnimation();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                cancelImageView.animate().rotation(90).setDuration(400);
            }
        });

        //逐个显示菜单项动画
        for (int i =  0 ; i < menuLayout.getChildCount() ; i++ ){
            LinearLayout vl = (LinearLayout) menuLayout.getChildAt(i);
            for (int j = 0; j < vl.getChildCount(); j++) {
                final View child = vl.getChildAt(j);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        child.setVisibility(View.VISIBLE);
                        ValueAnimator move = ObjectAnimator.ofFloat(child, "translationY", 600, 0);
                        move.setDuration(500);
                        KickBackAnimator kickBackAnimator = new KickBackAnimator();
                        kickBackAnimator.setDuration(500);
                        move.setEvaluator(kickBackAnimator);
                        move.start();
                    }
                }, i*50+100);
            }
        }
    }

    /**
     * 点击menu动画
     */
    private void startAnimation() {
        // Posts a circular reveal of the navigation bar's add view, centred at half the screen
        // width and 25 dp above the bottom edge, growing from radius 0 to the view's height over
        // 300 ms. The view becomes visible when the animation starts; before Lollipop nothing here
        // runs.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        int x = NavigationUtil.getScreenWidth(MainActivity.this) / 2;
                        int y = NavigationUtil.getScreenHeight(MainActivity.this) - NavigationUtil.dip2px(MainActivity.this, 25);
                        Animator animator = ViewAnimationUtils.createCircularReveal(
                                navigationBar.getAddViewLayout(), x, y, 0, navigationBar.getAddViewLayout().getHeight());

                        animator.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                                navigationBar.getAddViewLayout().setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {

                            }
                        });
                        animator.setDuration(300);
                        animator.start();
                    }
                }catch (Exception ex){
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * 动画close
     */
    @SuppressLint("NewApi")
    private void closeAnimation() {
        // Reverses startAnimation: turns the cancel icon back to 0 and shrinks the reveal from the
        // view's height to 0, and sets the view GONE only when the animation ends. It runs
        // directly rather than posted, before Lollipop only the icon turns back, and exceptions
        // are swallowed.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                cancelImageView.animate().rotation(0).setDuration(400);
            }
        });


        try{
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                int x = NavigationUtil.getScreenWidth(this) / 2;
                int y = NavigationUtil.getScreenHeight(this) - NavigationUtil.dip2px(this, 25);
                Animator animator = ViewAnimationUtils.createCircularReveal(
                        navigationBar.getAddViewLayout(), x, y, navigationBar.getAddViewLayout().getHeight(), 0);
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }
                    @Override
                    public void onAnimationEnd(Animator animator) {
                        navigationBar.getAddViewLayout().setVisibility(View.GONE);
                    }
                });
                animator.setDuration(300);
                animator.start();
            }
        }catch (Exception ex){
        }
    }

    /**
     * Fetches the account's terminals behind a progress dialog, and an empty token skips the
     * request. The grid is built on the UI thread even after a failure, so an empty list still
     * yields an empty menu with its cancel button.
     */
    private class GetMyTerminalsThread implements Runnable
    {
        public void run()
        {
            try {
                showProgress(R.string.msg_data_loading);
                String Token = mSP.getString("HR_TOKEN", "");
                if(!Token.isEmpty()) {
                    String urlPath = "http://www.server.example/Terminal/GetMyTerminals?Token=" + URIencode.encodeURIComponent(Token);
                    String result = HttpSend.get(urlPath);
                    // Parses the reply into the shared static list passed in.
                    JsonParse.getTerminalInfo(result, mTerminalList);
                }

            } catch (Exception e) {
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.msg_network_exception), Toast.LENGTH_SHORT).show();
                    }
                });
            }

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mTerminalView = createTerminalView();
                    navigationBar.setAddViewLayout(mTerminalView);
                }
            });
            hideProgress();
        }
    }

    /**
     * Refetches the terminals without a dialog, then starts a fresh MainActivity and finishes this
     * one; the new instance finds the list filled and builds the grid straight away. Reached from
     * a code-32 push that names a terminal not in the cache.
     */
    private class GetMyTerminalsBackThread implements Runnable
    {
        public void run()
        {
            try {
                String Token = mSP.getString("HR_TOKEN", "");
                if(!Token.isEmpty()) {
                    String urlPath = "http://www.server.example/Terminal/GetMyTerminals?Token=" + URIencode.encodeURIComponent(Token);
                    String result = HttpSend.get(urlPath);
                    JsonParse.getTerminalInfo(result, mTerminalList);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // 重新启动界面以刷新终端列表
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Intent intent = new Intent(MainActivity.this, MainActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Asks the server to open mTerminalID, then maps the reply on the UI thread: "0" success, "-1"
     * failure, "-2" timeout. Anything else, including the empty value left by an empty token, a
     * failed request or a non-zero reply code, shows the network-error toast.
     */
    private class GetRemoteOpenDoorThread implements Runnable
    {
        public void run()
        {
            open_result = "";
            try {
                showProgress(R.string.msg_remote_open_door);
                String Token = mSP.getString("HR_TOKEN", "");
                if(!Token.isEmpty()) {
                    String urlPath = "http://www.server.example/Terminal/RemoteOpen?Token=" + URIencode.encodeURIComponent(Token) + "&TerminalID=" + mTerminalID;
                    String result = HttpSend.get(urlPath);
                    JsonResult jsonResult = JsonParse.getResult(result);
                    if (jsonResult.mCode == 0) {
                        open_result = jsonResult.mResult;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (open_result.equals("0")) {
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.msg_open_door_success), Toast.LENGTH_SHORT).show();
                        } else if (open_result.equals("-1")) {
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.msg_open_door_fail), Toast.LENGTH_SHORT).show();
                        } else if (open_result.equals("-2")) {
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.msg_open_door_timeout), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.msg_network_exception), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            hideProgress();
        }
    }

    /**
     * Runs on the Timer's thread two seconds after the first back press and resets the counter, so
     * the next back press shows the exit prompt again.
     */
    public class TwoSecondTask extends TimerTask {
        @Override
        public void run() {
            mCounter = 0;
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        // Back needs two presses within two seconds to exit. The first shows the prompt, closes
        // the grid and is consumed; a second while mCounter is 1 finishes the activity and then
        // falls through to default handling. Focus and camera keys are consumed, and menu opens
        // the options menu.
        switch(keyCode) {
            case  KeyEvent.KEYCODE_BACK:
                if(mCounter == 0) {
                    mCounter++;
                    new Timer().schedule(new TwoSecondTask(), 2000);
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.msg_logout_again), Toast.LENGTH_SHORT).show();
                    closeAnimation();
                    return true;
                }else{
                    finish();
                }
                break;
            case KeyEvent.KEYCODE_FOCUS:
            case KeyEvent.KEYCODE_CAMERA:
                return true;
            case KeyEvent.KEYCODE_MENU:
                super.openOptionsMenu();
                break;
            default:
                break;
        }

        return super.onKeyDown(keyCode ,event);
    }

    /**
     * Starts the JPush service, as a foreground service from Android O onward, where background
     * service starts are restricted; failures are only logged.
     */
    public class StartPushServiceTask extends TimerTask {
        @Override
        public void run() {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    mContext.startForegroundService(new Intent(mContext, PushService.class));
                }else{
                    mContext.startService(new Intent(mContext, PushService.class));
                }
            }catch (Exception e){
                e.printStackTrace();
            }

        }
    }
    /**
     * Sends the saved push token together with the login name and the device UUID, but only when
     * the session token, login name and push token are all non-empty.
     */
    private class UpdateHwPushTokenThread implements Runnable {
        public void run() {
            try {
                String Token = mSP.getString("HR_TOKEN", "");
                String LoginName = mSP.getString("USER_NAME", "");
                String HwPushToken = mSP.getString("HUAWEI_PUSH_TOKEN", "");
                if(!Token.isEmpty() && !LoginName.isEmpty() && !HwPushToken.isEmpty()) {
                    int ResponseCode=0;
                    String urlPath = "http://www.server.example/Account/UpdateHWPushToken?Token=" + URIencode.encodeURIComponent(Token)+"&LoginName="+URIencode.encodeURIComponent(LoginName);
                    String result = HttpSend.get(urlPath + "&HwPushToken=" + URIencode.encodeURIComponent(HwPushToken) + "&DeviceID=" + CommonData.getDeviceUUID(mContext));
                    JsonResult jsonResult = JsonParse.getResult(result);
                    ResponseCode = jsonResult.mCode;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public EasyNavigationBar getNavigationBar() {
        return navigationBar;
    }

    /**
     * Dispatches Notice broadcasts by the code before the first colon: 1 is a notice, 10 a version
     * check and 32 a terminal reload, and other codes are ignored. It runs on the main thread and
     * only posts to myHandler, so the network work starts from there.
     */
    private class CommandReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("Notice".equals(intent.getAction())) {
                String content = intent.getStringExtra("Content");
                String params[] = content.split(":");
                if (params[0].equals("1")) {
                    myHandler.sendEmptyMessage(NOTICE_ARRIVED);
                } else if (params[0].equals("10")) {
                    myHandler.sendEmptyMessage(NEW_VERSION_ARRIVED);
                }else if (params[0].equals("32")) {
                    myHandler.sendEmptyMessage(LOAD_TERMINAL);
                }
            }
        }
    }

    private class MyConn implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
        }
        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    }

    /**
     * Runs on the main looper. Code 3 starts the background version check, whose success posts
     * code 4 to show the update prompt; code 5 shows the network error, code 6 starts the terminal
     * reload and code 1 does nothing. Exceptions are caught and logged.
     */
    private class MyHandler extends Handler{
        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case NOTICE_ARRIVED:
                        break;
                    case NEW_VERSION_ARRIVED:
                        new Thread(new GetNewVersionCodeThread()).start();
                        break;
                    case GET_VERSION_CODE_SUCCESS:
                        doVersionUpgrade();
                        break;
                    case MSG_NETWORK_EXCEPTION:
                        Toast.makeText(MainActivity.this.mContext, MainActivity.this.mContext.getResources().getString(R.string.msg_network_exception), Toast.LENGTH_SHORT).show();
                        break;
                    case LOAD_TERMINAL:
                        new Thread(new GetMyTerminalsBackThread()).start();
                        break;
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads the server version and, only when it parses above 0, the package size, then posts code
     * 4; a zero version posts nothing, so no prompt appears.
     */
    private class GetNewVersionCodeThread implements Runnable {
        @Override
        public void run() {
            try {
                mServerVersionCode = getServerVerCode(UPDATE_SERVER, UPDATE_VERJSON);
                if (mServerVersionCode > 0) {
                    newSize = getServerFileLength(UPDATE_SERVER + UPDATE_APKNAME);
                    myHandler.sendEmptyMessage(GET_VERSION_CODE_SUCCESS);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Dismisses any open dialog and then shows a new one with the message. Both steps go through
     * runOnUiThread, so from a worker thread they run in that order on the UI thread.
     */
    public void showProgress(int resId) {
        showProgress(getString(resId));
    }

    protected void showProgress(final String message) {
        hideProgress();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mProgressDialog = ProgressDialog.show(MainActivity.this, "", message);
            }
        });
    }

    /**
     * The dismissal is posted to the UI thread, so worker threads can call this; it only dismisses
     * a dialog that is still showing.
     */
    public void hideProgress() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
            }
        });
    }

    /**
     * Runs on the main looper after a successful version fetch. Example: server "1.3.0" packs to
     * 10300 and installed "1.2.9" to 10209, so the prompt appears when the size is known.
     * NEW_VERSION_FIND is set true here and cleared by either dialog button.
     */
    private void doVersionUpgrade(){
        mLocalVersionCode = getVerCode(this);
        res = getResources();
        config = new Config(UPDATE_SERVER, UPDATE_APKNAME, UPDATE_VERJSON);
        if(mServerVersionCode > mLocalVersionCode ){
            if(newSize > 0) {
                SharedPreferences.Editor editPreferences = mSP.edit();
                editPreferences.putBoolean("NEW_VERSION_FIND", true);
                editPreferences.commit();
                doNewVersionUpdate();
            }
        }
    }


    //获取服务器文件大小
    private int getServerFileLength(String url)
    {
       // Narrows the content length to int. A failure leaves 0 and an unknown size gives a
       // negative value, and doVersionUpgrade treats either as no update.
       int length = 0;
       try
       {
          length =(int) getContentLength(url);
       }
       catch (Exception e) {
          e.printStackTrace();
       }
       return length; // 0代表检测版本更新失败
    }


    //获取服务器版本号
    private int getServerVerCode(String UPDATE_SERVER, String UPDATE_VERJSON)
    {
       // Packs a dotted version into base-100 places, most significant first: "2.10.5" gives
       // 2*10000 + 10*100 + 5 = 21005. The line breaks added by getContent are stripped first, and
       // a network failure returns 0.
       int verCode = 0;
       try{
          String verName = getContent(UPDATE_SERVER + UPDATE_VERJSON);
          String originVerName = verName.replaceAll("\r|\n", "");
          String verNameA[] = originVerName.split("\\.");
          for(int i1=0;i1<verNameA.length;i1++) {
              double y = Math.pow(100,(verNameA.length-i1-1));
              verCode += Integer.parseInt(verNameA[i1])*y;
          }
       }
       catch (Exception e) {
          e.printStackTrace();
       }
       return verCode;
    }


    //不需要更新
    private void notNewVersionShow(){
       // Shows the installed packed version with the up-to-date message, and OK finishes the
       // activity. It reads res, which doVersionUpgrade assigns.
       int verCode = getVerCode(this);
       String verName = getVerName(this);
       StringBuffer sb = new StringBuffer();
       sb.append(res.getString(R.string.msg_system_upgrade_current_version)+verCode);
       sb.append(res.getString(R.string.msg_system_upgrade_latest_version));
       new AlertDialog.Builder(mContext)
           .setTitle(R.string.msg_system_upgrade_title)
           .setMessage(sb.toString())
           .setPositiveButton(R.string.msg_ok,new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }).create().show();
    }


    //对话框通知用户升级程序
    private void doNewVersionUpdate()
    {
       // Prompts with the installed and server packed versions, e.g. 10209 and 10300. Either
       // button clears NEW_VERSION_FIND; confirm builds a horizontal progress dialog and starts
       // the download from config's server and package name.
       int verCode = getVerCode(this);
       String verName = getVerName(this);
       
       StringBuffer sb = new StringBuffer();
       sb.append(res.getString(R.string.msg_system_upgrade_current_version)+verCode);
       sb.append(res.getString(R.string.msg_system_upgrade_new_version_prompt_1)+mServerVersionCode+res.getString(R.string.msg_system_upgrade_new_version_prompt_2));
       new AlertDialog.Builder(this)
        .setTitle(R.string.msg_system_upgrade_title)
        .setMessage(sb.toString())
        .setPositiveButton(R.string.msg_system_upgrade_button_ok,
            new DialogInterface.OnClickListener() {
                 @Override
                 public void onClick(DialogInterface dialog, int which) {
                    SharedPreferences.Editor editPreferences = mSP.edit();
                    editPreferences.putBoolean("NEW_VERSION_FIND", false);
                    editPreferences.commit();

                     pBar = new ProgressDialog(mContext);
                     pBar.setTitle(R.string.msg_system_upgrade_progress_title);
                     pBar.setMessage(res.getString(R.string.msg_system_upgrade_progress_waiting));
                     pBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                     downFile(config.UPDATE_SERVER+config.UPDATE_APKNAME);
                 }
            })
        .setNegativeButton(R.string.msg_system_upgrade_button_cancel,
          new DialogInterface.OnClickListener() {
               @Override
               public void onClick(DialogInterface dialog, int which) {
                   SharedPreferences.Editor editPreferences = mSP.edit();
                   editPreferences.putBoolean("NEW_VERSION_FIND", false);
                   editPreferences.commit();
               }
           }).create().show();
    }


    private void downFile(final String url)
    {
       // Shows the progress dialog and streams the package in 1 KB chunks into a folder on
       // external storage, overwriting any earlier copy, then calls down(); any exception calls
       // downFail(). Both post to handler, so the dialog is closed on the UI thread.
       pBar.show();
       new Thread(){
           public void run(){ HttpClient client = new DefaultHttpClient();
           HttpGet get = new HttpGet(url);
           HttpResponse response;
           try {
               response = client.execute(get);
               HttpEntity entity = response.getEntity();
               long length = entity.getContentLength();
               InputStream is = entity.getContent();
               FileOutputStream fileOutputStream = null;
               if(is != null){

                   File file = new File(Environment.getExternalStorageDirectory(),"LanneLix");
                   if(!file.exists()) {
                      file.mkdirs();
                   }
                   File ApkFile = new File(Environment.getExternalStorageDirectory(), "LanneLix/"+config.UPDATE_APKNAME);
                   fileOutputStream = new FileOutputStream(ApkFile);
  
                   int l = -1;
                   byte[] tmp = new byte[1024];
                   int count=0;
                   int num=-1;
                   while((l = is.read(tmp)) != -1){
                        fileOutputStream.write(tmp, 0, l);
                        count=count+l;
                        // Progress is the byte count divided by one 102nd of newSize; e.g. newSize
                        // 1,020,000 gives a divisor of 10,000, so 510,000 bytes read show 51.
                        num=count / (newSize/102);
                        //  更新进度
                        System.out.println(num);
                        pBar.setProgress(num);
                   }
                   is.close();
               }

               if(fileOutputStream != null){
                  fileOutputStream.flush();
                  fileOutputStream.close();
               }
               down();


           } catch (ClientProtocolException e) {
               e.printStackTrace();
               downFail();
           } catch (IOException e) {
               e.printStackTrace();
               downFail();
           }catch(Exception e){
               e.printStackTrace();
               downFail();
           }
          }
       }.start();
    }


    /**
     * Closes the dialog and runs the install check on the thread that owns handler, which is the
     * UI thread because that field is built during construction.
     */
    private void down() {

       handler.post(new Runnable() {
       public void run() {
             pBar.cancel();
             update();
           }
       });
    }

    /**
     * Closes the dialog and raises code 5 so that myHandler shows the network-error toast.
     */
    private void downFail() {

       handler.post(new Runnable() {
       public void run() {
             pBar.cancel();
             myHandler.sendEmptyMessage(MSG_NETWORK_EXCEPTION);
           }
       });
    }

    private void update() {

       // Installs only when the downloaded archive has this app's package name and the same
       // signatures as the installed app; otherwise the file is deleted and a network-error toast
       // is shown. The install uses a file Uri with the package-archive MIME type.
       File apkFile = new File(Environment.getExternalStorageDirectory(), "LanneLix/"+config.UPDATE_APKNAME);
       if (!hasSameSignature(apkFile)) {
           apkFile.delete();
           Toast.makeText(getApplicationContext(), getResources().getString(R.string.msg_network_exception), Toast.LENGTH_SHORT).show();
           return;
       }
       Intent intent = new Intent(Intent.ACTION_VIEW);
       intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
       startActivity(intent);
    }

    private boolean hasSameSignature(File apkFile) {
       try {
           // Reads signatures from the archive and from the installed package; missing package
           // info, an archive with no signatures or a failed lookup gives false. Arrays.equals
           // compares the two signature arrays element by element, in order.
           PackageManager pm = getPackageManager();
           PackageInfo archive = pm.getPackageArchiveInfo(apkFile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
           PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
           if (archive == null || installed == null || archive.signatures == null || installed.signatures == null
                   || archive.signatures.length == 0) {
               return false;
           }
           return getPackageName().equals(archive.packageName)
                   && Arrays.equals(archive.signatures, installed.signatures);
       } catch (PackageManager.NameNotFoundException e) {
           return false;
       }
    }

    /**
     * Replaces the update settings that the dialog, download and install steps read.
     */
    private void setConfig(Config config){
       this.config = config;

    }


    /**
     * Holds the update server base, the package file name and the version file name; downFile and
     * update read the package name from it.
     */
    private class Config {
       public String UPDATE_APKNAME = "";
       public String UPDATE_SERVER ="";
       public String UPDATE_VERJSON ="";


       public Config(String update_server, String update_apkname , String update_verjson){
          UPDATE_APKNAME = update_apkname ;
          UPDATE_SERVER = update_server;
          UPDATE_VERJSON = update_verjson;
       }

       public String getUPDATE_SERVER() {
          return UPDATE_SERVER;
       }
 
       public void setUPDATE_SERVER(String uPDATE_SERVER) {
          UPDATE_SERVER = uPDATE_SERVER;
       }

       public String getUPDATE_APKNAME() {
          return UPDATE_APKNAME;
       }

       public void setUPDATE_APKNAME(String uPDATE_APKNAME) {
          UPDATE_APKNAME = uPDATE_APKNAME;
       }

       public String getUPDATE_VERJSON() {
          return UPDATE_VERJSON;
       }

       public void setUPDATE_VERJSON(String uPDATE_VERJSON) {
          UPDATE_VERJSON = uPDATE_VERJSON;
       }


    }


    // 获得版本号（内部识别号）
    public static int getVerCode(Context context)
    {
       // Packs the installed versionName the same way getServerVerCode packs the server's, so the
       // two compare directly: "1.2.9" gives 10209. The sum is kept in a double and cast to int at
       // the end, and a missing package returns 0.
       double verCode = 0;
       try{
          String packageName = context.getPackageName();
          String vercode = context.getPackageManager().getPackageInfo(
               packageName, 0).versionName;

          String verNameA[] = vercode.split("\\.");
          for(int i=0;i<verNameA.length;i++) {
              double y = Math.pow(100,(verNameA.length-i-1));
              verCode += Integer.parseInt(verNameA[i])*y;
          }

       }catch (PackageManager.NameNotFoundException e){
       }
       return (int)verCode;
    }


    // 获得版本号
    private static String getVerName(Context context){
       // Returns the installed versionName, or an empty string when the package lookup fails.
       String verName="";
       try{
          String packageName = context.getPackageName();
          verName = context.getPackageManager().getPackageInfo(
               packageName, 0).versionName;
       }catch(PackageManager.NameNotFoundException e){
       }
       return verName;
    }


    //获取网络文件内容
    private String getContent(String url)   throws Exception
    {
      // Fetches a text file with a 2 s connect and 3 s read timeout, decodes it as UTF-8 and ends
      // every line with a newline. A missing entity gives an empty string, and network errors pass
      // to the caller.
      StringBuilder builder = new StringBuilder();
      String result = "";
      HttpClient client = new DefaultHttpClient();
      HttpParams params= client.getParams();
      HttpConnectionParams.setConnectionTimeout(params, 2000);
      HttpConnectionParams.setSoTimeout(params,3000);

      HttpGet myget = new HttpGet(url);
      HttpResponse response = client.execute(myget);
      HttpEntity entity = response.getEntity(); 
      if(entity!=null){
          BufferedReader reader =  new BufferedReader(new InputStreamReader(entity.getContent(), "UTF-8") ,8192 );
          String line=null;
          while((line = reader.readLine()) !=null){
             builder.append(line+"\n");
          }
          reader.close();
      }
      result = builder.toString();
      return result;

    }

    //获取网络文件大小
    private long getContentLength(String url)  throws Exception
    {
       // Requests the whole file but returns only its declared length, with a 3 s connect and 5 s
       // read timeout. The length is negative when the server declares none, and the method
       // returns 0 when there is no entity.
       HttpClient client = new DefaultHttpClient();
       HttpParams params= client.getParams();
       HttpConnectionParams.setConnectionTimeout(params, 3000);
       HttpConnectionParams.setSoTimeout(params,5000);
       HttpGet myget = new HttpGet(url);
       HttpResponse response = client.execute(myget);
       HttpEntity entity = response.getEntity(); 

       if(entity!=null){
           long length = entity.getContentLength();
           client.getConnectionManager().shutdown();
           return length;
       }else{
           return 0;
       }
    }

    /**
     * mMenuType holds only ordinals of these constants, so reordering them changes what a stored
     * value means.
     */
    public enum MENU_TYPE {
        MONITOR,
        OPEN_DOOR
    }
}
