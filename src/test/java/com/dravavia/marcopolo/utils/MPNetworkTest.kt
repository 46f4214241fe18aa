/*
 * Checks MPNetwork's request helpers against the API server at api and its Callback against a
 * local HttpServer, by what reaches onSuccess or onError. Every call goes through answer, which
 * hands the call a set-up block that records the outcome and waits for onAfter. data then parses a
 * success as JSON. The first test logs in first because the upload and the user read reuse that
 * session id.
 */
package com.dravavia.marcopolo.utils

import com.dravavia.marcopolo.AppTest
import com.sun.net.httpserver.HttpServer
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import java.io.File
import java.net.InetSocketAddress

class MPNetworkTest : AppTest() {
    private val api = "http://api.example:9080/api"

    /** Makes one call; once onAfter has run too, gives "ok <data>" or "error <message>". */
    private fun answer(call: (MPNetwork.Callback.() -> Unit) -> Unit): String {
        var result: String? = null
        var after = false
        call { onAfter { after = true }; onSuccess { result = "ok $it" }; onError { result = "error $it" } }
        // Needs both flags, so the wait does not end while only one of onAfter and
        // onSuccess/onError has run.
        waitUntil("the answer") { after && result != null }
        return result!!
    }

    /**
     * An error answer keeps its "error " prefix, which JSONObject rejects with a JSONException, so
     * a failed call stops the test here rather than at a later key lookup.
     */
    private fun data(call: (MPNetwork.Callback.() -> Unit) -> Unit) = JSONObject(answer(call).removePrefix("ok "))

    @Test
    fun theFourCallsReachTheServerAndPassDataOrItsMessage() {
        val login = "$api/account/login"
        assertEquals("error 密码错误", answer { MPNetwork.postAsyn(login, mapOf("mobile" to "13800000001", "password" to "x"), it) })
        // This sessionId is sent with the upload and with the user read below.
        val sid = data { MPNetwork.postAsyn(login, mapOf("mobile" to "13800000001", "password" to "123456"), it) }.getString("sessionId")
        assertEquals("MW6001", data { MPNetwork.getAsyn("$api/product/nos", mapOf("keyword" to "MW6001", "pageSize" to 5), it) }
                .getJSONArray("list").getJSONObject(0).getString("number"))
        assertEquals(0, data { MPNetwork.getAsyn("$api/product/nos", mapOf("keyword" to "灰&木", "pageSize" to 5), it) }.getInt("totalRow"))
        assertTrue(data { MPNetwork.postJson("$api/lb/ranking", mapOf<String, Any>(), it) }.getJSONArray("user").length() > 0)
        // The path is relative to the directory the tests run from. The head returned by the
        // upload must then be what user/get reports for the same session.
        val head = data { MPNetwork.postMultFile("$api/user/updateHead", mapOf("head" to File("stubs/server/files/red.png")), mapOf("sessionId" to sid), it) }
        assertEquals(head.getString("head"), data { MPNetwork.postAsyn("$api/user/get", mapOf("sessionId" to sid), it) }.getString("head"))
    }

    @Test
    fun httpErrorsAndBrokenAnswersGiveTheirMessages() {
        assertEquals("error 请求的资源不存在", answer { MPNetwork.postAsyn("$api/none", mapOf(), it) })
        // Port 0 lets the system pick a free port, and the URLs below read the real one from
        // local.address.port.
        val local = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        local.createContext("/") { ex ->
            val (code, body) = when (ex.requestURI.path) {
                "/500" -> 500 to "{}"
                "/401" -> 401 to "{}"
                "/403" -> 403 to "{}"
                "/empty" -> 200 to ""
                "/html" -> 200 to "<html>502</html>"
                else -> 200 to "{\"code\":\"1\"}"
            }
            // For HttpServer a length of -1 sends no body, which is how /empty answers 200 with
            // nothing. A length of 0 would mean chunked. Each body is ASCII, so its char count is
            // its byte count, e.g. 16 for the /html page.
            ex.sendResponseHeaders(code, if (body.isEmpty()) -1 else body.length.toLong())
            ex.responseBody.use { it.write(body.toByteArray()) }
        }
        local.start()
        // Enqueues on a bare OkHttpClient with MPNetwork.Callback as the okhttp callback, so only
        // Callback's handling of status and body is checked, not how MPNetwork builds requests.
        fun get(path: String) = answer { OkHttpClient().newCall(Request.Builder().url("http://127.0.0.1:${local.address.port}$path")
                .build()).enqueue(MPNetwork.Callback().apply(it)) }
        try {
            // /nodata falls to the else branch, a 200 with a small JSON body, and must give the
            // same message as the /html page.
            assertEquals(listOf("error 服务器错误", "error 身份验证失败", "error 网络请求错误", "error 网络请求错误", "error 数据解析错误", "error 数据解析错误"),
                    listOf("/500", "/401", "/403", "/empty", "/nodata", "/html").map { get(it) })
        } finally {
            local.stop(0)
        }
        // Runs after stop, so nothing listens on the port, and the failed connection must give the
        // same message as /403 and /empty.
        assertEquals("error 网络请求错误", get("/down"))
    }

    @Test
    fun statisticsOfEachTypeAreCountedUnderTheirOwnKey() {
        // The third counter is index 1 of styleList, the one that type_class with id 2 must raise.
        fun clicks() = listOf(data { MPNetwork.postAsyn("$api/product/get", mapOf("id" to 2), it) }.getInt("clickNum"),
                data { MPNetwork.postAsyn("$api/cases/get", mapOf("id" to 3), it) }.getInt("clickNum"),
                data { MPNetwork.postAsyn("$api/cases/claList", mapOf(), it) }.getJSONArray("styleList").getJSONObject(1).getInt("clickNum"))
        val before = clicks()
        // type_module with id 0 is checked only through its answer. Each of the other three
        // matches one counter read by clicks.
        val answers = listOf(MPNetwork.type_pro to 2, MPNetwork.type_case to 3, MPNetwork.type_class to 2, MPNetwork.type_module to 0)
                .map { (type, id) -> answer { MPNetwork.postStatistics(type, id, it) } }
        assertEquals(List(4) { "ok {\"count\":1}" }, answers)
        // Each counter must rise by exactly one, e.g. [5, 9, 2] before gives [6, 10, 3] after.
        assertEquals(before.map { it + 1 }, clicks())
    }
}
