// Stand-in for Material Components' TabLayout (com.google.android.material:material), which no registry serves here.
// Written from the app's calls (project/ui/effects/EffectsFragment.kt, project/ui/metronome/MetronomeFragment.kt):
// newTab(), Tab.setText/text/tag/position/select(), addTab, getTabAt, selectedTabPosition, addOnTabSelectedListener,
// and getChildAt(0) as the LinearLayout that holds the tab views. As in the real one: a HorizontalScrollView around a
// LinearLayout of clickable tab views (here TextViews), the first tab added is selected, and selecting a tab reports
// onTabUnselected for the old one, then onTabSelected (or onTabReselected for the same tab).
package com.google.android.material.tabs;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import java.util.ArrayList;

/**
 * Keeps each tab twice, in the tabs list and as a TextView in tabStrip, the LinearLayout at child
 * 0. addTab renumbers the tabs after the one it inserts. Every selection, whether by click,
 * select() or addTab, goes through selectTab, which calls the listeners from the last added to the
 * first, as the library does. The selected tab is shown by full alpha against 0.7 and by a bar
 * drawn in dispatchDraw, with none of the library's indicator animation.
 */
public class TabLayout extends HorizontalScrollView {

    public interface OnTabSelectedListener {
        void onTabSelected(Tab tab);

        void onTabUnselected(Tab tab);

        void onTabReselected(Tab tab);
    }

    public static class Tab {
        public static final int INVALID_POSITION = -1;

        @Nullable private Object tag;
        @Nullable private CharSequence text;
        private int position = INVALID_POSITION;
        @Nullable TabLayout parent;
        @Nullable TextView view;

        @Nullable
        public Object getTag() {
            return tag;
        }

        @NonNull
        public Tab setTag(@Nullable Object tag) {
            this.tag = tag;
            return this;
        }

        @Nullable
        public CharSequence getText() {
            return text;
        }

        @NonNull
        public Tab setText(@Nullable CharSequence text) {
            this.text = text;
            if (view != null) {
                view.setText(text);
            }
            return this;
        }

        @NonNull
        public Tab setText(@StringRes int resId) {
            if (parent == null) {
                throw new IllegalArgumentException("Tab not attached to a TabLayout");
            }
            return setText(parent.getResources().getText(resId));
        }

        public int getPosition() {
            return position;
        }

        void setPosition(int position) {
            this.position = position;
        }

        public void select() {
            if (parent == null) {
                throw new IllegalArgumentException("Tab not attached to a TabLayout");
            }
            parent.selectTab(this);
        }

        public boolean isSelected() {
            return parent != null && parent.getSelectedTabPosition() == position && position != INVALID_POSITION;
        }
    }

    private final ArrayList<Tab> tabs = new ArrayList<>();
    private final ArrayList<OnTabSelectedListener> selectedListeners = new ArrayList<>();
    private final LinearLayout tabStrip;
    private final Paint indicatorPaint = new Paint();
    private final int indicatorHeight;
    @Nullable private Tab selectedTab;

    public TabLayout(@NonNull Context context) {
        this(context, null);
    }

    public TabLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Only HorizontalScrollView reads attrs, so TabLayout's own XML attributes such as tabMode,
     * tabIndicatorColor and tabTextAppearance are ignored, and TabItem children declared in XML do
     * not become tabs as they do in the library.
     */
    public TabLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        setWillNotDraw(false);
        tabStrip = new LinearLayout(context);
        tabStrip.setOrientation(LinearLayout.HORIZONTAL);
        super.addView(tabStrip, 0, new HorizontalScrollView.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        indicatorHeight = (int) (2 * context.getResources().getDisplayMetrics().density);
    }

