/*
 * Stores message lists pushed by the server into the local message database and then announces the
 * change with a "message_update" broadcast. The caller passes a JSON object whose "data" array is
 * parsed with fastjson into the bean type of the chosen kind, and each element becomes one row
 * with is_new set to "1". The writable handle comes from DbHelper, so DbHelper.load has to have
 * run first. On the first call in a process the object's qiniu_url and middle_endurl values are
 * also saved to shared preferences.
 */
package com.soltera.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.soltera.bean.MessageCommentBean;
import com.soltera.bean.MessageLikeBean;
import com.soltera.bean.MessagePrivateBean;
import com.soltera.bean.MessageSystemBean;
import com.soltera.utils.SharedPreferencesUtils;

import java.util.List;

public class DbUtils {

    /**
     * Created on the first writeDatabase call; because the URL saving sits inside the same null
     * check, the two URLs are stored only once while this class stays loaded.
     */
    static SharedPreferencesUtils sp;

    /**
     * These four values are the only ones the switch in writeDatabase matches.
     */
    public static final int MESSAGE_PRIVATE = 0;
    public static final int MESSAGE_LIKE = 1;
    public static final int MESSAGE_COMMENT = 2;
    public static final int MESSAGE_SYSTEM = 3;
    /**
     * messageKind picks the table through the MESSAGE_* constants. Any other value inserts nothing but
     * still broadcasts. object must carry a "data" array.
     */
    public static void writeDatabase(Context context,int messageKind,JSONObject object) {
        if (sp == null) {
            sp = new SharedPreferencesUtils(context);
            String qiniu_url = object.getString("qiniu_url");
            String middle_endurl = object.getString("middle_endurl");
            sp.KeepString("qiniu_url", qiniu_url);
            sp.KeepString("middle_endurl", middle_endurl);
        }
        // Null if DbHelper.load has not been called.
        SQLiteDatabase db = DbHelper.getWriteableDB();
        JSONArray array = object.getJSONArray("data");
        ContentValues cv;
        switch (messageKind) {
            case MESSAGE_PRIVATE:
                // The array is serialized back to text and parsed again so fastjson can bind each
                // element to the bean class by property name.
                List<MessagePrivateBean> privateBeans = JSON.parseArray(array.toJSONString(),MessagePrivateBean.class);
                for (int i=0;i<privateBeans.size();i++) {
                    cv = new ContentValues();
                    MessagePrivateBean bean = privateBeans.get(i);
                    // id is left out of the values so SQLite assigns it through autoincrement.
                    cv.put("others_head_pic", bean.getHead_pic());
                    cv.put("others_userid", bean.getChat_with_user_id());
                    cv.put("others_username", bean.getNickname());
                    cv.put("others_sex", bean.getSex());
                    cv.put("others_age", bean.getAge());
                    cv.put("date", bean.getSend_time());
                    cv.put("others_content", bean.getContent());
                    // Every inserted row starts as new; for example, a "data" array of three
                    // private messages adds three rows, each with is_new 1.
                    cv.put("is_new", "1");
                    db.insert("message_private_table",null,cv);
                }
                break;
            case MESSAGE_LIKE:
                List<MessageLikeBean> likeBeans = JSON.parseArray(array.toJSONString(),MessageLikeBean.class);
                for (int i=0;i<likeBeans.size();i++) {
                    cv = new ContentValues();
                    MessageLikeBean bean = likeBeans.get(i);
                    cv.put("others_head_pic", bean.getHead_pic());
                    cv.put("others_userid", bean.getClick_user_id());
                    cv.put("others_username", bean.getNickname());
                    // Here username and content are the current user's nickname and comment, taken
                    // from the bean's my_ fields.
                    cv.put("username", bean.getMy_nickname());
                    cv.put("content", bean.getMy_comment());
                    cv.put("date", bean.getDate_time());
                    cv.put("is_new", "1");
                    db.insert("message_like_table",null,cv);
                }
                break;
            case MESSAGE_COMMENT:
                List<MessageCommentBean> commentBeans = JSON.parseArray(array.toJSONString(),MessageCommentBean.class);
                for (int i=0;i<commentBeans.size();i++) {
                    cv = new ContentValues();
                    MessageCommentBean bean = commentBeans.get(i);
                    db.insert("message_comment_table",null,cv);
                }
                break;
            case MESSAGE_SYSTEM:
                List<MessageSystemBean> systemBeans = JSON.parseArray(array.toJSONString(),MessageSystemBean.class);
                for (int i=0;i<systemBeans.size();i++) {
                    cv = new ContentValues();
                    MessageSystemBean bean = systemBeans.get(i);
                    db.insert("message_system_table",null,cv);
                }
                break;
        }
        // The broadcast goes out after the switch, whatever the kind and however many rows were
        // inserted, including none.
        Intent intent = new Intent();
        intent.setAction("message_update");
        context.sendBroadcast(intent);
    }
}
