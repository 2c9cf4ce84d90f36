/*
 * Lets the user pick an address and returns it to the caller. The lat and lng fields are shared
 * state: onCreate loads them from saved values, a successful location fix replaces them, and
 * confirming sends them back with whatever text is in the edit field. The AMap client is created
 * on the first locate tap and released in onDestroy.
 */
package com.soltera.amap;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.soltera.R;
import com.soltera.activity.BaseActivity;
import com.soltera.utils.ToastUtil;

/**
 * 选择地址：默认为上次定位的地址，可定位到当前位置或手动修改；确定后返回 address、lat、lng
 */
public class AddressActivity extends BaseActivity implements View.OnClickListener, AMapLocationListener {
    private EditText address_edit;
    private AMapLocationClient locationClient;
    /**
     * Coordinates are kept as strings, and only a successful fix replaces them. Editing the
     * address by hand leaves them at the older place.
     */
    private String lat, lng;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_address);
        ((TextView) findViewById(R.id.bar_title)).setText("选择地址");
        findViewById(R.id.bar_back).setOnClickListener(this);
        TextView sure = (TextView) findViewById(R.id.bar_right);
        sure.setText("确定");
        sure.setVisibility(View.VISIBLE);
        sure.setOnClickListener(this);
        findViewById(R.id.address_locate).setOnClickListener(this);
        address_edit = (EditText) findViewById(R.id.address_edit);
        // With nothing saved, the defaults are empty, so the result can carry empty lat and lng.
        address_edit.setText(sp.GetString("location_address", ""));
        lat = sp.GetString("lat", "");
        lng = sp.GetString("lng", "");
    }

    @Override
    public void onLocationChanged(AMapLocation loc) {
        // A fix counts only if it has an address. Its coordinates become strings by concatenation,
        // so 39.9 becomes "39.9".
        if (loc != null && !TextUtils.isEmpty(loc.getAddress())) {
            lat = "" + loc.getLatitude();
            lng = "" + loc.getLongitude();
            address_edit.setText(loc.getAddress());
        } else {
            // After a null fix or one without an address, lat, lng and the text keep their
            // previous values.
            ToastUtil.showShort(this, "定位失败，请手动输入地址");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.address_locate:
                // The client is built once; later taps reuse it and just start it again.
                if (locationClient == null) {
                    AMapLocationClientOption option = new AMapLocationClientOption();
                    option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
                    // An address is requested because onLocationChanged rejects fixes that lack
                    // one.
                    option.setNeedAddress(true);
                    // One fix per startLocation, so each tap yields a single callback.
                    option.setOnceLocation(true);
                    // The application context keeps the client from holding this activity.
                    locationClient = new AMapLocationClient(getApplicationContext());
                    locationClient.setLocationOption(option);
                    locationClient.setLocationListener(this);
                }
                locationClient.startLocation();
                break;
            case R.id.bar_right:
                // The blank check uses the trimmed text, but the untrimmed text is what gets
                // returned.
                if (TextUtils.isEmpty(address_edit.getText().toString().trim())) {
                    ToastUtil.showShort(this, "请输入地址");
                    return;
                }
                Intent intent = new Intent();
                intent.putExtra("address", address_edit.getText().toString());
                intent.putExtra("lat", lat);
                intent.putExtra("lng", lng);
                setResult(RESULT_OK, intent);
                finish();
                break;
            // This is the back button, the only other view wired to this listener. It finishes
            // without setResult, so the caller gets RESULT_CANCELED.
            default:
                finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (locationClient != null) {
            // Null unless locate was tapped at least once.
            locationClient.onDestroy();
        }
    }
}
