/*
 * Serves as both the add-address and the edit-address form; the mode is set by whether the
 * launching intent carried a non-empty "name" extra. In edit mode the three fields are pre-filled,
 * the edit title is shown, and confirm posts the fields together with address_id to the edit
 * endpoint. Otherwise the add title is shown and confirm posts to the add endpoint. Tapping a row
 * focuses its field and opens the keyboard. Confirm runs checkEmpty first, and any response that
 * can be parsed shows the server's msg and closes the screen.
 */
package com.soltera.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soltera.R;
import com.soltera.utils.RequestManager;
import com.soltera.utils.StartupUtil;
import com.soltera.utils.StringUtils;
import com.soltera.utils.ToastUtil;

import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

public class EditAddressActivity extends BaseActivity implements View.OnClickListener {

    ImageView back;
    private TextView title;
    private RelativeLayout rl_name;
    private RelativeLayout rl_phone;
    private RelativeLayout rl_address;
    private EditText et_name;
    private EditText et_phone;
    private EditText et_address;
    private Button bt_confirm;
    private String name;
    private String phone;
    private String address;
    private String address_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_address);

        // In add mode these extras are absent, so the fields are null; only name is checked to
        // choose the mode.
        name = getIntent().getStringExtra("name");
        phone = getIntent().getStringExtra("phone");
        address = getIntent().getStringExtra("address");
        address_id = getIntent().getStringExtra("address_id");

        initTotalBar();
        initView();
    }

    private void initView() {
        back = (ImageView) findViewById(R.id.about_back);
        title = (TextView) findViewById(R.id.about_title);
        rl_name = (RelativeLayout) findViewById(R.id.rl_name);
        rl_phone = (RelativeLayout) findViewById(R.id.rl_phone);
        rl_address = (RelativeLayout) findViewById(R.id.rl_address);
        et_name = (EditText) findViewById(R.id.et_name);
        et_phone = (EditText) findViewById(R.id.et_phone);
        et_address = (EditText) findViewById(R.id.et_address);
        bt_confirm = (Button) findViewById(R.id.bt_confirm);

        // Name alone picks the mode; phone and address are copied as they came, even if the caller
        // left them out.
        if(!TextUtils.isEmpty(name)){
            et_name.setText(name);
            et_phone.setText(phone);
            et_address.setText(address);
            title.setText("编辑地址");
        } else {
            title.setText("添加地址");
        }

        back.setOnClickListener(this);
        rl_name.setOnClickListener(this);
        rl_phone.setOnClickListener(this);
        rl_address.setOnClickListener(this);
        bt_confirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.about_back){
            finish();
        } else if (v.getId() == R.id.rl_name){
            // The field is made focusable in touch mode before requestFocus, because in touch mode
            // a view that is not focusable there cannot take focus and the keyboard would have no
            // target.
            et_name.setFocusableInTouchMode(true);
            et_name.requestFocus();
            InputMethodManager inputManager = (InputMethodManager) et_name.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.showSoftInput(et_name, 0);
        } else if (v.getId() == R.id.rl_phone){
            et_phone.setFocusableInTouchMode(true);
            et_phone.requestFocus();
            InputMethodManager inputManager = (InputMethodManager) et_phone.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.showSoftInput(et_phone, 0);
        } else if (v.getId() == R.id.rl_address){
            et_address.setFocusableInTouchMode(true);
            et_address.requestFocus();
            InputMethodManager inputManager = (InputMethodManager) et_address.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.showSoftInput(et_address, 0);
        } else if (v.getId() == R.id.bt_confirm){
            // checkEmpty returns true when a check fails, so the request is sent only on false.
            // The mode test reuses the intent's name, not the field text, so clearing the name
            // field does not switch an edit into an add.
            if(!checkEmpty()) {
                if (!TextUtils.isEmpty(name))
                    EditAddress();
                else
                    submitAddress();
            }
        }
    }

    /**
     * Checks run in a fixed order (name, phone present, phone format via StringUtils.isPhone,
     * address), and only the first failure is toasted. For example, a filled name with an empty
     * phone shows the phone message and skips the address check. The method returns false only
     * when every check passes.
     */
    private boolean checkEmpty() {
        boolean empty = true;
        if (TextUtils.isEmpty(et_name.getText().toString()))
            ToastUtil.showShort(EditAddressActivity.this, "姓名为空，请填写!");
        else if (TextUtils.isEmpty(et_phone.getText().toString()))
            ToastUtil.showShort(EditAddressActivity.this, "手机号码为空，请填写!");
        else if (!StringUtils.isPhone(et_phone.getText().toString()))
            ToastUtil.showShort(EditAddressActivity.this, "请输入正确的手机号码!");
        else if (TextUtils.isEmpty(et_address.getText().toString()))
            ToastUtil.showShort(EditAddressActivity.this, "收货地址为空，请填写!");
        else
            empty = false;
        return empty;
    }

    private void submitAddress() {
        FormBody.Builder builder = new FormBody.Builder();
        // Timestamp and token go in the shared map as request parameters, while the address fields
        // go in the form body; the map is cleared first so no entry from an earlier request
        // remains.
        map.clear();
        map.put("timestamp", requestManager.getTimeStamp(this));
        map.put("token", sp.GetString("token", ""));
        builder.add("name", et_name.getText().toString());
        builder.add("phone", et_phone.getText().toString());
        builder.add("address", et_address.getText().toString());
        requestManager.requestPost(builder, map, StartupUtil.getHost() + StartupUtil.getAddMyAddress(), new RequestManager.RequestListener() {

            @Override
            public void onResponse(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    ToastUtil.showShort(EditAddressActivity.this, jsonObject.getString("msg"));
                    // The screen closes after any parsed response, whatever msg says. A JSON error
                    // or network failure leaves it open with the input kept.
                    finish();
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
     * Same request as submitAddress, plus the id taken from the intent's address_id, which tells
     * the edit endpoint which address to change.
     */
    private void EditAddress(){
        FormBody.Builder builder = new FormBody.Builder();
        map.clear();
        map.put("timestamp", requestManager.getTimeStamp(this));
        map.put("token", sp.GetString("token", ""));
        builder.add("id", address_id);
        builder.add("name", et_name.getText().toString());
        builder.add("phone", et_phone.getText().toString());
        builder.add("address", et_address.getText().toString());
        requestManager.requestPost(builder, map, StartupUtil.getHost() + StartupUtil.getEditMyAddress(), new RequestManager.RequestListener() {

            @Override
            public void onResponse(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    ToastUtil.showShort(EditAddressActivity.this, jsonObject.getString("msg"));
                    finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String error) {
            }
        });
    }
}
