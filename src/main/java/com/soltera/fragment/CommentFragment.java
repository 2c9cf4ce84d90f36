/*
 * Shows a paged list of comments on the game whose id is read from the host PlayTogtherActivity,
 * and lets the user post a new comment from the input box. getMissionData sends a page request,
 * parses each returned row into a GameCommentBean and appends it to gameCommentBeanList. That list
 * is the data MyAdapter renders. A reply for page "0" first clears the list. pageIndex is shared
 * by lazyLoad, onRefresh, onLoadMore, the failure handler and a successful post. The image URL
 * parts saved from the latest reply are read back by getView to build each avatar address.
 */
package com.soltera.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltera.R;
import com.soltera.activity.PlayTogtherActivity;
import com.soltera.bean.GameCommentBean;
import com.soltera.utils.MyDialog;
import com.soltera.utils.PictureUtils;
import com.soltera.utils.RequestManager;
import com.soltera.utils.SharedPreferencesUtils;
import com.soltera.utils.StartupUtil;
import com.soltera.utils.ToastUtil;
import com.soltera.widget.CircleImageView;
import com.soltera.widget.pulltorefreshswipelistview.PullToRefreshSwipeMenuListView;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the pull-to-refresh listener, so the list view registered in initAdapter calls
 * onRefresh and onLoadMore below.
 */
