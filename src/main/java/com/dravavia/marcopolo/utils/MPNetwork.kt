/*
 * Sends asynchronous GET, form POST, JSON POST and multipart upload requests through one shared
 * OkHttp client, and turns each reply into callbacks posted with runOnUiThread. Each public method
 * builds a Request and creates a Callback. It then lets the caller's listener lambda register
 * handlers on that Callback before the call is enqueued. The lazily built client sends every
 * request to the scheme, host and port of the api_server string resource, and it keeps cookies in
 * memory per host. A reply counts as success only when its body is a JSON object whose "code"
 * reads as "1" and which has "data"; every other outcome reaches onError as a message string.
 */
package com.dravavia.marcopolo.utils

import android.annotation.SuppressLint

import com.google.gson.Gson
import com.dravavia.marcopolo.MPApp
import com.dravavia.marcopolo.R
import com.dravavia.marcopolo.utils.views.L

import java.io.File
import java.io.IOException
import java.net.URLEncoder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit

import okhttp3.Call
import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.FormBody
import okhttp3.HttpUrl
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response

import org.json.JSONException
import org.json.JSONObject

object MPNetwork {

    /**
     * Built on the first getClient call and reused afterwards, so all requests share one
     * interceptor and one cookie store.
     */
    private var mHttpClient: OkHttpClient? = null

    /**
     * Messages for non-2xx status codes; any code missing from this map falls back to the generic
     * network-error text.
     */
    private var errorMap = mapOf(500 to "服务器错误", 404 to "请求的资源不存在", 401 to "身份验证失败")

    /**
     * Handlers are optional; a handler that was never set is skipped without error.
     */
    class Callback: okhttp3.Callback{
        private var _onAfter: (()->Unit)? = null
        private var _onSuccess: ((String)->Unit)? = null
        private var _onError: ((String)->Unit)? = null

        fun onAfter(listener: (()->Unit)?){
            _onAfter = listener
        }

        fun onSuccess(listener: ((json: String)->Unit)?){
            _onSuccess = listener
        }

        fun onError(listener: ((error: String)->Unit)?){
            _onError = listener
        }

        // Timeouts and connection failures arrive here: onAfter is posted, then onError with the
        // generic message.
        override fun onFailure(call: Call?, e: IOException?) {
            runOnUiThread{
                _onAfter?.invoke()
                _onError?.invoke("网络请求错误")
            }
        }

        override fun onResponse(call: Call?, response: Response?) {
            // onAfter is posted first on every path of a received response, before any status or
            // body check.
            runOnUiThread{ _onAfter?.invoke() }
            if (response == null) {
                runOnUiThread{ _onError?.invoke("网络请求错误") }
                return
            }

            if (!response.isSuccessful) {
                // The code is still readable after close, because close only releases the body.
                response.close()
                runOnUiThread{
                    val err = errorMap[response.code()]
                    _onError?.invoke(err ?: "网络请求错误")
                }
                return
            }

            // string() reads the whole body and closes it; a null body is treated like an empty
            // one and reported as an error.
            val jsonString = response.body()?.string() ?: ""
            if (jsonString.isEmpty()) {
                runOnUiThread{ _onError?.invoke("网络请求错误") }
                return
            }

            L.e(jsonString);

            // Malformed text or a top-level JSON array ends here with the parse-error message.
            val json = try { JSONObject(jsonString) } catch (e: JSONException) {
                runOnUiThread{ _onError?.invoke("数据解析错误") }
                return
            }

            // optString turns a numeric 1 into "1", so both "code":1 and "code":"1" count as
            // success.
            if (json.has("code") && json.optString("code") == "1") {
                if (json.has("data") && json.opt("data") != null) {
                    // For example, {"code":1,"data":{"id":5}} hands onSuccess the text {"id":5}.
                    runOnUiThread{ _onSuccess?.invoke(json.opt("data").toString()) }
                }
                else {
                    runOnUiThread{ _onError?.invoke("数据解析错误") }
                }
                return
            }
            // A non-empty desc from the server becomes the error message; a missing or empty desc
            // falls through to the generic text.
            if (json.has("desc")) {
                val msg = json.optString("desc")
                if (msg.isNotEmpty()) {
                    runOnUiThread{ _onError?.invoke(msg) }
                    return
                }
            }

            runOnUiThread{ _onError?.invoke("网络请求错误") }
        }
    }

    /**
     * get请求
     */
    fun getAsyn(url: String,
                params: Map<String, Any?>,
                listener: (Callback.() -> Unit)?) {

        // Shadows the parameter so that query pairs can be appended to it.
        var url = url
        if (!url.endsWith("?")) {
            url += "?"
        }

        // Null values are skipped, values are URL-encoded as UTF-8 and keys are not. Example:
        // "/list" with {page=2, q="a b", x=null} becomes "/list?page=2&q=a+b".
        for (pair in params) {
            pair.value?.let {
                val value = URLEncoder.encode(if (it is String) it else it.toString(), "UTF-8")
                if (url.endsWith("?")) {
                    url = "$url${pair.key}=$value"
                } else {
                    url = "$url&${pair.key}=$value"
                }
            }
        }

        val request = Request
                .Builder()
                .url(url)
                .get()
                .build()

        L.e("url:$url")
        responseParse(request, listener)
    }

