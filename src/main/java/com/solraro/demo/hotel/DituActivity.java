/*
 * Shows a Baidu map with a marker at the destination passed in the intent, follows the device's
 * position, and draws a driving or walking route from that position to the destination. A
 * LocationClient requests fixes every 5 seconds. Each accepted fix updates the shared
 * current-position fields and the blue location dot. Only the first fix centres the map and starts
 * the first driving search. Route results come back to a single listener, which draws the first
 * route line and keeps the overlay in routeOverlay so the tab handler can clear it before the next
 * search. While the activity is resumed, an orientation sensor feeds the heading into the same
 * location data.
 */
package com.solraro.demo.hotel;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import common.base.util.AppUtils;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.route.BikingRouteResult;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.IndoorRouteResult;
import com.baidu.mapapi.search.route.MassTransitRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRoutePlanOption;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.solraro.demo.R;

import app.support.DrivingRouteOverlay;
import app.support.OverlayManager;
import app.support.WalkingRouteOverlay;

/**
 * 地图
 */
public class DituActivity extends AppCompatActivity implements SensorEventListener {

    public TextView drivingTab,  walkingTab;
    public MapView mapView = null;
    public LocationClient locationClient;
    public LocationReceiver locationListener = new LocationReceiver();
    /**
     * Last accepted fix, in the coordinate system the location client was asked for. The sensor
     * callback and both route searches read it, so it stays 0,0 until the first accepted fix.
     */
    public double currentLongitude, currentLatitude;
    /**
     * This flag also tells onclick whether a position exists yet. It turns false only inside
     * onReceiveLocation.
     */
    public boolean firstLocation = true; // 如果是第一次定位，将地图聚焦到当前位置
    public MyLocationConfiguration.LocationMode locationMode;
    public BitmapDescriptor locationIcon;
    public MyLocationData locationData;
    public BaiduMap baiduMap;
    /**
     * Kept as the raw intent strings and parsed again each time a LatLng is built.
     */
    public String destLongitude, destLatitude;
    public RoutePlanSearch routeSearch;
    /**
     * Most recent overlay created by the route listener. onclick clears it before the next search
     * so only one route is drawn.
     */
    public OverlayManager routeOverlay = null;
    /**
     * Radius of the last fix, reused by onSensorChanged when it rebuilds the location data.
     */
    public float accuracy;
    public SensorManager sensorManager;
    /**
     * Heading from the previous sensor event. It is compared against each new reading to filter
     * out small changes.
     */
    public Double lastSensorValue = 0d;
    /**
     * Heading in whole degrees, shared by the sensor callback and the location callback.
     */
    public int direction = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ditu);

        AppUtils.setStatusBar(this, true, R.color.colorWhite);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }

        Intent intent = getIntent();
        destLongitude = intent.getStringExtra("longitude");
        destLatitude = intent.getStringExtra("latitude");

        drivingTab = (TextView) findViewById(R.id.tv_jiache);
        walkingTab = (TextView) findViewById(R.id.tv_buxing);

        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        //定位初始化(Initialize locations)
        locationMode = MyLocationConfiguration.LocationMode.NORMAL;
        //获取地图控件引用
        mapView = (MapView) findViewById(R.id.bmapView);
        baiduMap = mapView.getMap();
        // Without this, setMyLocationData would have no location layer to draw on.
        baiduMap.setMyLocationEnabled(true);

        locationClient = new LocationClient(this);
        LocationClientOption option = new LocationClientOption();
        // Asks for a fix every 5000 ms, so onReceiveLocation runs repeatedly. Only the first
        // accepted fix triggers centring and route planning.
        option.setScanSpan(5000);
        // Fixes are requested in bd09ll and passed straight into LatLng with no conversion.
        option.setCoorType("bd09ll");
        option.setIsNeedAddress(true);
        option.setOpenGps(true);
        locationClient.setLocOption(option);
        // The listener is registered before start() so the first result has somewhere to go.
        locationClient.registerLocationListener(locationListener);
        locationClient.start();

        //设置Marker覆盖物的图标，相当于我们常用的图片ImageView的src属性 (Set the icon of the Marker overlay, which is equivalent to the commonly used src property of the ImageView)
        final LatLng ll = new LatLng(Double.parseDouble(destLatitude), Double.parseDouble(destLongitude));
        // The destination LatLng just built parses both extras with Double.parseDouble. They must
        // be numeric strings; null or other text throws and aborts onCreate.
        BitmapDescriptor icon2 = BitmapDescriptorFactory.fromResource(R.drawable.icon_end);
        //设置Marker覆盖物的添加的位置，相当于ImageView的layout，同时需要设置Marker覆盖物的图标（Set the location of the Marker overlay, which is equivalent to the layout of the ImageView and the icon of Marker overlay at the same time）
        MarkerOptions option2 = new MarkerOptions().position(ll).icon(icon2);
        //在地图上添加Marker,并显示 (Add Marker on the map and display it)
        baiduMap.addOverlay(option2);

        // One search object serves the first-fix search and every tab search. onDestroy releases
        // it.
        routeSearch = RoutePlanSearch.newInstance();

        // Only walking and driving results are handled. The other result types are ignored.
        OnGetRoutePlanResultListener onGetRoutePlanResultListener = new OnGetRoutePlanResultListener() {
            @Override
            public void onGetWalkingRouteResult(WalkingRouteResult walkingRouteResult) {
                try {
                    // A result with no route lines returns before routeOverlay is replaced, so the
                    // previous reference is kept.
                    if (walkingRouteResult.getRouteLines() == null) {
                        return;
                    }
                    WalkingRouteOverlay walkingRouteOverlay = new WalkingRouteOverlay(baiduMap);
                    // The reference is replaced even when the list turns out to be empty. In that
                    // case nothing is drawn, and the next clear() acts on the empty overlay.
                    routeOverlay = walkingRouteOverlay;
                    if (walkingRouteResult.getRouteLines().size() > 0) {
                        //获取路径规划数据,(以返回的第一条数据为例)
                        //为WalkingRouteOverlay实例设置路径数据(Set path data for WalkingRouteOverlay instance)
                        walkingRouteOverlay.routeLine = walkingRouteResult.getRouteLines().get(0);
                        //在地图上绘制WalkingRouteOverlay(Draw WalkingRouteOverlay on the map)
                        walkingRouteOverlay.addToMap();
                        // Fitting the camera to the route runs after the 18.0 zoom set on the
                        // first fix, so the route extent wins.
                        walkingRouteOverlay.zoomToSpan();
                    }
                } catch (Exception e) {
                    // Any failure while drawing is only printed. The map keeps whatever overlays
                    // it already had.
                    e.printStackTrace();
                }
            }

            @Override
            public void onGetTransitRouteResult(TransitRouteResult transitRouteResult) {
            }

            @Override
            public void onGetMassTransitRouteResult(MassTransitRouteResult massTransitRouteResult) {
            }

            @Override
            public void onGetDrivingRouteResult(DrivingRouteResult drivingRouteResult) {
                try {
                    if (drivingRouteResult.getRouteLines() == null) {
                        return;
                    }
                    DrivingRouteOverlay drivingRouteOverlay = new DrivingRouteOverlay(baiduMap);
                    // Same flow as walking: keep the overlay for later clearing, then draw only
                    // the first route line.
                    routeOverlay = drivingRouteOverlay;
                    if (drivingRouteResult.getRouteLines().size() > 0) {
                        drivingRouteOverlay.routeLine = drivingRouteResult.getRouteLines().get(0);
                        drivingRouteOverlay.addToMap();
                        drivingRouteOverlay.zoomToSpan();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onGetIndoorRouteResult(IndoorRouteResult indoorRouteResult) {
            }

            @Override
            public void onGetBikingRouteResult(BikingRouteResult bikingRouteResult) {
            }
        };
        routeSearch.setOnGetRoutePlanResultListener(onGetRoutePlanResultListener);
    }

    /**
     * Receives every fix from the location client. It is the only writer of the current position
     * and of firstLocation.
     */
    public class LocationReceiver extends BDAbstractLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            //mapView已销毁时不再处理定位结果
            if (location == null || mapView == null) {
                return;
            }
            //定位失败时不使用该结果
            if (!AppUtils.hasFix(location)) {
                return;
            }
            // Position and radius are stored before the map is touched, so the sensor callback can
            // rebuild the dot from them.
            currentLongitude = location.getLongitude();
            currentLatitude = location.getLatitude();
            accuracy = location.getRadius();
            // Combines the fix with the latest sensor heading, so the arrow keeps its direction
            // when the position refreshes.
            locationData = new MyLocationData.Builder().accuracy(location.getRadius()).direction(direction).latitude(location.getLatitude()).longitude(location.getLongitude()).build();
            baiduMap.setMyLocationData(locationData);
            //第一次定位，将地图聚焦到当前位置
            if (firstLocation) {
                firstLocation = false;
                //定位显示到地图中心 (Set location display to the center of the map)
                LatLng ll = new LatLng(location.getLatitude(), location.getLongitude());
                MapStatus.Builder builder = new MapStatus.Builder();
                // Zoom 18.0 is applied once. Later fixes move the dot without moving the camera.
                builder.target(ll).zoom(18.0f);
                baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));

                //不使用自定义定位图标
                locationIcon = null;
                // In NORMAL mode the camera is not dragged along. Passing true turns on the
                // direction arrow that the heading feeds, and the null icon keeps the SDK's
                // default marker.
                MyLocationConfiguration locationConfig = new MyLocationConfiguration(locationMode, true, locationIcon);
                baiduMap.setMyLocationConfiguration(locationConfig);

                // The start node is built from the fields just set by this fix, so the first route
                // begins exactly where the map was centred.
                PlanNode stNode = PlanNode.withLocation(new LatLng(currentLatitude, currentLongitude));
                PlanNode enNode = PlanNode.withLocation(new LatLng(Double.parseDouble(destLatitude), Double.parseDouble(destLongitude)));
                //驾车
                routeSearch.drivingSearch(new DrivingRoutePlanOption().from(stNode).to(enNode)
                        // 驾车路线规划策略：ECAR_DIS_FIRST 最短距离
                        .policy(DrivingRoutePlanOption.DrivingPolicy.ECAR_DIS_FIRST)
                        // 路况条件：ROUTE_PATH_AND_TRAFFIC 路径优先并且考虑路况
                        .trafficPolicy(DrivingRoutePlanOption.DrivingTrafficPolicy.ROUTE_PATH_AND_TRAFFIC));

            }
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // mapView is nulled right after destruction, so a fix that arrives late hits the null
        // check in onReceiveLocation and returns.
        mapView.onDestroy();
        mapView = null;
        //退出前，销毁定位(Destroy location before exiting)
        locationClient.disableLocInForeground(true);
        // The listener is unregistered before stop(), so no further fixes reach a destroyed map.
        locationClient.unRegisterLocationListener(locationListener);
        locationClient.stop();
        routeSearch.destroy();
    }

    @Override //生命周期pause
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override //生命周期resume
    public void onResume() {
        super.onResume();
        mapView.onResume();
        // The sensor is registered here and unregistered in onStop, so headings flow only while
        // the screen is in use.
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION), SensorManager.SENSOR_DELAY_UI);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // For an orientation sensor, index DATA_X (0) holds the azimuth in degrees. The int cast
        // below truncates it, for example 123.9 becomes 123.
        double x = event.values[SensorManager.DATA_X];
        // The dot is redrawn only when the reading jumps by more than 1 degree from the previous
        // event. For example, 10.0 then 11.5 redraws with 11. But 10.0, 10.8, 11.6 never redraws,
        // because lastSensorValue follows every event and each step is only 0.8.
        if (Math.abs(x - lastSensorValue) > 1.0) {
            direction = (int) x;
            // 构造定位数据
            locationData = new MyLocationData.Builder()
                    .accuracy(accuracy)
                    .direction(direction)  //前面定义的方向变量
                    .latitude(currentLatitude)
                    .longitude(currentLongitude).build();
            // 设置定位数据
            baiduMap.setMyLocationData(locationData);
        }
        // This is updated on every event, not only when a redraw happens, so the comparison is
        // always against the immediately preceding reading.
        lastSensorValue = x;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * The listener is removed before super.onStop(). onResume registers it again.
     */
    @Override
    public void onStop() {
        //取消监听
        sensorManager.unregisterListener(this);
        super.onStop();
    }

    /**
     * Handles the walking tab, the driving tab and the return button. Each tab recolours both
     * tabs, disables the tapped one so a repeat tap does nothing, clears the old route, then
     * searches from the current fix.
     */
    public void onclick(View view) {
        try {
            switch (view.getId()) {
                case R.id.tv_buxing:
                    // No position yet, so there is nothing to plan from.
                    if (firstLocation) {
                        break;
                    }
                    drivingTab.setTextColor(getResources().getColor(R.color.colorBlue));
                    walkingTab.setTextColor(getResources().getColor(R.color.colorWhite));

                    drivingTab.setEnabled(true);
                    walkingTab.setEnabled(false);

                    if (routeOverlay != null) {
                        // Without clearing, the new route would be drawn on top of the previous
                        // one.
                        routeOverlay.clear();
                    }

                    PlanNode stNode2 = PlanNode.withLocation(new LatLng(currentLatitude, currentLongitude));
                    PlanNode enNode2 = PlanNode.withLocation(new LatLng(Double.parseDouble(destLatitude), Double.parseDouble(destLongitude)));
                    // Walking search takes no policy options. Its result is drawn by
                    // onGetWalkingRouteResult.
                    routeSearch.walkingSearch(new WalkingRoutePlanOption().from(stNode2).to(enNode2));

                    break;
                case R.id.tv_jiache:
                    if (firstLocation) {
                        break;
                    }
                    drivingTab.setTextColor(getResources().getColor(R.color.colorWhite));
                    walkingTab.setTextColor(getResources().getColor(R.color.colorBlue));

                    drivingTab.setEnabled(false);
                    walkingTab.setEnabled(true);

                    if (routeOverlay != null) {
                        routeOverlay.clear();
                    }
                    PlanNode stNode = PlanNode.withLocation(new LatLng(currentLatitude, currentLongitude));
                    PlanNode enNode = PlanNode.withLocation(new LatLng(Double.parseDouble(destLatitude), Double.parseDouble(destLongitude)));
                    //驾车
                    routeSearch.drivingSearch(new DrivingRoutePlanOption().from(stNode).to(enNode)
                            // 驾车路线规划策略：ECAR_DIS_FIRST 最短距离
                            .policy(DrivingRoutePlanOption.DrivingPolicy.ECAR_DIS_FIRST)
                            // 路况条件：ROUTE_PATH_AND_TRAFFIC 路径优先并且考虑路况
                            .trafficPolicy(DrivingRoutePlanOption.DrivingTrafficPolicy.ROUTE_PATH_AND_TRAFFIC));
                    break;
                case R.id.tv_return:
                    finish();
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            // Any failure, including a parse error on the destination strings, is printed and the
            // tap is ignored.
            e.printStackTrace();
        }
    }

}
