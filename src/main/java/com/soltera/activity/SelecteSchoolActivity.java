/*
 * Lets a user pick a school and an entry year, then passes the phone and password it received on
 * to YourActivity. Schools come from a local SQLite table: every row loads at start, and each
 * non-empty edit of the school field reloads up to five name matches into two parallel lists
 * (names and ids) that back the suggestion list. Tapping a suggestion sets school_id, and the year
 * comes from a wheel in a bottom popup. The next button sends phone, password, school id and year,
 * and stores the school name in preferences. onPause empties the lists and onResume refills them
 * from the field text.
 */
package com.soltera.activity;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soltera.DbUtils.SqliteHelper;
import com.soltera.R;
import com.soltera.utils.LogUtils;
import com.soltera.utils.SharedPreferencesUtils;
import com.soltera.utils.ToastUtil;
import com.soltera.utils.Utils;
import com.widget.OnWheelChangedListener;
import com.widget.WheelView;
import com.widget.adapters.ArrayWheelAdapter;

import java.util.ArrayList;
import java.util.List;

public class SelecteSchoolActivity extends BaseActivity implements View.OnClickListener, OnWheelChangedListener {
    private ImageView iv_back;
    private TextView tv_next;
    private EditText et_school;
    private TextView tv_year;
    private EditText et_invite_code;
    private String phone;
    private String password;
    private RelativeLayout rl_shcool;
    private RelativeLayout rl_year;
    private RelativeLayout rl_code;
    private Button bt_submit;
    private Button bt_submit1;
    private ListView listView;
    SharedPreferencesUtils sp;

    private SqliteHelper myhelper;
    int selected_position = 0;
    private String school_id; // the school of the row tapped
    /**
     * Names and ids are parallel, so index i of both lists is the same row: querySchools and
     * queryAllSchools add to both in the same order. The adapter shows this names list itself, so
     * changes appear after notifyDataSetChanged.
     */
    List<String> sh_school_list = new ArrayList<>();
    List<String> sh_school_id_list = new ArrayList<>();
    /**
     * Shared by the year popup and the school dropdown; bt_submit1 dismisses whichever one was
     * built last.
     */
    PopupWindow popupWindow;

    /**
     * Popup layout inflated once in onCreate and reused each time the year popup opens; the wheel
     * and bt_submit1 are looked up inside it, not in the activity layout.
     */
    private View view;
    private WheelView yera_wheel;
    private String year;
    /**
     * Holds 41 entries, 1980 through 2020. A wheel index maps straight into this array, so index
     * 20 is "2000".
     */
    String[] years = {"1980", "1981", "1982", "1983", "1984", "1985", "1986", "1987", "1988", "1989", "1990", "1991",
            "1992", "1993", "1994", "1995", "1996", "1997", "1998", "1999", "2000", "2001",
            "2002", "2003", "2004", "2005", "2006", "2007", "2008", "2009", "2010", "2011", "2012", "2013", "2014",
            "2015", "2016", "2017","2018","2019","2020"};
    private String id;

