/*
 * Shows CourseService's course areas as a list built by CoursesAdapter with the shared
 * ImageLoader. While resumed, the fragment is registered on the bus. Each CoursesListUpdatedEvent
 * then replaces the adapter with one built from the service's current areas.
 */
package com.dorravio.unaerobic.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.dorravio.unaerobic.App;
import com.dorravio.unaerobic.R;
import com.dorravio.unaerobic.courses.CourseService;
import com.dorravio.unaerobic.courses.CoursesListUpdatedEvent;
import com.dorravio.unaerobic.events.BusProvider;
import com.squareup.otto.Subscribe;
import com.dorravio.unaerobic.courses.CoursesAdapter;
import com.dorravio.unaerobic.shop.ShopItem;
import com.nostra13.universalimageloader.imageloader.ImageLoader;

public final class CoursesFragment extends Fragment {
    private boolean _visible = false;
    private RecyclerView _recyclerView;
    public static CoursesFragment newInstance() {
        return new CoursesFragment();
    }
    /**
     * Shared ImageLoader instance handed to every adapter this fragment builds; onDestroy stops
     * it.
     */
    public ImageLoader imageLoader = ImageLoader.getInstance();

    public CoursesFragment() {
    }
    private void _openExternal(ShopItem shopItem) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            Tracker t = ((App) getActivity().getApplication()).getDefaultTracker();
            // Build and send an Event.
            t.send(new HitBuilders.EventBuilder().setCategory("ShopItem").setAction("Click").setLabel(shopItem.getName()).build());
        }
        // Prefer Messenger, then the Facebook app, then the plain link
        Intent intent;
        try {
            if(shopItem.getFbMessageLink() == null) throw new NullPointerException();
            getActivity().getPackageManager().getPackageInfo("com.facebook.orca", 0);
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(shopItem.getFbMessageLink()));
        } catch (Exception e) {
            try {
                if(shopItem.getFbLink() == null) throw new NullPointerException();
                getActivity().getPackageManager().getPackageInfo("com.facebook.katana", 0);
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(shopItem.getFbLink()));
            } catch (Exception e1) {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(shopItem.getLink()));
            }
        }
        startActivity(intent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view  = inflater.inflate(R.layout.fragment_courses, container, false);
        CoursesAdapter coursesAdapter;
        _recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        // A VERTICAL LinearLayoutManager gives a single scrolling column of areas.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        _recyclerView.setLayoutManager(linearLayoutManager);
        // The areas are passed only through the constructor here, so later changes in
        // CourseService appear only when onCoursesListUpdated builds a new adapter.
        coursesAdapter = new CoursesAdapter(imageLoader, CourseService.INST.getCourseAreas());
        _recyclerView.setAdapter(coursesAdapter);
        return view;
    }
    @Override
    public void onResume() {
        super.onResume();
        // Registering here and unregistering in onPause limits event delivery to the resumed
        // state; the two calls must stay paired, because Otto rejects unregistering an object that
        // is not registered.
        BusProvider.INST.getBus().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        BusProvider.INST.getBus().unregister(this);
    }

    /** The service's areas were replaced: the list shows the new ones. */
    @Subscribe
    public void onCoursesListUpdated(CoursesListUpdatedEvent event) {
        // Runs only while registered, which is after onCreateView has set _recyclerView. A fresh
        // adapter replaces the old one rather than notifying it, since the areas reach the adapter
        // only through its constructor.
        _recyclerView.setAdapter(new CoursesAdapter(imageLoader, CourseService.INST.getCourseAreas()));
    }

    @Override
    public void onDestroy() {
        // Stops pending image loads before the fragment is torn down.
        imageLoader.stop();

        super.onDestroy();
    }
}
