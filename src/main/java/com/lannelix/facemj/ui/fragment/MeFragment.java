/*
 * Shows the signed-in employee's profile page and its settings actions, all backed by the
 * SharedPreferences file "face_mj". onViewCreated reads the cached employee fields into the views
 * and wires four buttons: notification toggles, password change, about page and logout. A password
 * change is checked in a dialog, sent by SetPasswordThread on a worker thread, and reported back
 * through MyHandler as one of three message codes that become toasts. The notification toggles
 * write their flags straight to the preferences, and logout clears every key in the file before
 * opening UserLoginActivity.
 */
package com.lannelix.facemj.ui.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lannelix.facemj.R;
import com.lannelix.facemj.model.AccountCode;
import com.lannelix.facemj.ui.AboutActivity;
import com.lannelix.facemj.ui.MainActivity;
import com.lannelix.facemj.ui.UserLoginActivity;
import com.lannelix.facemj.utils.FileUtil;
import com.lannelix.facemj.utils.HttpSend;
import com.lannelix.facemj.utils.JsonParse;
import com.lannelix.facemj.utils.MD5Encoder;
import com.lannelix.facemj.utils.URIencode;

public class MeFragment extends Fragment
{
    private Context mContext;
    /**
     * Opened in onViewCreated. Every click handler and the worker thread use it, so none of them
     * may run before the view is created.
     */
    SharedPreferences mSP = null;//保存用户登录信息
    /**
     * Compared with AccountCode.Person to decide whether the room number is shown; a missing key
     * reads as 0.
     */
    private int mAccountCode;// 职员账户类型代码
    /**
     * These are the three what-codes MyHandler switches on. They must stay distinct, and a code it
     * does not list is silently ignored.
     */
    private final static int MSG_NETWORK_EXCEPTION = 5;
    private final static int SET_PASSWORD_ERROR = 6;
    private final static int SET_PASSWORD_SUCCESS = 7;
    private String mEmployeeID;
    private String mToken;// 授权令牌
    /**
     * Built with no Looper argument, so it is bound to the looper of the thread that constructs
     * the fragment. Its handleMessage therefore runs there, not on SetPasswordThread, and the
     * result toasts are shown from that thread.
     */
    private Handler myHandler = new MyHandler();
    /**
     * These hold the encoded new and old passwords. The dialog's OK handler fills them just before
     * SetPasswordThread starts, and that thread reads them.
     */
    private String pwd_encode = null;
    private String old_pwd_encode = null;
    /**
     * Current notification flags. NoticeArrivedSetting reloads them from preferences each time it
     * opens, and the toggle buttons flip and save them.
     */
    private boolean voice;
    private boolean vibrate;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup parent,
                             Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_me, parent, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        mContext = ((MainActivity) getActivity()).mContext;
        //缓存登录用户信息
        mSP = mContext.getSharedPreferences("face_mj", Context.MODE_PRIVATE);

        // 获取账户类型代码
        mAccountCode = mSP.getInt("ACCOUNT_CODE", 0);
        // Missing keys read as empty strings. A fragment shown without a cached login displays
        // blank fields and looks for an image named ".jpg".
        mEmployeeID = mSP.getString("EMPLOYEE_ID", "");
        mToken = mSP.getString("HR_TOKEN", "");

        // 显示职员头像
        ImageView iv_employee_face = (ImageView) view.findViewById(R.id.iv_employee_face);
        // The face image file is named after the employee ID; for example, ID 1024 gives
        // "1024.jpg". When GetImage returns null, the layout's own image stays.
        Bitmap bmp = FileUtil.GetImage(mContext, mEmployeeID + ".jpg");
        if (bmp != null)
        {
            iv_employee_face.setImageBitmap(bmp);
        }

        // 获取昵称，现实内容
        TextView tvNickName = (TextView) view.findViewById(R.id.tv_employee_name);
        String strName = mSP.getString("EMPLOYEE_NAME", "");
        tvNickName.setText(strName);// 职员
        TextView tvAccountName = (TextView) view.findViewById(R.id.tv_account);
        String strAccountName = mSP.getString("USER_NAME", "");
        tvAccountName.setText(strAccountName);// 账户

        TextView tvDeptName = (TextView) view.findViewById(R.id.tv_dept_name);
        String strDeptName = mSP.getString("DEPT_NAME", "");
        tvDeptName.setText(strDeptName);// 部门

        TextView tvRoomNumber = (TextView) view.findViewById(R.id.tv_room_number);
        // 账户类型代码 8 时显示房号
        if (mAccountCode == AccountCode.Person)
        {
            String strRoomNumber = mSP.getString("ROOM_NUMBER", "");
            tvRoomNumber.setText(strRoomNumber);// 房号
        }
        else
        {
            // Any account code other than AccountCode.Person, including the default 0, gets an
            // empty room field.
            tvRoomNumber.setText("");// 房号
        }

