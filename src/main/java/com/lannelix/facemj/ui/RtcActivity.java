/*
 * Runs a video call screen backed by a WebRtcClient that shares one EGL context with the remote
 * renderer. On create it builds the signaling address from the host and port resources, reads the
 * caller, terminal, call type and record ID from the launching intent, and starts a five-second
 * watchdog that closes the screen if no connection arrives. When the client reports CONNECTING,
 * the watchdog is cancelled and a one-second timer starts counting call time. For active calls, a
 * background request also registers the call and stores the returned record ID. On DISCONNECTED,
 * or on destroy while still connected, a background request reports the call end with the counted
 * seconds. The hang-up and open-door buttons both tear down the client and the watchdog; open-door
 * then calls the remote-open service and shows its result before finishing.
 */
package com.lannelix.facemj.ui;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.lannelix.facemj.R;
import com.lannelix.facemj.common.PermissionChecker;
import com.lannelix.facemj.model.JsonResult;
import com.lannelix.facemj.utils.CommonData;
import com.lannelix.facemj.utils.HttpSend;
import com.lannelix.facemj.utils.JsonParse;
import com.lannelix.facemj.utils.URIencode;
import com.lannelix.webrtcclient.PeerConnectionParameters;
import com.lannelix.webrtcclient.WebRtcClient;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.webrtc.EglBase;
import org.webrtc.MediaStream;
import org.webrtc.RendererCommon;
import org.webrtc.SurfaceViewRenderer;
import org.webrtc.VideoRenderer;

public class RtcActivity extends Activity implements WebRtcClient.RtcListener, VideoRenderer.Callbacks {
    /**
     * Request code passed to startActivityForResult when call shares a call link.
     */
    private static final int VIDEO_CALL_SENT = 666;

    private static final String VIDEO_CODEC_VP9 = "VP9";
    private static final String AUDIO_CODEC_OPUS = "opus";
    /**
     * Checked at creation; a denial only shows a toast, and call setup continues.
     */
    private static final String[] RequiredPermissions =
            { Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.MODIFY_AUDIO_SETTINGS};
    private static final int REMOTE_X = 0;
    private static final int REMOTE_Y = 0;
    private static final int REMOTE_WIDTH = 100;
    private static final int REMOTE_HEIGHT = 100;
    private static final int LOCAL_X_CONNECTING = 0;
    private static final int LOCAL_Y_CONNECTING = 0;
    private static final int LOCAL_WIDTH_CONNECTING = 100;
    private static final int LOCAL_HEIGHT_CONNECTING = 100;
    private static final int LOCAL_X_CONNECTED = 72;
    private static final int LOCAL_Y_CONNECTED = 72;
    private static final int LOCAL_WIDTH_CONNECTED = 25;
    private static final int LOCAL_HEIGHT_CONNECTED = 25;
    /**
     * Peer ID from the "CallerID" extra; onCallReady answers it only when it is non-null.
     */
    private String callerId;
    /**
     * Set to null after each teardown so that the hang-up, open-door, watchdog and onDestroy paths
     * never destroy the client twice.
     */
    private WebRtcClient client;
    private String mSocketAddress;
    private String mTerminalID;
    private GLSurfaceView vsv;
    private SurfaceViewRenderer remoteRender;
    /**
     * The renderer and the client both use this context, so onDestroy releases the renderer before
     * it.
     */
    private EglBase rootEglBase;
    /**
     * "0", "-1" and "-2" select the success, failure and timeout toasts; any other value,
     * including the initial empty string, selects the network-error toast.
     */
    private String open_result = "";
    private Context mContext;
    private ProgressDialog mProgressDialog;
    private Timer mTerminalTimer = null;
    /**
     * Ordinal of CommonData.CALL_TYPE: Passive takes RecordID from the intent, and Active gets it
     * from the server after connecting.
     */
    private int mCallType = 0;
    /**
     * When empty, the end-call request leaves out the RecordID parameter.
     */
    private String mRecordID = "";

    private Timer mOneSecondTimer = null;
    /**
     * Seconds since CONNECTING, sent as CallTime when the call end is reported.
     */
    private int mCounter = 0;
    /**
     * True between CONNECTING and DISCONNECTED; onDestroy reports a call end only while it is set.
     */
    private boolean mIsConnecting = false;

