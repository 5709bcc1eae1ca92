/*
 * Lets the user pick an address and returns the chosen AddressEntity to the screen that launched
 * it. An optional BDLocation passed as "data" pre-fills the text box and starts two requests: a
 * reverse geocode, whose nearby POIs fill the list, and a fetch of the logged-in user's saved
 * addresses. Typing requests Baidu suggestions, and the first usable suggestion key drives a city
 * POI search; the search button runs that search on the raw text instead. POI and geocode results
 * go through setData, which rebuilds listData with the saved addresses kept on top, and tapping a
 * row returns that entry.
 */
package com.almevex.client.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.baidu.location.BDLocation;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiNearbySearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.baidu.mapapi.search.sug.SuggestionSearchOption;
import com.almevex.client.R;
import com.almevex.client.TYApplication;
import com.almevex.client.TYSharedPreference;
import com.almevex.client.model.AddressEntity;
import com.almevex.client.service.address.IAddressService;
import com.almevex.client.service.address.impl.AddressService;
import com.almevex.client.util.Logger;
import com.almevex.client.util.TYProgress;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Registers itself as the listener of all three Baidu search clients, so every search callback
 * below arrives on this one object.
 */
public class SearchAddressActivity extends TYActivity implements OnGetPoiSearchResultListener
        ,OnGetSuggestionResultListener,OnGetGeoCoderResultListener{
    private static final String TAG = SearchAddressActivity.class.getSimpleName();
    private EditText mEtText;
    private ImageView mIbSearch;
    private SuggestionSearch suggestionSearch=null;
    private SuggestionSearchOption searchOption=null;
    private ListView listView;
    private AddressAdapter adapter;
    /**
     * Backing list of the adapter, with saved addresses (addType 0) first and POI entries (addType
     * 1) after them; every change to it is followed by notifyDataSetChanged.
     */
    private List<AddressEntity> listData = new ArrayList<AddressEntity>();
    private LayoutInflater mInflater;
    private Bundle mBundle;
    private IAddressService service = null;
    /**
     * Null when the caller passed no extras or no "data" entry; then there is no pre-fill, no
     * saved-address fetch and no reverse geocode.
     */
    private BDLocation currentLocation;
    private PoiSearch mPoiSearch;
    private GeoCoder mGeocoder;
    /**
     * Stays set only when the current address is pre-filled. The first text change clears it, so
     * only the pre-fill skips the suggestion request.
     */
    private boolean isFristLoad = true;
    /**
     * City code sent with every suggestion request and with the POI search that the search button
     * starts.
     */
    private String city;
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The first change comes from pre-filling the current address and requests no suggestion
            if(s.length() > 0 && !isFristLoad){
                // Only the request is sent here; the list changes later, in onGetSuggestionResult.
                suggestionSearch.requestSuggestion(new SuggestionSearchOption()
                        .keyword(s.toString())
                        .city(city));
            }
            // Cleared on every call, so from the second change on, each non-empty text sends a
            // request.
            isFristLoad = false;
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_search_address);
        mInflater = LayoutInflater.from(this);
        mBundle = getIntent().getExtras();
        if(mBundle != null){
            // A Bundle without this key leaves currentLocation null.
            currentLocation = mBundle.getParcelable("data");
        }
        // actionBar is assigned in TYActivity.onCreate, so this line must come after the super
        // call above.
        actionBar.setDisplayHomeAsUpEnabled(true);
        mEtText = (EditText) findViewById(R.id.text);
        mEtText.addTextChangedListener(textWatcher);
        mIbSearch = (ImageView) findViewById(R.id.search);
        // The activity itself handles the click, through the View.OnClickListener that TYActivity
        // implements.
        mIbSearch.setOnClickListener(this);
        listView = (ListView) findViewById(R.id.list);
        adapter = new AddressAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(clickListener);
        // All three clients are created before any request below is sent, and each is destroyed in
        // onDestroy.
        suggestionSearch = SuggestionSearch.newInstance();
        suggestionSearch.setOnGetSuggestionResultListener(this);
        mPoiSearch = PoiSearch.newInstance();
        mPoiSearch.setOnGetPoiSearchResultListener(this);
        mGeocoder = GeoCoder.newInstance();
        mGeocoder.setOnGetGeoCodeResultListener(this);

        // The second argument is the default that is passed in case the preference holds no city
        // code.
        city = TYSharedPreference.getInstance(this).getValueByKey(
                TYSharedPreference.CURRENT_CITY_CODE, "131");
        searchOption = new SuggestionSearchOption();
        searchOption.city(city);
        // True only when a pre-fill follows, so the text change caused by the setText below skips
        // the suggestion request.
        isFristLoad = currentLocation != null;
        if (currentLocation != null) {
            String address = "";
            if(!TextUtils.isEmpty(currentLocation.getAddrStr())){
                address = currentLocation.getAddrStr();
            }
            // The floor is appended after a space: address "X Road" and floor "3F" give "X Road
            // 3F", and with no address the text starts with a space.
            if(!TextUtils.isEmpty(currentLocation.getFloor())){
                address = String.format("%s %s", address, currentLocation.getFloor());
            }
            mEtText.setText(address);
            CharSequence text = mEtText.getText();
            // Moves the cursor to the end of the pre-filled text, so typing continues after it.
            if (text instanceof Spannable) {
                Spannable spanText = (Spannable) text;
                Selection.setSelection(spanText, text.length());
            }
            LatLng ll = new LatLng(currentLocation.getLatitude(),
                    currentLocation.getLongitude());
            // Both requests are asynchronous. Whichever answers first, the saved addresses end up
            // ahead of the POIs, because setData re-prepends commAddress and the saved-address
            // callback prepends to whatever is already listed.
            reqAddressList();
            // Its nearby POIs arrive in onGetReverseGeoCodeResult and become the first list shown.
            mGeocoder.reverseGeoCode(new ReverseGeoCodeOption()
                    .location(ll));
        }
    }

    private AdapterView.OnItemClickListener clickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
            // The position indexes listData directly, which matches the rows because the adapter
            // reads the same list.
            AddressEntity entity = listData.get(position);
            // The result is carried on the launching intent itself, and the caller reads the
            // entity under "data".
            Intent mIntent = getIntent();
            Bundle mBundle = new Bundle();
            mBundle.putSerializable("data", entity);
            mIntent.putExtras(mBundle);
            setResult(RESULT_OK,mIntent);
            finish();
        }
    };


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                // Going back finishes without setResult, so the caller receives no entity.
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.search:
                String text = mEtText.getText().toString();
                // Closed at the start of onGetPoiResult, whatever that result is.
                TYProgress.showProgress(this, "");
                searchPoi(city, text);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Each search client created in onCreate is destroyed here, before the superclass
        // teardown.
        mGeocoder.destroy();
        suggestionSearch.destroy();
        mPoiSearch.destroy();
        super.onDestroy();
    }

    private void searchForLocation(LatLng latLng) {
        mPoiSearch
                .searchNearby(new PoiNearbySearchOption()
                        .keyword(currentLocation.getAddrStr())
                        .location(latLng).pageCapacity(20)
                        .radius(500));
    }

    private void searchPoi(String city, String keyword) {
        // Results, at most 20 per page, arrive in onGetPoiResult.
        mPoiSearch.searchInCity(new PoiCitySearchOption().city(city)
                .keyword(keyword).pageCapacity(20));
    }

    private void reqAddressList() {
        // Users who are not logged in get no saved addresses; commAddress then stays empty, so
        // setData prepends nothing.
        boolean isLogin = TYApplication.getApplication().isLogin();
        if (isLogin) {
            // The service is created on the first call and reused on later calls.
            service = service == null ? new AddressService(this) : service;
            service.getAddressList(String.valueOf(TYApplication.getApplication()
                            .getUserId()),
                    new com.almevex.client.service.Callback() {

                        @Override
                        public void onCommonSuccess(JSONObject obj) {
                            Logger.d(TAG, obj.toString());
                            // A missing ret_code reads as 0, and any code other than 200 is
                            // ignored.
                            int retCode = obj.optInt("ret_code", 0);

                            if (200 == retCode) {
                                // commAddress is replaced, not merged, so each later setData
                                // re-prepends this same list after it clears listData.
                                commAddress = JSON.parseArray(obj
                                                .optJSONArray("result").toString(),
                                        AddressEntity.class);
                                // Index 0 puts the saved entries ahead of any POIs already in the
                                // list.
                                listData.addAll(0, commAddress);
                                adapter.notifyDataSetChanged();
                            }

                        }

                        @Override
                        public void onCommonFail(int errorCode, String errorMsg) {
                            // Closes any progress dialog left open; the error is only logged and
                            // the list stays as it is.
                            TYProgress.closeProgress();
                            Logger.e(TAG, String.format("errorCode:%d;errorMsg:%s", errorCode, errorMsg));
                        }

                    });
        }

    }

    @Override
    public void onGetSuggestionResult(SuggestionResult res) {
        // A missing result leaves the list unchanged.
        if(res == null || res.getAllSuggestions() == null){
            return ;
        }
        SuggestionResult.SuggestionInfo sInfo = null;
        // Takes the first suggestion with a non-empty key; for example, keys "" and "Park" lead to
        // a search for "Park".
        for(SuggestionResult.SuggestionInfo info : res.getAllSuggestions()){
            if(!TextUtils.isEmpty(info.key)){
                sInfo = info;
                break;
            }
        }

        if(sInfo != null){
            // Searches in the suggestion's own city rather than the saved city code, and the POI
            // result then replaces the list.
            searchPoi(sInfo.city,sInfo.key);
        }
    }

    @Override
    public void onGetPoiDetailResult(PoiDetailResult res) {

    }

    @Override
    public void onGetPoiResult(PoiResult res) {
        // A null or not-found result keeps the current list and closes the progress.
        TYProgress.closeProgress();
        if (res == null || res.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {
            return;
        }
        // getAllPoi may return null, in which case setData keeps the current list.
        List<PoiInfo> infos = res.getAllPoi();
        setData(infos);
    }

    @Override
    public void onGetGeoCodeResult(GeoCodeResult res) {

    }

    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult res) {
        // Only a pre-filled location triggers a reverse geocode, so this result fills the first
        // list with the POIs around it.
        if (res == null
                || res.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {
            return;
        }
        List<PoiInfo> infos = res.getPoiList();
        setData(infos);

    }

    private void setData(List<PoiInfo> infos){
        // A null list changes nothing, while an empty list clears the POIs but still restores the
        // saved addresses.
        if (infos != null) {
            listData.clear();
            for (PoiInfo poiInfo : infos) {
                AddressEntity entity = new AddressEntity();

                entity.setAddress(poiInfo.address);
                entity.setCity(poiInfo.city);
                entity.setHasCaterDetails(poiInfo.hasCaterDetails);
                entity.setPano(poiInfo.isPano);
                entity.setLat(poiInfo.location.latitude);
                entity.setLng(poiInfo.location.longitude);
                entity.setName(poiInfo.name);
                entity.setPhoneNum(poiInfo.phoneNum);
                entity.setPostCode(poiInfo.postCode);
                entity.setUid(poiInfo.uid);
                entity.setType(poiInfo.type);
                // addType 1 marks a POI, which the adapter shows as name and address on a white
                // background, unlike saved addresses (0).
                entity.setAddType(1);
                listData.add(entity);
            }
            // Re-adds the saved addresses at the top, since clear() removed them as well.
            listData.addAll(0, commAddress);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Saved addresses from the last successful fetch, kept apart from listData so each rebuild can
     * restore them.
     */
    private List<AddressEntity> commAddress = new ArrayList<AddressEntity>();
    /**
     * Reads listData directly, so the rows show whatever the latest setData or saved-address fetch
     * put there.
     */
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
            // The position is returned as the id; the click handler also works by position.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Inflates only when no recycled row is offered; a recycled row carries its ViewHolder
            // in its tag.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.search_address_item,
                        null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            AddressEntity entity = listData.get(position);
            // addType 0 marks a saved address, shown with its alias as the title and its name
            // below, on the cor6 background.
            boolean isCommonAddress = entity.getAddType() == 0;
            holder.tvName.setText(isCommonAddress ? entity.getAlias() : entity.getName());
            holder.tvAddress.setText(isCommonAddress ? entity.getName():entity.getAddress());
            convertView.setBackgroundColor(isCommonAddress?
                    getResources().getColor(R.color.cor6):
                    getResources().getColor(R.color.white));
            return convertView;
        }
    }

    /**
     * Holds a row's two text views, so findViewById runs only once for each inflated row.
     */
    public static class ViewHolder {
        TextView tvName;
        TextView tvAddress;

        public ViewHolder(View view) {
            tvName = (TextView) view.findViewById(R.id.name);
            tvAddress = (TextView) view.findViewById(R.id.address);
        }
    }

}