    @NonNull
    public Tab newTab() {
        Tab tab = new Tab();
        tab.parent = this;
        TextView tabView = new TextView(getContext());
        int padH = (int) (12 * getResources().getDisplayMetrics().density);
        tabView.setPadding(padH, 0, padH, 0);
        tabView.setGravity(Gravity.CENTER);
        tabView.setSingleLine(true);
        tabView.setAllCaps(true);
        tabView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tabView.setMinimumHeight((int) (48 * getResources().getDisplayMetrics().density));
        tabView.setAlpha(0.7f);
        tab.view = tabView;
        final Tab finalTab = tab;
        tabView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finalTab.select();
            }
        });
        return tab;
    }

    public void addTab(@NonNull Tab tab) {
        addTab(tab, tabs.isEmpty());
    }

    public void addTab(@NonNull Tab tab, boolean setSelected) {
        addTab(tab, tabs.size(), setSelected);
    }

    public void addTab(@NonNull Tab tab, int position, boolean setSelected) {
        if (tab.parent != this) {
            throw new IllegalArgumentException("Tab belongs to a different TabLayout.");
        }
        tab.setPosition(position);
        tabs.add(position, tab);
        for (int i = position + 1; i < tabs.size(); i++) {
            tabs.get(i).setPosition(i);
        }
        TextView tabView = tab.view;
        tabView.setText(tab.getText());
        tabStrip.addView(tabView, position, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
        if (setSelected) {
            tab.select();
        }
    }

    public void removeAllTabs() {
        tabStrip.removeAllViews();
        for (Tab tab : tabs) {
            tab.setPosition(Tab.INVALID_POSITION);
        }
        tabs.clear();
        selectedTab = null;
    }

    public int getTabCount() {
        return tabs.size();
    }

    @Nullable
    public Tab getTabAt(int index) {
        return (index < 0 || index >= tabs.size()) ? null : tabs.get(index);
    }

    public int getSelectedTabPosition() {
        return selectedTab != null ? selectedTab.getPosition() : -1;
    }

    public void addOnTabSelectedListener(@NonNull OnTabSelectedListener listener) {
        if (!selectedListeners.contains(listener)) {
            selectedListeners.add(listener);
        }
    }

    public void removeOnTabSelectedListener(@NonNull OnTabSelectedListener listener) {
        selectedListeners.remove(listener);
    }

    public void clearOnTabSelectedListeners() {
        selectedListeners.clear();
    }

    public void selectTab(@Nullable Tab tab) {
        final Tab currentTab = selectedTab;
        if (currentTab == tab) {
            if (currentTab != null) {
                for (int i = selectedListeners.size() - 1; i >= 0; i--) {
                    selectedListeners.get(i).onTabReselected(currentTab);
                }
            }
            return;
        }
        if (currentTab != null) {
            setTabViewSelected(currentTab, false);
            for (int i = selectedListeners.size() - 1; i >= 0; i--) {
                selectedListeners.get(i).onTabUnselected(currentTab);
            }
        }
        selectedTab = tab;
        if (tab != null) {
            setTabViewSelected(tab, true);
            scrollToTab(tab);
            for (int i = selectedListeners.size() - 1; i >= 0; i--) {
                selectedListeners.get(i).onTabSelected(tab);
            }
        }
        invalidate();
    }

    private static void setTabViewSelected(Tab tab, boolean selected) {
        if (tab.view != null) {
            tab.view.setSelected(selected);
            tab.view.setAlpha(selected ? 1f : 0.7f);
        }
    }

    private void scrollToTab(final Tab tab) {
        post(new Runnable() {
            @Override
            public void run() {
                if (tab.view != null && tab.view.getParent() == tabStrip) {
                    smoothScrollTo(Math.max(0, tab.view.getLeft() - (getWidth() - tab.view.getWidth()) / 2), 0);
                }
            }
        });
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // The selection indicator: a bar under the selected tab, in its text colour.
        if (selectedTab != null && selectedTab.view != null && selectedTab.view.getWidth() > 0) {
            TextView v = selectedTab.view;
            indicatorPaint.setColor(v.getCurrentTextColor());
            int bottom = tabStrip.getBottom();
            canvas.drawRect(v.getLeft(), bottom - indicatorHeight, v.getRight(), bottom, indicatorPaint);
        }
    }
}
