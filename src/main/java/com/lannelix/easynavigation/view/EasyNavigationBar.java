/*
 * Builds a bottom tab bar in which the builder-style setters only store arrays, lists and options,
 * and build() turns them into views: a content frame above a row of icon-and-title tabs, with the
 * hidden overlay stacked on top of both. Each tab click goes first to the optional listener. If
 * the tab owns a fragment, the click then goes to selectTab, which shows that fragment in the
 * content frame through the fragment manager and swaps the icons. In MODE_ADD the middle tab has
 * no fragment, so tab positions and fragment indices differ by one past the middle, a mapping kept
 * in fragmentIndex.
 */
package com.lannelix.easynavigation.view;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lannelix.easynavigation.constant.Anim;
import com.lannelix.easynavigation.utils.NavigationUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Bottom tab bar with a content area for the tab fragments and a hidden overlay (the add view) on
 * top. Set it up with the builder-style methods, then call build().
 */
public class EasyNavigationBar extends FrameLayout {

    // Every tab has a fragment.
    public static final int MODE_NORMAL = 0;
    // The middle tab is an add button without a fragment.
    public static final int MODE_ADD = 1;

    // Placement of the add button in the tab row.
    public static final int RULE_CENTER = 0;
    public static final int RULE_BOTTOM = 1;

    /**
     * All three arrays are indexed by tab position; titleItems fixes the tab count, and shorter
     * icon arrays just leave the later tabs without an image change.
     */
    private String[] titleItems = new String[0];
    private int[] normalIconItems = new int[0];
    private int[] selectIconItems = new int[0];
    /**
     * Indexed through fragmentIndex, not by tab position; a tab whose mapped index is past the end
     * of the list has no fragment.
     */
    private List<Fragment> fragmentList = new ArrayList<>();
    /**
     * Without a manager the bar still switches icons but never shows a fragment.
     */
    private FragmentManager fragmentManager;
    private int addLayoutRule = RULE_CENTER;
    private OnTabClickListener onTabClickListener;
    private int mode = MODE_NORMAL;
    private Anim anim;

    /**
     * Recreated by each build() with a freshly generated id, which is the container id used in
     * fragment transactions.
     */
    private FrameLayout contentLayout;
    /**
     * Created once in init and kept across builds, so content set through setAddViewLayout
     * survives a rebuild.
     */
    private FrameLayout addViewLayout;
    /**
     * One icon per tab in position order, so iconViews.get(position) is that tab's icon; build()
     * clears it before creating the tabs.
     */
    private List<ImageView> iconViews = new ArrayList<>();

    public interface OnTabClickListener {
        // Returns true to stop the bar from switching to the tab.
        boolean onTabClickEvent(View view, int position);
    }

    public EasyNavigationBar(Context context) {
        super(context);
        init(context);
    }

