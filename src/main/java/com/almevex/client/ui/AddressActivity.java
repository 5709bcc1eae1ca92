/*
 * Lists the signed-in user's saved addresses in a pull-to-refresh ListView, lets a long press
 * delete one, and opens AddressEditActivity from the "add" menu item. The list loads in onStart
 * through AddressService. The callback fills the shared listData and then posts MSG_REQ_SUCCESS to
 * mHandler, which stops the refresh spinner, refreshes the adapter and toggles the empty-state
 * image. Deleting removes the row locally only after the server answers 200, with no reload.
 * AddressAdapter and ViewHolder render rows straight from listData, so that list is the single
 * source for what is shown.
 */
package com.almevex.client.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.MenuCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.almevex.client.R;
import com.almevex.client.TYApplication;
import com.almevex.client.model.AddressEntity;
import com.almevex.client.service.Callback;
import com.almevex.client.service.address.IAddressService;
import com.almevex.client.service.address.impl.AddressService;
import com.almevex.client.util.Logger;
import com.almevex.client.util.TYProgress;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AddressActivity extends TYActivity {

	private static final int MSG_REQ_SUCCESS = 1000;
	private LayoutInflater mInflater;
	private SwipeRefreshLayout refreshLayout;
	private ListView listView;
	private ImageView mImgNoData;
	private AddressAdapter adapter;
	/**
	 * Shared between the callbacks, the adapter and the handler. The load callback replaces its
	 * contents wholesale, and delete removes one entry.
	 */
	private List<AddressEntity> listData = new ArrayList<AddressEntity>();

	private IAddressService service;
	/**
	 * The no-argument Handler binds to the thread that creates the activity, so the list refresh
	 * in handleMessage runs there rather than on whatever thread delivers the callback.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_REQ_SUCCESS) {
				refreshLayout.setRefreshing(false);
				adapter.notifyDataSetChanged();
				// The "no data" image appears only when the list is empty, for example after the
				// server returns an empty result array.
				mImgNoData.setVisibility(listData.size() > 0 ? View.GONE
						: View.VISIBLE);
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_address);
		mInflater = LayoutInflater.from(this);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle("常用地址");
		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
		listView = (ListView) findViewById(R.id.listview);
		// Registering the activity makes a long press on a row call onCreateContextMenu below.
		listView.setOnCreateContextMenuListener(this);
		mImgNoData = (ImageView) findViewById(R.id.nodata);
		refreshLayout.setOnRefreshListener(refreshListener);
		refreshLayout.setColorScheme(android.R.color.holo_red_light,
				android.R.color.holo_green_light,
				android.R.color.holo_blue_bright,
				android.R.color.holo_orange_light);
		adapter = new AddressAdapter();
		listView.setAdapter(adapter);
	}

	/**
	 * Loading here rather than in onCreate also reloads the list when the user comes back from
	 * AddressEditActivity, so a newly added address shows up.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		reqAddressList();
	}

	private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {

		@Override
		public void onRefresh() {
			reqAddressList();
		}
	};

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		menu.setHeaderTitle(actionBar.getTitle());
		// The item id 1 given here is the id that onContextItemSelected checks before deleting.
		menu.add(0, 1, 0, "删除");
		super.onCreateContextMenu(menu, v, menuInfo);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		switch (item.getItemId()) {
		case 1: {
			// The position comes from the long-pressed row and indexes listData directly.
			deleteAddress(menuInfo.position);
			break;
		}
		default:
			break;
		}
		return super.onContextItemSelected(item);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// An item added by title alone gets the id Menu.NONE, which is why onOptionsItemSelected
		// matches that value to open the editor.
		MenuItem menuItem = menu.add("add");
		menuItem.setIcon(R.drawable.ic_menu_add);
		MenuCompat.setShowAsAction(menuItem,
				MenuItem.SHOW_AS_ACTION_IF_ROOM);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		switch (itemId) {
		case android.R.id.home:
			onBackPressed();
			break;
		case Menu.NONE:
			openActivity(AddressEditActivity.class);
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {

	}

	private void reqAddressList() {
		service = service == null ? new AddressService(this) : service;
		TYProgress.showProgress(this, "");
		service.getAddressList(String.valueOf(TYApplication.getApplication()
				.getUserId()), new Callback() {

			@Override
			public void onCommonSuccess(JSONObject obj) {
				TYProgress.closeProgress();
				Logger.d(TAG, obj.toString());
				int retCode = obj.optInt("ret_code", 0);
				if (200 == retCode) {
					// The list is cleared only on a 200 reply, so an error reply keeps the rows
					// already shown.
					listData.clear();
					List<AddressEntity> adds = JSON.parseArray(obj
							.optJSONArray("result").toString(),
							AddressEntity.class);
					listData.addAll(adds);
				} else {
					toastMsg(obj.optString("ret_msg", "请求失败,请重试"));
				}
				// The message is sent in every branch so the spinner always stops and the empty
				// image tracks listData.
				mHandler.sendEmptyMessage(MSG_REQ_SUCCESS);
			}

			@Override
			public void onCommonFail(int errorCode, String errorMsg) {
				// The failure path also sends the message, so the spinner stops even though
				// listData is untouched and no toast is shown.
				mHandler.sendEmptyMessage(MSG_REQ_SUCCESS);
				TYProgress.closeProgress();
				Logger.e(TAG,
						String.format("errorCode:%d;errorMsg:%s", errorCode,
								errorMsg));
			}
		});
	}

	/**
	 * The row index is captured now and used again when the reply arrives, to drop that entry from
	 * listData.
	 */
	private void deleteAddress(final int position) {
		AddressEntity address = listData.get(position);
		service = service == null ? new AddressService(this) : service;
		TYProgress.showProgress(this, "");
		service.deleteAddress(String.valueOf(address.getId()),
				new Callback() {

					@Override
					public void onCommonSuccess(JSONObject obj) {
						TYProgress.closeProgress();
						Logger.d(TAG, obj.toString());
						int retCode = obj.optInt("ret_code", 0);
						if (200 == retCode) {
							// Only the local list changes after a successful delete, and the
							// server list is not fetched again.
							listData.remove(position);
							adapter.notifyDataSetChanged();
						} else {
							toastMsg(obj.optString("ret_msg", "请求失败,请重试"));
						}
					}

					@Override
					public void onCommonFail(int errorCode, String errorMsg) {
						// Unlike the load request, a failed delete shows the error text to the
						// user.
						toastMsg(errorMsg);
						TYProgress.closeProgress();
						Logger.e(TAG, String.format("errorCode:%d;errorMsg:%s",
								errorCode, errorMsg));
					}
				});
	}

	private class AddressAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return listData.size();
		}

		@Override
		public Object getItem(int position) {
			return listData.get(position);
		}

		@Override
		public long getItemId(int position) {
			AddressEntity address = listData.get(position);
			// Each row's id is the address entity's own id rather than its position.
			return address.getId();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A recycled row reuses the holder stored in its tag, which saves repeating the
			// findViewById lookups.
			if (convertView == null) {
				convertView = mInflater
						.inflate(R.layout.address_list_item, null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			AddressEntity entity = listData.get(position);
			holder.tvAlias.setText(entity.getAlias());
			// The name and address are joined with a hyphen, for example "Office" and "5 Park Rd"
			// become "Office-5 Park Rd".
			holder.tvAddress.setText(String.format("%s-%s", entity.getName(),
					entity.getAddress()));
			holder.tvPhone.setText(entity.getPhoneNum());
			return convertView;
		}
	}

	/**
	 * Keeps the three TextViews of one row so that getView can refill them without searching the
	 * layout again.
	 */
	private static class ViewHolder {
		TextView tvAlias;
		TextView tvAddress;
		TextView tvPhone;

		public ViewHolder(View view) {
			tvAlias = (TextView) view.findViewById(R.id.alias);
			tvAddress = (TextView) view.findViewById(R.id.address);
			tvPhone = (TextView) view.findViewById(R.id.phone);
		}
	}
}