    // permission
    protected PermissionChecker permissionChecker = new PermissionChecker();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestFeature must run before setContentView, or Android throws.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // Lets the call screen appear over the lock screen, wake the display and keep it on.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.activity_rtc);

        mContext = this;
        mSocketAddress = "http://" + getResources().getString(R.string.host);
        mSocketAddress += (":" + getResources().getString(R.string.port) + "/");

        remoteRender = (SurfaceViewRenderer) findViewById(R.id.remote_video_view);

        rootEglBase = EglBase.create();
        // The renderer must be initialised before onAddRemoteStream attaches it to the remote
        // video track.
        remoteRender.init(rootEglBase.getEglBaseContext(), null);
        remoteRender.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);
        remoteRender.setEnableHardwareScaler(true);

        callerId = getIntent().getStringExtra("CallerID");
        mTerminalID = getIntent().getStringExtra("TerminalID");
        mCallType = getIntent().getIntExtra("CallType", 0);
        if (mCallType == CommonData.CALL_TYPE.Passive.ordinal())
            mRecordID = getIntent().getStringExtra("RecordID");

        mTerminalTimer = new Timer();
        // Fires once after 5000 ms unless CONNECTING or a button cancels it first.
        mTerminalTimer.schedule(new CheckTerminalTask(), 5 * 1000);

        initView();
        checkPermissions();
        // Runs last: the client it creates reports back through onCallReady and onStatusChanged.
        init();
    }

    private void initView()
    {
        // button disconnect(hang up)
        ImageView ivDisconnect = (ImageView) findViewById(R.id.iv_disconnect);
        ivDisconnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hang-up clears the client and watchdog; if a call was connected, onDestroy still
                // reports its end because mIsConnecting stays set.
                if (client != null) {
                    client.onDestroy();
                    client = null;
                }

                if (mTerminalTimer != null)
                {
                    mTerminalTimer.cancel();
                    mTerminalTimer = null;
                }

                finish();
            }
        });

        // open door
        ImageView ivOpenDoor = (ImageView) findViewById(R.id.iv_open_door);
        ivOpenDoor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Video is torn down before the door request; GetRemoteOpenDoorThread finishes the
                // screen once the request completes.
                if (client != null) {
                    client.onDestroy();
                    client = null;
                }

                if (mTerminalTimer != null)
                {
                    mTerminalTimer.cancel();
                    mTerminalTimer = null;
                }

                new Thread(new GetRemoteOpenDoorThread()).start();
            }
        });
    }


    protected void showProgress(int resid){
        showProgress(getString(resid));
    }

    protected void showProgress(final String message){
        // Any earlier dialog is dismissed first; both steps are posted to the UI thread, so this
        // may be called from worker threads and the hide still runs before the new show.
        hideProgress();

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mProgressDialog = ProgressDialog.show(RtcActivity.this,"",message);
            }
        });
    }

    protected void hideProgress(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mProgressDialog != null && mProgressDialog.isShowing()){
                    mProgressDialog.dismiss();
                }
            }
        });
    }

    private void checkPermissions(){
        permissionChecker.verifyPermissions(this, RequiredPermissions, new PermissionChecker.VerifyPermissionsCallback() {
            @Override
            public void onPermissionAllGranted() {
            }

            @Override
            public void onPermissionDeny(String[] permissions) {
                Toast.makeText(RtcActivity.this, "Please grant required permissions.", Toast.LENGTH_LONG).show();
            }
        });
    }


    /**
     * Passes the display's pixel width and height with the VP9 and Opus codec names; the client
     * reports status and streams back through this activity's RtcListener methods.
     */
    private void init() {
        Display display = getWindowManager().getDefaultDisplay();
        Point displaySize = new Point();
        display.getSize(displaySize);

        PeerConnectionParameters params = new PeerConnectionParameters(
                false, false, displaySize.x, displaySize.y, 30, 1, VIDEO_CODEC_VP9, false, 1, AUDIO_CODEC_OPUS, false);

        client = new WebRtcClient(this, mSocketAddress, params, this, rootEglBase);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {

        // Order matters: the client is destroyed first. If connected, the counter stops and the
        // end is reported with the final mCounter. The watchdog is cancelled, and the renderer is
        // released before its EGL base.
        if (client != null) {
            client.onDestroy();
            client = null;
        }

        if (mIsConnecting)
        {
            if (mOneSecondTimer != null) {
                mOneSecondTimer.cancel();
                mOneSecondTimer = null;
            }

            new Thread(new EndCallFromAppThread()).start();
        }

        if (mTerminalTimer != null)
        {
            mTerminalTimer.cancel();
            mTerminalTimer = null;
        }

        remoteRender.release();
        rootEglBase.release();

        super.onDestroy();
    }

    @Override
    public void onCallReady(String callId) {
        // Without a CallerID in the intent, nothing is answered here.
        if (callerId != null) {
            try {
                answer(callerId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends "init" to the peer, then starts local capture through the client.
     */
    public void answer(String callerId) throws JSONException {
        client.sendMessage(callerId, "init", null);
        startCam();
    }

    /**
     * Shares the signaling address followed by callId as plain text through a chooser.
     */
    public void call(String callId) {
        Intent msg = new Intent(Intent.ACTION_SEND);
        msg.putExtra(Intent.EXTRA_TEXT, mSocketAddress + callId);
        msg.setType("text/plain");
        startActivityForResult(Intent.createChooser(msg, "Call someone :"), VIDEO_CALL_SENT);

    }

    public void startCam() {
        client.start("android_test");

    }

    @Override
    public void onStatusChanged(final String newStatus) {
        // Posted to the UI thread, where the toasts, flag changes and button handlers all run;
        // statuses other than CONNECTING and DISCONNECTED are ignored.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (newStatus.equals("CONNECTING")) {
                    mIsConnecting = true;
                    Toast.makeText(getApplicationContext(),
                            getResources().getString(R.string.msg_connect_success),
                            Toast.LENGTH_SHORT).show();

                    // Stops the watchdog so a connected call is not closed at the five-second
                    // mark.
                    if (mTerminalTimer != null)
                    {
                        mTerminalTimer.cancel();
                        mTerminalTimer = null;
                    }

                    mOneSecondTimer = new Timer();
                    // First tick at 1000 ms, then one every 1000 ms, so a 65-second call leaves
                    // mCounter near 65.
                    mOneSecondTimer.schedule(new OneSecondTask(), 1000, 1000);

                    // Only active calls register with the server; passive calls already hold a
                    // record ID.
                    if (mCallType == CommonData.CALL_TYPE.Active.ordinal())
                        new Thread(new MakeCallFromAppThread()).start();
                }
                else if (newStatus.equals("DISCONNECTED"))
                {
                    mIsConnecting = false;
                    Toast.makeText(getApplicationContext(),
                            getResources().getString(R.string.msg_disconnect),
                            Toast.LENGTH_SHORT).show();

                    if (mOneSecondTimer != null) {
                        mOneSecondTimer.cancel();
                        mOneSecondTimer = null;
                    }

                    // Reports the end with CallTime set to the seconds counted so far.
                    new Thread(new EndCallFromAppThread()).start();
                }
            }
        });
    }

    @Override
    public void onAddRemoteStream(MediaStream remoteStream, final int endPoint) {
        // remote video rendering
        remoteStream.videoTracks.get(0).addRenderer(new VideoRenderer(remoteRender));
    }

    @Override
    public void onLocalStream(MediaStream mediaStream) {
    }

    @Override
    public void onRemoveRemoteStream(int someInt) {

    }

    @Override
    public void renderFrame(VideoRenderer.I420Frame i420Frame) {
        // Frames that reach this activity directly are released at once without drawing, so their
        // buffers are returned.
        VideoRenderer.renderFrameDone(i420Frame);
    }

    private class GetRemoteOpenDoorThread implements Runnable
    {
        @Override
        public void run() {
            try
            {
                showProgress(R.string.msg_remote_open_door);

                // With no stored token no request is sent, open_result keeps its earlier value,
                // and the network-error toast is shown.
                SharedPreferences sp = mContext.getSharedPreferences("face_mj", Context.MODE_PRIVATE);
                String token = sp.getString("HR_TOKEN", "");
                if (!token.isEmpty())
                {
                    String url = "http://www.doorphone.example/Terminal/RemoteOpen?Token=";
                    url += URIencode.encodeURIComponent(token);
                    url += "&TerminalID=" + mTerminalID;

                    JsonResult result = JsonParse.getResult(HttpSend.get(url));
                    // Only code 0 copies the server result; other codes leave open_result
                    // unchanged.
                    if (result.mCode == 0)
                        open_result = result.mResult;
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try
                    {
                        if (open_result.equals("0"))
                            Toast.makeText(getApplicationContext(),
                                    getResources().getString(R.string.msg_open_door_success),
                                    Toast.LENGTH_SHORT).show();
                        else if (open_result.equals("-1"))
                            Toast.makeText(getApplicationContext(),
                                    getResources().getString(R.string.msg_open_door_fail),
                                    Toast.LENGTH_SHORT).show();
                        else if (open_result.equals("-2"))
                            Toast.makeText(getApplicationContext(),
                                    getResources().getString(R.string.msg_open_door_timeout),
                                    Toast.LENGTH_SHORT).show();
                        else
                            Toast.makeText(getApplicationContext(),
                                    getResources().getString(R.string.msg_network_exception),
                                    Toast.LENGTH_SHORT).show();
                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();
                    }
                }
            });

            // Runs whether or not the request succeeded, so the screen always closes after the
            // attempt.
            hideProgress();
            finish();
        }
    }


    private class EndCallFromAppThread implements Runnable
    {
        @Override
        public void run() {
            try
            {
                SharedPreferences sp = mContext.getSharedPreferences("face_mj", Context.MODE_PRIVATE);
                String token = sp.getString("HR_TOKEN", "");
                if (!token.isEmpty())
                {
                    String url;
                    // The two URLs differ only in RecordID; for example, record r1 and 42 seconds
                    // add "&RecordID=r1&CallTime=42".
                    if (!mRecordID.isEmpty())
                    {
                        url = "http://www.doorphone.example/Terminal/EndCallFromApp?Token=";
                        url += URIencode.encodeURIComponent(token);
                        url += ("&TerminalID=" + mTerminalID);
                        url += ("&RecordID=" + mRecordID);
                        url += ("&CallTime=" + mCounter);
                    }
                    else
                    {
                        url = "http://www.doorphone.example/Terminal/EndCallFromApp?Token=";
                        url += URIencode.encodeURIComponent(token);
                        url += ("&TerminalID=" + mTerminalID);
                        url += ("&CallTime=" + mCounter);
                    }

                    // The response is parsed, but its result is not used.
                    JsonParse.getResult(HttpSend.get(url));
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    private class MakeCallFromAppThread implements Runnable
    {
        @Override
        public void run() {
            try
            {
                SharedPreferences sp = mContext.getSharedPreferences("face_mj", Context.MODE_PRIVATE);
                String token = sp.getString("HR_TOKEN", "");
                if (!token.isEmpty())
                {
                    String url = "http://www.doorphone.example/Terminal/MakeCallFromApp?Token=";
                    url += URIencode.encodeURIComponent(token);
                    url += ("&TerminalID=" + mTerminalID);

                    JsonResult result = JsonParse.getResult(HttpSend.get(url));
                    // The stored ID is sent by the later end-call request.
                    if (result.mCode == 0)
                        mRecordID = result.mResult;
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    public class OneSecondTask extends TimerTask
    {
        @Override
        public void run()
        {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Incremented on the UI thread, alongside the reads in onStatusChanged's
                    // handler.
                    mCounter ++;
                }
            });
        }
    }

    public class CheckTerminalTask extends TimerTask
    {
        @Override
        public void run()
        {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Runs once if no CONNECTING arrived within five seconds: it shows a
                    // terminal-connection error, destroys the client and closes; onDestroy then
                    // releases the rendering resources.
                    Toast.makeText(getApplicationContext(),
                            getResources().getString(R.string.msg_terminal_connect_exception),
                            Toast.LENGTH_SHORT).show();

                    if (client != null) {
                        client.onDestroy();
                        client = null;
                    }

                    finish();
                }
            });
        }
    }
}