        // 来电通知设置按钮;
        final Button btnMessagePost = (Button) view.findViewById(R.id.btn_message_post);
        btnMessagePost.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                NoticeArrivedSetting();
            }
        });

        // 重置密码按钮
        final Button btnResetPassword = (Button) view.findViewById(R.id.btn_reset_password);
        btnResetPassword.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                setPassword();
            }
        });

        // 关于按钮
        final Button btnAbout = (Button) view.findViewById(R.id.btn_about_hr);
        btnAbout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(((MainActivity) getActivity()).mContext, AboutActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });

        // 退出登录按钮
        final Button btnLoginOut = (Button) view.findViewById(R.id.btn_login_out);
        btnLoginOut.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Logout is confirmed first, and only the positive button touches stored data.
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle(R.string.msg_prompt);
                builder.setMessage(R.string.msg_logout_confirm);
                builder.setPositiveButton(R.string.msg_ok,
                        new DialogInterface.OnClickListener()
                        {

                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                // 清除缓存的登录信息
                                SharedPreferences.Editor editor = mSP.edit();
                                // clear() removes every key in "face_mj", including the token and
                                // both notification flags. commit() writes synchronously, so the
                                // data is gone before the login screen starts.
                                editor.clear();
                                editor.commit();
                                dialog.dismiss();
                                ((MainActivity) getActivity()).finish();
                                // The host is finished before the login activity is launched.
                                // FLAG_ACTIVITY_CLEAR_TOP brings an existing UserLoginActivity in
                                // the task to the top and removes the activities above it.
                                Intent intent = new Intent(mContext,
                                        UserLoginActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                            }
                        });
                builder.setNegativeButton(R.string.msg_cancel,
                        new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int whichButton)
                            {
                                dialog.cancel();
                            }
                        });
                builder.show();
            }
        });
    }

    // 设置登陆密码
    private void setPassword()
    {
        // Collects the old password and the new one twice. On OK the checks run in order, and the
        // first failing one shows its toast and sends nothing.
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

        View layout = getLayoutInflater().inflate(R.layout.password_setting,
                null);
        final EditText etOldPassword = (EditText) layout
                .findViewById(R.id.tbOldPassword);
        final EditText etPassword = (EditText) layout
                .findViewById(R.id.tbPassword);
        final EditText etPasswordAgain = (EditText) layout
                .findViewById(R.id.tbPasswordAgain);
        builder.setView(layout);
        builder.setTitle(R.string.msg_password_title);
        builder.setPositiveButton(R.string.msg_ok, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int whichButton)
            {
                try
                {
                    if (etOldPassword.getText().toString().isEmpty())
                    {
                        Toast.makeText(mContext, mContext.getResources().getString(R.string.msg_input_old_password_empty), Toast.LENGTH_SHORT).show();
                    }
                    else if (etPassword.getText().toString().isEmpty() && etPasswordAgain.getText().toString().isEmpty())
                    {
                        Toast.makeText(mContext, mContext.getResources().getString(R.string.msg_input_password_empty), Toast.LENGTH_SHORT).show();
                    }
                    else if (!etPassword.getText().toString().equals(etPasswordAgain.getText().toString()))
                    {
                        Toast.makeText(mContext, mContext.getResources().getString(R.string.msg_input_password_not_same), Toast.LENGTH_SHORT).show();
                    }
                    else
                    {
                        // Both passwords pass through MD5Encoder.encode here. The worker thread
                        // sees only these encoded strings, and the encoded new one is what gets
                        // stored on success.
                        pwd_encode = MD5Encoder.encode(etPassword.getText().toString());
                        old_pwd_encode = MD5Encoder.encode(etOldPassword.getText().toString());

                        // The request is made on a new thread rather than in this click handler.
                        // The dialog is cancelled right after the thread starts, without waiting
                        // for the result.
                        new Thread(new SetPasswordThread()).start();

                        dialog.cancel();
                    }
                }
                catch (Exception e)
                {
                    // Any exception from validation or encoding is only printed; no toast is shown
                    // and no request is sent.
                    e.printStackTrace();
                }
            }
        });
        builder.setNegativeButton(R.string.msg_cancel,
                new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int whichButton)
                    {
                        dialog.cancel();
                    }
                });
        builder.show();
    }

    // 在子线程中提交修改密码的网络请求
    private class SetPasswordThread implements Runnable
    {
        /**
         * Success saves the new encoded password and posts SET_PASSWORD_SUCCESS, and a non-"0"
         * code posts SET_PASSWORD_ERROR. Any exception thrown along the way, including from a null
         * getActivity() when the fragment is detached, posts MSG_NETWORK_EXCEPTION.
         */
        public void run()
        {
            try
            {
                // 显示等待页面
                ((MainActivity) getActivity()).showProgress(R.string.msg_commiting);

                SharedPreferences.Editor editor = mSP.edit();
                // 服务访问的URL，包括基本地址和参数
                String strChangePasswordUrl = "http://www.service.example/Account/ChangePassword?Token="
                        + URIencode.encodeURIComponent(mToken);
                // 执行数据获取过程，并返回JSON格式数据
                String jsonStrChangePassword = HttpSend.get(strChangePasswordUrl + "&OldPassword=" + old_pwd_encode + "&newPassword=" + pwd_encode);
                // 解析返回JSON数据中的结果代码
                String strCode = JsonParse.getCode(jsonStrChangePassword);
                // 结果代码为 "0" 表示设置成功
                if (strCode.equals("0"))
                {
                    // The cached USER_PASSWORD is replaced by the new encoded value and written by
                    // commit() before the success message is posted.
                    editor.putString("USER_PASSWORD", pwd_encode);
                    editor.commit();
                    myHandler.sendEmptyMessage(SET_PASSWORD_SUCCESS);// 设置密码成功
                }
                else
                {
                    myHandler.sendEmptyMessage(SET_PASSWORD_ERROR);// 设置密码失败
                }

            }
            catch (Exception ex)
            {
                myHandler.sendEmptyMessage(MSG_NETWORK_EXCEPTION);
            }
            // Runs after the success, failure and exception paths alike. The null check covers a
            // fragment detached while the request ran; in that case this thread does not hide the
            // progress.
            MainActivity activity = (MainActivity) getActivity();
            if (activity != null)
                activity.hideProgress();
        }
    }

    // 消息处理
    private class MyHandler extends Handler
    {
        public void handleMessage(Message msg)
        {
            try
            {
                // Each known code maps to one string resource. mContext is the host's context
                // captured in onViewCreated, so the toast can be built after the request returns.
                switch (msg.what)
                {// 根据消息显示提示
                    case SET_PASSWORD_SUCCESS:// 设置密码成功
                        Toast.makeText(mContext, mContext.getResources().getString(R.string.msg_password_setting_success), Toast.LENGTH_SHORT).show();
                        break;
                    case SET_PASSWORD_ERROR:// 设置密码失败
                        Toast.makeText(mContext, mContext.getResources().getString(R.string.msg_password_setting_fail), Toast.LENGTH_SHORT).show();
                        break;
                    case MSG_NETWORK_EXCEPTION:// 网络异常
                        Toast.makeText(mContext, mContext.getResources().getString(R.string.msg_network_exception), Toast.LENGTH_SHORT).show();
                        break;
                }
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
    }

    // 来电通知
    private void NoticeArrivedSetting()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        View layout = getLayoutInflater().inflate(R.layout.call_arrived_setting, null);
        final Button btnVoice = (Button) layout.findViewById(R.id.btn_voice_setting);// 声音设置按钮
        final Button btnVibrate = (Button) layout.findViewById(R.id.btn_vibrate_setting);// 震动设置按钮

        // Both flags default to true when the keys are absent, for example after logout has
        // cleared the file.
        voice = mSP.getBoolean("NOTICE_VOICE_SETTING", true);
        vibrate = mSP.getBoolean("NOTICE_VIBRATE_SETTING", true);

        if (voice)
        {
            Drawable drawable = getResources().getDrawable(R.mipmap.on);
            // setCompoundDrawables draws nothing without bounds, so each drawable gets bounds
            // equal to its minimum size. The icon sits at the button's right edge.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            btnVoice.setCompoundDrawables(null, null, drawable, null);
        }
        else
        {
            Drawable drawable = getResources().getDrawable(R.mipmap.off);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            btnVoice.setCompoundDrawables(null, null, drawable, null);
        }

        if (vibrate)
        {
            Drawable drawable = getResources().getDrawable(R.mipmap.on);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            btnVibrate.setCompoundDrawables(null, null, drawable, null);
        }
        else
        {
            Drawable drawable = getResources().getDrawable(R.mipmap.off);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            btnVibrate.setCompoundDrawables(null, null, drawable, null);
        }

        btnVoice.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The field is flipped, the icon redrawn and the new value committed at once. The
                // setting is therefore saved even if the dialog is closed without pressing OK.
                voice = !voice;
                if (voice)
                {
                    Drawable drawable = getResources().getDrawable(R.mipmap.on);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    btnVoice.setCompoundDrawables(null, null, drawable, null);
                }
				else
                {
                    Drawable drawable = getResources().getDrawable(R.mipmap.off);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    btnVoice.setCompoundDrawables(null, null, drawable, null);
                }

                SharedPreferences.Editor editor = mSP.edit();
                editor.putBoolean("NOTICE_VOICE_SETTING", voice);
                editor.commit();
            }
        });

        btnVibrate.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Works like the voice toggle, applied to the vibrate flag and its own key.
                vibrate = !vibrate;
                if (vibrate)
                {
                    Drawable drawable = getResources().getDrawable(R.mipmap.on);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    btnVibrate.setCompoundDrawables(null, null, drawable, null);
                }
				else
                {
                    Drawable drawable = getResources().getDrawable(R.mipmap.off);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    btnVibrate.setCompoundDrawables(null, null, drawable, null);
                }

                SharedPreferences.Editor editor = mSP.edit();
                editor.putBoolean("NOTICE_VIBRATE_SETTING", vibrate);
                editor.commit();
            }
        });

        builder.setView(layout);
        builder.setTitle(R.string.msg_call_setting);
        // The OK button only closes the dialog, because the toggles have already saved their
        // values.
        builder.setPositiveButton(R.string.msg_ok,
                new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int whichButton)
                    {
                        dialog.cancel();
                    }
                });
        builder.show();
    }
}
