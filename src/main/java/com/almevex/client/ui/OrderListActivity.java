/*
 * Lists the current user's orders ten per page in a ListView inside a pull-to-refresh container,
 * with a load-more footer. Every reload, from onResume or a pull, requests page 1 and replaces the
 * rows, while stopping a scroll on the footer requests the next page and appends it. After each
 * merge the rows are re-sorted by OrderEntity's own ordering. A tap acts on the row's status: 0
 * offers cancellation, 30 shows a notice, and any other status fetches the full order and opens
 * OrderDetaiActivity with it. Cancelling and opening details use the service that the first list
 * request creates.
 */
package com.almevex.client.ui;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.almevex.client.R;
import com.almevex.client.TYApplication;
import com.almevex.client.model.OrderEntity;
import com.almevex.client.service.order.IOrderService;
import com.almevex.client.service.order.impl.OrderService;
import com.almevex.client.uikit.YYAlert;
import com.almevex.client.util.DateUtil;
import com.almevex.client.util.Logger;
import com.almevex.client.util.TYProgress;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("InlinedApi")
public class OrderListActivity extends TYActivity {

	/**
	 * The only message mHandler acts on. It is sent when a reload yields no rows or fails.
	 */
	private static final int MSG_EMPTY_DATA = 10001;

	private View loadMoreView = null;
	private ListView listView;
	private OrderListAdapter adapter;
	private LayoutInflater mInflater;
	/**
	 * Adapter position of the last visible row, counting the footer. onScroll updates it and
	 * onScrollStateChanged reads it.
	 */
	private int visibleLastIndex;
	private IOrderService service = null;
	private ImageView mImgNoData;
	/**
	 * Shows the no-data image and hides the footer.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_EMPTY_DATA:
					mImgNoData.setVisibility(View.VISIBLE);
					mImgNoData
							.setImageDrawable(getResources().getDrawable(R.drawable.icon_no_data));
					loadMoreView.setVisibility(View.GONE);
					break;
			}
		};

	};

	/**
	 * Cleared while a page request is pending. A response sets it to whether the page came back
	 * full, and a failed page load sets it back to true.
	 */
	private boolean loadEnable = true;
	private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// With 10 rows, itemsLastIndex is 9 and the footer sits at 10, so a next page is
			// requested only when scrolling stops with the footer as the last visible item. Any
			// other scroll state hides the footer.
			int itemsLastIndex = adapter.getCount() - 1; // 数据集最后一项的索引
			int lastIndex = itemsLastIndex + 1; // 加上底部的loadMoreView项
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
					&& visibleLastIndex == lastIndex) {
				if (loadEnable) {
					// Off while the page loads, so another stop at the footer asks for nothing.
					loadEnable = false;
					loadMoreView.setVisibility(View.VISIBLE);
					// The page is advanced before the request and rolled back if it fails.
					pageIndex++;
					reqOrderList(false);
				}
			} else {
				loadMoreView.setVisibility(View.GONE);
			}

		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// For example, first item 4 with 7 visible gives a last visible index of 10.
			visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
		}
	};

	private SwipeRefreshLayout refreshLayout;
	private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
		@Override
		public void onRefresh() {
			// A pull restarts at page 1. loadEnable is left for the response to set.
			pageIndex = 1;
			reqOrderList(true);
		}
	};
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The footer was added as non-selectable, so these positions index listData.
			OrderEntity entry = listData.get(position);
			if (entry.getStatus() == 0) {// 待派车
				alertCancel(position);
			} else if (entry.getStatus() == 30) {
				YYAlert.showAlert(OrderListActivity.this, "该订单已经取消",
						"提示");
			} else {
				openDetailActivity(entry.getOrderId());
			}

		}
	};

	/**
	 * Backs the adapter. List responses replace or extend it, and a successful cancel edits a row
	 * in place.
	 */
	private List<OrderEntity> listData = new ArrayList<OrderEntity>();
	/**
	 * Also the threshold for loadEnable: only a full page of 10 allows another page to be
	 * requested.
	 */
	private int pageSize = 10;
	private int pageIndex = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_order_list);
		mInflater = LayoutInflater.from(getApplicationContext());
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle("订单列表");
		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
		listView = (ListView) findViewById(R.id.listview);
		listView.setOnItemClickListener(itemClickListener);
		mImgNoData = (ImageView) findViewById(R.id.nodata);
		refreshLayout.setOnRefreshListener(refreshListener);
		refreshLayout.setColorScheme(
				android.R.color.holo_red_light, android.R.color.holo_green_light,
				android.R.color.holo_blue_bright, android.R.color.holo_orange_light);
		adapter = new OrderListAdapter();
		loadMoreView = mInflater
				.inflate(R.layout.layout_load_more, null);
		// The footer is added before setAdapter and stays hidden until a page load starts.
		listView.addFooterView(loadMoreView, null, false);
		loadMoreView.setVisibility(View.GONE);
		listView.setAdapter(adapter);
		listView.setOnScrollListener(onScrollListener);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads from page 1 every time the screen returns, e.g. after rating. This also creates
		// the service that cancelling and opening details use.
		pageIndex = 1;
		// reqOrderList also creates the service that calcelOrder and openDetailActivity use.
		reqOrderList(true);
	}

	/**
	 * The listener passed here runs calcelOrder with the tapped position.
	 */
	private void alertCancel(final int position) {
		YYAlert.showAlert(this, "订单还未派发成功，是否取消该订单?", "提示", "取消订单", "继续等待",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						calcelOrder(position);
					}
				});
	}

	/**
	 * On ret_code 200 the row is marked 30 locally without a reload, so it shows 服务已取消 and a later
	 * tap shows the cancelled notice. The position is the one captured at the tap.
	 */
	private void calcelOrder(final int position) {
		TYProgress.showProgress(OrderListActivity.this, "");
		service.cancelOrder(
				String.valueOf(listData.get(position).getOrderId()),
				new com.almevex.client.service.Callback() {

					@Override
					public void onCommonSuccess(JSONObject obj) {
						TYProgress.closeProgress();
						Logger.d(TAG, obj.toString());
						int code = obj.optInt("ret_code",0);
						if (200 == code) {
							listData.get(position).setStatus(30);
							adapter.notifyDataSetChanged();
						} else {
							toastMsg(obj.optString("ret_msg", "请求失败,请重试!"));
						}
					}

					@Override
					public void onCommonFail(int errorCode, String errorMsg) {
						TYProgress.closeProgress();
						Logger.d(TAG, String.format(
								"errorCode:%s;errorMsg:%s", errorCode, errorMsg));
						toastMsg(errorMsg);
					}
				});
	}

	/**
	 * 打开订单详情
	 */
	private void openDetailActivity(long orderNo) {

		TYProgress.showProgress(OrderListActivity.this, "");
		service.getOrderDetail(String.valueOf(orderNo),
				new com.almevex.client.service.Callback() {

					@Override
					public void onCommonSuccess(JSONObject obj) {
						TYProgress.closeProgress();
						Logger.e(TAG, obj.toString());
						int code = obj.optInt("ret_code",0);
						if (200 == code) {
							OrderEntity orderDetail = JSON.parseObject(obj
									.optJSONObject("result").toString(),
									OrderEntity.class);
							Bundle extras = new Bundle();
							extras.putSerializable("data", orderDetail);
							openActivity(OrderDetaiActivity.class, extras);
						} else {
							toastMsg(obj.optString("ret_msg", "请求失败,请重试!"));
						}
					}

					@Override
					public void onCommonFail(int errorCode, String errorMsg) {
						TYProgress.closeProgress();
						toastMsg(errorMsg);
						Logger.e(TAG, String.format(
								"errorCode:%s;errorMsg:%s", errorCode,
								errorMsg));
					}
				});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				onBackPressed();
				break;

			default:
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Left empty; the list, refresh and scroll listeners are attached directly in onCreate.
	 */
	@Override
	public void onClick(View v) {

	}

	/**
	 * The count excludes the footer, and row ids are order ids.
	 */
	private class OrderListAdapter extends BaseAdapter {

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
			return listData.get(position).getOrderId();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Inflates a row only when there is no view to reuse; a reused view carries its
			// ViewHolder as its tag.
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.order_list_item, null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			OrderEntity entity = listData.get(position);
			// useTime is in seconds and is converted to milliseconds for formatting.
			holder.tvDate.setText(DateUtil.dateToString(entity.getUseTime() * 1000L));
			holder.tvAddress.setText(entity.getPoi());
			String info = "";
			// An unlisted status leaves the status text empty.
			switch (entity.getStatus()) {
				case 0:
					info = "等待派车";
					break;
				case 20:
					info = "服务已完成" ;
					break;
				case 10:
					info = "司机已接单" ;
					break;
				case 30:
					info = "服务已取消" ;
					break;
				case 40:
					info = "服务已评价" ;
					break;
				default:
					break;
			}
			holder.tvStatus.setText(info);

			return convertView;
		}
	}

	/**
	 * Caches a row's three text views so rebinding a reused row skips the lookups.
	 */
	private static class ViewHolder {

		public ViewHolder(View view) {
			tvDate = (TextView) view.findViewById(R.id.date);
			tvAddress = (TextView) view.findViewById(R.id.address);
			tvStatus = (TextView) view.findViewById(R.id.status);

		}

		TextView tvDate;
		TextView tvAddress;
		TextView tvStatus;


	}

	/**
	 * When clearData is true, page 1 is fetched with a blocking progress dialog and replaces the
	 * rows. When false, the next page is fetched behind the footer and appended.
	 */
	private void reqOrderList(final boolean clearData) {
		service = service == null ? new OrderService(this) : service;
		if (clearData) {
			TYProgress.showProgress(OrderListActivity.this, "");
		}
		service.getOrderList(
				TYApplication.getApplication().getUserId(),
				pageSize, pageIndex, new com.almevex.client.service.Callback() {
					@Override
					public void onCommonSuccess(JSONObject obj) {
						if (clearData) {
							TYProgress.closeProgress();
						}
						// The pull spinner is stopped on every outcome.
						refreshLayout.setRefreshing(false);
						Logger.d(TAG, obj.toString());
						int code = obj.optInt("ret_code",0);
						if (200 == code) {
							JSONArray array = obj.optJSONArray("result");
							int size = array != null ? array.length() : 0;
							// For example, 10 rows allow another page, while 7 or 0 rows stop
							// further requests.
							loadEnable = size == pageSize;
							if (array != null && size > 0) {
								if (clearData) {
									listData.clear();
								}

								List<OrderEntity> data = JSON.parseArray(array.toString(),
										OrderEntity.class);
								listData.addAll(data);
								// The whole list is re-sorted, so an appended page can mix with
								// earlier rows.
								Collections.sort(listData);
								adapter.notifyDataSetChanged();
								mImgNoData.setVisibility(View.GONE);
							}
							if (clearData && size == 0) {
								// A reload without rows clears the old ones.
								listData.clear();
								adapter.notifyDataSetChanged();
								mHandler.sendEmptyMessage(MSG_EMPTY_DATA);
							}
						} else if (!clearData) {
							pageIndex--;
							loadEnable = true;
						}
					}

					@Override
					public void onCommonFail(int errorCode, String errorMsg) {
						refreshLayout.setRefreshing(false);
						if (clearData) {
							TYProgress.closeProgress();
							// Only a failed full reload shows the no-data image; a failed page
							// load is asked for again at the next stop at the footer.
							mHandler.sendEmptyMessage(MSG_EMPTY_DATA);
						} else {
							pageIndex--;
							loadEnable = true;
						}
						Logger.e(TAG, String.format(
								"errorCode:%d;errorMsg:%s", errorCode,
								errorMsg));
					}
				});
	}

}
