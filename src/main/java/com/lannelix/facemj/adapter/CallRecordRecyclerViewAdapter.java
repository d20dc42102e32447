/*
 * Backs a RecyclerView of call records. Callers append records with addAllData, and each bind maps
 * a record's direction and status codes, which are compared against enum ordinals, onto icons and
 * a duration label. Rows are inflated from one item layout, and each holder looks up its child
 * views once. The context passed to the constructor supplies the minute and second suffix strings.
 */
package com.lannelix.facemj.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannelix.facemj.R;
import com.lannelix.facemj.model.CallRecord;
import com.lannelix.facemj.utils.CommonData;

import java.util.ArrayList;
import java.util.List;

public class CallRecordRecyclerViewAdapter extends RecyclerView.Adapter<CallRecordRecyclerViewAdapter.ViewHolder> {

    /**
     * Backing list in display order. Positions passed to onBindViewHolder index straight into it.
     */
    private List<CallRecord> dataList = new ArrayList<>();

    private Context mContext;

    public CallRecordRecyclerViewAdapter(Context context) {
        super();
        this.mContext = context;
    }

    /**
     * Appends rather than replaces, so call clearData first to replace the contents. It refreshes
     * every row, not just the inserted range.
     */
    public void addAllData(List<CallRecord> list) {
        dataList.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Empties the list without notifying. The visible rows change only when a later addAllData
     * calls notifyDataSetChanged.
     */
    public void clearData() {
        dataList.clear();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.call_record_item_layout, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        CallRecord callRecord = dataList.get(position);

        // Any Direction other than the Active ordinal, including unexpected values, shows the
        // incoming icon.
        if (callRecord.Direction == CommonData.CALL_TYPE.Active.ordinal())
            holder.ivCallDirection.setImageResource(R.mipmap.call_out);
        else
            holder.ivCallDirection.setImageResource(R.mipmap.call_in);

        holder.tvTerminalName.setText(callRecord.TerminalName);
        holder.tvCallTime.setText(callRecord.CallTime);

        // Status is an int matched against CALL_STATUS ordinals, so reordering that enum changes
        // which icon each stored code gets. The first three states show an icon and hide the
        // duration, and only EndCall shows the duration.
        if (callRecord.CallStatus == CommonData.CALL_STATUS.UnConnected.ordinal()) {
            holder.ivCallStatus.setVisibility(View.VISIBLE);
            holder.ivCallStatus.setImageResource(R.mipmap.call_unconnect);
            holder.tvCommunicationTime.setVisibility(View.GONE);
        } else if (callRecord.CallStatus == CommonData.CALL_STATUS.Refused.ordinal()) {
            holder.ivCallStatus.setVisibility(View.VISIBLE);
            holder.ivCallStatus.setImageResource(R.mipmap.call_refuse);
            holder.tvCommunicationTime.setVisibility(View.GONE);
        } else if (callRecord.CallStatus == CommonData.CALL_STATUS.Calling.ordinal()) {
            holder.ivCallStatus.setVisibility(View.VISIBLE);
            holder.ivCallStatus.setImageResource(R.mipmap.call_connecting);
            holder.tvCommunicationTime.setVisibility(View.GONE);
        } else if (callRecord.CallStatus == CommonData.CALL_STATUS.EndCall.ordinal()) {
            holder.ivCallStatus.setVisibility(View.GONE);
            holder.tvCommunicationTime.setVisibility(View.VISIBLE);

            // Treats CommunicationTime as seconds. For example, 125 gives minute 2 and second 5,
            // shown as "2" plus the minute suffix plus "5" plus the second suffix. Values under
            // 60, such as 45, show only "45" with the second suffix.
            int minute = callRecord.CommunicationTime / 60;
            int second = callRecord.CommunicationTime % 60;

            if (minute == 0) {
                holder.tvCommunicationTime.setText(String.valueOf(second) + mContext.getResources().getString(R.string.second));
            } else {
                holder.tvCommunicationTime.setText(String.valueOf(minute) + mContext.getResources().getString(R.string.minute) + String.valueOf(second) + mContext.getResources().getString(R.string.second));
            }
        }
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }


    /**
     * Caches the row's child views, found once when the holder is created, so binding a recycled
     * row does no further lookups.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView ivCallDirection;
        public TextView tvTerminalName;
        public TextView tvCallTime;
        public ImageView ivCallStatus;
        public TextView tvCommunicationTime;

        public ViewHolder(View v) {
            super(v);
            ivCallDirection = (ImageView) v.findViewById(R.id.iv_call_direction);
            tvTerminalName = (TextView) v.findViewById(R.id.tv_terminal_name);
            tvCallTime = (TextView) v.findViewById(R.id.tv_call_time);
            ivCallStatus = (ImageView) v.findViewById(R.id.iv_call_status);
            tvCommunicationTime = (TextView) v.findViewById(R.id.tv_communicaiton_time);
        }
    }
}
