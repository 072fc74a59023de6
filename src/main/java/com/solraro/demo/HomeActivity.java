/*
 * Hosts four tab fragments in one container and switches between them by showing and hiding rather
 * than replacing, so each fragment keeps its state. onCreate wires the tab texts, then either
 * reuses the fragments the FragmentManager restored under the tags "tab0" to "tab3" or adds fresh
 * ones hidden. Every onResume selects the tab index held in MyApplication.mainTab, and tab clicks
 * write that index back. selectTab shows the chosen fragment, recolours the tab texts and then
 * flips setUserVisibleHint, which is the signal the tab fragments use to load their data.
 */
package com.solraro.demo;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.home.HomeFragment;
import app.order.list.OrderListFragment;
import app.star.ui.StarFragment;
import com.solraro.demo.mine.MineFragment;
import common.base.util.AppUtils;

/**
 * Main screen with four tabs: 0 home, 1 orders, 2 group buying, 3 mine. Other screens pick the tab
 * by setting MyApplication.mainTab before they return here.
 */
public class HomeActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Parallel arrays indexed by tab number; the index is also the suffix of each fragment's tag.
     */
    public Fragment[] fragments;
    public TextView[] tabs;
    /**
     * Starts at -1 so the first selectTab call is never skipped by the equality check and no hint
     * is cleared.
     */
    public int currentTab = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        AppUtils.setStatusBar(this, true, R.color.colorWhite);

        tabs = new TextView[]{findViewById(R.id.tv_tab_home), findViewById(R.id.tv_tab_order),
                findViewById(R.id.tv_tab_star), findViewById(R.id.tv_tab_mine)};
        for (TextView tab : tabs) {
            tab.setOnClickListener(this);
        }
        fragments = new Fragment[]{new HomeFragment(), new OrderListFragment(), new StarFragment(), new MineFragment()};
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < fragments.length; i++) {
            // After the activity is recreated, the manager already holds the fragments under these
            // tags; reusing them avoids stacking a second copy in fl_content.
            Fragment restored = getSupportFragmentManager().findFragmentByTag("tab" + i);
            if (restored != null) {
                fragments[i] = restored;
            } else {
                // Added hidden; which one becomes visible is left to selectTab in onResume.
                transaction.add(R.id.fl_content, fragments[i], "tab" + i).hide(fragments[i]);
            }
        }
        // Committed now so the fragments are attached before onResume's selectTab commits show and
        // hide on them.
        transaction.commitNow();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on first start and on every return, so a tab index set by another screen takes
        // effect here; an index equal to currentTab changes nothing.
        selectTab(((MyApplication) getApplication()).mainTab);
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < tabs.length; i++) {
            if (tabs[i] == v) {
                ((MyApplication) getApplication()).mainTab = i;
                selectTab(i);
            }
        }
    }

    /** Shows the tab's fragment; the tabs load their data when they are made visible. */
    public void selectTab(int tab) {
        // An index outside 0 to 3 is ignored and the current tab stays.
        if (tab == currentTab || tab < 0 || tab >= fragments.length) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < fragments.length; i++) {
            if (i == tab) {
                transaction.show(fragments[i]);
            } else {
                transaction.hide(fragments[i]);
            }
            tabs[i].setTextColor(ContextCompat.getColor(this, i == tab ? R.color.colorBlue : R.color.colorBlack6));
        }
        transaction.commitNow();
        if (currentTab >= 0) {
            // The old tab gets false before the new one gets true; for example, switching from 1
            // to 3 hides the orders list and makes MineFragment reload the user info.
            fragments[currentTab].setUserVisibleHint(false);
        }
        currentTab = tab;
        fragments[tab].setUserVisibleHint(true);
    }
}