    public EasyNavigationBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        addViewLayout = new FrameLayout(context);
        addViewLayout.setVisibility(View.GONE);
        // Touches on the open overlay must not reach the tabs below it.
        addViewLayout.setClickable(true);
    }

    public EasyNavigationBar titleItems(String[] titleItems) {
        this.titleItems = titleItems;
        return this;
    }

    public EasyNavigationBar normalIconItems(int[] normalIconItems) {
        this.normalIconItems = normalIconItems;
        return this;
    }

    public EasyNavigationBar selectIconItems(int[] selectIconItems) {
        this.selectIconItems = selectIconItems;
        return this;
    }

    public EasyNavigationBar fragmentList(List<Fragment> fragmentList) {
        this.fragmentList = fragmentList;
        return this;
    }

    public EasyNavigationBar fragmentManager(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
        return this;
    }

    public EasyNavigationBar addLayoutRule(int addLayoutRule) {
        this.addLayoutRule = addLayoutRule;
        return this;
    }

    // The add button stays inside the tab row (see addLayoutRule): no space is added below the row.
    public EasyNavigationBar addLayoutBottom(int addLayoutBottom) {
        return this;
    }

    public EasyNavigationBar onTabClickListener(OnTabClickListener onTabClickListener) {
        this.onTabClickListener = onTabClickListener;
        return this;
    }

    public EasyNavigationBar mode(int mode) {
        this.mode = mode;
        return this;
    }

    public EasyNavigationBar anim(Anim anim) {
        this.anim = anim;
        return this;
    }

    /**
     * Can be called again: old child views and icon references are dropped first, so tabs are not
     * duplicated.
     */
    public EasyNavigationBar build() {
        Context context = getContext();
        removeAllViews();
        iconViews.clear();

        LinearLayout rootLayout = new LinearLayout(context);
        rootLayout.setOrientation(LinearLayout.VERTICAL);

        contentLayout = new FrameLayout(context);
        contentLayout.setId(ViewCompat.generateViewId());
        // Height 0 with weight 1 lets the content frame take all the height left after the tab
        // row.
        rootLayout.addView(contentLayout, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        LinearLayout tabLayout = new LinearLayout(context);
        tabLayout.setOrientation(LinearLayout.HORIZONTAL);
        tabLayout.setBackgroundColor(Color.WHITE);
        for (int i = 0; i < titleItems.length; i++) {
            tabLayout.addView(createTab(context, i));
        }
        rootLayout.addView(tabLayout, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        addView(rootLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Added last, so the overlay draws above both the content and the tab row.
        addView(addViewLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        if (fragmentManager != null) {
            // A recreated activity gets its old tab fragments back from the manager; they would
            // lie under the new ones, so drop them.
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            for (Fragment fragment : fragmentManager.getFragments()) {
                // Fragments with id 0 were not placed in a container and are left alone, as are
                // those in fragmentList.
                if (fragment != null && fragment.getId() != 0 && !fragmentList.contains(fragment)) {
                    transaction.remove(fragment);
                }
            }
            // Committed right away so the removals are done before selectTab(0) starts its own
            // transaction.
            transaction.commitNowAllowingStateLoss();
        }
        // Tab 0 is selected only when it has a fragment; in MODE_ADD with a single title, tab 0 is
        // the add tab and nothing is selected.
        if (titleItems.length > 0 && fragmentIndex(0) >= 0) {
            selectTab(0);
        }
        return this;
    }

    public FrameLayout getAddViewLayout() {
        return addViewLayout;
    }

    // Replaces the overlay's content; it stays hidden until the caller makes the overlay visible.
    public void setAddViewLayout(View view) {
        addViewLayout.removeAllViews();
        addViewLayout.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    private View createTab(Context context, final int position) {
        // The add tab sits at titleItems.length / 2: with 5 titles it is position 2, the centre;
        // with 4 titles it is also position 2, right of centre.
        boolean isAdd = mode == MODE_ADD && position == titleItems.length / 2;

        LinearLayout tab = new LinearLayout(context);
        tab.setOrientation(LinearLayout.VERTICAL);
        tab.setGravity(Gravity.CENTER);
        int padding = NavigationUtil.dip2px(context, 4);
        tab.setPadding(0, padding, 0, padding);

        ImageView icon = new ImageView(context);
        icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        if (position < normalIconItems.length) {
            icon.setImageResource(normalIconItems[position]);
        }
        // The add icon is drawn larger, at 36 dp against 24 dp.
        int size = NavigationUtil.dip2px(context, isAdd ? 36 : 24);
        tab.addView(icon, new LinearLayout.LayoutParams(size, size));
        iconViews.add(icon);

        TextView title = new TextView(context);
        title.setText(titleItems[position]);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        title.setTextColor(Color.GRAY);
        title.setGravity(Gravity.CENTER);
        tab.addView(title, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // Width 0 with weight 1 gives every tab an equal share of the row.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        if (isAdd) {
            // In a horizontal row this gravity places the add tab vertically, either at the row's
            // bottom or centred in it.
            params.gravity = addLayoutRule == RULE_BOTTOM ? Gravity.BOTTOM : Gravity.CENTER_VERTICAL;
        }
        tab.setLayoutParams(params);

        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is captured per tab, so each listener reports its own index.
                onTabClick(v, position);
            }
        });
        return tab;
    }

    /**
     * The listener sees every click, including the add tab's; since the add tab has no fragment,
     * the listener is the only reaction to it. Clicking the current tab runs selectTab again,
     * which replays the animation.
     */
    private void onTabClick(View view, int position) {
        if (onTabClickListener != null && onTabClickListener.onTabClickEvent(view, position)) {
            return;
        }
        if (fragmentIndex(position) >= 0) {
            selectTab(position);
        }
    }

    // Index into fragmentList for a tab, or -1 when the tab has no fragment.
    private int fragmentIndex(int position) {
        int index = position;
        if (mode == MODE_ADD) {
            // Worked example, MODE_ADD with 5 titles: middle is 2, so positions 0 and 1 map to 0
            // and 1, position 2 gives -1, and positions 3 and 4 map to 2 and 3.
            int middle = titleItems.length / 2;
            if (position == middle) {
                return -1;
            }
            if (position > middle) {
                index = position - 1;
            }
        }
        // With fewer fragments than mapped indices, the extra tabs get -1 instead of an
        // out-of-range index.
        return index < fragmentList.size() ? index : -1;
    }

    /**
     * Callers check that fragmentIndex(position) >= 0 first; a -1 here would make fragmentList.get
     * throw.
     */
    private void selectTab(int position) {
        if (fragmentManager != null) {
            Fragment selected = fragmentList.get(fragmentIndex(position));
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            // Fragments are hidden rather than removed, so each keeps its views and state while
            // another tab is shown; a fragment is added the first time its tab is chosen.
            for (Fragment fragment : fragmentList) {
                if (fragment != selected && fragment.isAdded()) {
                    transaction.hide(fragment);
                }
            }
            if (selected.isAdded()) {
                transaction.show(selected);
            } else {
                transaction.add(contentLayout.getId(), selected);
            }
            // Run now so that isAdded() is up to date for the next click.
            transaction.commitNowAllowingStateLoss();
        }

        for (int i = 0; i < iconViews.size(); i++) {
            // Every icon is reset: the chosen tab gets its selected image and all others get their
            // normal one.
            int[] icons = i == position ? selectIconItems : normalIconItems;
            if (i < icons.length) {
                iconViews.get(i).setImageResource(icons[i]);
            }
        }
        if (anim == Anim.ZoomIn) {
            ImageView icon = iconViews.get(position);
            AnimatorSet zoom = new AnimatorSet();
            // Scales the chosen icon up to 1.2 times its size and back in 300 ms.
            zoom.playTogether(ObjectAnimator.ofFloat(icon, "scaleX", 1f, 1.2f, 1f),
                    ObjectAnimator.ofFloat(icon, "scaleY", 1f, 1.2f, 1f));
            zoom.setDuration(300);
            zoom.start();
        }
    }
}
