/*
 * Hosts the message centre: sets the title bar, makes the back button close the screen, and on a
 * fresh start adds one MessageFragment into the container.
 */
package com.soltera.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.soltera.R;
import com.soltera.fragment.MessageFragment;

/**
 * 消息中心：承载 MessageFragment（私信、系统消息、提醒设置及未读数）
 */
public class MessageActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_message);
        ((TextView) findViewById(R.id.bar_title)).setText("消息");
        findViewById(R.id.bar_back).setOnClickListener(this);
        // A restored activity gets its fragment back from the fragment manager, so adding only
        // when savedInstanceState is null avoids a second copy in the container.
        if (savedInstanceState == null) {
            MessageFragment fragment = new MessageFragment();
            // shown alone, as a pager would mark its current page
            fragment.setUserVisibleHint(true);
            getSupportFragmentManager().beginTransaction().add(R.id.message_container, fragment).commit();
        }
    }

    @Override
    public void onClick(View v) {
        // The back button is the only view registered with this listener, so any click ends the
        // activity.
        finish();
    }
}
