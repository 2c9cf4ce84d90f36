/*
 * Displays another user's info layout. onCreate sets the content view and title bar. initView then
 * sets the xinyong drawable as the background of other_xinyong and makes the back arrow close the
 * screen.
 */
package com.soltera.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.soltera.R;
import com.soltera.utils.StartupUtil;

import java.util.HashMap;
import java.util.Map;

public class OthersInfoActivity extends BaseActivity {

	ImageView back;

	String sig, user_id, concat;
	String getInfoUrl = StartupUtil.getHost() + StartupUtil.getUserInfoWebview();
	Map<String, String> getInfoMap = new HashMap<String, String>();
	WebView webView;
	String mUrl;

	String degreeUrl;
	Map<String, String> getDegreeMap = new HashMap<>();
	private ImageView other_xinyong;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_others_info);
		initTotalBar();
		initView();
	}

	private void initView() {
		back = (ImageView) findViewById(R.id.others_info_back);
		other_xinyong = (ImageView) findViewById(R.id.other_xinyong);

		// The background is the same drawable every time, not chosen from any fetched data.
		other_xinyong.setBackgroundResource(R.drawable.xinyong);

		// The back arrow gets its own anonymous listener, since this class does not implement
		// View.OnClickListener.
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

}
