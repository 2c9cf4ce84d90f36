/*
 * Completes a new account after the phone step by collecting a nickname, sex, birthday, school,
 * enrollment year and an optional avatar. It then posts a sign-up request and, when that succeeds,
 * logs in with the same phone and password. Schools come from a local SQLite table into two
 * parallel lists that back a suggestion list, filtered as the user types, and tapping a row fixes
 * school_id. A chosen photo is uploaded to Qiniu only after a token request answers, and the
 * returned key is sent as head_pic. A successful login stores the session and profile in
 * preferences, sets a JPush alias once and opens MainActivity.
 */
package com.soltera.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.soltera.DbUtils.SqliteHelper;
import com.soltera.R;
import com.soltera.utils.ExampleUtil;
import com.soltera.utils.FileUtils;
import com.soltera.utils.GetPathFromUri;
import com.soltera.utils.LogUtils;
import com.soltera.utils.MyDialog;
import com.soltera.utils.PictureUtils;
import com.soltera.utils.RequestManager;
import com.soltera.utils.StartupUtil;
import com.soltera.utils.ToastUtil;
import com.soltera.utils.Utils;
import com.soltera.view.BirthDateDialog;
import com.soltera.widget.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.widget.OnWheelChangedListener;
import com.widget.WheelView;
import com.widget.adapters.ArrayWheelAdapter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks on back, the name delete icon, the avatar and the birthday row itself, and takes
 * year wheel moves through onChanged.
 */
public class LoginSubmitActivity extends BaseActivity implements View.OnClickListener, OnWheelChangedListener {

    private WheelView yera_wheel;

    private TextView title, paizhao, bendi;
    /**
     * Enrollment year sent as in_school_date and shown in tv_year1; it is written only by
     * onChanged and is null until that runs.
     */
    private String year;
    private String phone;
    private String password;
    private String code;
    private String school_id; // passed by RegisterSchoolActivity, or the school of the row tapped
    /**
     * Key Qiniu returned for the uploaded avatar; it stays empty when no upload succeeded and is
     * sent as head_pic either way.
     */
    String qiniuKey = "";

    private ImageView back;

    private RadioGroup rg_sex;
    private RadioButton rb_woman, rb_man;
    private RelativeLayout rl_birthday;
    private RelativeLayout rl_year;
    private ImageView iv_del;
    private RelativeLayout rl_invite;
    private RelativeLayout b_login;
    private TextView tv_year, tv_year1;
    private CircleImageView photo;
    private ImageView icon_photo;
    private Button bt_submit1;
    private Dialog progressDialog;
    private ProgressDialog progressDialog1;

    /**
     * Forty-one years from 1980 to 2020; index 20 is "2000", the default wheel position, and
     * "2016" sits at index 36.
     */
    String[] years = {"1980", "1981", "1982", "1983", "1984", "1985", "1986", "1987", "1988", "1989",
            "1990", "1991", "1992", "1993", "1994", "1995", "1996", "1997", "1998", "1999",
            "2000", "2001", "2002", "2003", "2004", "2005", "2006", "2007", "2008", "2009",
            "2010", "2011", "2012", "2013", "2014", "2015", "2016", "2017", "2018", "2019", "2020"};//定义年

    private SqliteHelper myhelper;
    /**
     * Parallel lists: index i of sh_school_list names the school whose id is at index i of
     * sh_school_id_list, because both are filled in the same loop. The adapter wraps
     * sh_school_list itself, so both lists are cleared and refilled in place and followed by
     * notifyDataSetChanged.
     */
    List<String> sh_school_list = new ArrayList<>();
    List<String> sh_school_id_list = new ArrayList<>();
    private View view;
    /**
     * Holds the year wheel and its confirm button, shown as a popup by showBirthdayDialog.
     */
    private View view1;
    private Context ctx;
    private EditText et_school;
    private ListView listView;
    private ArrayAdapter adapter = null;
    private boolean isClick;
    private EditText et_code;

    private EditText et_name;


    /**
     * Request bodies reused on each submit; doRegister and doLogin clear them first so no field
     * from an earlier try is left behind. The two URLs are built once, when the activity object is
     * created.
     */
    Map<String, String> commitMap = new HashMap<>();
    Map<String, String> loginMap = new HashMap<String, String>();
    String commitUrl = StartupUtil.getHost() + StartupUtil.getSignUp();
    String loginUrl = StartupUtil.getHost() + StartupUtil.getLogin();


