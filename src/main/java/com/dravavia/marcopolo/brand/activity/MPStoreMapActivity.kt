/*
 * Shows stores as markers on a Baidu map and opens a details popup when a marker is tapped.
 * onCreate initializes the map SDK before inflating the layout, wires the marker-click listener
 * and starts an asynchronous store-list request. A successful JSON array reply replaces mStoreList
 * and calls refreshMap, which redraws the markers and moves the camera to fit them. Each marker's
 * title is its position in mStoreList, so the click handler depends on the list keeping that order
 * between refreshMap and a tap. The resume, pause and destroy lifecycle events are forwarded to
 * the MapView, which is looked up by id each time.
 */
package com.dravavia.marcopolo.brand.activity

import android.os.Bundle
import android.view.LayoutInflater
import android.widget.TextView
import com.baidu.mapapi.SDKInitializer
import com.baidu.mapapi.map.BaiduMap
import com.baidu.mapapi.map.BitmapDescriptorFactory
import com.baidu.mapapi.map.InfoWindow
import com.baidu.mapapi.map.MapStatusUpdateFactory
import com.baidu.mapapi.map.MapView
import com.baidu.mapapi.map.MarkerOptions
import com.baidu.mapapi.model.LatLng
import com.baidu.mapapi.model.LatLngBounds
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.dravavia.marcopolo.R
import com.dravavia.marcopolo.brand.model.MPStoreM
import com.dravavia.marcopolo.utils.MPNetwork
import com.dravavia.marcopolo.utils.MPProgressDialog
import com.dravavia.marcopolo.utils.showToast
import com.dravavia.marcopolo.utils.views.BLNavigationBar
import com.zhy.autolayout.AutoLayoutActivity

class MPStoreMapActivity : AutoLayoutActivity() {
    private lateinit var mBaiduMap: BaiduMap
    var mStoreList: MutableList<MPStoreM> = ArrayList()
    private val mMarkers: MutableList<MarkerOptions> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before setContentView, because the inflated layout contains a MapView that
        // needs the initialized SDK.
        SDKInitializer.initialize(applicationContext)
        setContentView(R.layout.activity_store_map)

        findViewById<BLNavigationBar>(R.id.navigation_bar).setLeftListener {
            finish()
        }
        findViewById<BLNavigationBar>(R.id.navigation_bar).title = "门店分布"

        val mapView = findViewById<MapView>(R.id.store_map)
        mBaiduMap = mapView.map

        // The request is asynchronous, so markers appear only after its success callback runs
        // refreshMap.
        requestForStore()
        mBaiduMap.setOnMarkerClickListener {marker ->
            // The marker title holds the store's index in mStoreList
            val index = marker.title.toInt()
            val view = LayoutInflater.from(this).inflate(R.layout.map_marker_alert, null)
            var storeName = view.findViewById<TextView>(R.id.tv_store_name)
            var storePhone = view.findViewById<TextView>(R.id.tv_store_phone)
            var storeAddress = view.findViewById<TextView>(R.id.tv_store_address)

            storeName.text = mStoreList[index].name
            storePhone.text = "电话：" + mStoreList[index].mobile
            storeAddress.text = "地址：" + mStoreList[index].address
            // The negative y offset of -70 lifts the popup above the marker point so it does not
            // cover the icon; the null listener makes taps on the popup do nothing.
            val window = InfoWindow(BitmapDescriptorFactory.fromView(view), marker.position,-70, null)
            mBaiduMap.showInfoWindow(window)
            // Returning true marks the marker click as handled.
            true
        }
    }

    private fun requestForStore() {
        val dialog = MPProgressDialog.Builder(this)
        dialog.show()
        MPNetwork.postAsyn("http://app.example:9080/api/store/list", emptyMap()) {
            onAfter {
                dialog.dismiss()
            }
            onSuccess {
                // Only a reply that starts with "[" is parsed as a store list; any other body
                // shows a toast and leaves the current list and markers as they were.
                if (it.startsWith("[")) {
                    mStoreList.clear()
                    // The TypeToken keeps the generic List<MPStoreM> type, so Gson builds MPStoreM
                    // items rather than plain maps.
                    mStoreList.addAll(Gson().fromJson<List<MPStoreM>>(it, object : TypeToken<List<MPStoreM>>() {}.type))
                    refreshMap()
                }else{
                    showToast(this@MPStoreMapActivity,"RESULT IS ERROR")
                }
            }
            onError {
                showToast(this@MPStoreMapActivity,it)
            }
        }
    }

    fun refreshMap() {
        // Clears the earlier markers so that a reload does not stack duplicates on the map.
        mBaiduMap.clear()
        val markers = mStoreList.mapIndexed { index, model ->
            val bitmap = BitmapDescriptorFactory.fromResource(R.drawable.map_marker)
            // The title carries the list index; for example, the third store gets the title "2",
            // which the click handler parses back to look up that store.
            MarkerOptions().icon(bitmap).position(LatLng(model.latitude, model.longitude)).title(index.toString())
        }
        mBaiduMap.addOverlays(markers)
        mMarkers.clear()
        mMarkers.addAll(markers)
        // The bounds grow to include each marker, so the camera update below fits every store on
        // screen.
        var builder = LatLngBounds.Builder()
        markers.forEach {
            builder = builder.include(it.position)
        }
        val latLngBounds = builder.build()
        val mapView = findViewById<MapView>(R.id.store_map)
        // Uses the MapView's current pixel width and height so that the bounds are fitted to the
        // visible map area.
        val mapStatusUpdate = MapStatusUpdateFactory.newLatLngBounds(latLngBounds, mapView.width, mapView.height)
        mBaiduMap.animateMapStatus(mapStatusUpdate)
    }

    override fun onDestroy() {
        super.onDestroy()
        findViewById<MapView>(R.id.store_map).onDestroy()
    }

    override fun onResume() {
        super.onResume()
        findViewById<MapView>(R.id.store_map).onResume()
    }

    override fun onPause() {
        super.onPause()
        findViewById<MapView>(R.id.store_map).onPause()
    }
}
