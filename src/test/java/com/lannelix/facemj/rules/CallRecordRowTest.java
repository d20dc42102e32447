/*
 * Tests CallRecordRecyclerViewAdapter by creating a view holder against a bare FrameLayout and
 * binding one CallRecord at a time through bind(). A record's status picks between a status icon
 * and a duration text, and its direction picks the direction icon. Drawables are checked by the
 * resource id Robolectric recorded when they were loaded. Rebinding a used holder must reset
 * whichever view the last record hid. addAllData appends rows and clearData empties them.
 */
package com.lannelix.facemj.rules;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lannelix.facemj.R;
import com.lannelix.facemj.adapter.CallRecordRecyclerViewAdapter;
import com.lannelix.facemj.adapter.CallRecordRecyclerViewAdapter.ViewHolder;
import com.lannelix.facemj.model.CallRecord;
import com.lannelix.facemj.utils.CommonData.CALL_STATUS;
import com.lannelix.facemj.utils.CommonData.CALL_TYPE;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CallRecordRowTest {

    private Context ctx;
    private CallRecordRecyclerViewAdapter adapter;

    @Before
    public void setUp() {
        ctx = RuntimeEnvironment.getApplication();
        adapter = new CallRecordRecyclerViewAdapter(ctx);
    }

    /**
     * Direction and CallStatus take the enum ordinals, because the adapter reads them as ints;
     * reordering CALL_TYPE or CALL_STATUS changes the numbers these tests send. The fixed name and
     * time are checked after each bind.
     */
    private static CallRecord record(CALL_TYPE dir, CALL_STATUS status, int seconds) {
        CallRecord r = new CallRecord();
        r.TerminalName = "Gate 1";
        r.CallTime = "2024-05-01 08:30";
        r.Direction = dir.ordinal();
        r.CallStatus = status.ordinal();
        r.CommunicationTime = seconds;
        return r;
    }

    private ViewHolder newHolder() {
        // The FrameLayout is only a parent for inflation, and 0 is the view type passed.
        return adapter.onCreateViewHolder(new FrameLayout(ctx), 0);
    }

    /** Replaces the adapter's rows with {@code r} and binds it into {@code h}. */
    private ViewHolder bind(ViewHolder h, CallRecord r) {
        // Clearing first keeps position 0 pointing at the new record when a holder is bound a
        // second time.
        adapter.clearData();
        adapter.addAllData(List.of(r));
        adapter.onBindViewHolder(h, 0);
        return h;
    }

    private static int resOf(ImageView v) {
        // Compares the drawable by the resource id it was created from, so the tests can match
        // R.mipmap ids directly.
        return shadowOf(v.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void unfinishedStatusesShowTheirIconAndHideDuration() {
        // statuses and icons are parallel arrays: statuses[i] must show icons[i], and the status
        // name labels any failing assertion.
        CALL_STATUS[] statuses = {CALL_STATUS.UnConnected, CALL_STATUS.Refused, CALL_STATUS.Calling};
        int[] icons = {R.mipmap.call_unconnect, R.mipmap.call_refuse, R.mipmap.call_connecting};
        for (int i = 0; i < statuses.length; i++) {
            // A 30-second duration is passed but must stay hidden for every status that is not
            // EndCall.
            ViewHolder h = bind(newHolder(), record(CALL_TYPE.Passive, statuses[i], 30));
            assertEquals(statuses[i].name(), View.VISIBLE, h.ivCallStatus.getVisibility());
            assertEquals(statuses[i].name(), icons[i], resOf(h.ivCallStatus));
            assertEquals(statuses[i].name(), View.GONE, h.tvCommunicationTime.getVisibility());
            assertEquals("Gate 1", h.tvTerminalName.getText().toString());
            assertEquals("2024-05-01 08:30", h.tvCallTime.getText().toString());
        }
    }

    @Test
    public void endCallShowsMinutesAndSeconds() {
        // 125 seconds gives 125 / 60 = 2 minutes and 125 % 60 = 5 seconds; seconds are not
        // zero-padded and are joined with the localized minute and second strings.
        ViewHolder h = bind(newHolder(), record(CALL_TYPE.Passive, CALL_STATUS.EndCall, 125));
        assertEquals(View.GONE, h.ivCallStatus.getVisibility());
        assertEquals(View.VISIBLE, h.tvCommunicationTime.getVisibility());
        assertEquals("2" + ctx.getString(R.string.minute) + "5" + ctx.getString(R.string.second),
                h.tvCommunicationTime.getText().toString());
    }

    @Test
    public void endCallUnderAMinuteShowsSecondsOnly() {
        // 45 seconds gives 0 minutes, so the minute part is left out entirely.
        ViewHolder h = bind(newHolder(), record(CALL_TYPE.Passive, CALL_STATUS.EndCall, 45));
        assertEquals("45" + ctx.getString(R.string.second), h.tvCommunicationTime.getText().toString());
    }

    @Test
    public void directionPicksOutgoingOrIncomingIcon() {
        // Active maps to call_out and Passive to call_in, whatever the status.
        assertEquals(R.mipmap.call_out,
                resOf(bind(newHolder(), record(CALL_TYPE.Active, CALL_STATUS.Calling, 0)).ivCallDirection));
        assertEquals(R.mipmap.call_in,
                resOf(bind(newHolder(), record(CALL_TYPE.Passive, CALL_STATUS.Calling, 0)).ivCallDirection));
    }

    @Test
    public void recycledHolderFromEndCallShowsIconAgain() {
        // EndCall hides the status icon and shows the time; rebinding the same holder with Refused
        // must show the icon again and hide the time, so each branch has to set both views.
        ViewHolder h = bind(newHolder(), record(CALL_TYPE.Active, CALL_STATUS.EndCall, 125));
        bind(h, record(CALL_TYPE.Active, CALL_STATUS.Refused, 0));
        assertEquals(View.VISIBLE, h.ivCallStatus.getVisibility());
        assertEquals(R.mipmap.call_refuse, resOf(h.ivCallStatus));
        assertEquals(View.GONE, h.tvCommunicationTime.getVisibility());
    }

    @Test
    public void addAllDataAppendsAndClearDataEmpties() {
        List<CallRecord> two = new ArrayList<>(List.of(
                record(CALL_TYPE.Active, CALL_STATUS.Calling, 0),
                record(CALL_TYPE.Passive, CALL_STATUS.Refused, 0)));
        adapter.addAllData(two);
        // The second addAllData appends instead of replacing, giving 3 rows; position 2 is the
        // EndCall record, so its duration is visible.
        adapter.addAllData(List.of(record(CALL_TYPE.Passive, CALL_STATUS.EndCall, 45)));
        assertEquals(3, adapter.getItemCount());
        ViewHolder h = newHolder();
        adapter.onBindViewHolder(h, 2);
        assertEquals(View.VISIBLE, h.tvCommunicationTime.getVisibility());
        adapter.clearData();
        assertEquals(0, adapter.getItemCount());
    }
}
