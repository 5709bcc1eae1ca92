/*
 * Shows a driver's profile, taken from the intent extras, in a list header, and pages through the
 * driver's appraisals below it. reqDriverAppraise fetches page pageIndex of pageSize rows through
 * a DriverService. With clearData true it is a first load or pull-to-refresh that replaces
 * listData; with false it is a scroll-triggered next page appended to it. The scroll listener, the
 * refresh listener and the request callbacks share pageIndex and loadEnable. Each change to
 * listData is followed by an adapter refresh, mostly through mHandler messages.
 */
package com.almevex.client.ui;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.almevex.client.R;
import com.almevex.client.model.AppraiseEntity;
import com.almevex.client.service.Callback;
import com.almevex.client.service.driver.IDriverService;
import com.almevex.client.service.driver.impl.DriverService;
import com.almevex.client.universalimageloader.YCBitmapDisplayer;
import com.almevex.client.util.DateUtil;
import com.almevex.client.util.Logger;
import com.almevex.client.util.TYProgress;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class DriverInfoActivity extends TYActivity {

	/**
	 * Handler message ids: MSG_EMPTY_DATA shows the no-data image and hides the footer;
	 * MSG_INIT_DATA hides that image and refreshes the adapter.
	 */
	private static final int MSG_EMPTY_DATA = 10001;

	private static final int MSG_INIT_DATA = 10002;

	private IDriverService driverService;

	private String driverId;

	private TextView mTvCarNo;

	private TextView mTvDriverName;

	private ImageView mImgHeader;

	private ImageView mImgNoData;

	private RatingBar mRbDriverScore;

	/**
	 * Rows backing AppraiseAdapter; adapter positions count only these rows, not the header or the
	 * footer.
	 */
	private List<AppraiseEntity> listData = new ArrayList<AppraiseEntity>();

	private LayoutInflater mInflater;

	/**
	 * Non-selectable list footer whose visibility serves as the loading indicator for next pages.
	 */
	private View loadMoreView = null;

	private ImageLoader imageLoader = ImageLoader.getInstance();

	DisplayImageOptions options;

	private AppraiseAdapter adapter;

	private ListView listView;

	private SwipeRefreshLayout refreshLayout;

	/**
	 * Fixed page size; a response of exactly this many rows is taken to mean more pages may
	 * follow.
	 */
	private int pageSize = 10;

	/**
	 * One-based page number: starts at 1, goes back to 1 on refresh, rises by one per next-page
	 * request and drops by one when that request fails.
	 */
	private int pageIndex = 1;

	// 最后一个可见的item
	private int visibleLastIndex;

	/**
	 * True after a full page; set false while a next page is loading and after a short page, so no
	 * further page is asked for until a later response sets it again.
	 */
	private boolean loadEnable = true;

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_EMPTY_DATA:
				mImgNoData.setVisibility(View.VISIBLE);
				mImgNoData.setImageDrawable(getResources().getDrawable(R.drawable.icon_no_data));
				loadMoreView.setVisibility(View.GONE);
				break;
			case MSG_INIT_DATA:
				mImgNoData.setVisibility(View.GONE);
				adapter.notifyDataSetChanged();
				break;
			}

		}

	};

	/**
	 * Loads the next page only when scrolling stops with the footer, at the adapter count plus the
	 * header, as the last visible position. It also requires the previous page to have been full.
	 * Any other scroll state hides the footer.
	 */
	private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Example: with 10 rows and one header, itemsLastIndex is 9 and lastIndex is 11, the
			// footer's position (header 0, rows 1 to 10).
			int itemsLastIndex = adapter.getCount() - 1; // 数据集最后一项的索引
			int lastIndex = itemsLastIndex + 1 + listView.getHeaderViewsCount(); // 加上头部和底部的loadMoreView项
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && visibleLastIndex == lastIndex) {
				if (loadEnable) {
					// Off while the page loads, so another stop at the footer asks for nothing.
					loadEnable = false;
					loadMoreView.setVisibility(View.VISIBLE);
					pageIndex++;
					reqDriverAppraise(false);
				}
			} else {
				loadMoreView.setVisibility(View.GONE);
			}

		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			// Last visible list position, header and footer included; e.g. first 5 with 7 visible
			// gives 11.
			visibleLastIndex = firstVisibleItem + visibleItemCount - 1;

		}
	};

	private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {

		@Override
		public void onRefresh() {
			// A refresh restarts paging at page 1 and replaces the rows with the response.
			pageIndex = 1;
			reqDriverAppraise(true);

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_driver_info);
		mInflater = LayoutInflater.from(this);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle("司机信息");

		Bundle extras = getIntent().getExtras();

		// With no extras there is no driver to show, so the screen closes before the list and
		// header are set up.
		if (extras == null) {
			this.finish();
			return;
		}
		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);

		View headerView = mInflater.inflate(R.layout.driver_info_header, null);
		mImgHeader = (ImageView) headerView.findViewById(R.id.header);
		mTvDriverName = (TextView) headerView.findViewById(R.id.driver_name);
		mTvCarNo = (TextView) headerView.findViewById(R.id.car_no);
		mRbDriverScore = (RatingBar) headerView.findViewById(R.id.score);

		listView = (ListView) findViewById(R.id.listview);
		// The header and the footer are added before setAdapter, which older platform versions
		// require.
		listView.addHeaderView(headerView);

		mImgNoData = (ImageView) findViewById(R.id.nodata);

		refreshLayout.setOnRefreshListener(refreshListener);
		refreshLayout.setColorScheme(android.R.color.holo_red_light, android.R.color.holo_green_light,
				android.R.color.holo_blue_bright, android.R.color.holo_orange_light);
		adapter = new AppraiseAdapter();
		loadMoreView = mInflater.inflate(R.layout.layout_load_more, null);
		// The false argument makes the footer not selectable.
		listView.addFooterView(loadMoreView, null, false);
		loadMoreView.setVisibility(View.GONE);
		listView.setAdapter(adapter);

		listView.setOnScrollListener(onScrollListener);

		// A missing or failed photo falls back to the default driver icon; images are cached on
		// disk and decoded as RGB_565.
		options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.icon_driver)
				.showImageOnFail(R.drawable.icon_driver).resetViewBeforeLoading(true).cacheOnDisk(true)
				.imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
				.displayer(new YCBitmapDisplayer()).build();

		// Empty-string defaults keep the formatting below valid: an empty name shows only the
		// suffix and an empty plate shows only ***.
		driverId = extras.getString("driver_id", "");
		String name = extras.getString("name", "");
		// Only the first character of the name, if any, is shown, followed by 师傅.
		mTvDriverName.setText(String.format("%s师傅", name.substring(0, Math.min(1, name.length()))));

		String carNo = extras.getString("car_no", "");
		// Masks the plate to its first character and last three, e.g. "ABC1234" becomes "A***234". A
		// shorter plate keeps what it has.
		String cNo = String.format("%s***%s", carNo.subSequence(0, Math.min(1, carNo.length())),
				carNo.subSequence(Math.max(0, carNo.length() - 3), carNo.length()));
		mTvCarNo.setText(cNo);

		// The rating is 3 when no score extra is present.
		mRbDriverScore.setRating(extras.getInt("score", 3));

		// The image extra is appended to a fixed base address; the listener adds no behaviour of
		// its own.
		imageLoader.displayImage(String.format("%s%s", "http://www.app-host.example/image/", extras.getString("image", "")),
				mImgHeader, options, new SimpleImageLoadingListener() {
				});
		// First load: page 1 with a progress dialog, replacing any rows.
		reqDriverAppraise(true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		switch (itemId) {
		case android.R.id.home:
			onBackPressed();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {

	}

	/**
	 * Only a clearData request shows and closes the progress dialog; a next-page request relies on
	 * the footer as its indicator.
	 */
	private void reqDriverAppraise(final boolean clearData) {
		// Created lazily and reused for every page request.
		driverService = driverService == null ? new DriverService(this) : driverService;

		if (clearData) {
			TYProgress.showProgress(this, "");
		}
		driverService.getDiscussList(driverId, pageIndex, pageSize, new Callback() {

			@Override
			public void onCommonSuccess(JSONObject obj) {
				if (clearData) {
					TYProgress.closeProgress();
				}
				// Ends the pull-to-refresh spinner for either kind of request.
				refreshLayout.setRefreshing(false);
				Logger.d(TAG, obj.toString());
				int retCode = obj.optInt("ret_code", 0);
				if (200 == retCode) {
					JSONArray array = obj.optJSONArray("result");
					// A missing result array counts as zero rows. A full page of 10 rows keeps
					// paging on, while 7 rows turns it off.
					int length = array == null ? 0 : array.length();
					loadEnable = length == pageSize;
					if (array != null && length > 0) {
						if (clearData) {
							listData.clear();
						}

						// fastjson maps each result object to an AppraiseEntity; the new rows are
						// appended after the existing ones.
						List<AppraiseEntity> data = JSON.parseArray(array.toString(), AppraiseEntity.class);
						listData.addAll(data);
						mHandler.sendEmptyMessage(MSG_INIT_DATA);
					}

					// An empty first page clears the list and shows the no-data image. An empty later
					// page leaves the list as it is.
					if (clearData && length == 0) {
						listData.clear();
						adapter.notifyDataSetChanged();
						mHandler.sendEmptyMessage(MSG_EMPTY_DATA);
					}
				} else if (!clearData) {
					// A refused later page is asked for again at the next stop at the footer.
					pageIndex--;
					loadEnable = true;
				}

			}

			@Override
			public void onCommonFail(int errorCode, String errorMsg) {
				refreshLayout.setRefreshing(false);
				// A failed later page keeps the rows already loaded and is asked for again at the next
				// stop at the footer.
				if (clearData) {
					TYProgress.closeProgress();
					mHandler.sendEmptyMessage(MSG_EMPTY_DATA);
				} else {
					pageIndex--;
					loadEnable = true;
				}
				Logger.e(TAG, String.format("errorCode:%d;errorMsg:%s", errorCode, errorMsg));
			}
		});
	}

	private class AppraiseAdapter extends BaseAdapter {

		public int getCount() {
			return listData.size();
		}

		public Object getItem(int position) {
			return listData.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row id is the entity's own id rather than its position.
			return listData.get(position).getId();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			// A row is inflated only when no recycled view is offered; a recycled row reuses the
			// ViewHolder stored in its tag.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.driver_appraise_item, null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			AppraiseEntity entity = listData.get(position);

			// The long literal 1000l makes the product a long, so the date value is multiplied by
			// 1000 in long arithmetic before formatting.
			holder.tvDate.setText(DateUtil.dateToString(entity.getDate() * 1000l));
			holder.tvContent.setText(entity.getContent());
			holder.rbScore.setRating(entity.getScore());

			return convertView;
		}
	}

	/**
	 * Holds a row's three child views so getView does not look them up again on recycled rows.
	 */
	private static class ViewHolder {
		TextView tvDate;
		TextView tvContent;
		RatingBar rbScore;

		public ViewHolder(View view) {
			tvDate = (TextView) view.findViewById(R.id.date);
			tvContent = (TextView) view.findViewById(R.id.content);
			rbScore = (RatingBar) view.findViewById(R.id.score);
		}

	}
}
