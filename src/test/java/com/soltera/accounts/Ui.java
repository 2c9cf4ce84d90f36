package com.soltera.accounts;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.alibaba.fastjson.JSONObject;
import com.soltera.DbUtils.SqliteHelper;
import com.soltera.R;
import com.soltera.TestServer;
import com.soltera.activity.LogActivity;
import com.soltera.utils.PictureUtils;
import com.widget.WheelView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

/** Steps the account tests share. */
final class Ui {
    private Ui() {
    }

    static String screen(Intent intent) {
        return intent.getComponent().getClassName();
    }

    /** Taps Register on the login screen, which fetches the school list into the local cache. */
    static void cacheSchools() throws Exception {
        LogActivity log = Robolectric.buildActivity(LogActivity.class).setup().get();
        log.findViewById(R.id.log_register).performClick();
        shadowOf(log).getNextStartedActivity();
        TestServer.waitFor(() -> cachedSchools() > 0);
    }

    static long cachedSchools() {
        try (SQLiteDatabase db = new SqliteHelper(RuntimeEnvironment.getApplication(), "daxuebangbang.db").getReadableDatabase()) {
            return DatabaseUtils.queryNumEntries(db, "schools");
        }
    }

    /** A user account on the server, as sign-up leaves it. */
    static JSONObject newUser(String phone, String password) throws Exception {
        return TestServer.get().db().add("users", new JSONObject(true).fluentPut("username", phone)
                .fluentPut("password", password).fluentPut("nickname", "用户" + phone.substring(7)).fluentPut("sex", "")
                .fluentPut("birthday", "").fluentPut("head_pic", "").fluentPut("school_id", "1").fluentPut("sign", "")
                .fluentPut("emotions", "0").fluentPut("home_address", "").fluentPut("lv", "1"));
    }

    /** A 300x400 PNG file, as a camera or the gallery would leave it. */
    static java.io.File photo() throws Exception {
        java.io.File f = java.io.File.createTempFile("photo", ".png");
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(300, 400, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", f);
        return f;
    }

    /** Answers the gallery pick the activity has just asked for with this picture. */
    static void pickFromGallery(Activity activity) throws Exception {
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).getNextStartedActivity();
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(photo())));
    }

    /** Confirms the birthday dialog showing now with this date. */
    static void pickBirthday(int year, int month, int day) {
        Dialog d = ShadowDialog.getLatestDialog();
        ((WheelView) d.findViewById(R.id.birth_year)).setCurrentItem(year - 1950);
        ((WheelView) d.findViewById(R.id.birth_month)).setCurrentItem(month - 1);
        ((WheelView) d.findViewById(R.id.birth_day)).setCurrentItem(day - 1);
        d.findViewById(R.id.birth_confirm).performClick();
    }

    /** Fetches and keeps an upload token, as the login screen does on open. */
    static void uploadToken() throws Exception {
        PictureUtils.getQiniuToken(RuntimeEnvironment.getApplication(), new PictureUtils.GetQiniuTokenListener() {
            @Override
            public void getTokenSuccess() {
            }

            @Override
            public void getTokenFailed(String error) {
            }
        });
        TestServer.waitFor(() -> !com.soltera.Screens.prefs().getString("uptoken", "").isEmpty());
    }

    /** Taps the view that shows this text, under root. */
    static boolean tapText(android.view.View root, String text) {
        if (root instanceof android.widget.TextView && text.equals(((android.widget.TextView) root).getText().toString())) {
            root.performClick();
            return true;
        }
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                if (tapText(g.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
