// Stand-in for the game engine's script bridge: named events between the game script and native
// code, one native listener an event. The script side sends with dispatchEventToNative and hears
// what native sends through scriptListener.
package com.cocos.lib

class JsbBridgeWrapper private constructor() {
    private val listeners = HashMap<String, (String) -> Unit>()

    /** The script side's ear: gets (event, data) for every dispatchEventToScript. */
    var scriptListener: ((String, String) -> Unit)? = null

    fun addScriptEventListener(event: String, listener: (String) -> Unit) {
        listeners[event] = listener
    }

    fun dispatchEventToScript(event: String, data: String) {
        scriptListener?.invoke(event, data)
    }

    fun dispatchEventToNative(event: String, data: String) {
        listeners[event]?.invoke(data)
    }

    companion object {
        private val instance = JsbBridgeWrapper()

        @JvmStatic
        fun getInstance() = instance
    }
}
