/*
 * Shows the signed-in user's notices as a paged list grouped under year-month headers. onCreate
 * wires pull-to-refresh, load-more and the LoadSir reload action to requestForMessages, which
 * posts the current page number and rebuilds the shown list from the reply. Messages pile up
 * across pages in mMessageMap, keyed by month, and are flattened into mMessageList. The adapter
 * shares mMessageList and picks one of two item delegates by element type. The page field is
 * shared state: the listeners change it before each request, and the callbacks read it to decide
 * whether to reset or append.
 */
package com.dravavia.marcopolo.user.activity

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.widget.TextView
import com.google.gson.Gson
import com.dravavia.marcopolo.R
import com.dravavia.marcopolo.user.model.MPMessageTotalM
import com.dravavia.marcopolo.user.model.MPMessageTotalM.Message
import com.dravavia.marcopolo.utils.MPNetwork
import com.dravavia.marcopolo.utils.UserUtils
import com.dravavia.marcopolo.utils.callback.EmptyCallback
import com.dravavia.marcopolo.utils.callback.ErrorCallback
import com.dravavia.marcopolo.utils.callback.LoadingCallback
import com.dravavia.marcopolo.utils.showToast
import com.kingja.loadsir.callback.Callback
import com.kingja.loadsir.core.LoadService
import com.kingja.loadsir.core.LoadSir
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter
import com.zhy.adapter.recyclerview.base.ItemViewDelegate
import com.zhy.adapter.recyclerview.base.ViewHolder
import com.zhy.autolayout.AutoLayoutActivity
import kotlinx.android.synthetic.main.activity_message.*

class MPMessageActivity : AutoLayoutActivity() {

    // Wraps refresh_layout to switch between loading, error, empty and content states; its reload
    // listener retries the request.
    private lateinit var loadService: LoadService<Any>

    private lateinit var mAdapter: MultiItemTypeAdapter<Any>

    // Flat list the adapter reads directly: each month header String is followed by that month's
    // Message items, and the list is rebuilt after every successful reply.
    private val mMessageList: MutableList<Any> = mutableListOf()

    // Insertion-ordered, so month headers keep the order in which their first message arrived;
    // later pages add to existing months instead of making duplicate headers.
    private val mMessageMap: MutableMap<String, MutableList<Any>> = LinkedHashMap()

    // One-based page number sent as pageNumber; 1 means a fresh load that clears mMessageMap.
    private var page = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_message)
        navigation_bar.setLeftListener { finish() }
        loadService = LoadSir.getDefault().register(refresh_layout, object : Callback.OnReloadListener {
            override fun onReload(v: View?) {
                // Shows the loading state before retrying, since reload is reached from the error
                // or empty overlay.
                loadService.showCallback(LoadingCallback::class.java)
                requestForMessages()
            }
        })
        requestForMessages()
        refresh_layout.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                // Resetting to 1 makes the success handler drop all previously loaded months.
                page = 1
                requestForMessages()
            }
        })
        refresh_layout.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                page += 1
                requestForMessages()
            }
        })
        setupRecyclerView()
    }


    private fun setupRecyclerView() {

        mAdapter = MultiItemTypeAdapter(this, mMessageList)
        mAdapter.addItemViewDelegate(object : ItemViewDelegate<Any> {

            override fun getItemViewLayoutId(): Int {
                return R.layout.item_message_head
            }

            // Header rows are the String keys put into mMessageList; Message items go to the next
            // delegate.
            override fun isForViewType(item: Any?, position: Int): Boolean {
                return item is String
            }

            override fun convert(holder: ViewHolder?, t: Any?, position: Int) {
                if (t is String) {
                    holder?.setText(R.id.item_message_head, t)
                }
            }
        })
        mAdapter.addItemViewDelegate(object : ItemViewDelegate<Any> {

            override fun getItemViewLayoutId(): Int {
                return R.layout.item_message_content
            }

            override fun isForViewType(item: Any?, position: Int): Boolean {
                return item is Message
            }

            override fun convert(holder: ViewHolder?, t: Any?, position: Int) {
                val tvStatus = holder?.getView<TextView>(R.id.tv_status)
                if (t is Message) {
                    holder?.setText(R.id.tv_message, t.title)
                    holder?.setText(R.id.tv_content, t.content)
                    // Drops the first five characters, so a yyyy-MM-dd HH:mm value shows as MM-dd
                    // HH:mm; strings of five characters or fewer show unchanged.
                    holder?.setText(R.id.tv_time, if (t.createTime!!.length > 5) t.createTime!!.substring(5) else t.createTime)
                    // A read value of 1 gives the gray marker; any other value gives the red one.
                    tvStatus?.setBackgroundResource(if (t.read == 1) R.drawable.shape_login_cor_gray_solid_5 else R.drawable.shape_login_cor_red_5)
                }
            }
        })
        val layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        rv_message.layoutManager = layoutManager
        rv_message.adapter = mAdapter
    }

    private fun requestForMessages() {

        val params = LinkedHashMap<String, Any>()
        params["sessionId"] = UserUtils.loginUser.sessionId
        // Ten items per page.
        params["pageSize"] = 10
        params["pageNumber"] = page

        MPNetwork.postAsyn("http://api.example:9080/api/notice/page", params) {
            onError {
                // A failed later page steps back, so the next load-more asks for it again.
                if (page == 1) {
                    loadService.showCallback(ErrorCallback::class.java)
                } else page--
                this@MPMessageActivity.showToast(it)
            }
            onSuccess {
                // Only a body that starts like a JSON object is parsed; anything else leaves the
                // list and overlay as they were.
                if (it.startsWith("{")) {
                    val m = Gson().fromJson(it, MPMessageTotalM::class.java)
                    mMessageList.clear()
                    if (page == 1) {
                        mMessageMap.clear()
                    }
                    // Group messages by year-month (first 7 characters of createTime)
                    for (message in m.list) {
                        // createTime must be non-null and at least seven characters long here,
                        // otherwise this line throws.
                        val key = message.createTime!!.substring(0, 7)
                        if (mMessageMap[key] == null) {
                            mMessageMap[key] = mutableListOf()
                        }
                        mMessageMap[key]?.add(message)
                    }
                    // Flattening the whole map again each time gives the adapter every page loaded
                    // so far, not just this reply.
                    mMessageMap.forEach { (head, content) ->
                        mMessageList.add(head)
                        mMessageList.addAll(content)
                    }
                    if (mMessageList.isEmpty()) {
                        loadService.showCallback(EmptyCallback::class.java)
                    } else {
                        loadService.showSuccess()
                    }
                    // Stops further load-more requests once the reply marks the last page.
                    if (m.lastPage) {
                        refresh_layout.finishLoadMoreWithNoMoreData()
                    }
                    mAdapter.notifyDataSetChanged()
                }
            }
            onAfter {
                // Ends both the load-more and the refresh indicator, since the same request serves
                // either gesture.
                refresh_layout.finishLoadMore()
                refresh_layout.finishRefresh()
            }
        }

    }

}
