/*
 * Sets up the app's shared parts in onCreate, in this order: Utils, the table storage, the image
 * loader with its default configuration, then the shop and course services. The analytics tracker
 * is created on the first getDefaultTracker call and reused after that.
 */
package com.dorravio.unaerobic;

import android.app.Application;

import com.dorravio.unaerobic.courses.CourseService;
import com.dorravio.unaerobic.shop.ShopService;
import com.dorravio.unaerobic.tables.TableStorage;
import com.dorravio.unaerobic.utils.Utils;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.imageloader.ImageLoader;

/**
 * The app: it keeps the tables and the analytics tracker, and sets up the services when it starts.
 */
public class App extends Application {

    public TableStorage tableStorage;
    private Tracker tracker;

    @Override
    public void onCreate() {
        super.onCreate();
        Utils.init(this);
        tableStorage = new TableStorage(this);
        // The ImageLoader used here hands on to the core Universal Image Loader, so the loader is
        // initialised before any displayImage call can reach it.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        ShopService.INST.init(this);
        CourseService.INST.init(this);
    }

    /**
     * Synchronized so that first calls from several threads create only one tracker, which every
     * later call returns.
     */
    public synchronized Tracker getDefaultTracker() {
        if (tracker == null)
            tracker = GoogleAnalytics.getInstance(this).newTracker("YOUR_ANALYTICS_TRACKING_ID");
        return tracker;
    }
}
