package com.soltera.application;

import android.app.Activity;
import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.soltera.database.DbHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import cn.jpush.android.api.JPushInterface;

/**
 * The app: sets up the picture loader, the message database and push at start, and keeps the
 * open screens so that log-in and log-out can close them all.
 */
public class MyApplication extends Application {
    private List<Activity> activities = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        DbHelper.load(this);
        JPushInterface.init(this);
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    /** A destroyed screen leaves the list (MainActivity adds itself twice, so every entry goes). */
    public void removeActivity(Activity activity) {
        activities.removeAll(Collections.singleton(activity));
    }

    public void finishAllActivity() {
        for (Activity activity : activities) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activities.clear();
    }
}
