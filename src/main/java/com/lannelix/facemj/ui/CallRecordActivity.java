/*
 * Shows the user's call records as a paged list with pull-to-refresh and load-more. Each load runs
 * GetCallRecordThread off the main thread. It reads a token from preferences, fetches one page
 * starting at iStart, parses it into items and sends LOAD_FINISH. MyHandler answers that message
 * on the main thread by appending items to the adapter and ending the pull indicator. The volatile
 * mDataLoading flag stops a second load from starting while one runs, and mLastSize decides
 * whether another page may exist.
 */
package com.lannelix.facemj.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.wuxiaolong.pullloadmorerecyclerview.PullLoadMoreRecyclerView;
import com.lannelix.facemj.R;
import com.lannelix.facemj.adapter.CallRecordRecyclerViewAdapter;
import com.lannelix.facemj.model.CallRecord;
import com.lannelix.facemj.utils.CommonData;
import com.lannelix.facemj.utils.HttpSend;
import com.lannelix.facemj.utils.JsonParse;
import com.lannelix.facemj.utils.URIencode;

import java.util.ArrayList;

public class CallRecordActivity extends Activity implements PullLoadMoreRecyclerView.PullLoadMoreListener {

    private static final int LOAD_FINISH = 1;

    private boolean isFirstIn = true;

    SharedPreferences mSP = null;

    private PullLoadMoreRecyclerView mPullLoadMoreRecyclerView;
    private RecyclerView mRecyclerView;
    private CallRecordRecyclerViewAdapter mRecyclerViewAdapter;

    ArrayList<CallRecord> items=new ArrayList<CallRecord>();

    private int iStart = 0;
    private int iEnd = CommonData.PageSize;

    private int mPageIndex = 0;
    private int mLastSize = 0;

    /**
     * Set to true on the main thread before each thread starts, so a pull arriving between start()
     * and run() is already rejected; the worker clears it when done, including after an exception.
     */
    private volatile boolean mDataLoading = false;

    @Override
    public void onRefresh() {
        if (mDataLoading){
            return;
        }

        // Refresh discards the shown rows and restarts at page 0.
        mRecyclerViewAdapter.clearData();

        mPageIndex = 0;
        iStart = 0;
        mDataLoading = true;
        new Thread(new GetCallRecordThread()).start();
    }

    @Override
    public void onLoadMore() {
        if (mDataLoading){
            return;
        }

        // A further page is requested only when the last fetch returned exactly a full page; if
        // the page size were 20, page 2 would start at iStart 40. A shorter result means the end
        // was reached, so the load-more indicator is simply closed.
        if (mLastSize == CommonData.PageSize){
            mPageIndex++;
            iStart = mPageIndex * CommonData.PageSize;
            mDataLoading = true;
            new Thread(new GetCallRecordThread()).start();
        }
        else {
            mPullLoadMoreRecyclerView.setPullLoadMoreCompleted();
        }
    }

