/*
 * Builds a home screen of tabbed pages whose titles and filter ids come from a mission request,
 * plus a sort popup and a daily sign-in button. onCreateView starts a background request; its
 * response fills the parallel idList and textList, grows the strings title array to match, then
 * sets the pager adapter and binds the tab indicator. Sort choices are stored in shared
 * preferences under "sort", and the page at pos is resumed so it can reread them. Sign-in posts a
 * token and timestamp and shows a success or failure dialog from the reply.
 */
package com.soltera.fragment;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soltera.R;
import com.soltera.utils.LogUtils;
import com.soltera.utils.RequestManager;
import com.soltera.utils.SharedPreferencesUtils;
import com.soltera.utils.StartupUtil;
import com.soltera.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeBangBangFragment extends LazyLoadFragment implements View.OnClickListener {
    StartupUtil su;
    SharedPreferencesUtils sp;
    LayoutInflater inflater;
    RequestManager requestManager;
    /**
     * Request parameters for sign-in, cleared and refilled on each getSignIn call.
     */
    Map<String, String> map = new HashMap<>();
    private RelativeLayout rl_title, rl_all;
    private ViewPager viewPager;
    private TextView qiandao_success, qiandao_false, zuanshi_count;
    private ImageView qiandao, sort;
    /**
     * Replaced in onCreate by options that also decode bitmaps as RGB_565.
     */
    DisplayImageOptions options = new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisc(true).considerExifParams(true)
            .build();
    ImageLoader imageLoader;
    private boolean isPrepared = false;
    private Bitmap cursor1;
    /**
     * offSet is computed once in initCurrsor from the screen width and the line bitmap width, and
     * is later used to place the sort popup horizontally.
     */
    private int offSet, bmWidth;
    private TextView shaixuan_1, shaixuan_2, shaixuan_3, shaixuan_4;
    private LayoutInflater layoutInflater;
    private View view1;
    /**
     * Page fragments filled by the adapter's getItem; onClick indexes it with pos, so pos must
     * stay below its size.
     */
    private List<Fragment> fragmentList = new ArrayList<>();
    private TabPageIndicatorAdapter adapter;
    /**
     * Index of the selected tab, set by onPageSelected and reset to 0 when the indicator is bound.
     */
    private int pos = 0;
    private Matrix matrix = new Matrix();
    BianDangFragment fragment;
    private BianDangFragment bianDangFragment;
    private TabPageIndicator indicator;
    /*设置viewpager*/
    private List<String> idList = new ArrayList<>();
    /**
     * Parallel to idList: entry i of each comes from the same JSON object, and the adapter reads
     * both with the same index.
     */
    private List<String> textList = new ArrayList<>();
    private List<String> nameList = new ArrayList<>();
    Map<String, String> getMissionMap = new HashMap<>();
    /**
     * Tab titles; getCount returns its length, so the pager shows exactly as many pages as there
     * are titles, starting with none.
     */
    String[] strings;
    /**
     * Rebuilt on every showPopupWindow call; onClick dismisses whichever instance was last shown.
     */
    PopupWindow popupWindow;

    public HomeBangBangFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        su = new StartupUtil();
        sp = new SharedPreferencesUtils(getActivity());
        inflater = LayoutInflater.from(getActivity());
        requestManager = RequestManager.getInstance(getActivity());
        imageLoader = ImageLoader.getInstance();
        // Overrides the field initializer, so the options actually used have no EXIF handling but
        // decode as RGB_565.
        options = new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();
        strings = new String[]{};
        // Both preference keys are reset on each creation, so a new instance starts with
        // "wanted_or_can" as "0" and no sort choice.
        sp.KeepString("wanted_or_can", "0");
        if (sp.GetString("wanted_or_can", "").equals("")) {
            sp.KeepString("wanted_or_can", "0");
        }
        sp.KeepString("sort", "");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home_bang_bang, container, false);
        // On first creation both strings and textList are empty, so 0 <= 0 holds and the mission
        // request runs on a new thread.
        if (strings.length <= textList.size()) {
            Thread thread = new Thread(new MyRunable());
            thread.start();
        }
        layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The popup content is inflated here once and reused by every showPopupWindow call; its
        // four options are wired in initClick.
        view1 = layoutInflater.inflate(R.layout.pop_shaixuan_dialog, null);
        shaixuan_1 = (TextView) view1.findViewById(R.id.shaixuan_1);
        shaixuan_2 = (TextView) view1.findViewById(R.id.shaixuan_2);
        shaixuan_3 = (TextView) view1.findViewById(R.id.shaixuan_3);
        shaixuan_4 = (TextView) view1.findViewById(R.id.shaixuan_4);
        qiandao = (ImageView) view.findViewById(R.id.qiandao);
        sort = (ImageView) view.findViewById(R.id.sort);
        rl_title = (RelativeLayout) view.findViewById(R.id.rl_title);
        rl_all = (RelativeLayout) view.findViewById(R.id.rl_all);
        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        indicator = (TabPageIndicator) view.findViewById(R.id.tab_viewpager);
        bianDangFragment = new BianDangFragment();
        // Must run before a popup can be shown, since showPopupWindow reads offSet.
        initCurrsor();
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                pos = position;
                // Switching tabs drops any sort choice so the new page starts unsorted.
                sp.KeepString("sort", "");
                indicator.changeTabStatus(position, strings.length);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        initClick();
        return view;
    }

    /**
     * Creates the adapter only once and reuses it on later responses, then refreshes it. The
     * indicator is bound only when the title array has caught up with textList, which initTitle
     * ensures just before this is called; binding selects tab 0 and resets pos to match.
     */
    private void initAdapter() {
        if (adapter == null) {
            adapter = new TabPageIndicatorAdapter(getChildFragmentManager());
        }
        viewPager.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        if (strings.length == textList.size()) {
            indicator.setViewPager(viewPager);
            indicator.setVisibility(View.VISIBLE);
            indicator.changeTabStatus(0, strings.length);
            pos = 0;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // lazyLoad returns early until this flag is set, so nothing runs before the first resume.
        isPrepared = true;
        lazyLoad();
    }

    public class MyRunable implements Runnable {


        @Override
        public void run() {
            getMissionData();
        }
    }

    /**
     * Sends the token and timestamp to the mission endpoint. The lists are cleared before parsing,
     * so each response replaces the previous tab data. If status is not "true" the lists stay
     * empty but initTitle and initAdapter still run; a JSONException skips both.
     */
    private void getMissionData() {
        getMissionMap.clear();
        getMissionMap.put("token", sp.GetString("token", ""));
        getMissionMap.put("timestamp", requestManager.getTimeStamp(getActivity()));
        requestManager.request(getMissionMap, StartupUtil.getHost() + StartupUtil.getGetMissionTag(), new RequestManager.RequestListener() {
            @Override
            public void onResponse(String result) {
                idList.clear();
                nameList.clear();
                textList.clear();
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if ("true".equals(jsonObject.getString("status"))) {
                        JSONArray data = jsonObject.getJSONArray("data");
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject temp = data.getJSONObject(i);
                            idList.add(temp.getString("id"));
                            textList.add(temp.getString("text"));
                        }
                    }
                    // Titles must be grown before the adapter is set, because getCount and
                    // getPageTitle read strings.
                    initTitle();//创建标题
                    initAdapter();//初始化Adapter

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String error) {
            }
        });
    }

    /**
     * Appends each textList entry beyond the current length of strings until the two sizes are
     * equal. Example: strings empty and three texts returned, the loop adds entries 0, 1 and 2 and
     * stops at length 3. Entries already in strings are kept, and if strings is already as long as
     * textList nothing is added.
     */
    private void initTitle() {
        if (textList.size() > 0) {
            for (int i = strings.length; strings.length < textList.size(); i++) {
                strings = insert(strings, textList.get(i));
                LogUtils.showLog(Arrays.deepToString(strings));
            }
        }
    }

    /**
     * Returns a new array one element longer with str last; arr itself is left unchanged, so
     * callers must keep the returned array.
     */
    private static String[] insert(String[] arr, String str) {
        int size = arr.length;
        String[] tmp = new String[size + 1];
        System.arraycopy(arr, 0, tmp, 0, size);
        tmp[size] = str;
        return tmp;
    }

    /****************************对indicator下面的横线宽度的设置***************************************/
    private void initCurrsor() {
        cursor1 = BitmapFactory.decodeResource(getResources(), R.drawable.black_line);
        bmWidth = cursor1.getWidth();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Splits the screen width left after two line bitmaps into four gaps. Example: width 1080
        // px and a 100 px bitmap give (1080 - 200) / 4 = 220.
        offSet = (dm.widthPixels - bmWidth * 2) / 4;
    }

    /***************************PopWindow*******************************/
    private void showPopupWindow() {
        if (view1 != null) {
            // A view can have only one parent, so the reused view1 is detached from its previous
            // popup container before being placed in a new window.
            ViewGroup p = (ViewGroup) view1.getParent();
            if (p != null) {
                p.removeAllViews();
            }
            popupWindow = new PopupWindow(view1, (int) Dp2Px(400), ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(true);
            // A non-null background is what lets a PopupWindow dismiss itself on an outside touch.
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            backgroundAlpha(0.5f);
            WindowManager manager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
            manager.getDefaultDisplay().getWidth();
            // Anchored below rl_all and shifted right by three gaps plus Dp2Px(50); with offSet
            // 220 and density 3.0 that is 660 + 50 = 710 px.
            popupWindow.showAsDropDown(rl_all, offSet * 3 + (int) Dp2Px(50), 0);
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    backgroundAlpha(1f);
                }
            });
        }
    }

    /**
     * Multiplies by the display density and divides by 3, returning a double the callers truncate.
     * Example: density 3.0 gives Dp2Px(400) = 400.0 and Dp2Px(50) = 50.0; density 2.0 gives about
     * 266.67 for 400.
     */
    private double Dp2Px(int originPixel) {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        double dpi = dm.density;
        double convertPixel = originPixel * dpi / 3;
        return convertPixel;
    }

    /**
     * Changes the alpha of the whole activity window, used at 0.5 while the popup is open and
     * restored to 1 on dismiss.
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getActivity().getWindow().setAttributes(lp);
    }

    private void initClick() {
        sort.setOnClickListener(this);
        shaixuan_1.setOnClickListener(this);
        shaixuan_2.setOnClickListener(this);
        shaixuan_3.setOnClickListener(this);
        shaixuan_4.setOnClickListener(this);
        qiandao.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // A second gate on top of the 500 ms check in NoDoubleClickListener, so both must
                // pass before a sign-in request is sent.
                if (!Utils.isFastClick()) {
                    getSignIn();
                }
            }
        });
    }

    @Override
    protected void lazyLoad() {
        // isVisible belongs to the LazyLoadFragment base; both it and isPrepared must hold before
        // the indicator is shown.
        if (!isPrepared || !isVisible) {
            return;
        }
        if (strings.length == textList.size()) {
            indicator.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.sort:
                showPopupWindow();
                break;
            case R.id.shaixuan_1:
                // Each option stores its own sort code, "0" to "3", then calls onResume on the
                // current page so it can reload with that value. The popup is dismissed
                // afterwards, which restores the window alpha through the dismiss listener.
                sp.KeepString("sort", "0");
                LogUtils.showLog("pos---------->>"+pos);
                LogUtils.showLog("fragmentList---------->>"+fragmentList.size());
                if (fragmentList.size()>0){
                    fragmentList.get(pos).onResume();
                }

                popupWindow.dismiss();
                break;
            case R.id.shaixuan_2:
                sp.KeepString("sort", "1");
                if (fragmentList.size()>0){
                    fragmentList.get(pos).onResume();
                }
                popupWindow.dismiss();
                break;
            case R.id.shaixuan_3:
                sp.KeepString("sort", "2");
                if (fragmentList.size()>0){
                    fragmentList.get(pos).onResume();
                }
                popupWindow.dismiss();
                break;
            case R.id.shaixuan_4:
                sp.KeepString("sort", "3");
                if (fragmentList.size()>0){
                    fragmentList.get(pos).onResume();
                }
                popupWindow.dismiss();
                break;
        }
    }

    /**
     * Posts the timestamp and token to the sign-in endpoint. A "true" status passes "data" and
     * "msg" to the success dialog; any other status shows "msg" in the failure dialog. Network
     * failures and JSON errors show nothing.
     */
    private void getSignIn() {
        map.clear();
        map.put("timestamp", requestManager.getTimeStamp(getActivity()));
        map.put("token", sp.GetString("token", ""));
        requestManager.request(map, StartupUtil.getHost() + StartupUtil.getSignIn(), new RequestManager.RequestListener() {
            @Override
            public void onResponse(String result) {
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(result);
                    if ("true".equals(jsonObject.getString("status"))) {
                        showQianDaoSuccessDialog(jsonObject.getString("data"), jsonObject.getString("msg"));
                    } else {
                        showQianDaoFalseDialog(jsonObject.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String error) {
            }
        });


    }

    /**
     * Puts data in the count field and content in the message field; the button or an outside
     * touch closes the dialog.
     */
    private void showQianDaoSuccessDialog(String data, String content) {
        View view = inflater.inflate(R.layout.qiandao_success_dialog, null);
        qiandao_success = (TextView) view.findViewById(R.id.qiandao_success);
        zuanshi_count = (TextView) view.findViewById(R.id.zuanshi_count);
        TextView msg = (TextView) view.findViewById(R.id.msg);
        msg.setText(content);
        zuanshi_count.setText(data);
        final Dialog dialog = new Dialog(getActivity(), R.style.dialog_style);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(true);
        qiandao_success.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void showQianDaoFalseDialog(String content) {
        View view = inflater.inflate(R.layout.qiandao_false_dialog, null);
        qiandao_false = (TextView) view.findViewById(R.id.qiandao_false);
        TextView msg = (TextView) view.findViewById(R.id.msg);
        final Dialog dialog = new Dialog(getActivity(), R.style.dialog_style);
        msg.setText(content);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(true);
        qiandao_false.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clearing the sort here means a choice lasts only while this screen is in the foreground.
        sp.KeepString("sort", "");
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears "wanted_or_can", which onCreate sets back to "0" when the screen is created
        // again.
        sp.KeepString("wanted_or_can", "");
        sp.KeepString("sort", "");
    }

    class TabPageIndicatorAdapter extends FragmentPagerAdapter {
        public TabPageIndicatorAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Builds one BianDangFragment per id, with its filter id and title passed as arguments,
         * appends them to fragmentList, and returns the one at position.
         */
        @Override
        public Fragment getItem(int position) {
            for (int i = 0; i < idList.size(); i++)
            {
                fragment = new BianDangFragment();
                Bundle bundle = new Bundle();
                bundle.putString("filter", "" + idList.get(i));
                bundle.putString("title", textList.get(i));
                Log.e("HomeBangBangFragment", "idList.get(i): " + idList.get(i));
                fragment.setArguments(bundle);
                fragmentList.add(fragment);
            }
            return fragmentList.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            LogUtils.showLog(strings.length +"------------------->>");
            // Wraps the position into the range of strings, so position 5 with three titles gives
            // index 2.
            position = position % strings.length;
            return strings[position];
        }

        @Override
        public int getCount() {
            return strings.length;
        }

    }

    /**
     * Drops clicks that come within 500 ms of the last accepted click. Example: if a click is
     * accepted at 1000 ms, one at 1300 ms is ignored since 300 is not more than 500, and one at
     * 1600 ms is accepted. Each listener instance keeps its own lastClickTime.
     */
    public abstract class NoDoubleClickListener implements View.OnClickListener {
        public static final int MIN_CLICK_DELAY_TIME = 500;
        private long lastClickTime = 0;

        protected abstract void onNoDoubleClick(View v);

        public void onClick(View v) {
            long currentTime = Calendar.getInstance().getTimeInMillis();
            if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
                lastClickTime = currentTime;
                onNoDoubleClick(v);
            }
        }
    }

}
