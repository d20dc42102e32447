/*
 * Signs a user in and opens MainActivity. If preferences show a login status of ON and auto-login
 * is enabled, it skips the form and goes straight there. Otherwise the login button strips spaces
 * from the name, checks that both fields are filled and starts StartLoginThread on a worker
 * thread. That thread posts the account with the MD5Encoder form of the password and saves the
 * token and profile to preferences. It then fetches person or operator details, binds the device
 * and opens MainActivity. Each outcome is turned into a toast by MyHandler through a message code.
 */
package com.lannelix.facemj.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.lannelix.facemj.R;
import com.lannelix.facemj.base.BaseActivity;
import com.lannelix.facemj.model.AccountCode;
import com.lannelix.facemj.model.EmployeeInfo;
import com.lannelix.facemj.model.LoginInfo;
import com.lannelix.facemj.utils.CommonData;
import com.lannelix.facemj.utils.CommonData.LOGIN_STATUS;
import com.lannelix.facemj.utils.FileUtil;
import com.lannelix.facemj.utils.HttpSend;
import com.lannelix.facemj.utils.JsonParse;
import com.lannelix.facemj.utils.MD5Encoder;
import com.lannelix.facemj.utils.URIencode;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

public class UserLoginActivity extends BaseActivity {
    // message what
    private final static int MSG_NETWORK_EXCEPTION = 1;
    /**
     * Message.what codes 1 to 4, sent from the login thread and turned into toasts by MyHandler.
     */
    private final static int USER_PASSWORD_ERROR = 2;
    private final static int LOGIN_SUCCESS = 3;
    private final static int LOGIN_FAIL = 4;

    private EditText etUserName;
    private EditText etUserPassword;
    private CheckBox cbAutoLogin;
    private Button btnUserLogin;
    private TextView mKindergartenBuilding;
    private TextView tvRegist;

    private Context mContext;

    // login infomation
    private ArrayList<LoginInfo> mLoginList = new ArrayList<>();
    private String mUserName;
    private String mUserPassword;
    private int mAccountCode;
    private boolean mAutoLogin;

    // url of hr login
    private String mHRLoginURL;

