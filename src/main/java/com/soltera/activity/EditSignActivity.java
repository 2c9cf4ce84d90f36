/*
 * Lets the user edit a signature text and hands it back to the calling screen as an activity
 * result; nothing is sent to a server. onCreate builds the views, then seeds the EditText from the
 * "sign" extra and puts the cursor at its end. A TextWatcher keeps the clear icon visible only
 * while the field has text. The commit button refuses empty input with a toast and otherwise
 * returns the text under the "sign" key with RESULT_OK and closes, while back closes without
 * setting a result.
 */
package com.soltera.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.soltera.R;
import com.soltera.utils.StartupUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 修改个性签名
 */
public class EditSignActivity extends BaseActivity implements View.OnClickListener{
    ImageView back;
    ImageView delete;
    TextView commit;
    EditText content;
    //请求参数
    String nickNameUrl = StartupUtil.getHost() + StartupUtil.getChangeInfoUrl();
    Map<String,String> nickNameMap = new HashMap<String,String>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_sign);
        initTotalBar();
        initView();
        Intent intent = getIntent();
        // An absent or empty extra leaves the field blank, so the null returned for a missing key
        // never reaches length() below.
        if(!TextUtils.isEmpty(intent.getStringExtra("sign")))
        {
            content.setText(intent.getStringExtra("sign"));
            // Setting the selection to the text length puts the cursor after the last character,
            // e.g. position 5 for a five-character signature.
            content.setSelection(intent.getStringExtra("sign").length());
        }
    }

    private void initView() {
        back = (ImageView) findViewById(R.id.edit_nick_name_back);
        delete = (ImageView) findViewById(R.id.edit_nick_name_delete);
        commit = (TextView) findViewById(R.id.edit_nick_name_commit);
        content = (EditText) findViewById(R.id.edit_nick_name_content);
        // The icon starts hidden because the field is empty at this point; the setText in onCreate
        // runs after the watcher is added, so it shows the icon again when a signature was passed
        // in.
        delete.setVisibility(View.GONE);
        back.setOnClickListener(this);
        commit.setOnClickListener(this);
        delete.setOnClickListener(this);
        //输入内容时删除内容图标显示
        content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every change, including the programmatic setText calls from onCreate
                // and from the delete button, so the icon follows the field in both directions.
                if(content.getText().toString().length()>0)
                {
                    delete.setVisibility(View.VISIBLE);
                }else
                {
                    delete.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.edit_nick_name_back://返回键
                finish();
                break;
            case R.id.edit_nick_name_delete://删除文本内容
                content.setText("");
                break;
            case R.id.edit_nick_name_commit://提交签名内容
                // isEmpty rejects only zero length, so a signature made of spaces passes and is
                // returned unchanged.
                if(TextUtils.isEmpty(content.getText()))
                {
                    Toast.makeText(EditSignActivity.this,"签名为空，请填写",Toast.LENGTH_SHORT).show();
                }else
                {
                    uploadNickName();
                }
                break;
        }
    }

    /**
     * The caller receives the text in its activity result under the "sign" key; RESULT_OK marks it
     * as a confirmed edit.
     */
    private void uploadNickName() {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("sign",content.getText().toString());
        intent.putExtras(bundle);
        setResult(RESULT_OK,intent);
        finish();
    }
}