public class CommentFragment extends LazyLoadFragment implements PullToRefreshSwipeMenuListView.IXListViewListener{
	private StartupUtil su;
	private SharedPreferencesUtils sp;
	private PullToRefreshSwipeMenuListView listView;
	private ImageView blank;
	private Dialog progressDialog;
	private boolean isPrepared = false;
	private MyAdapter adapter;
	/**
	 * Reused by every getMissionData call and cleared at its start, so it only ever holds the
	 * parameters of the latest page request.
	 */
	Map<String, String> getMissionMap = new HashMap<>();
	String pai_hang_bang_Url=StartupUtil.getHost()+StartupUtil.getPaiHangBangUrl();
	String playId;
	LayoutInflater inflater;
	/**
	 * Backing data of MyAdapter. It is emptied only when a page "0" reply arrives; replies for
	 * later pages append to it.
	 */
	List<GameCommentBean> gameCommentBeanList=new ArrayList<>();
	RequestManager requestManager;
	private String type;
	private Handler mHandler = new Handler();
	/**
	 * Page most recently requested. Refresh, lazyLoad and a successful post set it to 0, load-more
	 * adds one, and a failed load-more takes that step back.
	 */
	int pageIndex=0;
	private EditText chat_content;
	private TextView chat_submit;
	/**
	 * Overwritten by every reply that parses; getView reads qiniu_url and big_endurl when it binds
	 * a row.
	 */
	String qiniu_url,big_endurl,small_endurl,middle_endurl;
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The tint is applied to the host activity's whole window, not only to this fragment's
		// views.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			SystemBarTintManager tintManager = new SystemBarTintManager(getActivity());
			tintManager.setStatusBarTintColor(getResources().getColor(R.color.title_yellow));
			tintManager.setStatusBarTintEnabled(true);
		}
		su = new StartupUtil();
		sp = new SharedPreferencesUtils(getActivity());
		inflater = LayoutInflater.from(getActivity());
		progressDialog = new MyDialog(getActivity(), R.style.progress);
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(true);
		// All requests go through this instance, so onCreate must have run before getSubmit or
		// getMissionData is called.
		requestManager=RequestManager.getInstance(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.game_comment_fragment, container, false);
		blank=(ImageView) view.findViewById(R.id.blank);
		listView=(PullToRefreshSwipeMenuListView) view.findViewById(R.id.listview);
		chat_content=(EditText) view.findViewById(R.id.chat_content);
		chat_submit=(TextView) view.findViewById(R.id.chat_submit);
		chat_submit.setOnClickListener(new View.OnClickListener() {//发表
            @Override
            public void onClick(final View v) {
                // TextUtils.isEmpty only rejects zero-length text, so input made only of spaces is
                // still submitted.
                if (TextUtils.isEmpty(chat_content.getText().toString())){
                    ToastUtil.showShort(getActivity(), "请输入私信内容");
                }else{
                	getSubmit();
                }
               
            }
        });
		initAdapter();
		return view;
	}
	/**
	 * Builds its own parameter map instead of using getMissionMap. On a reply with status "true"
	 * it clears the input and reloads page 0 so the new comment is shown. On any other status the
	 * server's msg is shown. A failed request leaves the input and the list as they were and shows
	 * no message.
	 */
	private void getSubmit(){
        String timeStamp=requestManager.getTimeStamp(getActivity());
        Map<String,String> map=new HashMap<>();
        map.clear();
        map.put("timestamp", timeStamp);
        map.put("token", sp.GetString("token", ""));
        // The cast requires the host to be a PlayTogtherActivity; any other host throws
        // ClassCastException here.
        map.put("game_id", ((PlayTogtherActivity)getActivity()).playId);
        map.put("comment",chat_content.getText().toString());
        String url = StartupUtil.getHost()+StartupUtil.getCommentFragmenUrl();
        requestManager.request(map, url, new RequestManager.RequestListener() {
            @Override
            public void onResponse(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if("true".equals(jsonObject.getString("status"))){
                        chat_content.setText("");
                        // Resetting before the reload means a later load-more continues from page
                        // 1 rather than from a stale index.
                        pageIndex=0;
                        getMissionData("0");
                        ToastUtil.showShort(getActivity(), jsonObject.getString("msg"));
                    }else{
                        ToastUtil.showShort(getActivity(), jsonObject.getString("msg"));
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
	 * The adapter is created once and kept across view recreation. Load-more starts disabled and
	 * is turned on only after a reply leaves rows in the list.
	 */
	private void initAdapter() {
		if (adapter == null) {
			adapter = new MyAdapter();
		}
		listView.setAdapter(adapter);
		// 设置可刷新
		listView.setPullRefreshEnable(true);
		// 不能加载更多
		listView.setPullLoadEnable(false);
		// 设置刷新加载监听事件
		listView.setXListViewListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// isPrepared is set here so that lazyLoad fetches only after the view exists. Each resume
		// while visible reloads page 0.
		isPrepared = true;
		lazyLoad();
	}

	@Override
	protected void lazyLoad() {
		if (!isPrepared || !isVisible) {
			return;
		}
		pageIndex=0;
		getMissionData("0");
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// A refresh or load-more still waiting would run after the host screen is gone.
		mHandler.removeCallbacksAndMessages(null);
	}

	// 刷新加载消失
	public void onLoadComplete() {
		// Called after every reply and failure, so whichever indicator was showing is hidden.
		listView.stopRefresh();
		listView.stopLoadMore();
	}

	@Override
	public void onRefresh() {
		// The index is reset at once, but the delayed task reads pageIndex only when it runs one
		// second later.
		pageIndex=0;
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				getMissionData(pageIndex + "");
			}
		}, 1000);
	}

	@Override
	public void onLoadMore() {
		// Two seconds later the index advances and the fetch runs, only if the last row is then the
		// last visible one. Otherwise the indicator is just stopped.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (listView.getLastVisiblePosition() == listView.getAdapter().getCount() - 1) {
					onLoadComplete();
					pageIndex++;
					getMissionData(pageIndex + "");
				} else {
					onLoadComplete();
				}
			}
		}, 2000);
	}
	/**
	 * page is sent as a decimal string, for example "2". The reply for "0" replaces the list and
	 * the reply for any other page appends to it.
	 */
	private void getMissionData(final String page) {
		getMissionMap.clear();
		getMissionMap.put("timestamp", requestManager.getTimeStamp(getActivity()));
		getMissionMap.put("token", sp.GetString("token", ""));
		getMissionMap.put("page", page);
		getMissionMap.put("game_id", ((PlayTogtherActivity)getActivity()).playId);
		requestManager.request(getMissionMap, StartupUtil.ASSURE_HOST + "index.php/v3/discovery/get_game_comment", new RequestManager.RequestListener() {
			@Override
			public void onResponse(String result) {
				// Clearing inside the reply keeps the old rows on screen until it arrives. A
				// page-0 reply that then fails to parse still leaves the list empty, and the catch
				// block refreshes the view to match.
				if ("0".equals(page)) {
					gameCommentBeanList.clear();
				}
				try {
					JSONObject jsonObject = new JSONObject(result);
					// These keys are read before status is checked. If any is missing, getString
					// throws and no rows from this reply are added.
					qiniu_url=jsonObject.getString("qiniu_url");
					big_endurl=jsonObject.getString("big_endurl");
					small_endurl=jsonObject.getString("small_endurl");
					// A status other than "true" adds no rows, but the empty-view and load-more
					// settings below are still applied.
					if ("true".equals(jsonObject.getString("status"))) {
						JSONArray jsonArray = jsonObject.getJSONArray("data");
						for (int i = 0; i < jsonArray.length(); i++) {
							GameCommentBean gameCommentBean=new GameCommentBean();
							JSONObject one = jsonArray.getJSONObject(i);
							gameCommentBean.setId(one.getString("id"));
							gameCommentBean.setHead_pic(one.getString("head_pic"));
							gameCommentBean.setNickname(one.getString("nickname"));
							gameCommentBean.setSex(one.getString("sex"));
							gameCommentBean.setAdd_time(one.getString("add_time"));
							gameCommentBean.setComment(one.getString("comment"));
							gameCommentBeanList.add(gameCommentBean);
						}
					}
					onLoadComplete();
					adapter.notifyDataSetChanged();
					// For example, if page 0 returns an empty data array, the list stays empty,
					// the blank image shows and load-more is switched off. Once any row is
					// present, load-more stays on.
					if (gameCommentBeanList.size() == 0) {
						blank.setVisibility(View.VISIBLE);
						listView.setPullLoadEnable(false);
					} else {
						blank.setVisibility(View.GONE);
						listView.setPullLoadEnable(true);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					onLoadComplete();
					adapter.notifyDataSetChanged();
				}
				
			}
			@Override
			public void onFailure(String error) {
				onLoadComplete();
				// Undoes the increment made in onLoadMore. For example, pageIndex 2 becomes 1
				// after a failure, so the next load-more asks for page 2 again. A failed page 0 is
				// not touched, so this path never takes the index below 0.
				if (!"0".equals(page)) pageIndex--;
				// The reply can arrive after the fragment has left its activity, so the toast is
				// skipped when there is no activity.
				if (getActivity() != null) ToastUtil.showShort(getActivity(), error);
			}
		});
	}
	/**
	 * Caches a row's four child views so that recycled rows skip the findViewById lookups.
	 */
	class Holder {
		TextView list_name;
		TextView neirong;
		TextView time;
		CircleImageView list_touxiang;
		public Holder(View view) {
			list_name=(TextView) view.findViewById(R.id.list_name);
			neirong=(TextView) view.findViewById(R.id.neirong);
			time=(TextView) view.findViewById(R.id.time);
			list_touxiang=(CircleImageView) view.findViewById(R.id.list_touxiang);
		}
	}
	/**
	 * Reads the fragment's gameCommentBeanList directly. Its inflater comes from the activity when
	 * the adapter is constructed in initAdapter.
	 */
	public class MyAdapter extends BaseAdapter{
		LayoutInflater inflater = getActivity().getLayoutInflater();
		@Override
		public int getCount() {
			return gameCommentBeanList.size();
		}

		@Override
		public Object getItem(int i) {
			return gameCommentBeanList.get(i);
		}

		@Override
		public long getItemId(int i) {
			return 0;
		}
		
		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {
			Holder holder;
			if(view == null){
				view=inflater.inflate(R.layout.list_game_comment, viewGroup,
						false);
				holder=new Holder(view);
				view.setTag(holder);
			}
			// Read back for both newly inflated and recycled rows, so the binding below runs the
			// same way in both cases.
			holder=(Holder) view.getTag();
			holder.list_name.setText(gameCommentBeanList.get(i).getNickname());
			holder.neirong.setText(gameCommentBeanList.get(i).getComment());
			holder.time.setText(gameCommentBeanList.get(i).getAdd_time());
			// The avatar address is the stored prefix, then the row's head_pic, then the stored
			// big-size suffix.
			PictureUtils.setWebPicture2ImageView(qiniu_url+gameCommentBeanList.get(i).getHead_pic()+big_endurl, holder.list_touxiang);
			return view;
		}
	}

}
