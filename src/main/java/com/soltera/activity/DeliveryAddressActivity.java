/*
 * Lists the user's saved delivery addresses and returns the one the user picks. Each onResume
 * refetches the list into addressBeans, which MyAdapter renders. Row controls set an address as
 * default, delete it after a confirm dialog, or open EditAddressActivity. A successful delete and
 * any set-default response both trigger another getAddressList. Tapping a row returns its name,
 * phone, address and address_id as the result and finishes. Every request clears and reuses the
 * inherited map field.
 */
package com.soltera.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.soltera.R;
import com.soltera.bean.AddressBean;
import com.soltera.utils.LogUtils;
import com.soltera.utils.RequestManager;
import com.soltera.utils.StartupUtil;
import com.soltera.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeliveryAddressActivity extends BaseActivity implements
		View.OnClickListener {

	private ImageView back;
	private ListView listView;
	private TextView address_add;
	MyAdapter adapter;
	/**
	 * Cleared at the start of each list response and refilled in server order; a list row's
	 * position indexes straight into it.
	 */
	private List<AddressBean> addressBeans = new ArrayList<AddressBean>();

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_delivery_address);
		initTotalBar();
		initView();
	}

	/**
	 * Fetching here rather than in onCreate also refreshes the list when the user comes back from
	 * EditAddressActivity.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// 获取地址列表接口
		getAddressList();
	}

	private void initView() {
		back = (ImageView) findViewById(R.id.address_back);
		address_add = (TextView) findViewById(R.id.address_add);
		listView = (ListView) findViewById(R.id.listview);
		// The null check keeps an adapter that already exists, so the list keeps the same adapter
		// instance.
		if (adapter == null) {
			adapter = new MyAdapter();
		}
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				LogUtils.showLog("adsd");
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				// The clicked position indexes addressBeans directly, so it must match what the
				// adapter is currently showing.
				bundle.putString("name", addressBeans.get(position).getName());
				bundle.putString("phone", addressBeans.get(position).getPhone());
				bundle.putString("address", addressBeans.get(position)
						.getAddress());
				bundle.putString("address_id", addressBeans.get(position)
						.getId());
				intent.putExtras(bundle);
				// -1 is the value of Activity.RESULT_OK, so the caller receives the bundle as a
				// successful result.
				DeliveryAddressActivity.this.setResult(-1, intent);
				DeliveryAddressActivity.this.finish();
			}
		});
		back.setOnClickListener(this);
		address_add.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.address_back) {
			finish();
		} else if (v.getId() == R.id.address_add) {
			Intent intent = new Intent(DeliveryAddressActivity.this,
					EditAddressActivity.class);
			// A new address gets empty name, phone and address extras and no address_id; the edit
			// path in the adapter passes all four.
			intent.putExtra("name", "");
			intent.putExtra("phone", "");
			intent.putExtra("address", "");
			startActivity(intent);
		}
	}

	/**
	 * 删除收货地址提示框
	 */
	private void showConfirmDialog(final String id) {
		// id is captured as final so the confirm listener deletes the address this dialog was
		// opened for; cancel only dismisses the dialog.
		final View view = LayoutInflater.from(this).inflate(
				R.layout.dialog_delete, null);

		TextView title = (TextView) view.findViewById(R.id.dialog_confirm_title);
		final TextView cancel = (TextView) view
				.findViewById(R.id.dialog_confirm_cancel);
		final TextView confirm = (TextView) view
				.findViewById(R.id.dialog_confirm_confirm);
		title.setText("确定要取消订单吗?");
		final Dialog dialog = new Dialog(this, R.style.dialog);
		dialog.setContentView(view);
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				/**
				 * 删除收货地址
				 */
				deleteAddress(id);
				// deleteAddress only sends the request, so the dialog closes at once without
				// waiting for the response.
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * 删除地址接口
	 */
	private void deleteAddress(String id) {
		map.clear();
		map.put("timestamp",
				requestManager.getTimeStamp(DeliveryAddressActivity.this));
		map.put("token", sp.GetString("token", ""));
		map.put("id", id);
		requestManager.request(map, StartupUtil.getHost()
				+ StartupUtil.getDelMyAddress(),
				new RequestManager.RequestListener() {
					@Override
					public void onResponse(String result) {
						try {
							JSONObject jsonObject = new JSONObject(result);
							// The list is refetched only on a "true" status, but the server's msg
							// is toasted in every case.
							if (jsonObject.getString("status").equals("true")) {
								getAddressList();
							}
							ToastUtil.showShort(DeliveryAddressActivity.this,
									jsonObject.getString("msg"));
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
	 * 设为默认地址接口
	 */
	private void setMainAddress(String id) {
		map.clear();
		map.put("timestamp",
				requestManager.getTimeStamp(DeliveryAddressActivity.this));
		map.put("token", sp.GetString("token", ""));
		map.put("id", id);
		requestManager.request(map, StartupUtil.getHost()
				+ StartupUtil.getSet_my_main_address(),
				new RequestManager.RequestListener() {
					@Override
					public void onResponse(String result) {
						try {
							// Unlike delete, this refetches whatever the status is, so the default
							// label and checkbox always show the server's current state after a
							// reply.
							JSONObject jsonObject = new JSONObject(result);
							ToastUtil.showShort(DeliveryAddressActivity.this,
									jsonObject.getString("msg"));
							getAddressList();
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
	 * 获取地址列表接口
	 */
	private void getAddressList() {
		map.clear();
		map.put("timestamp",
				requestManager.getTimeStamp(DeliveryAddressActivity.this));
		map.put("token", sp.GetString("token", ""));
		map.put("type", "list");
		requestManager.request(map, StartupUtil.getHost()
				+ StartupUtil.getGetMyAddress(),
				new RequestManager.RequestListener() {
					@Override
					public void onResponse(String result) {
						// Cleared before parsing. If parsing fails partway, the final notify shows
						// the entries added up to that point.
						addressBeans.clear();
						try {
							JSONObject jsonObject = new JSONObject(result);
							if (jsonObject.getString("status").equals("true")) {
								JSONArray jsonArray = jsonObject
										.getJSONArray("data");
								for (int i = 0; i < jsonArray.length(); i++) {
									AddressBean addressBean = new AddressBean();
									addressBean.setId(jsonArray
											.getJSONObject(i).getString("id"));
									addressBean.setUser_id(jsonArray
											.getJSONObject(i)
											.getString("user_id"));
									addressBean.setName(jsonArray
											.getJSONObject(i).getString("name"));
									addressBean.setPhone(jsonArray
											.getJSONObject(i).getString("phone"));
									addressBean
											.setAddress(jsonArray
													.getJSONObject(i)
													.getString("address"));
									addressBean.setAdd_time(jsonArray
											.getJSONObject(i).getString(
													"add_time"));
									addressBean.setIs_main(jsonArray
											.getJSONObject(i).getString(
													"is_main"));
									// is_checked mirrors whether is_main is "1"; the adapter
									// itself reads getIs_main, not is_checked.
									if (jsonArray.getJSONObject(i)
											.getString("is_main").equals("1")) {
										addressBean.setIs_checked(true);
									} else {
										addressBean.setIs_checked(false);
									}
									addressBeans.add(addressBean);
								}
								adapter.notifyDataSetChanged();
							} else {
								ToastUtil.showShort(DeliveryAddressActivity.this,
										jsonObject.getString("msg"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// This second notify also runs after a non-"true" status or a parse error,
						// so a cleared list is drawn as empty.
						adapter.notifyDataSetChanged();
					}

					@Override
					public void onFailure(String error) {
					}
				});
	}

	/**
	 * Caches one address row's child views and stores itself as the row's tag in the constructor.
	 */
	class Holder {
		public TextView list_name;
		public TextView list_phone;
		public TextView list_address;
		public TextView list_default;
		public TextView list_edit;
		public TextView list_shanchu;
		public CheckBox list_cb;

		public Holder(View view) {
			list_cb = (CheckBox) view.findViewById(R.id.list_cb);
			list_name = (TextView) view.findViewById(R.id.list_name);
			list_phone = (TextView) view.findViewById(R.id.list_phone);
			list_address = (TextView) view.findViewById(R.id.list_address);
			list_default = (TextView) view.findViewById(R.id.list_default);
			list_edit = (TextView) view.findViewById(R.id.list_edit);
			list_shanchu = (TextView) view.findViewById(R.id.list_shanchu);
			view.setTag(this);
		}
	}

	class MyAdapter extends BaseAdapter {

		LayoutInflater inflater = getLayoutInflater();

		@Override
		public int getCount() {
			return addressBeans.size();
		}

		@Override
		public Object getItem(int position) {
			return addressBeans.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0, so ids do not tell addresses apart.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.list_add_address,
						parent, false);
				holder = new Holder(convertView);
			}
			// For a newly inflated row this reads back the holder the constructor just stored; for
			// a recycled row it fetches the existing one.
			holder = (Holder) convertView.getTag();
			final AddressBean bean = addressBeans.get(position);
			holder.list_name.setText(bean.getName());
			holder.list_phone.setText(bean.getPhone());
			holder.list_address.setText(bean.getAddress());

			// Listeners are replaced on every bind and capture this position's bean, so a recycled
			// row acts on the address it now shows. Only is_main "0" sends a request: tapping an
			// address whose is_main is "1" or any other value does nothing.
			holder.list_cb.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (bean.getIs_main().equals("0")) {
						setMainAddress(bean.getId());
					}
				}
			});
			holder.list_default.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (bean.getIs_main().equals("0")) {
						setMainAddress(bean.getId());
					}
				}
			});
			holder.list_shanchu.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The delete path always goes through the confirm dialog first.
					showConfirmDialog(bean.getId());
				}
			});
			holder.list_edit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(DeliveryAddressActivity.this,
							EditAddressActivity.class);
					intent.putExtra("name", bean.getName());
					intent.putExtra("phone", bean.getPhone());
					intent.putExtra("address", bean.getAddress());
					intent.putExtra("address_id", bean.getId());
					startActivity(intent);
				}
			});
			// Only is_main "1" gets the default label and selected background; any other value is
			// drawn as not default.
			if (bean.getIs_main().equals("1")) {
				holder.list_default.setText("默认地址");
				holder.list_cb.setBackgroundResource(R.drawable.icon_books_select_p);
			} else {
				holder.list_default.setText("设为默认");
				holder.list_cb.setBackgroundResource(R.drawable.icon_books_select_n);
			}
			return convertView;
		}
	}
}