    /**
     * photoUri is set only for gallery picks and is what the gallery branch decodes from;
     * mCurrentPhotoPath is the file path for both sources.
     */
    Uri photoUri = null;
    String mCurrentPhotoPath;
    static final int REQUEST_IMAGE_CAPTURE = 0, REQUEST_IMAGE_GALLERY = 1;

    PopupWindow popupWindow;


    UploadManager uploadManager;

    /**
     * 0 when the photo came from the camera, 1 from the gallery; uploadPhoto uses it to choose
     * between decoding the file and decoding through the content resolver.
     */
    int getPhotoMethod = 0;
    /**
     * Lets one failed put be repeated; it is reset on success and after the second failure, so
     * each new photo gets its own single retry.
     */
    boolean uploadRetried = false;
    boolean uploadTokenFetched = false; // true once the token request for this upload has answered
    DisplayImageOptions options = new DisplayImageOptions.Builder()
            .cacheInMemory(true) // 设置下载的图片是否缓存在内存中
            .cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
            .considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
            .build();
    /**
     * Receives the delayed message sent after a successful upload: an arg1 of 100 fills the bar,
     * and the dialog is then dismissed at once if the activity is still alive. A message with arg1
     * of 0 only dismisses it.
     */
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);

            // 这里做进度处理
            if (msg.arg1 != 0) {
                progressDialog1.setProgress(msg.arg1);
            }
            if (isValidContext(LoginSubmitActivity.this)) {
                if (progressDialog1.isShowing()) {
                    progressDialog1.dismiss();
                }
            }
        }
    };

    /**
     * Set in onResume and cleared in onPause; it is static, so every instance shares one value.
     */
    public static boolean isForeground = false;
    private static final int MSG_SET_ALIAS = 1001;
    /**
     * Makes the JPush alias call for MSG_SET_ALIAS with the alias in msg.obj; setAlias and the
     * timeout retry both go through here.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SET_ALIAS:
                    //调用JPush API设置Alias
                    JPushInterface.setAliasAndTags(getApplicationContext(), (String) msg.obj, null, mAliasCallback);
                    break;
            }
        }
    };

    /**
     * Code 0 records success in preferences; 6002 re-posts the same alias; any other code is
     * logged and not retried.
     */
    private final TagAliasCallback mAliasCallback = new TagAliasCallback() {

        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            String logs;
            switch (code) {
                case 0:
                    logs = "Set tag and alias success";
                    LogUtils.showLog(logs);
                    // doLogin reads this flag and skips setAlias once it holds "true", so the
                    // alias is set once per install rather than once per login.
                    sp.KeepString("set_alias", "true");
                    break;

                case 6002:
                    logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
                    LogUtils.showLog(logs);
                    // 1000 * 60 ms is one minute; the retry reuses the alias handed back to the
                    // callback.
                    mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SET_ALIAS, alias), 1000 * 60);
                    break;

                default:
                    logs = "Failed with errorCode = " + code;
                    LogUtils.showLog(logs);
            }

        }

    };

    /**
     * Reads the phone and password for both requests and an optional school_id, loads every school
     * before initView builds the adapter over that list, then fills the form and the year wheel.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload);
        myhelper = new SqliteHelper(this, "daxuebangbang.db");
        Intent intent = getIntent();
        phone = intent.getStringExtra("phone");
        password = intent.getStringExtra("password");
        code = intent.getStringExtra("code");
        school_id = intent.getStringExtra("school_id");

        LayoutInflater inflater = LayoutInflater.from(this);
        view = inflater.inflate(R.layout.pop_birthday, null);
        ctx = this;
        //解决弹出键盘遮挡输入框事件
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        view1 = inflater.inflate(R.layout.pop_school, null);
        // Appends rather than replaces; it runs before initView so the adapter is created over an
        // already filled list.
        querySchools();
        // Blocking dialog for register and login; the horizontal ProgressDialog below is used only
        // for the avatar upload.
        progressDialog = new MyDialog(this, R.style.progress);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog1 = new ProgressDialog(this);
        initView();
        // Shows the school and year already picked in RegisterSchoolActivity.
        if (school_id != null) et_school.setText(sp.GetString("school_name", ""));
        // The school text was set before this registers the TextWatcher, so pre-filling it does
        // not start a filtered query, and the lists still hold every school from querySchools.
        initClick();
        isClick = true;
        // Must follow initView, which looks up yera_wheel inside view1.
        setUpdateYear();
        if (school_id != null) {
            // indexOf gives the wheel position of the passed year, e.g. "2016" gives 36; a missing
            // year or one outside 1980 to 2020 gives -1. This replaces the default position 20.
            yera_wheel.setCurrentItem(java.util.Arrays.asList(years).indexOf(intent.getStringExtra("in_school_date")));
            // Uses whatever year holds once the wheel has moved, since year comes only from
            // onChanged; for "2016" the label reads "2016级".
            tv_year1.setText(year + "级");
        }

    }

    /**
     * Four visible rows over the years array, starting at index 20, which is "2000".
     */
    private void setUpdateYear() {
        if (years == null) {
            years = new String[]{""};
        }
        yera_wheel.setVisibleItems(4);
        yera_wheel.setViewAdapter(new ArrayWheelAdapter<String>(this, years));
        yera_wheel.setCurrentItem(20);
    }

    /**
     * Replaces both lists with rows whose sh_school contains temp anywhere, e.g. "tech" becomes
     * the pattern "%tech%". The "limit 5" rides inside the selection, so SQLite returns at most
     * five rows. Callers must call notifyDataSetChanged afterwards, and the database is opened and
     * closed on each call.
     */
    public void queryAllSchools(String temp) {
        SQLiteDatabase db = myhelper.getReadableDatabase();
        sh_school_list.clear();
        sh_school_id_list.clear();
        Cursor cursor = db.query("schools", new String[]{"id", "sh_id", "sh_school"},
                "sh_school like ? limit 5", new String[]{"%" + temp + "%"}, null, null, null);
        while (cursor.moveToNext()) {
            String sh_id = cursor.getString(cursor.getColumnIndex("sh_id"));
            String sh_school = cursor.getString(cursor.getColumnIndex("sh_school"));
            sh_school_list.add(sh_school);
            LogUtils.showLog("" + sh_school_list.toString());
            sh_school_id_list.add(sh_id);
        }
        cursor.close();
        db.close();
    }

    /**
     * Loads every row of schools without clearing first; onCreate calls it once, before the
     * adapter exists.
     */
    public void querySchools() {
        SQLiteDatabase db = myhelper.getReadableDatabase();
        Cursor cursor = db.query("schools", new String[]{"id", "sh_id", "sh_school"},
                null, null, null, null, null);
        while (cursor.moveToNext()) {
            String sh_id = cursor.getString(cursor.getColumnIndex("sh_id"));
            String sh_school = cursor.getString(cursor.getColumnIndex("sh_school"));
            sh_school_list.add(sh_school);
            sh_school_id_list.add(sh_id);
        }
        cursor.close();
        db.close();
    }

    //显示上传进度
    private void showProgress() {
        progressDialog1.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog1.setTitle("请稍等...");
        progressDialog1.setIndeterminate(false);
        progressDialog1.setCanceledOnTouchOutside(false);
        if (isValidContext(LoginSubmitActivity.this)) {
            progressDialog1.show();
        }

        progressDialog1.setMax(100);
        progressDialog1.setProgress(0);
    }


    /**
     * Binds the form views; the year wheel and its confirm button live in view1, not in the
     * activity layout, so they are found through view1.
     */
    private void initView() {
        photo = (CircleImageView) findViewById(R.id.head);
        icon_photo = (ImageView) findViewById(R.id.camera);
        back = (ImageView) findViewById(R.id.back);
        iv_del = (ImageView) findViewById(R.id.et_del);
        tv_year = (TextView) findViewById(R.id.tv_year);
        et_name = (EditText) findViewById(R.id.et_name);
        rg_sex = ((RadioGroup) findViewById(R.id.rg_sex));
        rb_woman = (RadioButton) findViewById(R.id.rb_woman);
        rb_man = (RadioButton) findViewById(R.id.rb_man);
        b_login = ((RelativeLayout) findViewById(R.id.log_login));

        rl_birthday = (RelativeLayout) findViewById(R.id.rl_birthday);

        yera_wheel = (WheelView) view1.findViewById(R.id.yera_wheel);
        bt_submit1 = (Button) view1.findViewById(R.id.bt_submit1);

        et_school = (EditText) findViewById(R.id.et_school);


        et_code = (EditText) findViewById(R.id.et_code);
        tv_year1 = (TextView) findViewById(R.id.tv_year1);

        rl_invite = (RelativeLayout) findViewById(R.id.rl_invite);
        rl_year = (RelativeLayout) findViewById(R.id.rl_year);

        // The suggestion list starts hidden, and the adapter is created only once and shares
        // sh_school_list.
        listView = (ListView) findViewById(R.id.listview);
        listView.setVisibility(View.GONE);
        if (adapter == null) {
            adapter = new ArrayAdapter<String>(this, R.layout.listview_item_wanshanziliao, sh_school_list);
        }
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes both parallel lists, and both values are read before setText
                // runs. setText fires the TextWatcher, which refills the lists and shows the list
                // again; the visibility calls after it hide the list and restore the other rows,
                // so their order matters.
                school_id = sh_school_id_list.get(position);
                et_school.setText(sh_school_list.get(position));
                et_school.setSelection(et_school.length());
                listView.setVisibility(View.GONE);
                rl_year.setVisibility(View.VISIBLE);
                rl_invite.setVisibility(View.VISIBLE);
                b_login.setVisibility(View.VISIBLE);
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);//关闭软键盘
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        });

        // Each wheel move calls onChanged, which keeps year in step with the wheel.
        yera_wheel.addChangingListener(this);

        rl_year.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showBirthdayDialog();
            }
        });
        // Confirms the wheel: closes the popup that showBirthdayDialog stored and shows year with
        // the 级 suffix. popupWindow is assigned only in showBirthdayDialog, so this button is
        // reachable only after rl_year was tapped.
        bt_submit1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                tv_year1.setText(year + "级");
            }
        });

    }

    /**
     * An empty alias or one ExampleUtil rejects stops here with a toast; a valid one is posted to
     * mHandler, which makes the JPush call.
     */
    private void setAlias(String s) {
        String aliasString = s;
        if (TextUtils.isEmpty(aliasString)) {
            Toast.makeText(this, "推送失败", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!ExampleUtil.isValidTagAndAlias(aliasString)) {
            Toast.makeText(this, "推送失败", Toast.LENGTH_SHORT).show();
            return;
        }
        // 调用JPush API设置Alias
        mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_ALIAS, aliasString));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        sh_school_id_list.clear();
        sh_school_list.clear();

    }

    /**
     * After onPause emptied the lists, a non-empty school text refills them with up to five
     * matches, so checkEmpty's school test can pass again without retyping.
     */
    @Override
    protected void onResume() {
        isForeground = true;
        super.onResume();
        JPushInterface.onResume(this);
        if (sh_school_id_list.isEmpty() && !TextUtils.isEmpty(et_school.getText().toString())) {
            queryAllSchools(et_school.getText().toString());
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Empties both lists and the list view; onResume rebuilds them from the school text.
     */
    @Override
    protected void onPause() {
        isForeground = false;
        super.onPause();
        sh_school_id_list.clear();
        sh_school_list.clear();
        adapter.notifyDataSetChanged();
        JPushInterface.onPause(this);
    }


    /**
     * newValue is an index into years, e.g. 20 gives "2000".
     */
    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        year = years[newValue];
        LogUtils.showLog("year" + year);
    }


    /**
     * Shows the enrollment-year popup from view1 at the bottom of the screen and dims the window
     * to 0.5 alpha until dismissal restores 1. Each call makes a new PopupWindow and stores it for
     * bt_submit1 to dismiss; focusable and outside-touchable let a tap outside close it.
     */
    private void showBirthdayDialog() {

        if (view1 != null) {
            popupWindow = new PopupWindow(view1,
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.WRAP_CONTENT);
            //设置动画效果
            popupWindow.setAnimationStyle(R.style.dialogstyle);
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            //设置背景半透明
            backgroundAlpha(0.5f);
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            popupWindow.showAtLocation(view1, Gravity.BOTTOM, 0, 0);
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    backgroundAlpha(1f);
                }
            });
        }
    }

    /**
     * 设置添加屏幕的背景透明度
     *
     * @param bgAlpha
     */
    public void backgroundAlpha(float bgAlpha) {
        // Changes the opacity of the whole activity window: 0.5 while the year popup shows and 1
        // after it closes. The dim flag is added on every call.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(lp);
    }


    /**
     * Sex defaults to man and is written to preferences at once, so doRegister finds a value even
     * if the radio group is never touched; each change rewrites it as "0" or "1".
     */
    private void initClick() {
        back.setOnClickListener(this);
        iv_del.setOnClickListener(this);
        photo.setOnClickListener(this);
        rl_birthday.setOnClickListener(this);

        rb_man.setChecked(true);
        sp.KeepString("sex", "1");
        rg_sex.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_woman:
                        rb_woman.setChecked(true);
                        rb_man.setChecked(false);
                        sp.KeepString("sex", "0");
                        break;
                    case R.id.rb_man:
                        rb_man.setChecked(true);
                        rb_woman.setChecked(false);
                        sp.KeepString("sex", "1");
                        break;
                }
            }
        });
        // A submit passes two filters: NoDoubleClickListener drops clicks within 500 ms of the
        // last accepted one, then Utils.isFastClick is checked. Only a form that passes checkEmpty
        // reaches doRegister.
        b_login.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                if (checkEmpty()) {
                    if (Utils.isFastClick()) {
                        return;
                    } else {
                        // This dialog is not cancelable and is closed in the doRegister and doLogin callbacks.
                        progressDialog.show();
                        doRegister();
                    }
                }
            }
        });
        et_school.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // Empty text hides the suggestions and restores the year, invite and submit rows.
            // Otherwise the lists are refilled with up to five matches, and the suggestion list
            // replaces those rows only when something matched. With no match the views stay as
            // they were and both lists are left empty, which checkEmpty then rejects.
            @Override
            public void afterTextChanged(Editable s) {
                String tempName = et_school.getText().toString();
                if (tempName.equals("")) {
                    listView.setVisibility(View.GONE);
                    rl_year.setVisibility(View.VISIBLE);
                    rl_invite.setVisibility(View.VISIBLE);
                    b_login.setVisibility(View.VISIBLE);
                } else {
                    queryAllSchools(tempName);
                    adapter.notifyDataSetChanged();
                    if (sh_school_list.size() > 0) {
                        listView.setVisibility(View.VISIBLE);
                        rl_year.setVisibility(View.GONE);
                        rl_invite.setVisibility(View.GONE);
                        b_login.setVisibility(View.GONE);
                    }
                }
            }
        });


    }

    //监听事件
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.back:
                finish();
                break;
            case R.id.et_del:
                if (!TextUtils.isEmpty(et_name.getText().toString())) {
                    et_name.setText("");
                }
                break;

            case R.id.rl_birthday:
                getDate();
                break;

            case R.id.head:
                showMyDialog();
                break;

            default:
                break;
        }

    }

    /**
     * Splits on separator, which is a regular expression, and parses each part as an int into a
     * five-slot array. Null or empty input gives all zeros. "1998-7-15" with "-" gives {1998, 7,
     * 15, 0, 0}. More than five parts throws ArrayIndexOutOfBoundsException, and a non-numeric
     * part throws NumberFormatException.
     */
    public static int[] getYMDArray(String datetime, String separator) {

        int[] date = new int[]{0, 0, 0, 0, 0};

        if (datetime != null && datetime.length() > 0) {

            String[] dates = datetime.split(separator);
            //这里自己简单解析:


            int p = 0;
            for (String temp : dates) {

                date[p] = Integer.valueOf(temp).intValue();
                p++;
            }
        }

        return date;
    }

    /**
     * Pre-selects the birthday dialog with the date shown in tv_year, e.g. "1998-7-15" passes
     * 1998, 7 and 15, while empty text passes zeros. The picked values are written back as year,
     * month and day joined by dashes, which checkEmpty tests and doRegister sends. Screen width
     * and height in pixels also go to the dialog.
     */
    private void getDate() {

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels; // 屏幕宽（像素，如：800p）
        int height = dm.heightPixels; // 屏幕高（像素，如：1280p）
        String birthdayText = tv_year.getText().toString();
        int[] date = getYMDArray(birthdayText, "-");
        //打开日历记事本
        BirthDateDialog birthDiolog = new BirthDateDialog(this, new BirthDateDialog.PriorityListener() {
            //实现自己的业务逻辑函数
            @Override
            public void refreshPriorityUI(String sltYear, String sltMonth, String sltDay) {
                tv_year.setText(sltYear + "-" + sltMonth + "-" + sltDay);
            }
        }, date[0], date[1], date[2], width, height, null);

        // Set after construction and before show, so the dialog opens docked at the bottom with
        // the shared animation.
        Window window = birthDiolog.getWindow();
        window.setGravity(Gravity.BOTTOM); // 此处设置dialog显示在底部
        window.setWindowAnimations(R.style.dialogstyle);
        birthDiolog.setCancelable(true);
        birthDiolog.show();

    }

    /**
     * Checks the name, birthday, school text and year label in that order and toasts the first
     * blank one. A school typed but never matched leaves the id list empty and fails the last
     * test.
     */
    private boolean checkEmpty() {
        if (TextUtils.isEmpty(et_name.getText().toString())) {
            ToastUtil.showShort(LoginSubmitActivity.this, "姓名为空，请填写!");
            return false;
        }
        if (TextUtils.isEmpty(tv_year.getText().toString())) {
            ToastUtil.showShort(LoginSubmitActivity.this, "生日为空，请填写!");
            return false;
        }
        if (TextUtils.isEmpty(et_school.getText().toString())) {
            ToastUtil.showShort(LoginSubmitActivity.this, "学校为空，请选择!");
            return false;
        }
        if (TextUtils.isEmpty(tv_year1.getText().toString())) {
            ToastUtil.showShort(LoginSubmitActivity.this, "入学年份为空，请填写!");
            return false;
        }
        // This check guards the get(0) in doRegister. onPause clears both lists and onResume
        // refills them from the school text.
        if (sh_school_id_list.size() == 0) {
            ToastUtil.showShort(LoginSubmitActivity.this, "请选择正确的学校!");
            return false;
        }
        return true;
    }

    /**
     * Lets the user choose the camera or the gallery for the avatar; each choice starts its intent
     * and closes the picker, and the result returns in onActivityResult.
     */
    private void showMyDialog() {
        View view = LayoutInflater.from(this).inflate(
                R.layout.dialog_edit_touxiang, null);
        final Dialog dialog = new Dialog(this, R.style.dialog);
        dialog.setContentView(view);
        dialog.show();
        title = (TextView) view.findViewById(R.id.pic_title);
        paizhao = (TextView) view.findViewById(R.id.paizhao_shangchuan);
        bendi = (TextView) view.findViewById(R.id.bendi_shangchuan);
        title.setText("头像上传");
        paizhao.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                TakePicture();
                dialog.dismiss();
                //修改头像
            }
        });
        bendi.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getPicFromGallery();
                dialog.dismiss();
            }
        });
    }


    /**
     * Acts only when some app can handle the capture intent. The target path is saved in
     * mCurrentPhotoPath before launch because the camera writes the full image to EXTRA_OUTPUT and
     * returns no path; onActivityResult reads it back.
     */
    private void TakePicture() {
        //启动相机
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                photoFile = FileUtils.createImageFile();
            } catch (IOException ex) {
                // Error occurred while creating the File
                ToastUtil.showShort(this, "无法创建照片文件！");
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                mCurrentPhotoPath = photoFile.getAbsolutePath();
                LogUtils.showLog("mCurrentPhotoPath = " + mCurrentPhotoPath);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
            }
        }
    }

    /**
     * The picked content Uri comes back in onActivityResult under REQUEST_IMAGE_GALLERY.
     */
    private void getPicFromGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, REQUEST_IMAGE_GALLERY);
    }

    /**
     * Results other than RESULT_OK are ignored. A camera result shows and uploads the saved file,
     * while a gallery result keeps the Uri for decoding and turns it into a file path for display
     * and orientation. The upload starts only when a path exists.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_IMAGE_CAPTURE:
                    ImageLoader.getInstance().displayImage("file://" + mCurrentPhotoPath, photo, options);
                    icon_photo.setVisibility(View.GONE);
                    getPhotoMethod = 0;
                    if (!TextUtils.isEmpty(mCurrentPhotoPath)) {
                        uploadPhoto();
                    }
                    break;
                case REQUEST_IMAGE_GALLERY:
                    Uri uri = data.getData();
                    if (uri != null) {
                        mCurrentPhotoPath = GetPathFromUri.getPath(this, uri);
                        ImageLoader.getInstance().displayImage("file://" + mCurrentPhotoPath, photo, options);
                        icon_photo.setVisibility(View.GONE);
                        getPhotoMethod = 1;
                        photoUri = uri;
                    }
                    if (!TextUtils.isEmpty(mCurrentPhotoPath)) {
                        uploadPhoto();
                    }
                    break;
            }
        }
    }

    /**
     * Each attempt enters twice: the first entry only starts the token request and returns, and
     * the token callback sets uploadTokenFetched and calls back in. That second entry clears the
     * flag, so the next attempt asks for a fresh token.
     */
    private void uploadPhoto() {
        showProgress();

        // The upload waits for the token request's answer; getQiNiuToken comes back here with it.
        if (!uploadTokenFetched) {
            getQiNiuToken();
            return;
        }
        uploadTokenFetched = false;

        Bitmap bitmap = null;

        Log.i("upload", "getPhotoMethod = " + getPhotoMethod);
        // The first decode reads only the dimensions, not the pixels.
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        bmOptions.inJustDecodeBounds = true;
        if (getPhotoMethod == 0) {//camera
            BitmapFactory.decodeFile(mCurrentPhotoPath, bmOptions);
        } else {//gallery
            ContentResolver resolver = getContentResolver();
            try {
                PictureUtils.decodeUri(resolver, photoUri, bmOptions);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }

        int height = bmOptions.outHeight;
        int width = bmOptions.outWidth;

        // Sample size against a 72 by 128 target, e.g. a 3000 wide by 4000 high photo gives
        // min(4000/128, 3000/72) = min(31, 41) = 31. The decoder rounds this down to a power of
        // two, 16, giving about 187 by 250. An image smaller than the target gives 0 and is
        // decoded at full size.
        int scaleFactor = Math.min(height / 128, width / 72);

        bmOptions.inJustDecodeBounds = false;
        bmOptions.inSampleSize = scaleFactor;

        if (getPhotoMethod == 0) {//camera
            bitmap = BitmapFactory.decodeFile(mCurrentPhotoPath, bmOptions);
            if (bitmap != null) {
                // Turns the bitmap by the angle PictureUtils reads from the file, so the avatar is
                // upright.
                bitmap = PictureUtils.rotateBitmap(PictureUtils.readPictureDegree(mCurrentPhotoPath), bitmap);
            }
        } else {//gallery
            ContentResolver resolver = getContentResolver();
            try {
                bitmap = PictureUtils.decodeUri(resolver, photoUri, bmOptions);
                if (bitmap != null) {
                    bitmap = PictureUtils.rotateBitmap(PictureUtils.readPictureDegree(GetPathFromUri.getPath(this, photoUri)), bitmap);
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }

        // Either decode failing ends the attempt here, without the retry.
        if (bitmap == null) {
            ToastUtil.showShort(LoginSubmitActivity.this, "上传失败!");
            if (isValidContext(LoginSubmitActivity.this)) {
                if (progressDialog1.isShowing()) {
                    progressDialog1.dismiss();
                }
            }
            return;
        }

        String key = null;
        // A new UploadManager is built for each attempt from the shared Qiniu config.
        uploadManager = new UploadManager(StartupUtil.getQiniuConfig());
        // Reads the token just stored under "uptoken", or the one kept before if that request
        // failed.
        String token = sp.GetString("uptoken", "");
        // Shows a random value from 0 to 98 before the put; the bar only reaches 100 through
        // handler after a successful upload.
        Random random = new Random();
        progressDialog1.setProgress(random.nextInt(99));
        uploadManager.put(toJpegBytes(bitmap), key, token,
                new UpCompletionHandler() {
                    @Override
                    public void complete(String s, ResponseInfo responseInfo, JSONObject jsonObject) {
                        // Only status 200 with a non-empty key in the response counts as success
                        // and sets qiniuKey; handler then fills and closes the bar one second
                        // later.
                        if (responseInfo.statusCode == 200) {
                            uploadRetried = false;
                            String key = null;
                            try {
                                key = jsonObject.getString("key");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            if (!TextUtils.isEmpty(key)) {
                                qiniuKey = key;
                                Message message = new Message();
                                message.arg1 = 100;
                                handler.sendMessageDelayed(message, 1000);
                            } else {
                                ToastUtil.showShort(LoginSubmitActivity.this, "上传失败，请检查网络!");
                                if (isValidContext(LoginSubmitActivity.this)) {
                                    if (progressDialog1.isShowing()) {
                                        progressDialog1.dismiss();
                                    }
                                }
                            }
                        } else if (!uploadRetried) {
                            // A non-200 response runs the whole upload once more: progress dialog,
                            // token request, decode and put.
                            uploadRetried = true;
                            uploadPhoto();
                        } else {
                            uploadRetried = false;
                            ToastUtil.showShort(LoginSubmitActivity.this, "上传失败，请检查网络!");
                            if (isValidContext(LoginSubmitActivity.this)) {
                                if (progressDialog1.isShowing()) {
                                    progressDialog1.dismiss();
                                }
                            }
                        }
                    }
                }, null);
    }

    /**
     * Both outcomes set uploadTokenFetched and re-enter uploadPhoto, so a failed token request
     * still attempts the put with whatever uptoken preferences hold. checkLoginStatus receives the
     * failure text first.
     */
    private void getQiNiuToken() {
        PictureUtils.getQiniuToken(LoginSubmitActivity.this, new PictureUtils.GetQiniuTokenListener() {
            @Override
            public void getTokenSuccess() {
                uploadTokenFetched = true;
                uploadPhoto();
            }

            @Override
            public void getTokenFailed(String failedInfo) {
                checkLoginStatus(failedInfo);
                uploadTokenFetched = true;
                uploadPhoto();
            }
        });
    }

    private double Dp2Px(int i) {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        double dpi = dm.density;
        return i * dpi / 3;
    }


    /**
     * Compresses to JPEG at quality 85 in memory; this byte array is what the put sends.
     */
    public byte[] toJpegBytes(Bitmap bm) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.JPEG, 85, stream);
        return stream.toByteArray();
    }


    /**
     * Sends the form as the sign-up request, taking sex from preferences and head_pic from
     * qiniuKey, which is empty when no upload succeeded. The blocking dialog closes on failure, on
     * a status other than "true" or on bad JSON; on "true" it stays up and doLogin closes it.
     */
    private void doRegister() {
        commitMap.clear();
        commitMap.put("timestamp", requestManager.getTimeStamp(LoginSubmitActivity.this));//获取当前的时间戳
        commitMap.put("phone", phone);
        commitMap.put("password", password);
        commitMap.put("school_id", school_id);
        commitMap.put("in_school_date", year);
        commitMap.put("birthday", tv_year.getText().toString());
        commitMap.put("head_pic", qiniuKey);
        commitMap.put("nickname", et_name.getText().toString());
        commitMap.put("sex", sp.GetString("sex", ""));
        //调用request()接口请求数据
        requestManager.request(commitMap, commitUrl, new RequestManager.RequestListener() {
            @Override
            public void onFailure(String result) {
                //返回错误信息(暂定)
                ToastUtil.showShort(LoginSubmitActivity.this, result);
                progressDialog.dismiss();
            }


            @Override
            public void onResponse(String result) {
                //解析返回的Json结果
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String msg = jsonObject.getString("msg");
                    ToastUtil.showShort(LoginSubmitActivity.this, msg);
                    String status = jsonObject.getString("status");
                    if ("true".equals(status)) {
                        doLogin();
                    } else {
                        progressDialog.dismiss();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    progressDialog.dismiss();
                }
            }
        });
    }

    /**
     * Casts to Activity, so it accepts only an Activity; isDestroyed needs API level 17 or later.
     */
    private boolean isValidContext(Context c) {
        Activity a = (Activity) c;

        if (a.isDestroyed() || a.isFinishing()) {
            return false;
        } else {
            return true;
        }
    }

    // 判断是否双击
    public abstract class NoDoubleClickListener implements View.OnClickListener {
        public static final int MIN_CLICK_DELAY_TIME = 500;
        private long lastClickTime = 0;


        @Override
        public void onClick(View view) {

            long currentTime = Calendar.getInstance().getTimeInMillis();
            if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
                lastClickTime = currentTime;

                onNoDoubleClick(view);

            }


        }

        protected abstract void onNoDoubleClick(View view);
    }

    /**
     * Logs in with the phone and password just registered and closes the blocking dialog before
     * parsing. qiniu_url, end_url and token are read and stored whatever the status; a missing one
     * throws into the catch and skips the rest, including navigation.
     */
    private void doLogin() {
        loginMap.clear();
        loginMap.put("username", phone);
        loginMap.put("password", password);
        loginMap.put("timestamp", requestManager.getTimeStamp(LoginSubmitActivity.this));
        requestManager.request(loginMap, loginUrl, new RequestManager.RequestListener() {
            @Override
            public void onFailure(String result) {
                ToastUtil.showShort(LoginSubmitActivity.this, result);
                progressDialog.dismiss();
            }

            @Override
            public void onResponse(String result) {
                try {
                    progressDialog.dismiss();
                    JSONObject jsonObject = new JSONObject(result);
                    String status = jsonObject.getString("status");
                    String msg = jsonObject.getString("msg");
                    ToastUtil.showShort(LoginSubmitActivity.this, msg);
                    sp.KeepString("qiniu_url", jsonObject.getString("qiniu_url"));
                    sp.KeepString("end_url", jsonObject.getString("end_url"));
                    sp.KeepString("token", jsonObject.getString("token"));
                    if ("true".equals(status)) {
                        // Only a "true" status stores the profile from data, the phone and the
                        // birthday shown in tv_year, and marks is_first.
                        JSONObject data = jsonObject.getJSONObject("data");
                        sp.KeepString("id", data.getString("id"));
                        sp.KeepString("username", data.getString("username"));
                        sp.KeepString("nickname", data.getString("nickname"));
                        sp.KeepString("sex", data.getString("sex"));
                        sp.KeepString("head_pic", data.getString("head_pic"));
                        sp.KeepString("school_id", data.getString("school_id"));
                        sp.KeepString("home_address", data.getString("home_address"));
                        sp.KeepString("phone", phone);
                        sp.KeepString("birthday", tv_year.getText().toString());
                        sp.KeepString("is_first", "true");

                        // The alias is the user id; it is requested only until the JPush callback
                        // has recorded set_alias.
                        if (!sp.GetString("set_alias", "").equals("true")) {
                            setAlias(data.getString("id"));
                        }

                        // MainActivity starts without this activity being finished.
                        Intent intent = new Intent(LoginSubmitActivity.this, MainActivity.class);
                        startActivity(intent);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
