/*
 * Shows the installed app version and offers an online upgrade check. On create, a background
 * Runnable downloads a dotted version string and, if it parses to a positive number, the size of
 * the package file, then reports to MyHandler, which may change the version label. Tapping the
 * upgrade button compares the server and local numeric codes. If a newer file of known size
 * exists, it asks the user, downloads the file on another thread into external storage, and posts
 * back to the main thread to verify its signatures and hand it to the system installer. The
 * version fields, newSize, config and res are shared between these steps, so doVersionUpgrade must
 * set res and config before the dialog that reads them.
 */
package com.lannelix.facemj.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lannelix.facemj.R;
import com.lannelix.facemj.base.BaseActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Arrays;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class AboutActivity extends BaseActivity {

    private Button btnReturn;
    private Button btnVersionUpgrade;
    private Button btnFunctionIntroduction;
    private TextView tvVersion;

    private Context mContext;

    /**
     * Numeric codes built from dotted version names; 0 means not yet fetched or not readable, and
     * a server code of 0 makes doVersionUpgrade show nothing.
     */
    private int mServerVersionCode = 0;
    private int mLocalVersionCode = 0;

    private static final int GET_VERSION_CODE_SUCCESS = 1;
    private static final int GET_VERSION_CODE_FAIL = 2;
    /**
     * Created as a field while the activity is constructed on the main thread, so its messages are
     * handled there.
     */
    private Handler myHandler = new MyHandler();


    static final String TAG = "Update";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);
        mContext = this;
        initView();

        // The version check runs off the main thread because it makes two blocking HTTP requests;
        // its result arrives later through myHandler.
        new Thread(new GetNewVersionCodeThread()).start();
    }

    private void initView(){
        btnFunctionIntroduction = (Button)findViewById(R.id.btn_function_introduction);
        btnFunctionIntroduction.setOnClickListener(new View.OnClickListener(){ // 功能介绍
            @Override
            public void onClick(View arg0) {
                showToast(R.string.msg_unopen);
            }
        });

        btnVersionUpgrade = (Button)findViewById(R.id.btn_version_upgrade);
        btnVersionUpgrade.setOnClickListener(new View.OnClickListener(){ // 版本升级
            @Override
            public void onClick(View arg0) {
                doVersionUpgrade();
            }
        });

        btnReturn = (Button)findViewById(R.id.btn_return);
        btnReturn.setOnClickListener(new View.OnClickListener(){ // 返回
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });

        tvVersion = (TextView) findViewById(R.id.tv_version_code);
        // The label starts with the installed version name and is replaced by a new-version notice
        // only if the background check finds one.
        String strVersion = getVerName(this);
        tvVersion.setText(strVersion);
        mLocalVersionCode = getVerCode(this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * 进行版本升级
     */
    private void doVersionUpgrade() {
        // res and config are assigned here and read later by doNewVersionUpdate and the download
        // thread, so the upgrade dialog is reached only after this setup.
        res = getResources();
        Config config = new Config(UPDATE_SERVER, UPDATE_APKNAME, UPDATE_VERJSON);
        setConfig(config);

        // Example: local 1.2.3 gives 10203 and server 1.3.0 gives 10300, so with a known file size
        // the prompt appears. A newer code with newSize 0 or negative means the size request
        // failed or declared no length, and is shown as a server error. An equal or lower positive
        // code reports the latest version, and a server code of 0 shows nothing.
        if (mServerVersionCode > mLocalVersionCode && newSize > 0) {
            doNewVersionUpdate();// 更新新版本
        } else if (mServerVersionCode > mLocalVersionCode) {
            showToast(R.string.msg_can_not_access_server);
        } else if (mServerVersionCode > 0) {
            showToast(R.string.msg_is_latest_version);
        }
    }

    /**
     * 获取服务器端应用程序文件的长度.
     * @param strURL    服务器端应用程序文件路径字符串
     * @return 返回应用程序文件长度
     */
    private int getServerFileLength(String strURL) {
        // Stays 0 when the request throws, and a server that declares no length yields a negative
        // value; doVersionUpgrade treats both as no usable file.
        int iLen = 0;
        try {
            iLen = (int)getContentLength(strURL);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return iLen;
    }

    /**
     * 获取官方版本app的版本号
     * @param strURL    //ver.txt url
     * @param strVerName    //ver.txt 名字， 例如ver.txt
     * @return 返回版本号
     */
    private int getServerVerCode(String strURL, String strVerName) {
        int vercode = 0;
        try {
            // getContent ends each line with a newline, and both newline kinds are stripped so the
            // last part still parses as an integer.
            String verjson = getContent(strURL + strVerName);
            verjson = verjson.replaceAll("\r|\n", "");
            String[] aVersions = verjson.split("\\.");
            double dCoefficient;
            for (int i = 0; i < aVersions.length; i++) {
                // Each part is weighted by 100 raised to its distance from the end, so "2.5.10"
                // gives 2*10000 + 5*100 + 10 = 20510; the compound += narrows the double product
                // back to int.
                dCoefficient = Math.pow(100, aVersions.length - i - 1);
                vercode += Integer.parseInt(aVersions[i]) * dCoefficient;
            }
        } catch (Exception e) {
            // A parse or network failure keeps whatever was summed before it, which is 0 if it
            // failed at once.
            e.printStackTrace();
        }
        return vercode;
    }

    /**
     * 当前版本就是最新时，显示"当前版本已是最新版本"
     */
    private void notNewVersionShow() {
        // res must already be assigned, and only doVersionUpgrade does that.
        int verCode = getVerCode(this);
        getVerName(this);
        StringBuffer sb = new StringBuffer();
        sb.append(res.getString(R.string.msg_system_upgrade_current_version))// "当前版本:" +
                .append(verCode)
                .append(res.getString(R.string.msg_system_upgrade_latest_version));// "\n没有最新的版本更新"

        new AlertDialog.Builder(mContext)
                .setTitle(R.string.msg_system_upgrade_title) // "软件版本更新"
                .setMessage(sb.toString())
                .setPositiveButton(R.string.msg_ok,  // 确定
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Confirming closes the whole About screen, not just the dialog.
                                finish();
                            }
                        }
                )
                .create ()
                .show();
    }

    /**
     * 如果当前已有新版本，提示用户更新
     */
    private void doNewVersionUpdate() {
        int verCode = getVerCode(this);
        getVerName(this);
        StringBuffer sb = new StringBuffer();
        // The message holds the current code, the found server code and a question; both codes are
        // the combined numbers, such as 10203 and 10300, not dotted names.
        sb.append(res.getString(R.string.msg_system_upgrade_current_version))    // "当前版本:"
                .append(verCode)
                .append(res.getString(R.string.msg_system_upgrade_new_version_prompt_1))   // ", 找到新版本："
                .append(mServerVersionCode)
                .append(res.getString(R.string.msg_system_upgrade_new_version_prompt_2));   // "\n是否更新?"
        Dialog dialog = new AlertDialog.Builder(mContext)
                .setTitle(R.string.msg_system_upgrade_title)
                .setMessage(sb.toString())

                /** 确定 */
                .setPositiveButton( R.string.msg_system_upgrade_button_ok ,    // "更新"
                        new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // A new progress dialog is built on each confirm and shown by
                                // downFile; the download URL comes from config, so setConfig must
                                // have run.
                                pBar = new ProgressDialog(mContext);
                                pBar.setTitle(R.string.msg_system_upgrade_progress_title);   // "正在下载"
                                pBar.setMessage(res.getString(R.string.msg_system_upgrade_progress_waiting)); // "请稍候..."
                                pBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                                downFile(config.UPDATE_SERVER+config.UPDATE_APKNAME);
                            }
                        }
                )

                /** 取消 */
                .setNegativeButton( R.string.msg_system_upgrade_button_cancel ,        // "取消"
                        new DialogInterface.OnClickListener()
                        {
                            // Cancel only closes the dialog; nothing is downloaded.
                            public void onClick(DialogInterface dialog, int whichButton)
                            {

                            }
                        }
                )
                .create();// 创建
        // 显示对话框
        dialog.show();
    }

    private void downFile(final String url) {
        // Shown before the thread starts so it is visible during the whole transfer.
        pBar.show();
        new Thread(){
            public void run(){
                HttpClient client = new DefaultHttpClient();
                HttpGet get = new HttpGet(url);
                HttpResponse response;
                try {
                    response = client.execute(get);
                    HttpEntity entity = response.getEntity();
                    entity.getContentLength();
                    InputStream is = entity.getContent();
                    FileOutputStream fileOutputStream = null;
                    if (is != null) {

                        // The directory is created first because FileOutputStream does not create
                        // missing parent folders; an existing file with the same name is
                        // overwritten.
                        File file = new File(
                                Environment.getExternalStorageDirectory(),
                                "VendorApp");
                        if( !file.exists() )
                            file.mkdirs();
                        file = new File(
                                Environment.getExternalStorageDirectory(),
                                "VendorApp/" + config.UPDATE_APKNAME);
                        fileOutputStream = new FileOutputStream(file);

                        byte[] buf = new byte[1024];
                        int ch = -1;
                        int count = 0;
                        // Streams in 1024-byte chunks so the whole package is never held in memory
                        // at once.
                        while ((ch = is.read(buf)) != -1) {
                            fileOutputStream.write(buf, 0, ch);
                            count += ch;
                            // 进度按服务器端文件长度计算
                            int per = count / (newSize / 102);
                            System.out.println(per);
                            pBar.setProgress(per);
                        }
                        is.close();

                    }
                    // Flushed and closed before down() so the signature check and the installer
                    // see the complete file.
                    if (fileOutputStream != null) {
                        fileOutputStream.flush();
                        fileOutputStream.close();
                    }
                    // Reached only when nothing was thrown; every failure path goes to downFail
                    // instead.
                    down();
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                    downFail();
                } catch (IOException e) {
                    e.printStackTrace();
                    downFail();
                }
                catch (Exception e) {
                    e.printStackTrace();
                    downFail();
                }
            }
        }.start();
    }

    private void down() {
        // handler was created on the main thread, so the dialog and installer work are posted
        // there rather than done on the download thread.
        handler.post(new Runnable() {
            public void run() {
                pBar.cancel();
                update();
            }
        });

    }

    private void downFail() {
        handler.post(new Runnable() {
            public void run() {
                pBar.cancel();
                showToast(R.string.msg_can_not_access_server);
            }
        });
    }

    private void update() {
        File apkFile = new File(Environment.getExternalStorageDirectory(), "VendorApp/" + config.UPDATE_APKNAME);
        // A package whose signatures differ from the installed app is deleted and reported as a
        // server error instead of being offered for install.
        if (!hasSameSignatures(apkFile)) {
            apkFile.delete();
            showToast(R.string.msg_can_not_access_server);
            return;
        }
        // ACTION_VIEW with the package-archive MIME type hands the file to the system package
        // installer.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(apkFile),
                "application/vnd.android.package-archive");
        startActivity(intent);

    }

    private boolean hasSameSignatures(File apkFile) {
        try {
            PackageManager pm = getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apkFile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            // A file that cannot be read as a package, or that carries no signatures, is rejected.
            if (archive == null || archive.signatures == null || archive.signatures.length == 0) {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            // Arrays.equals compares the two signature arrays element by element in order, so they
            // must match in count and order.
            return installed.signatures != null && Arrays.equals(installed.signatures, archive.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, e.getMessage());
            return false;
        }
    }

    ProgressDialog pBar;

    Handler handler = new Handler();

    String UPDATE_SERVER = "http://www.updates.example/download/FaceMJ/";

    String UPDATE_APKNAME = "FaceMJ.apk";

    String UPDATE_VERJSON = "ver.txt";

    String newVerName = "";
    int newSize = 0;


    Resources res;
    Config config;

    /**
     * Holds its own copies of the three update settings. Inside the constructor the names refer to
     * these inner fields, not the outer ones of the same name, so later changes to the outer
     * fields do not reach an existing Config.
     */
    private class Config {

        public Config(String server, String apkName, String verJson) {
            UPDATE_APKNAME = apkName;
            UPDATE_SERVER = server;
            UPDATE_VERJSON = verJson;
        }

        public String getUPDATE_SERVER() {
            return UPDATE_SERVER;
        }

        public void setUPDATE_SERVER(String uPDATE_SERVER) {
            this.UPDATE_SERVER = uPDATE_SERVER;
        }

        public String getUPDATE_APKNAME() {
            return UPDATE_APKNAME;
        }

        public void setUPDATE_APKNAME(String uPDATE_APKNAME) {
            this.UPDATE_APKNAME = uPDATE_APKNAME;
        }

        public String getUPDATE_VERJSON() {
            return UPDATE_VERJSON;
        }

        public void setUPDATE_VERJSON(String uPDATE_VERJSON) {
            this.UPDATE_VERJSON = uPDATE_VERJSON;
        }

        public String UPDATE_SERVER;
        public String UPDATE_APKNAME;
        public String UPDATE_VERJSON;
    }

    private void setConfig(Config config) {
        this.config = config;
    }

    /**
     * 获取当前版本的版本号
     * @return 返回当前版本的版本号
     */
    public static int getVerCode(Context context) {

        // Only a missing package is caught; the code is the same weighted sum as in
        // getServerVerCode, so versionName "1.0.7" gives 10007.
        int verCode = 0;
        try {
            String packageName = context.getPackageName();
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            String verName = info.versionName;
            double dCoefficient;
            String[] aVersions = verName.split("\\.");
            for (int i = 0; i < aVersions.length; i++) {
                dCoefficient = Math.pow(100, aVersions.length - i - 1);
                verCode += Integer.parseInt(aVersions[i]) * dCoefficient;
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, e.getMessage());
        }
        return verCode;
    }

    /**
     * 获取当前版本的版本名称
     * @return 返回当前版本的版本名称
     */
    private static String getVerName(Context context) {
        String verName = "";
        try {
            String packageName = context.getPackageName();
            verName = context.getPackageManager().getPackageInfo(packageName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, e.getMessage());
        }
        return verName;
    }

    /**
     * 读取版本配置文件内容
     * @param strURL
     * @return 实际读取的字符串
     * @throws Exception
     */
    private String getContent(String strURL) throws Exception{

        StringBuilder sb = new StringBuilder();

        HttpClient client = new DefaultHttpClient();
        HttpParams httpParams = client.getParams();
        // A 2 s connect timeout and a 3 s read timeout keep the background check from waiting long
        // on an unreachable server.
        HttpConnectionParams.setConnectionTimeout(httpParams, 2000);
        HttpConnectionParams.setSoTimeout(httpParams, 3000);
        HttpGet get = new HttpGet(strURL);

        HttpResponse response = client.execute(get);
        HttpEntity entity = response.getEntity();

        if (entity != null) {
            //得到输入流，字节流
            InputStream instream = entity.getContent();
            BufferedReader reader = new BufferedReader(new InputStreamReader(instream, "UTF-8"), 8192);
            String line = null;
            while ((line = reader.readLine()) != null) {
                // Each line is re-terminated with a newline; callers that need a single value
                // strip these again.
                sb.append(line+"\n");
            }
            reader.close();
        }
        // With no entity the result is an empty string.
        return sb.toString();
    }

    /**
     * 获取在线更新文件长度
     * @param strURL
     * @return 返回在线文件长度
     * @throws Exception
     */
    private long getContentLength(String strURL)
            throws Exception {

        HttpClient client = new DefaultHttpClient();
        HttpParams httpParams = client.getParams();
        // Limits are a little longer than in getContent: 3 s to connect and 5 s to read.
        HttpConnectionParams.setConnectionTimeout(httpParams, 3000);
        HttpConnectionParams.setSoTimeout(httpParams, 5000);

        HttpGet get = new HttpGet(strURL);

        // The body is never read, only its declared length; the connection manager is shut down
        // afterwards to release the connection.
        HttpResponse response = client.execute(get);
        HttpEntity entity = response.getEntity();

        // getContentLength is negative when the server declares no length.
        long length = (entity != null ? entity.getContentLength() : 0);
        client.getConnectionManager().shutdown();
        return length;
    }

    private class MyHandler extends Handler{
        @Override
        public void handleMessage(Message msg){
            try {
                switch (msg.what){
                    case GET_VERSION_CODE_SUCCESS:
                        // Uses the same newer-and-sized test as doVersionUpgrade, so the label
                        // changes only when the upgrade button would offer a download.
                        if (mServerVersionCode > mLocalVersionCode && newSize > 0) {
                            tvVersion.setText(R.string.msg_have_new_version); // "有新版本！"
                        }
                        hideProgress();
                        break;
                    // Sent when the server code is not positive or when the check throws.
                    case GET_VERSION_CODE_FAIL:
                        showToast(R.string.msg_can_not_access_server);
                        hideProgress();
                        break;
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    private class GetNewVersionCodeThread implements Runnable{

        @Override
        public void run() {

            try {
                showProgress(R.string.msg_data_reading); // "正在读取数据"

                // newSize is fetched only after a positive server code, so it stays 0 when the
                // version check fails.
                mServerVersionCode = getServerVerCode(UPDATE_SERVER, UPDATE_VERJSON);
                if (mServerVersionCode > 0){
                    newSize = getServerFileLength(UPDATE_SERVER + UPDATE_APKNAME);
                    myHandler.sendEmptyMessage(GET_VERSION_CODE_SUCCESS);
                }
                else {
                    myHandler.sendEmptyMessage(GET_VERSION_CODE_FAIL);
                }
            } catch (Exception e) {
                e.printStackTrace();
                myHandler.sendEmptyMessage(GET_VERSION_CODE_FAIL);
            }
        }

    }

    /*
     * "Back"按键关闭当前界面
     * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity and still passes the key to the superclass. Focus and camera
        // keys are consumed by returning true. Menu opens the options menu before the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        } else if (keyCode == KeyEvent.KEYCODE_FOCUS || keyCode == KeyEvent.KEYCODE_CAMERA) {
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            super.openOptionsMenu();
        }
        return super.onKeyDown(keyCode, event);
    }
}
