/*
 * Collects the school and enrollment year during registration and forwards them, with the phone
 * and password received from the previous screen, to LoginSubmitActivity. Two index-aligned lists
 * hold school names and ids; the name list backs the suggestion ListView. Each edit of the school
 * field re-queries the local schools table, refills both lists and shows the matches in place of
 * the year, invite and submit rows. The year comes from a wheel in a bottom popup: the wheel's
 * change callback stores it, and the popup's confirm button copies it to the label. onPause
 * empties the lists and onResume rebuilds them from the school text.
 */
package com.soltera.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soltera.DbUtils.SqliteHelper;
import com.soltera.R;
import com.soltera.utils.LogUtils;
import com.soltera.utils.ToastUtil;
import com.widget.OnWheelChangedListener;
import com.widget.WheelView;
import com.widget.adapters.ArrayWheelAdapter;

import java.util.ArrayList;
import java.util.List;

public class RegisterSchoolActivity extends BaseActivity implements
		OnWheelChangedListener {
	private EditText et_school, et_code;
	private ImageView back;
	private TextView tv_year;
	private RelativeLayout rl_year, rl_invite;
	private Button bt_submit1;
	/**
	 * Wheel entries, from index 0 for 1980 to index 40 for 2020; onChanged uses the wheel index
	 * directly into this array.
	 */
	String years[] = { "1980", "1981", "1982", "1983", "1984", "1985", "1986",
			"1987", "1988", "1989", "1990", "1991", "1992", "1993", "1994",
			"1995", "1996", "1997", "1998", "1999", "2000", "2001", "2002",
			"2003", "2004", "2005", "2006", "2007", "2008", "2009", "2010",
			"2011", "2012", "2013", "2014", "2015", "2016", "2017", "2018",
			"2019", "2020" };
	private WheelView yera_wheel;
	PopupWindow popupWindow;
	/**
	 * Popup layout inflated once in onCreate; the wheel and confirm button are looked up inside
	 * it, and every popup shown wraps this same view.
	 */
	private View view;
	/**
	 * Year picked on the wheel; it is sent as in_school_date and shown on tv_year with 级 appended.
	 */
	private String year;
	private String phone, password, code;
	private String school_id; // the school of the row tapped
	// 数据库
	private SqliteHelper myhelper;
	/**
	 * A name and an id at the same index come from the same row, and both lists are always cleared
	 * and filled together. The name list is the adapter's backing list, so changing it and then
	 * calling notifyDataSetChanged updates the suggestions.
	 */
	List<String> sh_school_list = new ArrayList<>();
	List<String> sh_school_id_list = new ArrayList<>();
	private ArrayAdapter adapter = null;
	private ListView listView;
	private RelativeLayout log_login;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_school);
        myhelper = new SqliteHelper(RegisterSchoolActivity.this, "daxuebangbang.db");
        // 获取密码手机号
        Intent intent = getIntent();
        phone = intent.getStringExtra("phone");
        password = intent.getStringExtra("password");
        code = intent.getStringExtra("code");
        // Keeps the keyboard closed when the screen opens, and pans rather than resizes the layout
        // when it does appear.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
                        | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // Inflated before initView, which looks up yera_wheel and bt_submit1 in this view;
        // setUpdateYear in turn needs the wheel that initView assigns.
        view = LayoutInflater.from(RegisterSchoolActivity.this).inflate(
                R.layout.pop_school, null);
        // 读取数据库
        querySchools();
        initView();
        setUpdateYear();
    }

    // 查询数据库，获取学校名和学校id
    public void queryAllSchools(String temp) {
        SQLiteDatabase db = myhelper.getReadableDatabase();
        sh_school_list.clear();
        sh_school_id_list.clear();
        Cursor cursor = db.query("schools", new String[]{"id", "sh_id",
                "sh_school"}, "sh_school like ?", new String[]{"%" + temp + "%"}, null, null,
                null, "5");
        while (cursor.moveToNext()) {
            @SuppressLint("Range")
            String sh_id = cursor.getString(cursor.getColumnIndex("sh_id"));
            @SuppressLint("Range")
            String sh_school = cursor.getString(cursor.getColumnIndex("sh_school"));
            sh_school_list.add(sh_school);
            LogUtils.showLog("" + sh_school_list.toString());
            sh_school_id_list.add(sh_id);
        }
        cursor.close();
        db.close();
    }

	// 查询数据库，获取学校名和学校id
	public void querySchools() {
		SQLiteDatabase db = myhelper.getReadableDatabase();
		Cursor cursor = db.query("schools", new String[] { "id", "sh_id",
				"sh_school" }, null, null, null, null, null);
		while (cursor.moveToNext()) {
			@SuppressLint("Range")
			String sh_id = cursor.getString(cursor.getColumnIndex("sh_id"));
			@SuppressLint("Range")
			String sh_school = cursor.getString(cursor.getColumnIndex("sh_school"));
			sh_school_list.add(sh_school);
			sh_school_id_list.add(sh_id);

		}
		LogUtils.showLog("" + sh_school_list.size());
		LogUtils.showLog("" + sh_school_id_list.size());
		cursor.close();
		db.close();
	}

	private void initView() {
		yera_wheel = (WheelView) view.findViewById(R.id.yera_wheel);

		bt_submit1 = (Button) view.findViewById(R.id.bt_submit1);

		et_school = (EditText) findViewById(R.id.et_school);
		et_code = (EditText) findViewById(R.id.et_code);
		back = (ImageView) findViewById(R.id.back);
		tv_year = (TextView) findViewById(R.id.tv_year);
		rl_year = (RelativeLayout) findViewById(R.id.rl_year);
		rl_invite = (RelativeLayout) findViewById(R.id.rl_invite);
		log_login = (RelativeLayout) findViewById(R.id.log_login);
		listView = (ListView) findViewById(R.id.listview);
		listView.setVisibility(View.GONE);
		if (adapter == null)
			adapter = new ArrayAdapter(RegisterSchoolActivity.this,
					R.layout.listview_item_wanshanziliao, sh_school_list);
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				// The id must be read before setText. setText fires the watcher below, which
				// re-queries with the full name and refills both lists, so position would then no
				// longer point at the tapped row.
				school_id = sh_school_id_list.get(position);
				et_school.setText(sh_school_list.get(position));
				et_school.setSelection(et_school.length());
				// These visibility changes come after setText so they override the watcher, which
				// shows the list again whenever the full name still matches a school.
				listView.setVisibility(View.GONE);
				rl_year.setVisibility(View.VISIBLE);
				rl_invite.setVisibility(View.VISIBLE);
				log_login.setVisibility(View.VISIBLE);
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		});
		yera_wheel.addChangingListener(this);
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		rl_year.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showBirthdayDialog();
			}
		});
		bt_submit1.setOnClickListener(new OnClickListener() {
			@SuppressLint("ShowToast")
			@Override
			public void onClick(View v) {
				// The confirm button is inside the popup, so popupWindow was already set by
				// showBirthdayDialog when it can be clicked; dismissing also runs the listener
				// that restores the window alpha.
				popupWindow.dismiss();
				// For example, year "2005" is shown as 2005级.
				tv_year.setText(year + "级");
			}
		});
		log_login.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (checkEmpty()) {
					Intent intent = new Intent(RegisterSchoolActivity.this,
							LoginSubmitActivity.class);
					intent.putExtra("phone", phone);
					intent.putExtra("password", password);
					intent.putExtra("school_id", school_id);
					intent.putExtra("in_school_date", year);
					// The invite code is stored only when one was typed, so an empty field leaves
					// any earlier stored value as it was; the school name is stored on every
					// submit.
					if (!TextUtils.isEmpty(et_code.getText().toString()))
						sp.KeepString("invite_code", et_code.getText()
								.toString());
					sp.KeepString("school_name", et_school.getText()
							.toString());
					startActivity(intent);
				}
			}
		});

		et_school.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {

			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {

			}

			@Override
			public void afterTextChanged(Editable e) {
				// Empty text hides the suggestions and restores the rest of the form. Otherwise
				// the lists are refilled, and the suggestions replace the form only when at least
				// one school matches; with no match, visibility is left as it was.
				String tempName = et_school.getText().toString();
				if (tempName.equals("")) {
					listView.setVisibility(View.GONE);
					rl_year.setVisibility(View.VISIBLE);
					rl_invite.setVisibility(View.VISIBLE);
					log_login.setVisibility(View.VISIBLE);
				} else {
					queryAllSchools(tempName);
					adapter.notifyDataSetChanged();
					if (sh_school_list.size() > 0) {
						listView.setVisibility(View.VISIBLE);
						rl_year.setVisibility(View.GONE);
						rl_invite.setVisibility(View.GONE);
						log_login.setVisibility(View.GONE);
					}

				}
			}
		});

	}

	private void setUpdateYear() {
		if (years == null) {
			years = new String[] { "" };
		}
		// Index 20 of years, used as the default position below, is 2000.
		yera_wheel.setVisibleItems(4);
		yera_wheel.setViewAdapter(new ArrayWheelAdapter<>(this, years));
		// 设置默认初始位置为20
		yera_wheel.setCurrentItem(20);
	}

	private void showBirthdayDialog() {
		if (view != null) {
			// A new popup is built on every tap around the same inflated view. Being focusable and
			// outside-touchable with a background drawable lets a tap outside or the back key
			// dismiss it.
			popupWindow = new PopupWindow(view,
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			popupWindow.setFocusable(true);
			popupWindow.setOutsideTouchable(true);
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			// Dims the activity to half opacity while the popup is open; the dismiss listener sets
			// it back to 1.
			backgroundAlpha(0.5f);
			WindowManager manager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
			popupWindow.setOnDismissListener(new OnDismissListener() {
				@Override
				public void onDismiss() {
					backgroundAlpha(1f);
				}
			});
		}
	}

	public void backgroundAlpha(float bgAlpha) {
		// Changes the alpha of the whole activity window, where 1 is opaque; FLAG_DIM_BEHIND is
		// added on each call and is not cleared here.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha; // 0.0-1.0
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		getWindow().setAttributes(lp);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		sh_school_id_list.clear();
		sh_school_list.clear();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refills only when onPause emptied the lists and the school field still holds text,
		// searching with that same text.
		if (sh_school_id_list.isEmpty() && !TextUtils.isEmpty(et_school.getText().toString())) {
			queryAllSchools(et_school.getText().toString());
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// onResume refills the lists from the school text, so checkEmpty accepts it again.
		sh_school_id_list.clear();
		sh_school_list.clear();
		// Notifying after clearing keeps the ListView in step with its now-empty backing list.
		adapter.notifyDataSetChanged();
	}

	@SuppressLint("ShowToast")
	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		// newValue is a wheel index into years; for example, index 25 gives "2005".
		year = years[newValue];
		LogUtils.showLog("year" + year);

	}

	/**
	 * Returns true only when the school field and the year label are non-empty and the last search
	 * left at least one school in the id list; each failed check shows its own toast.
	 */
	private boolean checkEmpty() {
		if (TextUtils.isEmpty(et_school.getText().toString())) {
			ToastUtil.showShort(RegisterSchoolActivity.this, "学校为空，请选择!");
			return false;
		}
		if (TextUtils.isEmpty(tv_year.getText().toString())) {
			ToastUtil.showShort(RegisterSchoolActivity.this, "入学年份为空，请填写!");
			return false;
		}
		if (sh_school_id_list.size() == 0) {
			ToastUtil.showShort(RegisterSchoolActivity.this, "请选择正确的学校!");
			return false;
		}
		return true;
	}
}