    /**
     * Created as a field on the UI thread, so messages sent from the login thread are handled on
     * that thread.
     */
    private Handler myHandler = new MyHandler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_login);

        // Name saved by the last login attempt, whether or not it succeeded.
        mUserName = mSP.getString("USER_NAME", "");
        mContext = UserLoginActivity.this;
        mHRLoginURL = "http://www.doorphone.example/Account/Login";
        // Defaults to true when no value has been stored.
        mAutoLogin = mSP.getBoolean("AUTO_LOGIN", true);

        initView();

        // when it`s automatic login,jump to main activity
        if (mSP.getInt("LOGIN_STATUS", LOGIN_STATUS.OFF.ordinal()) == LOGIN_STATUS.ON.ordinal() && mAutoLogin)
        {
            // Finishing right after the start keeps back navigation from returning to the login
            // form.
            Intent intMain = new Intent(UserLoginActivity.this, MainActivity.class);
            intMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intMain);

            finish();
        }
        else
        {
            // Focus goes to the name field when no name is remembered; otherwise it goes to the
            // password field.
            if (mUserName.isEmpty())
                etUserName.requestFocus();
            else
                etUserPassword.requestFocus();

            etUserName.setText(mUserName);
        }
    }

    private void initView()
    {
        etUserName = (EditText) findViewById(R.id.et_user_name);
        etUserPassword = (EditText) findViewById(R.id.et_user_password);
        cbAutoLogin = (CheckBox) findViewById(R.id.cb_auto_login);
        btnUserLogin = (Button) findViewById(R.id.btn_user_login);

        btnUserLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mUserName = etUserName.getText().toString();
                // Removes every space, so " a b " becomes "ab"; writing it back shows the user the
                // value that is actually sent.
                mUserName = mUserName.replaceAll(" ","");
                etUserName.setText(mUserName);

                mUserPassword = etUserPassword.getText().toString();
                mAutoLogin = cbAutoLogin.isChecked();

                // The name is checked before the password, so only one toast appears per click.
                if (mUserName.isEmpty())
                    showToast(R.string.msg_user_name_is_null);
                else if (mUserPassword.isEmpty())
                    showToast(R.string.msg_user_password_is_null);
                else
                    new Thread(new StartLoginThread()).start();
            }
        });
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // USER_PASSWORD holds the encoded form saved after a successful login, not the typed text.
        mUserName = mSP.getString("USER_NAME", "");
        mUserPassword = mSP.getString("USER_PASSWORD", "");

        etUserName.setText(mUserName);
        etUserPassword.setText(mUserPassword);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity, focus and camera keys are consumed, and menu opens the
        // options menu before falling through to the default handling.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            finish();
        }else if(keyCode == KeyEvent.KEYCODE_FOCUS || keyCode == KeyEvent.KEYCODE_CAMERA){

            return true;
        }else if(keyCode == KeyEvent.KEYCODE_MENU){

            super.openOptionsMenu();
        }

        return super.onKeyDown(keyCode, event);
    }

    private class MyHandler extends Handler
    {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_NETWORK_EXCEPTION:
                    showToast(R.string.msg_network_exception);
                    break;

                case USER_PASSWORD_ERROR:
                    showToast(R.string.msg_user_password_is_error);
                    break;

                case LOGIN_SUCCESS:
                    showToast(R.string.msg_login_success);
                    break;

                case LOGIN_FAIL:
                    showToast(R.string.msg_login_fail);
                    break;
            }
        }
    }

    private class StartLoginThread implements Runnable
    {
        @Override
        public void run()
        {
            try
            {
                showProgress(R.string.msg_logining);

                SharedPreferences.Editor edit = mSP.edit();
                // Saved on every attempt, because the commit after the branches runs on the
                // failure paths too.
                edit.putString("USER_NAME", mUserName);

                // url of login
                String hr_url = mHRLoginURL + "?account=" + URIencode.encodeURIComponent(mUserName);
                hr_url += ("&Password=" + MD5Encoder.encode(mUserPassword));

                // Success fills mLoginList, and only its first entry is read after this.
                if (JsonParse.getLoginInfo(HttpSend.post(hr_url, null), mLoginList))
                {
                    edit.putString("USER_PASSWORD", MD5Encoder.encode(mUserPassword));
                    edit.putBoolean("AUTO_LOGIN", mAutoLogin);

                    // An empty EmployeeID counts as a failed login: LOGIN_STATUS is not set to ON
                    // and LOGIN_FAIL is sent.
                    if (!mLoginList.get(0).EmployeeID.isEmpty())
                    {
                        edit.putInt("LOGIN_STATUS", LOGIN_STATUS.ON.ordinal());

                        // save login infomation to share preferences
                        edit.putString("EMPLOYEE_ID", mLoginList.get(0).EmployeeID);
                        edit.putString("HR_TOKEN", mLoginList.get(0).Token);
                        edit.putInt("ACCOUNT_CODE", mLoginList.get(0).AccountCode);
                        edit.putString("DEPT_NAME", mLoginList.get(0).DivisionName);

                        // Person accounts also store a room number and photo; any other account
                        // code is looked up as an operator and stores only the name.
                        if (mLoginList.get(0).AccountCode == AccountCode.Person)
                        {
                            // get employee information
                            String person_url = "http://www.doorphone.example/Person/Get?Token=";

                            person_url += URIencode.encodeURIComponent(mLoginList.get(0).Token);
                            person_url += "&ID=" + mLoginList.get(0).EmployeeID;
                            String strContent = HttpSend.get(person_url);

                            EmployeeInfo ei = new EmployeeInfo();
                            if (JsonParse.getPersonInfo(strContent, ei))
                            {
                                edit.putString("EMPLOYEE_NAME", ei.mEmployeeName);
                                edit.putString("ROOM_NUMBER", ei.mRoomNumber);

                                if (!ei.mImageUrl.isEmpty()) {
                                    try {
                                        URL url = null;
                                        // Only the first comma-separated URL is loaded; for
                                        // "x.jpg,y.jpg" only x.jpg is fetched, saved as the
                                        // employee ID plus ".jpg". Errors here are swallowed so
                                        // login continues.
                                        String[] strImgs = ei.mImageUrl.split(",");
                                        if (strImgs.length > 0)
                                            url = new URL(strImgs[0]);

                                        if (url != null) {
                                            InputStream is = url.openStream();
                                            Bitmap bitmap = BitmapFactory.decodeStream(is);
                                            is.close();
                                            FileUtil.SaveImage(mContext, bitmap, ei.mEmployeeID + ".jpg");
                                        }
                                    }
                                    catch (Exception e)
                                    {
                                    }
                                }
                            }
                        }
                        else
                        {
                            // get operator information
                            String operator_url = "http://www.doorphone.example/Operator/Get?Token=";

                            operator_url += URIencode.encodeURIComponent(mLoginList.get(0).Token);
                            operator_url += "&ID=" + mLoginList.get(0).EmployeeID;
                            String strContent = HttpSend.get(operator_url);

                            EmployeeInfo ei = new EmployeeInfo();
                            if (JsonParse.getOperatorInfo(strContent, ei))
                                edit.putString("EMPLOYEE_NAME", ei.mEmployeeName);
                        }

                        // save device ID
                        String strDeviceID = CommonData.getDeviceUUID(UserLoginActivity.this);
                        edit.putString("DEVICE_ID", strDeviceID);

                        // Committed before the device bind and the switch to MainActivity, so the
                        // saved profile is already in place.
                        edit.commit();

                        // bind device
                        String url = "http://www.doorphone.example/Account/DeviceBind?Token=";
                        // The manufacturer is lowercased before being sent with the device ID in
                        // the bind request.
                        String strDeviceManufacturer = CommonData.getDeviceManufacturer().toLowerCase();

                        url += URIencode.encodeURIComponent(mLoginList.get(0).Token);
                        url += "&LoginName=" + URIencode.encodeURIComponent(mUserName);
                        url += "&DeviceID=" + strDeviceID;
                        url += "&DeviceManufaturer=" + strDeviceManufacturer;

                        // The bind response is not checked; login proceeds either way.
                        HttpSend.get(url);

                        // jump to main activity
                        Intent intMain = new Intent(UserLoginActivity.this, MainActivity.class);
                        intMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intMain);

                        // Hidden before the success toast and finish; the final hideProgress below
                        // runs again as well.
                        hideProgress();
                        myHandler.sendEmptyMessage(LOGIN_SUCCESS);
                        finish();
                    }
                    else
                        myHandler.sendEmptyMessage(LOGIN_FAIL);
                }
                else
                {
                    myHandler.sendEmptyMessage(USER_PASSWORD_ERROR);
                }

                // Persists USER_NAME, and on the empty-EmployeeID path also the password and
                // auto-login flag.
                edit.commit();
            }
            catch (Exception e)
            {
                e.printStackTrace();
                // Any exception, including a parse failure or a missing list entry, is reported as
                // a network error.
                myHandler.sendEmptyMessage(MSG_NETWORK_EXCEPTION);
            }

            // Reached on every path, so the progress dialog never stays up.
            hideProgress();
        }
    }
}
