package com.dorravio.unaerobic;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.dorravio.unaerobic.fragments.CoursesFragment;
import com.dorravio.unaerobic.fragments.ShopFragment;
import com.dorravio.unaerobic.events.BusProvider;
import com.dorravio.unaerobic.fragments.TablesFragment;
import com.dorravio.unaerobic.shop.ShopItem;
import com.dorravio.unaerobic.shop.ShopListUpdatedEvent;
import com.dorravio.unaerobic.shop.ShopService;
import com.squareup.otto.Subscribe;
import com.dorravio.unaerobic.tables.signals.Alarm;
import com.viewpagerindicator.TabPageIndicator;

import java.util.Set;

/**
 * The main screen: the tables, the shop and the courses, one page at a time under the tab strip.
 */
public class MenuActivity extends Activity {

    TabPageIndicator tabs;
    final Fragment[] pages = {TablesFragment.newInstance(), ShopFragment.newInstance(), CoursesFragment.newInstance()};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Alarm.INST.init(getApplicationContext());
        LinearLayout screen = new LinearLayout(this);
        screen.setOrientation(LinearLayout.VERTICAL);
        screen.setBackgroundColor(0xFF101820);
        tabs = new TabPageIndicator(this);
        screen.addView(tabs);
        FrameLayout content = new FrameLayout(this);
        content.setId(View.generateViewId());
        screen.addView(content, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(screen);

        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        for (Fragment page : pages) transaction.add(content.getId(), page);
        transaction.commitNow();
        tabs.setTabs(getString(R.string.tab_tables), getString(R.string.tab_shop), getString(R.string.tab_courses));
        tabs.setOnTabSelectedListener(new TabPageIndicator.OnTabSelectedListener() {
            @Override
            public void onTabSelected(int position) {
                showPage(position);
            }
        });
    }

    /** The first page is shown once the pages have their views. */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        tabs.setCurrentItem(0);
    }

    /**
     * Shows one page; each page learns whether it is the one shown. The others stay laid out, as
     * beside a pager, so a page knows its rows when it is shown.
     */
    void showPage(int position) {
        for (int i = 0; i < pages.length; i++) {
            pages[i].getView().setVisibility(i == position ? View.VISIBLE : View.INVISIBLE);
            pages[i].setMenuVisibility(i == position);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        BusProvider.INST.getBus().register(this);
        onShopListUpdated(null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        BusProvider.INST.getBus().unregister(this);
    }

    /** The shop tab's badge counts the items not seen yet. */
    @Subscribe
    public void onShopListUpdated(ShopListUpdatedEvent event) {
        Set<String> seen = ShopService.INST.getSeenShopItems();
        int unseen = 0;
        for (ShopItem item : ShopService.INST.getShopItems())
            if (!seen.contains(item.getName())) unseen++;
        tabs.setNotification(1, unseen);
    }

    /** The signals are set up with the main screen, and their settings kept when it closes. */
    @Override
    protected void onDestroy() {
        Alarm.INST.onDestroy();
        super.onDestroy();
    }

    public boolean haveInternet() {
        NetworkInfo network = ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    /** Results asked for by a page come back here, and go on to the pages. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        for (Fragment page : pages) page.onActivityResult(requestCode, resultCode, data);
    }
}
