/*
 * Opens the call-record list after a real login and checks its paging against the HR server's
 * records. A first page holds 20 rows, a second page brings the total to 23, a refresh after a new
 * call returns to the first page, and a load with the server down must show an error. Rows are
 * read through the RecyclerView inside PullLoadMoreRecyclerView.
 */
package com.lannelix.facemj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lannelix.facemj.ui.CallRecordActivity;
import com.wuxiaolong.pullloadmorerecyclerview.PullLoadMoreRecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Call records: pages of 20, load more, refresh, and the rows. */
public class CallRecordTest extends AppTest {

    @Test
    public void recordsLoadByPages() {
        logIn("alice", "123456");
        CallRecordActivity records = Robolectric.buildActivity(CallRecordActivity.class).setup().get();
        RecyclerView list = ((PullLoadMoreRecyclerView) records.findViewById(R.id.pullLoadMoreRecyclerView))
                .getRecyclerView();
        // The adapter starts empty and fills from a background request, so its item count is
        // polled.
        waitFor("first page", () -> list.getAdapter().getItemCount() == 20);

        // Row 3 is expected to show a formatted date and time, a call length written as minutes
        // and seconds, and a hidden status icon.
        View ended = list.findViewHolderForAdapterPosition(3).itemView;
        assertEquals("消防通道门", ((TextView) ended.findViewById(R.id.tv_terminal_name)).getText());
        assertEquals("2024-05-16 11:28:57", ((TextView) ended.findViewById(R.id.tv_call_time)).getText());
        assertEquals("2分28秒", ((TextView) ended.findViewById(R.id.tv_communicaiton_time)).getText());
        assertEquals(View.GONE, ended.findViewById(R.id.iv_call_status).getVisibility());

        // Scrolling to the last row loads the next page and grows the list to 23. A further
        // onLoadMore call must then leave the count at 23.
        list.scrollToPosition(19);
        waitFor("second page", () -> list.getAdapter().getItemCount() == 23);
        records.onLoadMore();
        assertEquals(23, list.getAdapter().getItemCount());

        // The ring adds a record. The refresh then replaces the list with a fresh first page of 20
        // rows, and the new call's terminal appears at position 0.
        hr.ring("T1001", "alice");
        records.onRefresh();
        waitFor("refreshed", () -> list.getAdapter().getItemCount() == 20);
        list.scrollToPosition(0);
        waitFor("new row", () -> list.findViewHolderForAdapterPosition(0) != null);
        View newest = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("1号楼东门", ((TextView) newest.findViewById(R.id.tv_terminal_name)).getText());
        assertTrue(((TextView) newest.findViewById(R.id.tv_call_time)).getText().toString().startsWith("20"));
        records.findViewById(R.id.btn_return).performClick();
        assertTrue(records.isFinishing());
    }

    @Test
    public void failedLoadStopsTheSpinner() {
        logIn("alice", "123456");
        // down(true) makes the server fail requests. The finally block switches it back even when
        // an assertion fails.
        hr.down(true);
        try {
            CallRecordActivity records = Robolectric.buildActivity(CallRecordActivity.class).setup().get();
            waitForToast(R.string.msg_network_exception);
            RecyclerView list = ((PullLoadMoreRecyclerView) records.findViewById(R.id.pullLoadMoreRecyclerView))
                    .getRecyclerView();
            // The RecyclerView's parent is the SwipeRefreshLayout, whose spinner must be stopped
            // after the error toast.
            assertFalse(((SwipeRefreshLayout) list.getParent()).isRefreshing());
        } finally {
            hr.down(false);
        }
    }
}