    Boolean isChange =false;
    /**
     * Built over sh_school_list itself, so refilling that list and calling notifyDataSetChanged is
     * how the suggestions update.
     */
    private ArrayAdapter adapter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_school);
        initTotalBar();
        sp = new SharedPreferencesUtils(this);
        myhelper = new SqliteHelper(this, "daxuebangbang.db");

        Intent intent = getIntent();

        this.phone = intent.getStringExtra("phone");
        this.password = intent.getStringExtra("password");
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams
                .SOFT_INPUT_ADJUST_PAN);

        // Inflated with no parent because it is only ever shown through a PopupWindow. It must
        // exist before initView, which finds the wheel and bt_submit1 inside it.
        view = LayoutInflater.from(this).inflate(R.layout.pop_school, null);


        // Order matters: querySchools fills the lists before initView wraps them in the adapter,
        // and initView finds the wheel before initClick and setUpdateYear use it.
        querySchools();
        initView();
        initClick();
        setUpdateYear();
    }


    /**
     * 根据关键词查找学校
     */
    public void queryAllSchools(String temp) {
        SQLiteDatabase db = myhelper.getReadableDatabase();
        // Both lists are emptied first, so a new search replaces the old matches instead of adding
        // to them.
        sh_school_list.clear();
        sh_school_id_list.clear();
        // The limit is appended to the WHERE text, so at most five rows come back. The typed text
        // is wrapped in % for a substring match anywhere in the name.
        Cursor cursor = db.query("schools", new String[]{"id", "sh_id", "sh_school"}, "sh_school like ? limit 5", new String[]{"%" + temp + "%"}, null, null, null);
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
     * 查找所有学校
     */
    public void querySchools() {
        SQLiteDatabase db = myhelper.getReadableDatabase();
        // With no selection, every row of schools is read. Unlike queryAllSchools this does not
        // clear the lists first, so it relies on being called once, from onCreate, on empty lists.
        Cursor cursor = db.query("schools", new String[]{"id", "sh_id", "sh_school"}, null, null, null, null, null);
        while (cursor.moveToNext()) {
            String sh_id = cursor.getString(cursor.getColumnIndex("sh_id"));
            String sh_school = cursor.getString(cursor.getColumnIndex("sh_school"));
            sh_school_list.add(sh_school);
            sh_school_id_list.add(sh_id);
        }
        LogUtils.showLog("" + sh_school_list.size());
        LogUtils.showLog("" + sh_school_id_list.size());
        cursor.close();
        db.close();
    }

    //弹框选择入学年份
    private void showBirthdayDialog() {
        if (view != null) {
            // A new PopupWindow is built on each open around the same inflated view; making it
            // focusable lets the wheel and button take input.
            popupWindow = new PopupWindow(view,
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setBackgroundDrawable(new BitmapDrawable());

            // Dims the activity while the popup is open; the dismiss listener below puts it back
            // to full opacity.
            backgroundAlpha(0.5f);

            WindowManager m = (WindowManager) getSystemService(WINDOW_SERVICE);
            popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);

            //添加pop窗口关闭事件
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
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // 0.5f half-dims the window and 1f restores it. FLAG_DIM_BEHIND is added on each call and
        // is never cleared in this class.
        lp.alpha = bgAlpha; //0.0-1.0
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(lp);
    }

    //初始化滚轮选择器
    private void setUpdateYear() {
        if (years == null) {
            years = new String[]{""};
        }

        yera_wheel.setVisibleItems(4);
        yera_wheel.setViewAdapter(new ArrayWheelAdapter<>(this, years));
        // Starts on index 20, which is "2000". The year field is assigned only in onChanged.
        yera_wheel.setCurrentItem(20);

    }

    private void initClick() {
        iv_back.setOnClickListener(this);
        tv_next.setOnClickListener(this);
        et_school.setOnClickListener(this);
        et_invite_code.setOnClickListener(this);
        yera_wheel.addChangingListener(this);
        rl_year.setOnClickListener(this);
        bt_submit1.setOnClickListener(this);
        et_school.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                //输入框内容改变时
                final String tempName = et_school.getText().toString();//获取输入框内容
                // Empty text, including the setText("") done by tv_next, hides the suggestions and
                // brings back the year and invite rows without touching the lists.
                if (tempName.equals("")) {
                    listView.setVisibility(View.GONE);
                    rl_year.setVisibility(View.VISIBLE);
                    rl_code.setVisibility(View.VISIBLE);
                } else {
                    // Any edit drops an id tapped earlier, so tv_next falls back to the first
                    // match unless a row is tapped again.
                    school_id = null;
                    queryAllSchools(tempName);//查找数据库中包含输入框内容的列表
                    adapter.notifyDataSetChanged();//更新listview数据
                    //更新删选列表的显示
                    if (sh_school_list.size() > 0) {  //查询到了就显示出来
                        listView.setVisibility(View.VISIBLE);
                        rl_year.setVisibility(View.GONE);
                        rl_code.setVisibility(View.GONE);
                    }
                }
            }
        });

    }

    private void initView() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_next = (TextView) findViewById(R.id.tv_next);
        et_school = (EditText) findViewById(R.id.et_school);
        tv_year = (TextView) findViewById(R.id.tv_year);
        et_invite_code = (EditText) findViewById(R.id.et_invite_code);
        rl_shcool = (RelativeLayout) findViewById(R.id.rl_shcool);
        rl_code = (RelativeLayout) findViewById(R.id.rl_code);
        rl_year = (RelativeLayout) findViewById(R.id.rl_year);
        yera_wheel = (WheelView) view.findViewById(R.id.yera_wheel);
        bt_submit1 = (Button) view.findViewById(R.id.bt_submit1);
        listView = (ListView) findViewById(R.id.listview);
        listView.setVisibility(View.GONE);

        // Created only once, so the same adapter bound to sh_school_list is the one that the
        // watcher, onResume and onPause notify.
        if (adapter == null) {
            adapter = new ArrayAdapter(this, R.layout.listview_item_wanshanziliao, sh_school_list);
        }
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The id is read before setText because setText fires the watcher, which clears
                // and refills both lists and nulls school_id. school_id is then assigned after it
                // so the tapped id survives.
                String tappedId = sh_school_id_list.get(position);
                et_school.setText(sh_school_list.get(position));
                school_id = tappedId;
                et_school.setSelection(et_school.length());
                // The watcher has just shown the list again for the new text, so it is hidden here
                // afterwards.
                listView.setVisibility(View.GONE);
                rl_year.setVisibility(View.VISIBLE);
                rl_code.setVisibility(View.VISIBLE);
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.rl_year:
                showBirthdayDialog();
                break;
            case R.id.tv_next:

                // Checks the school text, then the year text. tv_year gets text only when
                // bt_submit1 closes the year popup.
                if (TextUtils.isEmpty(et_school.getText().toString())) {
                    ToastUtil.showShort(this, "学校不能为空");
                } else if (TextUtils.isEmpty(tv_year.getText().toString())) {
                    ToastUtil.showShort(this, "入学年份不能为空");
                } else {
                    // 清空输入框前先保存学校名称
                    String schoolName = et_school.getText().toString();
                    // Clearing the field fires the watcher's empty branch, which hides the list.
                    // The lists themselves stay filled for the id lookup below.
                    et_school.setText("");
                    if (sh_school_id_list.size() > 0) {
                        // Utils.isFastClick decides whether a repeated tap is ignored; only a tap
                        // it does not flag starts YourActivity.
                        if (!Utils.isFastClick()){
                            Intent intent = new Intent(this, YourActivity.class);
                            intent.putExtra("phone", phone);
                            intent.putExtra("password", password);
                            LogUtils.showLog(sh_school_id_list.get(0) + "   mmmm");
                            // If the lists are empty, the tap does nothing. A name typed but not
                            // tapped sends its first match.
                            intent.putExtra("school_id", school_id != null ? school_id : sh_school_id_list.get(0));
                            // Sends the last value onChanged stored.
                            intent.putExtra("in_school_date", year);
                            // Stored under school_name, using the text captured before the field
                            // was cleared.
                            sp.KeepString("school_name", schoolName);
                            startActivity(intent);
                        }

                    }
                }
                break;
            case R.id.bt_submit1:

                // popupWindow is set here because bt_submit1 lives in the popup view and can only
                // be tapped after showBirthdayDialog has built it. For example, a year of "2016"
                // shows as 2016级.
                popupWindow.dismiss();
                tv_year.setText(year + "级");
                break;
        }
    }

    /**
     * 选择学校的时候用到
     */
    private void showPopupWindow() {
        // 利用layoutInflater获得View
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

        // This local view shadows the field of the same name, so the year popup's view is left
        // alone.
        View view = layoutInflater.inflate(R.layout.popup_window_listview, null);
        ListView listView = (ListView) view.findViewById(R.id.popup_window_listview);
        listView.setAdapter(new ArrayAdapter(this, R.layout.listview_item_wanshanziliao, sh_school_list));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // setText fires the watcher, which requeries and refills the lists before
                // sh_school_list is cleared below.
                selected_position = position;
                et_school.setText(sh_school_list.get(selected_position));
                et_school.setSelection(et_school.length());
                popupWindow.dismiss();
                sh_school_list.clear();

            }
        });

        //下面是PopupWindow的实例化，第一个参数是要展示的View，二三分别是popupWindow在x和y轴上的尺寸。
        if (view != null) {
            // Width is a fixed 552 pixels, not dp. The new window replaces the shared popupWindow
            // field.
            popupWindow = new PopupWindow(view, 552, ViewGroup.LayoutParams.WRAP_CONTENT);
            // 这几个方法是设置popupWindow的背景，防止popupWindow里面有东西显示不出来。
            popupWindow.setFocusable(true);
            popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_edittext));
            popupWindow.setOutsideTouchable(true);
            //在编辑框下展示popupWindow
            popupWindow.showAsDropDown(rl_shcool, 0, 0);

            // Dismissing empties sh_school_list, whatever the user tapped.
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    if (sh_school_list.size() != 0) {
                    }
                    sh_school_list.clear();
                }
            });
        }
    }

    /**
     * Multiplies by screen density, then divides by 3. For example, 90 at density 2.0 gives 60.0,
     * and at density 3.0 gives 90.0.
     */
    private double Dp2Px(int originPixel) {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        double dpi = dm.density; // 当前屏幕的像素密度
        double convertPixel = ((originPixel * dpi) / 3);
        return convertPixel;
    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        // newValue is an index into years, so 5 gives "1985". Only the value is stored here;
        // tv_year changes when bt_submit1 is tapped.
        year = years[newValue];
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Empties both lists so nothing is left behind in the adapter's list once the screen is
        // gone.
        sh_school_id_list.clear();
        sh_school_list.clear();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refills only when onPause emptied the lists and the field still has text. On the first
        // resume the lists still hold every school from querySchools. After tv_next clears the
        // field, they stay empty until the user types again.
        if (sh_school_id_list.isEmpty() && !TextUtils.isEmpty(et_school.getText().toString())) {
            queryAllSchools(et_school.getText().toString());
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The lists are emptied whenever the screen pauses; onResume refills them from the school
        // text, so tv_next can send a school id.
        sh_school_id_list.clear();
        sh_school_list.clear();
        // Notifies so the ListView learns that the list behind the adapter is now empty.
        adapter.notifyDataSetChanged();
    }
}
