/*
 * Routes calls from script to Kotlin handlers over the Cocos JSB event channel "C", and sends
 * results back on that same channel. init registers the listener first and then the handlers
 * through NativeBridge. Each incoming message names a handler id, a reply id and an argument
 * array. Messages are handled on the UI thread, so handlers run there. Each handler is wrapped so
 * that an exception turns into a null result, and an unknown id also replies null.
 */
package app.bridge

import com.cocos.lib.GlobalObject
import com.cocos.lib.JsbBridgeWrapper
import script.JsCallback
import java.util.HashMap
import org.json.JSONArray
import org.json.JSONObject

object JsBridge {
    // Registered handlers by id; each receives the argument array sent from script.
    private val callbacks = HashMap<Int, (JSONArray) -> Any?>()

    /**
     * Wraps the arguments and the reply id into one message; for example, sendToScript(7, true)
     * sends data [true] with cb 7.
     */
    fun sendToScript(cb: Int, vararg args: Any?) {
        val arr = JSONArray()
        for (arg in args) arr.put(arg)

        val postData = JSONObject()
        postData.put("data", arr)
        postData.put("cb", cb)

        JsbBridgeWrapper.getInstance().dispatchEventToScript("C", postData.toString())
    }

    private fun handleScriptRequest(data: String) {
        val obj = JSONObject(data)
        // The id selects the handler and cb is echoed back so script can match the reply; a
        // missing key throws JSONException before any reply is sent.
        val id = obj.getInt("id")
        val respCb = obj.getInt("cb")
        val params = obj.getJSONArray("data")

        val result = invokeCallback(id, params)
        // The result travels as a single element, so script receives data [result], or [null] on
        // failure or for an unknown id.
        sendToScript(respCb,result)
    }

    private fun invokeCallback(id: Int, params: JSONArray): Any? {
        if (!callbacks.containsKey(id))
            return null
        // The containsKey check above means the !! always finds a handler.
        val func = callbacks[id]!!
        return func(params)
    }

    fun init() {
        JsbBridgeWrapper.getInstance().addScriptEventListener("C") {
            data: String -> dispatchToUiThread(data)
        }

        try {
            // Handlers are registered after the listener; a failure partway through is only
            // printed, and ids registered before it stay in place.
            NativeBridge.registerBridgeFunctions()
        }
        catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun dispatchToUiThread(data: String) {
        // runOnUiThread runs the block at once when already on the UI thread, and otherwise posts
        // it there.
        GlobalObject.getActivity().runOnUiThread {
            processScriptMessage(data)
        }
    }

    private fun processScriptMessage(data: String) {
        handleScriptRequest(data)
    }

    fun registerNoArgCallback(id: Int, fn: () -> Any?) {
        // params is ignored, so a no-argument handler accepts any argument count.
        callbacks[id] = { params -> runNoArg(fn, params) }
    }

    fun registerUnaryCallback(id: Int, fn: (Any?) -> Any?) {
        callbacks[id] = { params -> runUnary(fn, params) }
    }

    fun registerBinaryCallback(id: Int, fn: (Any?, Any?) -> Any?) {
        callbacks[id] = { params -> runBinary(fn, params) }
    }

    private fun runNoArg(callback: () -> Any?, params: JSONArray): Any? {
        return try {
            callback()
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    private fun runUnary(callback: (Any?) -> Any?, params: JSONArray): Any? {
        return try {
            // Too few arguments make params.get throw JSONException, which is caught and gives
            // null, while extra arguments are ignored.
            callback(params.get(0))
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    private fun runBinary(callback: (Any?, Any?) -> Any?, params: JSONArray): Any? {
        return try {
            // For example, data [5] makes get(1) throw, so the reply is null.
            callback(params.get(0), params.get(1))
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    private fun callNoArg(callback: JsCallback): Any? {
        @Suppress("UNCHECKED_CAST")
        val cb = callback as (() -> Any?)
        return cb.invoke()
    }

    private fun callUnary(callback: JsCallback, a: Any?): Any? {
        @Suppress("UNCHECKED_CAST")
        val cb = callback as ((Any?) -> Any?)
        return cb.invoke(a)
    }

    private fun callBinary(callback: JsCallback, a: Any?, b: Any?): Any? {
        @Suppress("UNCHECKED_CAST")
        val cb = callback as ((Any?, Any?) -> Any?)
        return cb.invoke(a, b)
    }

    fun registerNoArgFunction(id: Int, fn: JsCallback) {
        // Routing fn through registerNoArgCallback gives it the same exception handling as every
        // other handler.
        registerNoArgCallback(id) {
            callNoArg(fn)
        }
    }

    fun registerUnaryFunction(id: Int, fn: JsCallback) {
        registerUnaryCallback(id) { a ->
            callUnary(fn, a)
        }
    }

    fun registerBinaryFunction(id: Int, fn: JsCallback) {
        registerBinaryCallback(id) { a, b ->
            callBinary(fn, a, b)
        }
    }

}
