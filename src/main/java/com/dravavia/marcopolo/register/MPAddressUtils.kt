/*
 * Runs a bottom-sheet picker where the user chooses a province, then a city, then a store, each
 * list loaded by a network request. Provinces are fetched at construction. A province tap fetches
 * that province's cities, and a city tap fetches that city's stores. Each response refills a
 * shared list that its adapter renders. Rows carry a select flag, which the adapters color red and
 * which the store tap reads back to pass all three choices to the listener from setFinishListener.
 */
package com.dravavia.marcopolo.register

import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.AdapterView
import android.widget.ListView
import android.widget.TextView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.dravavia.marcopolo.R
import com.dravavia.marcopolo.brand.model.MPStoreM
import com.dravavia.marcopolo.register.model.MPAddressCodeM
import com.dravavia.marcopolo.utils.MPNetwork
import com.dravavia.marcopolo.utils.MPProgressDialog
import com.dravavia.marcopolo.utils.showToast
import com.zhy.adapter.abslistview.CommonAdapter
import com.zhy.adapter.abslistview.ViewHolder
import me.shaohui.bottomdialog.BottomDialog
import org.jetbrains.anko.setTextColorResource

/**
 * The activity supplies the fragment manager for the dialog, the context for the adapters and
 * progress dialogs, and the target for error toasts.
 */
class MPAddressUtils(val activity: AppCompatActivity) {
  private lateinit var bottomDialog: BottomDialog
  private lateinit var mCityAdapter: CommonAdapter<MPAddressCodeM>
  private lateinit var mStoreAdapter: CommonAdapter<MPStoreM>
  private lateinit var mProvinceAdapter: CommonAdapter<MPAddressCodeM>
  /**
   * Called with province, city and store in that order; while null, a store tap only dismisses the
   * dialog.
   */
  private var complete: ((MPAddressCodeM, MPAddressCodeM, MPStoreM) -> Unit)? = null
  private lateinit var lvCity: ListView
  private lateinit var lvProvince: ListView
  private lateinit var lvStore: ListView
  /**
   * Each list is the backing data of its adapter, so the requests refill it in place with clear
   * and addAll and then notify the adapter.
   */
  val provinceList = arrayListOf<MPAddressCodeM>()
  val cityList = arrayListOf<MPAddressCodeM>()
  val storeList = arrayListOf<MPStoreM>()
  /**
   * The province request starts before the dialog view exists. It fills provinceList, the same
   * list the province adapter is built on, and notifies the adapter if the dialog came first.
   */
  init {
    requestForProvince()
    setupBottomDialog()
  }

  fun setFinishListener(block: ((MPAddressCodeM, MPAddressCodeM, MPStoreM) -> Unit)?) {
    complete = block
  }

  /**
   * The list views and adapters are assigned only inside bindView, so the request callbacks that
   * touch lvCity, lvStore or the city and store adapters depend on the dialog having bound its
   * layout.
   */
  private fun setupBottomDialog() {
    bottomDialog = BottomDialog.create(activity.supportFragmentManager)
        .setLayoutRes(R.layout.dialog_address_selector)
        .setViewListener(object : BottomDialog.ViewListener {
          override fun bindView(v: View?) {
            v!!.run {
              lvProvince = findViewById(R.id.lv_province) as ListView
              lvCity = findViewById(R.id.lv_city) as ListView
              lvStore = findViewById(R.id.lv_store) as ListView
              setupListView()
            }
          }
        })
        .setCancelOutside(true)
  }