    private static int getStatusBarHeight(Context context) {
        Resources resources = context.getResources();
        // The status bar height is looked up by name as a platform dimension; 0 comes back when
        // the platform does not define it.
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            return resources.getDimensionPixelSize(resourceId);
        } else return 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_call_record);

            // From KitKat on, the status bar is made translucent and a black view of the same
            // height is laid over the top of the decor view. The content root fits system windows,
            // so the list is padded below the bar.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                final Window win = getWindow();
                win.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                ViewGroup decorViewGroup = (ViewGroup) win.getDecorView();
                View statusBarView = new View(win.getContext());
                int statusBarHeight = getStatusBarHeight(win.getContext());
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        statusBarHeight);
                lp.gravity = Gravity.TOP;
                statusBarView.setLayoutParams(lp);
                statusBarView.setBackgroundColor(getResources().getColor(R.color.black));
                decorViewGroup.addView(statusBarView);

                ViewGroup rootView = (ViewGroup) ((ViewGroup) this.findViewById(android.R.id.content)).getChildAt(0);
                rootView.setFitsSystemWindows(true);
                rootView.setClipToPadding(true);
            }

            mPullLoadMoreRecyclerView = (PullLoadMoreRecyclerView) findViewById(R.id.pullLoadMoreRecyclerView);
            mRecyclerView = mPullLoadMoreRecyclerView.getRecyclerView();
            mRecyclerView.setVerticalScrollBarEnabled(true);
            mPullLoadMoreRecyclerView.setRefreshing(true);
            mPullLoadMoreRecyclerView.setFooterViewText(R.string.msg_loading);
            mPullLoadMoreRecyclerView.setLinearLayout();
            mPullLoadMoreRecyclerView.setOnPullLoadMoreListener(this);
            mRecyclerViewAdapter = new CallRecordRecyclerViewAdapter(this);
            mPullLoadMoreRecyclerView.setAdapter(mRecyclerViewAdapter);

            ImageView btnReturn = (ImageView) findViewById(R.id.btn_return);
            btnReturn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    CallRecordActivity.this.finish();
                }
            });

            // 读取配置文件
            mSP = getSharedPreferences("face_mj", Context.MODE_PRIVATE);

            // Marked as loading before the initial fetch so a pull during it is ignored.
            mDataLoading = true;
            new Thread(new GetCallRecordThread()).start();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void clearData() {
        mRecyclerViewAdapter.clearData();
        mRecyclerViewAdapter.notifyDataSetChanged();
    }

    private Handler myHandler = new MyHandler(); //2.定义接收消息句柄

    //1.定义消息处理类
    private class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg){
            try {
                switch (msg.what){
                    case LOAD_FINISH: {
                        // Runs on the main thread, so only this handler touches the adapter, never
                        // the worker.
                        mRecyclerViewAdapter.addAllData(items);
                        mPullLoadMoreRecyclerView.setPullLoadMoreCompleted();
                        break;
                    }
                    default:{
                        break;
                    }
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    private class GetCallRecordThread implements Runnable{

        @Override
        public void run() {
            mDataLoading = true;

            try {
                // With no stored token nothing is requested and no message is sent; only the
                // loading flag is cleared.
                String token = mSP.getString("HR_TOKEN", "");  //Token
                if (!token.isEmpty()){
                    String url = "http://www.records-server.example/Terminal/GetCallRecordByPage?Token=" + URIencode.encodeURIComponent(token);
                    // iStart is the zero-based offset of the first record, and PageSize is the
                    // number of records requested.
                    String json = HttpSend.get(url + "&iStart=" + iStart + "&PageSize=" + CommonData.PageSize);
                    JsonParse.getCallRecord(json, items);
                    // The size of items after parsing is what onLoadMore compares with the page
                    // size.
                    mLastSize = items.size();

                    Message msg = new Message();
                    msg.what = LOAD_FINISH;
                    myHandler.sendMessage(msg);
                }
            }
            catch (Exception e) {
                e.printStackTrace();

                // A failure is reported with a toast on the UI thread, and the pull indicator is
                // closed there so the list stops showing progress.
                CallRecordActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(getApplicationContext(),
                                getResources().getString(R.string.msg_network_exception), Toast.LENGTH_SHORT).show();
                        mPullLoadMoreRecyclerView.setPullLoadMoreCompleted();
                    }
                });
            }

            mDataLoading = false;
        }
    }

    private ProgressDialog mProgressDialog;

    protected void showProgress(int resId) {
        String msg = getString(resId);
        showProgress(msg);
    }

    protected void showProgress(final String msg) {
        // Any dialog already shown is dismissed first; both steps are posted to the UI thread in
        // that order, so the old dialog closes before the new one opens.
        hideProgress();
        runOnUiThread(new Runnable() {
            public void run() {
                mProgressDialog = ProgressDialog.show(CallRecordActivity.this, "", msg);
            }
        });

    }

    protected void hideProgress() {
        runOnUiThread(new Runnable() {
            public void run() {
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
            }
        });
    }

}