    /**
     * post请求
     * url:地址
     * params:参数
     */
    fun postAsyn(url: String,
                 params: Map<String, Any?>,
                 listener: (Callback.() -> Unit)?) {
        // Null values are left out, and other values are sent as their toString form.
        val builder = FormBody.Builder()

        for (pair in params) {
            pair.value?.let {
                if (it is String) {
                    builder.add(pair.key, it)
                } else {
                    builder.add(pair.key, it.toString())
                }
            }
        }

        val body = builder.build()
        val request = Request
                .Builder()
                .url(url)
                .method("POST",body)
                .build()

        L.e("url:$url \n params:" + Gson().toJson(params))
        responseParse(request, listener)
    }

    fun postJson(url: String, params: Any, listener: (Callback.() -> Unit)?) {
        val JSON = MediaType.parse("application/json; charset=utf-8")
        // The payload is wrapped under a "params" key, so {id=3} is sent as {"params":{"id":3}}.
        val jsonParams = mapOf("params" to params)
        val body = RequestBody.create(JSON, Gson().toJson(jsonParams))

        val request = Request
                .Builder()
                .url(url)
                .method("POST",body)
                .build()

        L.e("url:$url \n params:" + Gson().toJson(jsonParams))
        responseParse(request, listener)
    }

    private fun responseParse(request: Request,
                              listener: (Callback.() -> Unit)?) {
        val callBack = Callback()
        // The listener runs on the calling thread before enqueue, so every handler is in place
        // before any reply can arrive.
        listener?.invoke(callBack)
        getClient().newCall(request).enqueue(callBack)
    }

    /**
     * 上传文件
     * url:地址
     * files:文件 key值跟服务器需要同步
     * params:参数
     */
    fun postMultFile(url: String,
                     files: Map<String, File>,
                     params: Map<String, Any?>,
                     listener: (Callback.() -> Unit)?) {

        val builder = MultipartBody.Builder()
                .setType(MultipartBody.FORM)
        for (pair in files) {
            val file = pair.value
            // Each part's filename is the key plus ".jpeg", whatever the real file is, and it is
            // sent as octet-stream.
            builder.addFormDataPart(pair.key, "${pair.key}.jpeg",
                    RequestBody.create(MediaType.parse("application/octet-stream"), file))
        }

        for (pair in params) {
            pair.value?.let {
                if (it is String) {
                    builder.addFormDataPart(pair.key, it)
                } else {
                    builder.addFormDataPart(pair.key, it.toString())
                }
            }
        }

        val body = builder.build()
        val request = Request.Builder().url(url).post(body).build()
        L.e("url:$url")

        // Handlers are registered in the same order as in responseParse.
        val callback = Callback()
        listener?.invoke(callback)
        getClient().newCall(request).enqueue(callback)
    }

    private fun getClient(): OkHttpClient {
        val client = mHttpClient
        if (client != null) {
            return client;
        }

        // Cookies live only in memory, keyed by host, and are lost when the process ends.
        val cookieStore: MutableMap<String, List<Cookie>> = ConcurrentHashMap()
        val server = HttpUrl.get(MPApp.instance.getString(R.string.api_server))
        mHttpClient = OkHttpClient.Builder()
                .addInterceptor { chain ->
                    val url = chain.request().url().newBuilder()
                            .scheme(server.scheme()).host(server.host()).port(server.port()).build()
                    chain.proceed(chain.request().newBuilder().url(url).build())
                }
                .cookieJar(object: CookieJar {
                    override fun saveFromResponse(httpUrl: HttpUrl, list: MutableList<Cookie>) {
                        val host = httpUrl.host()
                        // New cookies replace stored ones that have the same name, and the rest
                        // are kept: stored {a, b} plus received {b'} gives {a, b'}. Expiry is not
                        // checked here.
                        cookieStore[host] = cookieStore[host].orEmpty().filter { old -> list.none { it.name() == old.name() } } + list
                    }

                    override fun loadForRequest(httpUrl: HttpUrl): List<Cookie> {
                        val cookies = cookieStore[httpUrl.host()]
                        return cookies ?: emptyList()
                    }
                })
                .connectTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .pingInterval(20, TimeUnit.SECONDS)
                .build()

        return mHttpClient!!
    }

    /**
     * Type codes for postStatistics; each one picks the form field that carries the record.
     */
    const val type_pro: Int = 0
    const val type_case: Int = 1
    const val type_class: Int = 2
    const val type_module: Int = 3


    @SuppressLint("SimpleDateFormat")
    fun postStatistics(type: Int,
                       id: Int,
                       listener: (Callback.() -> Unit)? = null) {

        val params = mutableMapOf<String, Any?>(
                "sessionId" to UserUtils.loginUser.sessionId
        )

        // Each branch sends a one-element JSON array holding id, num 1 and the local time as
        // yyyy-MM-dd HH:mm:ss. An unknown type sends only sessionId.
        when(type) {
            type_pro -> {
                val json = Gson().toJson(mapOf("id" to id,
                        "num" to 1,
                        "time" to SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date(System.currentTimeMillis()))))
                params["proJson"] = "[" +  json + "]"
            }

            type_case -> {
                val json = Gson().toJson(mapOf("id" to id,
                        "num" to 1,
                        "time" to SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date(System.currentTimeMillis()))))
                params["casJson"] = "[" +  json + "]"
            }

            type_class -> {
                val json = Gson().toJson(mapOf("id" to id,
                        "num" to 1,
                        "time" to SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date(System.currentTimeMillis()))))
                params["claJson"] = "[" +  json + "]"
            }

            type_module -> {
                val json = Gson().toJson(mapOf("id" to id,
                        "num" to 1,
                        "time" to SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date(System.currentTimeMillis()))))
                params["modJson"] = "[" +  json + "]"
            }
        }

        // The interceptor replaces the scheme, host and port written here with those of
        // api_server.
        postAsyn("http://api.example:9080/api/statistics/last", params, listener)
    }
}