  private fun setupListView() {
    mProvinceAdapter = object : CommonAdapter<MPAddressCodeM>(activity, R.layout.item_address, provinceList) {
      override fun convert(holder: ViewHolder?, t: MPAddressCodeM?, position: Int) {
        holder?.getView<TextView>(R.id.tv_address)?.run {
          setTextColorResource(if (t != null && t.select) R.color.gp_btn_red else R.color.gp_text_deep)
          text = t?.name
        }
      }
    }
    lvProvince.adapter = mProvinceAdapter
    // Leaves exactly the tapped province selected; tapping position 2 of 5 sets select true on
    // index 2 and false on the other four.
    lvProvince.onItemClickListener = AdapterView.OnItemClickListener { _, _, position, _ ->
      provinceList.forEachIndexed { i, m -> m.select = i == position }
      requestCityByCode(provinceList[position].id)
      mProvinceAdapter.notifyDataSetChanged()
    }

    mCityAdapter = object : CommonAdapter<MPAddressCodeM>(activity, R.layout.item_address, cityList) {
      override fun convert(holder: ViewHolder?, t: MPAddressCodeM?, position: Int) {
        holder?.getView<TextView>(R.id.tv_address)?.run {
          setTextColorResource(if (t != null && t.select) R.color.gp_btn_red else R.color.gp_text_deep)
          text = t?.name
        }
      }
    }
    lvCity.adapter = mCityAdapter
    lvCity.onItemClickListener = AdapterView.OnItemClickListener { _, _, position, _ ->
      cityList.forEachIndexed { i, m -> m.select = i == position }
      mCityAdapter.notifyDataSetChanged()
      requestForStore(cityList[position].id)
    }

    mStoreAdapter = object : CommonAdapter<MPStoreM>(activity, R.layout.item_address, storeList) {
      override fun convert(holder: ViewHolder?, t: MPStoreM?, position: Int) {
        holder?.getView<TextView>(R.id.tv_address)?.run {
          text = t?.name
          setTextColorResource(if (t != null && t.select) R.color.gp_btn_red else R.color.gp_text_deep)
        }
      }
    }
    lvStore.adapter = mStoreAdapter
    lvStore.onItemClickListener = AdapterView.OnItemClickListener { _, _, position, _ ->
      storeList.forEachIndexed { i, m -> m.select = i == position }
      mStoreAdapter.notifyDataSetChanged()
      dismiss()
      // Hand the selected province, city and store to the listener
      val listener = complete
      if (listener != null) {
        // first throws NoSuchElementException when a list holds no selected row; taps on a
        // province, a city and a store, in that order, each leave one row marked.
        val province = provinceList.first { it.select }
        val city = cityList.first { it.select }
        val store = storeList.first { it.select }
        listener(province, city, store)
      }
    }
  }

  private fun requestForProvince() {
//    公共-获取地区信息

    MPNetwork.postAsyn("http://shop.example:9080/api/region/list", mapOf()) {
      onSuccess {
        provinceList.clear()
        // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
        // MPAddressCodeM objects rather than untyped maps.
        provinceList.addAll(Gson().fromJson<List<MPAddressCodeM>>(it, object : TypeToken<List<MPAddressCodeM>>() {}.type))
        // The dialog may already be bound to this list.
        if (::mProvinceAdapter.isInitialized) mProvinceAdapter.notifyDataSetChanged()
      }
    }

  }

  private fun requestCityByCode(provinceCode: Int) {
    val dialog = MPProgressDialog.Builder(activity)
    dialog.show()

    // Same endpoint as the province request, but with the province id as the id parameter, and the
    // parsed response fills the city list.
    MPNetwork.postAsyn("http://shop.example:9080/api/region/list", mapOf("id" to provinceCode)) {
      onAfter { dialog.dismiss() }
      onSuccess {
        cityList.clear()
        cityList.addAll(Gson().fromJson<List<MPAddressCodeM>>(it, object : TypeToken<List<MPAddressCodeM>>() {}.type))
        // Hiding the store column after a province change keeps stores from an earlier city out of
        // view, although storeList keeps those rows until the next store request replaces them.
        lvCity.visibility = View.VISIBLE
        lvStore.visibility = View.GONE
        mCityAdapter.notifyDataSetChanged()
      }
      onError { activity.showToast(it) }
    }

  }

  private fun requestForStore(cityId: Int) {
    val dialog = MPProgressDialog.Builder(activity)
    dialog.show()
    // The tapped city's id goes out as regionId; the city column stays visible beside the stores.
    MPNetwork.postAsyn("http://shop.example:9080/api/store/list", mapOf("regionId" to cityId)) {
      onAfter { dialog.dismiss() }
      onSuccess {
        storeList.clear()
        storeList.addAll(Gson().fromJson<List<MPStoreM>>(it, object : TypeToken<List<MPStoreM>>() {}.type))
        lvStore.visibility = View.VISIBLE
        mStoreAdapter.notifyDataSetChanged()
      }
      onError { activity.showToast(it) }
    }
  }

  /**
   * The province column may be empty if its request has not yet returned; it fills in when the
   * response arrives.
   */
  fun show() {
    bottomDialog.show()
  }

  fun dismiss() {
    bottomDialog.dismiss()
  }
}
