/*
 * Lets the user pick a nearby place on an AMap map and submit it as a sign-in to the backend. On
 * creation it asks the server for the store sign-in range, which sets the POI search radius. It
 * also starts periodic location updates and restores the last typed search keyword. Each location
 * fix or keyword triggers an asynchronous POI search around the stored coordinates, and the
 * results fill a list. A row tap marks one item in a parallel boolean list. Confirm posts that
 * item and finishes with a result code.
 */
package com.syvaren.activity.job.sign;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syvaren.R;
import com.syvaren.apputil.SPUtiles;
import com.syvaren.apputil.SimpleBaseAdapter;
import com.syvaren.apputil.toast.AppContext;
import com.syvaren.apputil.toast.AppToast;
import com.syvaren.constant.beautician.BeauticianCommand;
import com.syvaren.ui.activity.base.BaseActivity;
import com.syvaren.utils.network.HttpClientBase;
import com.syvaren.view.dialog.DialogHelper;
import com.syvaren.view.dialog.WaitDialog;
import com.syvaren.vo.signin.SignMapVo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own location listener, map location source, POI search listener and click handler,
 * so all callbacks share the fields below on the UI thread.
 */
public class SigninMapActivity extends BaseActivity implements View.OnClickListener, AMapLocationListener
        , LocationSource, PoiSearch.OnPoiSearchListener {
    private MapView mapView;
    /**
     * Search radius in meters passed to every POI search bound; stays 100 until the sign-range
     * request replaces it.
     */
    private int distance = 100;
    private AMap aMap;
    private AutoCompleteTextView searchEdit;
    private ListView mListView;
    private MyAdapter mAdapter;
    /**
     * Backing list for mAdapter; it is cleared and refilled in place so the adapter keeps the same
     * reference.
     */
    private List<PoiItem> poiItems = new ArrayList<PoiItem>();
    /**
     * Runs parallel to poiItems: entry i is true when row i shows its check mark, and both lists
     * are rebuilt together in onPoiSearched.
     */
    private List<Boolean> checkList = new ArrayList<>();
    private double latitude;
    private double longitude;
    private String type;
    private ArrayAdapter<String> adapter;
    private List<String> strings = new ArrayList<>();
    /**
     * Index of the selected row in poiItems, or -1 for no selection; reset whenever new results
     * arrive.
     */
    private int checkPosition = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signin_map);

        // Runs before the map is set up, so searches fired before the reply arrives use the
        // default radius.
        execAsynInfoTask();

        mapView = (MapView) findViewById(R.id.map);
        mapView.onCreate(savedInstanceState);// 此方法必须重写

        // Location updates must be running before init enables the location layer, because
        // onLocationChanged drives the first camera move and search.
        inPos();

        init();
    }

    private AMapLocationClientOption mLocationOption = null;
    private AMapLocationClient mlocationClient = null;

    private void inPos() {
        mlocationClient = new AMapLocationClient(this);
        mLocationOption = new AMapLocationClientOption();
        mlocationClient.setLocationListener(this);
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // Asks for a new fix every 20000 ms; only the first successful fix starts a search, and
        // later fixes just recenter the camera and refresh the coordinates.
        mLocationOption.setInterval(20000);
        mlocationClient.setLocationOption(mLocationOption);
        mlocationClient.startLocation();
    }

    /**
     * 初始化AMap对象
     */
    private void init() {
        // Guards against configuring the map twice if init runs again while aMap is already set.
        if (aMap == null) {
            aMap = mapView.getMap();

            MyLocationStyle myLocationStyle = new MyLocationStyle();
            myLocationStyle.strokeColor(Color.argb(0, 0, 0, 0));// 设置圆形的边框颜色
            myLocationStyle.radiusFillColor(Color.argb(0, 0, 0, 0));// 设置圆形的填充颜色

            aMap.setMyLocationStyle(myLocationStyle);
            aMap.setLocationSource(this);// 设置定位监听
            aMap.getUiSettings().setZoomControlsEnabled(false);
            aMap.getUiSettings().setMyLocationButtonEnabled(true);// 设置默认定位按钮是否显示
            aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
        }

        // Sign-in type supplied by the launching screen, sent unchanged as the "type" parameter on
        // confirm.
        type = getIntent().getStringExtra("type");

        searchEdit = (AutoCompleteTextView) findViewById(R.id.id_custom_searchText);
        findViewById(R.id.cancel).setOnClickListener(this);
        findViewById(R.id.confirm).setOnClickListener(this);
        // Reads the stored search key, which holds only the last keyword submitted through the
        // keyboard search action.
        String dataString = SPUtiles.getString(this, "searKey");

        mListView = (ListView) findViewById(R.id.id_map_listview);
        mAdapter = new MyAdapter(this, poiItems);
        mListView.setAdapter(mAdapter);


        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // Overwrites the stored key with the current text, so only the newest keyword
                    // is restored next time.
                    SPUtiles.setString(SigninMapActivity.this, "searKey", v.getText().toString());
                    doSearchQuery(latitude, longitude, v.getText().toString());
                }

                return false;
            }
        });

        // If the stored text contains commas it is split into several suggestions; otherwise it
        // becomes a single suggestion. For example, "a,b" yields ["a","b"].
        if (!dataString.equals("")) {
            if (dataString.contains(",")) {
                strings.clear();
                strings.addAll(stringToList(dataString));
            } else {
                strings.clear();
                strings.add(dataString);
            }
        }

        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, strings);
        searchEdit.setAdapter(adapter);

        // After 2 s, re-runs the newest suggestion using whatever coordinates the location fixes
        // have stored so far; these are 0.0 until the first successful fix.
        new Handler().postDelayed( new Runnable() {
            @Override
            public void run() {
                if (strings.size() > 0) {
                    searchEdit.setText(strings.get(strings.size() - 1));
                    doSearchQuery(latitude, longitude, strings.get(strings.size() - 1));
                }
            }
        }, 2000);

        searchEdit.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Searches with the tapped suggestion, read from the adapter at the clicked
                // position.
                if (strings.size() > 0) {
                    doSearchQuery(latitude, longitude, (String) adapter.getItem(position));
                }
            }
        });
    }

    /**
     * Arrays.asList returns a fixed-size list, but callers only copy it into strings with addAll,
     * so strings stays resizable.
     */
    private List<String> stringToList(String strs) {
        String[] str = strs.split(",");
        return Arrays.asList(str);
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        if (aMapLocation != null) {
            // An error code of 0 means a usable fix; any other code is only logged, and the stored
            // coordinates keep their previous values.
            if (aMapLocation.getErrorCode() == 0) {
                //可在其中解析amapLocation获取相应内容。
                aMapLocation.getLocationType();// 获取当前定位结果来源，如网络定位结果，详见定位类型表
                latitude = aMapLocation.getLatitude();// 获取纬度
                longitude = aMapLocation.getLongitude();// 获取经度
                aMapLocation.getAccuracy();// 获取精度信息
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date date = new Date(aMapLocation.getTime());
                df.format(date);// 定位时间
                // Every successful fix recenters the camera at zoom level 18, so the view follows
                // the device on each 20 s update.
                aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude()), 18));

                // Only the first successful fix feeds the location layer and starts a keyword-less
                // search; the flag is cleared afterwards so later fixes do not replace the list.
                if (isFirstLoc) {
                    //设置当前地图显示为当前位置
                    aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude())));
                    mListener.onLocationChanged(aMapLocation);// 显示系统小蓝点
                    StringBuffer buffer = new StringBuffer();
                    buffer.append(aMapLocation.getCountry() + aMapLocation.getProvince() + aMapLocation.getCity() + aMapLocation.getProvince() + aMapLocation.getDistrict() + aMapLocation.getStreet() + aMapLocation.getStreetNum());
                    // Uses the fix's own coordinates rather than the fields, though both hold the
                    // same values at this point.
                    doSearchQuery(aMapLocation.getLatitude(), aMapLocation.getLongitude(), "");
                    isFirstLoc = false;
                }

            } else {
                //显示错误信息ErrCode是错误码，errInfo是错误信息，详见错误码表。
                Log.e("AmapError", "location Error, ErrCode:"
                        + aMapLocation.getErrorCode() + ", errInfo:"
                        + aMapLocation.getErrorInfo());
            }
        }
    }

    /**
     * 第一次定位切换时使用
     */
    private boolean isFirstLoc = true;

    /**
     * 以给定坐标为中心进行 poi 搜索
     */

    protected void doSearchQuery(double Latitude, double Longitude, String keyWord) {

        // Only page 0 is ever requested, so at most the first 20 results are shown.
        int currentPage = 0; // 第一页从 0 开始


        // 设置查询参数
        // 第一个参数表示搜索字符串，比如星巴克，肯德基等
        // 第二个参数表示 POI 搜索类型，二者选填其一，选用 POI 搜索类型时建议填写类型代码，码表可以参考下方（而非文字）
        // cityCode 表示 POI 搜索区域，可以是城市编码也可以是城市名称，也可以传空字符串，空字符串代表全国在全国范围内进行搜索
        PoiSearch.Query query = new PoiSearch.Query(keyWord, "" , "");

        query.setPageSize(20); // 设置每页最多返回多少条poiitem
        query.setPageNum(currentPage); // 设置查第一页


        LatLonPoint lp = new LatLonPoint(Latitude, Longitude);

        PoiSearch poiSearch = new PoiSearch(this, query);
        poiSearch.setOnPoiSearchListener(this);
        // Limits results to a circle of radius distance meters around the given point, so the
        // sign-range reply controls how far away a selectable place can be.
        poiSearch.setBound(new PoiSearch.SearchBound(lp , distance , true));
        // 设置搜索区域为以 Longitude ，Latitude为中心 distance 米范围
        poiSearch.searchPOIAsyn(); // 异步搜索


    }

    @Override
    public void activate(OnLocationChangedListener onLocationChangedListener) {
        // Saved so the first fix can be forwarded to the map to draw the location marker;
        // deactivate clears it again.
        mListener = onLocationChangedListener;
    }

    @Override
    public void deactivate() {
        mListener = null;
    }

    private OnLocationChangedListener mListener = null;

    @Override
    public void onPoiSearched(PoiResult poiResult, int resultCode) {
        // Only code 1000 is handled as a result; every other code leaves the old list on screen
        // and shows a failure toast.
        if (resultCode == 1000) {
            StringBuffer sb = new StringBuffer(256);

            List<PoiItem> list = poiResult.getPois();
            // Clearing both lists and the selection together keeps checkList the same length as
            // poiItems and stops a stale index from confirming a place from older results.
            poiItems.clear();
            checkList.clear();
            checkPosition = -1;
            // poiItems was just cleared, so this holds whenever the result list is non-empty; an
            // empty or null list shows the empty adapter and a not-found toast.
            if (list != null && poiItems.size() < list.size()) {
                poiItems.addAll(list);
                mAdapter.notifyDataSetChanged();

                sb.append("\npoilist size = : ");
                sb.append(list.size());

                for (PoiItem p : list) {
                    sb.append("\npoi= : ");
                    sb.append(p.getAdName() + " " + p.getCityName() + " 纬度：" + p.getLatLonPoint().getLatitude() + "经度：" + p.getLatLonPoint().getLongitude());
                    // Adds one unchecked flag per result, keeping checkList indices aligned with
                    // poiItems before the rows read them.
                    checkList.add(false);
                }



            } else {
                mAdapter.notifyDataSetChanged();
                Toast.makeText(this, "搜索不到此信息", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, "获取信息失败，请重新获取", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onPoiItemSearched(PoiItem poiItem, int i) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.confirm:
                if (poiItems != null) {
                    // Confirm does nothing but prompt until a row has been tapped, since -1 means
                    // no selection.
                    if (checkPosition == -1) {
                        AppToast.show("请先选择");
                    } else {
                        execAsynQueryInfoTask();
                    }
                }
                break;
            case R.id.cancel:
                finish();
                break;
        }
    }

    private void execAsynQueryInfoTask() {
        PoiItem info = null;
        try {
            // A get failure is caught and logged, leaving info null so the null check below shows
            // the location-error toast and returns before any request.
            info = poiItems.get(checkPosition);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Map<String, Object> params = new HashMap<String, Object>();

        params.put("type", type);
        // Sends the place title as "site", city plus district names as "address", or "" if either
        // is null.
        if (info != null && info.getTitle() != null) {
            params.put("site", info.getTitle());

            if (info.getCityName() != null && info.getAdName() != null) {
                params.put("address", info.getCityName() + info.getAdName());
            } else {
                params.put("address", "");
            }
            // Coordinate is sent as "latitude,longitude"; for example 31.2 and 121.5 give
            // "31.2,121.5".
            params.put("coordinate", info.getLatLonPoint().getLatitude() + "," + info.getLatLonPoint().getLongitude());
        } else {
            Toast.makeText(this, "地址位置获取出错，请重新获取定位信息", Toast.LENGTH_SHORT).show();
            return;
        }


        String token = AppContext.getContext().getToken();

        // Both requests share one lazily created wait dialog, so it is built only once per
        // activity.
        if (loading == null) {
            loading = DialogHelper.getWaitDialog(this, loading, "正在处理...");
            loading.setCanceledOnTouchOutside(false);
        }
        WaitDialog.show(this, loading);
        HttpClientBase.postAsyn(this, token, BeauticianCommand.SAVE_SIGNIN, params, new HttpClientBase.ResultCallback() {
            @Override
            public void doSuccess(String result) {
                WaitDialog.dismiss(SigninMapActivity.this, loading);
                AppToast.show("签到成功");
                // On success the caller receives code 305 and the activity closes; on failure only
                // the dialog closes and the selection stays for another try.
                SigninMapActivity.this.setResult(305);
                SigninMapActivity.this.finish();
            }

            @Override
            public void doFail(String request) {
                WaitDialog.dismiss(SigninMapActivity.this, loading);
            }
        });
    }

    private void execAsynInfoTask() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("stockType", "KCLX03");
        params.put("sqlId", "MgasBeautyMapper.queryStoreSignRange");
        String token = AppContext.getContext().getToken();
        if (loading == null) {
            loading = DialogHelper.getWaitDialog(this, loading, "正在处理...");
            loading.setCanceledOnTouchOutside(false);
        }
        WaitDialog.show(this, loading);
        HttpClientBase.postAsyn(this, token, BeauticianCommand.SAVE_PRO_INFO, params, new HttpClientBase.ResultCallback() {
            @Override
            public void doSuccess(String result) {
                WaitDialog.dismiss(SigninMapActivity.this, loading);
                TypeToken<List<SignMapVo>> typeToken = new TypeToken<List<SignMapVo>>() {
                };
                // Parses the reply as a JSON array of SignMapVo and uses each element's signRange.
                List<SignMapVo> list = new Gson().fromJson(result, typeToken.getType());

                // An empty list keeps 100 m. A single entry is used as is, even if smaller. With
                // several entries, the largest above the current radius wins: [80, 300] starting
                // from 100 gives 300.
                if (list.size() == 0) {
                    distance = 100;
                } else if(list.size() == 1){
                    distance = list.get(0).signRange;
                }else {
                    for (int i = 0; i < list.size(); i++) {
                        if (list.get(i).signRange > distance) {
                            distance = list.get(i).signRange;
                        }
                    }
                }

            }

            @Override
            public void doFail(String request) {
                WaitDialog.dismiss(SigninMapActivity.this, loading);
            }
        });
    }

    /**
     * Row adapter over poiItems that reads the activity's checkList and checkPosition to draw and
     * change the single selection.
     */
    public class MyAdapter extends SimpleBaseAdapter<PoiItem> {

        public MyAdapter(Context context, List<PoiItem> data) {
            super(context, data);
        }

        @Override
        public int getItemResource() {
            return R.layout.item_map_address;
        }

        @Override
        public View getItemView(final int position, View convertView, ViewHolder holder) {
            PoiItem info = getItem(position);
            TextView name = (TextView) holder.getView(R.id.id_map_name);
            TextView address = (TextView) holder.getView(R.id.id_map_address);
            final ImageView check = (ImageView) holder.getView(R.id.id_map_check);
            if (info != null && info.getTitle() != null) {
                name.setText("" + info.getTitle());
                address.setText(info.getCityName() + info.getAdName());
            }

            // Relies on checkList having an entry for every position in poiItems, which
            // onPoiSearched ensures.
            if (checkList.get(position)) {
                check.setVisibility(View.VISIBLE);
            } else {
                check.setVisibility(View.INVISIBLE);
            }

            // The listener is replaced each time the row is bound, so it always acts on the
            // current position.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Unchecks the previous row first. Clicking row 5 while row 2 is selected sets
                    // index 2 false, index 5 true and checkPosition to 5.
                    if (checkPosition != -1) {
                        checkList.remove(checkPosition);
                        checkList.add(checkPosition, false);
                    }
                    // Remove followed by add at the same index replaces the flag without changing
                    // list length.
                    checkList.remove(position);
                    checkList.add(position, true);
                    checkPosition = position;
                    mAdapter.notifyDataSetChanged();
                }
            });

            return convertView;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Location updates are stopped here, because the client started in inPos keeps running
        // until this call.
        mapView.onDestroy();
        //停止定位
        mlocationClient.stopLocation();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    /**
     * Wait dialog shared by both network requests; it is shown before each request and dismissed
     * in both success and failure callbacks.
     */
    public WaitDialog loading = null;

}
