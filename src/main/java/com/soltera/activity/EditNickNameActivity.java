/*
 * Edits a nickname and hands it back to the calling screen rather than saving it here. The current
 * name arrives as the "nick_name" extra, is shown with the cursor at its end, and on commit is
 * returned under the same key with RESULT_OK. A text watcher shows the clear button only while the
 * field holds text, and that button empties the field. Committing an empty field shows a toast and
 * keeps the screen open.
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

public class EditNickNameActivity extends BaseActivity implements View.OnClickListener {
    ImageView back;
    ImageView delete;
    TextView commit;
    EditText content;

    String nickNameUrl = StartupUtil.getHost() + StartupUtil.getChangeInfoUrl();
    Map<String, String> nickNameMap = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_nick_name);

        initTotalBar();

        // The views are bound before the extra is applied. Setting the text fires the watcher, so
        // a pre-filled name also shows the clear button.
        initView();
        Intent intent = getIntent();
        if (!TextUtils.isEmpty(intent.getStringExtra("nick_name"))){
            content.setText(intent.getStringExtra("nick_name"));
            // Puts the cursor after the last character; for example "Tom" gives selection 3.
            content.setSelection(intent.getStringExtra("nick_name").length());
        }
    }

    private void initView() {
        back = (ImageView) findViewById(R.id.edit_nick_name_back);
        delete = (ImageView) findViewById(R.id.edit_nick_name_delete);
        commit = (TextView) findViewById(R.id.edit_nick_name_commit);
        content = (EditText) findViewById(R.id.edit_nick_name_content);

        back.setOnClickListener(this);
        commit.setOnClickListener(this);
        delete.setOnClickListener(this);

        content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, including the programmatic setText("") from the clear
                // button, which then hides that button.
                if(content.getText().toString().length() > 0)
                    delete.setVisibility(View.VISIBLE);
                else
                    delete.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.edit_nick_name_back:
                finish();
                break;
            case R.id.edit_nick_name_delete:
                content.setText("");
                break;
            case R.id.edit_nick_name_commit:
                // Only a zero-length field is rejected; a name made only of spaces passes and is
                // returned as it is.
                if (TextUtils.isEmpty(content.getText()))
                    Toast.makeText(EditNickNameActivity.this, "昵称为空，请填写", Toast.LENGTH_SHORT).show();
                else
                    uploadNickName();
                break;
            default:
                break;
        }
    }

    private void uploadNickName() {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("nick_name", content.getText().toString());
        intent.putExtras(bundle);
        // The caller receives the name through its activity result under "nick_name"; no network
        // request is made on this screen.
        setResult(RESULT_OK, intent);
        finish();
    }
}
