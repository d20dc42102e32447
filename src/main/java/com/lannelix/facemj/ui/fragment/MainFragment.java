/*
 * Builds the home screen's menu buttons and routes each tap. The monitor and remote-open buttons
 * record a menu type on the hosting MainActivity and ask it to show its menu. The call-record
 * button opens CallRecordActivity, and the message button only shows a toast. Each handler reaches
 * the host through getActivity(), so these taps rely on the fragment being attached to a
 * MainActivity.
 */
package com.lannelix.facemj.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.lannelix.facemj.R;
import com.lannelix.facemj.ui.CallRecordActivity;
import com.lannelix.facemj.ui.MainActivity;
import com.lannelix.facemj.view.ImageButtonText;

public class MainFragment extends Fragment
{
    private Context mContext;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup parent,
                             Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_main, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // The cast throws ClassCastException if the host is any other activity. The context comes
        // from the host's mContext field, not from the fragment, and the message toast below uses
        // it.
        mContext = ((MainActivity) getActivity()).mContext;
        initView(view);
    }

    private void initView(View view)
    {
        // 监控菜单按钮事件定义
        final ImageButtonText imgMonitorGate = (ImageButtonText) view.findViewById(R.id.btn_monitor_gate);
        imgMonitorGate.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The stored value is the enum's ordinal, so MONITOR is kept as its position in
                // MENU_TYPE. The assignment comes before showMenu so the type is already set when
                // the menu is shown.
                if (getActivity() instanceof MainActivity)
                {
                    ((MainActivity) getActivity()).mMenuType = MainActivity.MENU_TYPE.MONITOR.ordinal();
                    ((MainActivity) getActivity()).showMenu();
                }
            }
        });

        // 远程开门菜单按钮事件定义
        final ImageButtonText btnOpenDoor = (ImageButtonText) view.findViewById(R.id.btn_remote_open);
        btnOpenDoor.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (getActivity() instanceof MainActivity)
                {
                    ((MainActivity) getActivity()).mMenuType = MainActivity.MENU_TYPE.OPEN_DOOR.ordinal();
                    ((MainActivity) getActivity()).showMenu();
                }
            }
        });

        // 通话记录菜单按钮事件定义
        final ImageButtonText btnCallRecord = (ImageButtonText) view.findViewById(R.id.btn_call_record);
        btnCallRecord.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // This handler casts getActivity() without the instanceof check the two menu
                // handlers use, so it needs the host to be a MainActivity at the moment of the
                // tap.
                Intent intent = new Intent(((MainActivity) getActivity()).mContext, CallRecordActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });

        // 系统消息菜单按钮事件定义
        final ImageButtonText btnMessage = (ImageButtonText) view.findViewById(R.id.btn_message);
        btnMessage.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The check only gates the toast; nothing is opened or changed for this button.
                if (getActivity() instanceof MainActivity)
                {
                    Toast.makeText(mContext, mContext.getResources().getString(R.string.msg_unopen), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
