// Stand-in for the PullLoadMoreRecyclerView library (com.wuxiaolong.pullloadmorerecyclerview): a
// RecyclerView inside a SwipeRefreshLayout, with a footer text shown while more rows load.
// Pulling down calls onRefresh; scrolling to the last row calls onLoadMore, once until
// setPullLoadMoreCompleted().
package com.wuxiaolong.pullloadmorerecyclerview;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public class PullLoadMoreRecyclerView extends LinearLayout {

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView mRecyclerView;
    private TextView mFooterView;
    private PullLoadMoreListener mPullLoadMoreListener;
    private boolean isRefresh = false;
    private boolean isLoadMore = false;

    public interface PullLoadMoreListener {
        void onRefresh();

        void onLoadMore();
    }

    public PullLoadMoreRecyclerView(Context context) {
        super(context);
        initView(context);
    }

    public PullLoadMoreRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        setOrientation(VERTICAL);

        mSwipeRefreshLayout = new SwipeRefreshLayout(context);
        mRecyclerView = new RecyclerView(context);
        mSwipeRefreshLayout.addView(mRecyclerView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(mSwipeRefreshLayout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        mFooterView = new TextView(context);
        mFooterView.setGravity(Gravity.CENTER);
        int padding = (int) (10 * getResources().getDisplayMetrics().density);
        mFooterView.setPadding(padding, padding, padding, padding);
        mFooterView.setVisibility(View.GONE);
        addView(mFooterView, new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                isRefresh = true;
                if (mPullLoadMoreListener != null) {
                    mPullLoadMoreListener.onRefresh();
                }
            }
        });

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Load-more fires here only under a LinearLayoutManager or a subclass of it; the
                // library also detects the last row of a StaggeredGridLayoutManager.
                if (isRefresh || isLoadMore || !(recyclerView.getLayoutManager() instanceof LinearLayoutManager)) {
                    return;
                }
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int itemCount = layoutManager.getItemCount();
                if (itemCount > 0 && layoutManager.findLastVisibleItemPosition() == itemCount - 1) {
                    isLoadMore = true;
                    mFooterView.setVisibility(View.VISIBLE);
                    if (mPullLoadMoreListener != null) {
                        mPullLoadMoreListener.onLoadMore();
                    }
                }
            }
        });
    }

    public RecyclerView getRecyclerView() {
        return mRecyclerView;
    }

    public void setRefreshing(boolean refreshing) {
        isRefresh = refreshing;
        mSwipeRefreshLayout.setRefreshing(refreshing);
    }

    public void setFooterViewText(int resId) {
        mFooterView.setText(resId);
    }

    public void setLinearLayout() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        mRecyclerView.setAdapter(adapter);
    }

    public void setOnPullLoadMoreListener(PullLoadMoreListener listener) {
        mPullLoadMoreListener = listener;
    }

    public void setPullLoadMoreCompleted() {
        isRefresh = false;
        isLoadMore = false;
        mSwipeRefreshLayout.setRefreshing(false);
        mFooterView.setVisibility(View.GONE);
    }
}
