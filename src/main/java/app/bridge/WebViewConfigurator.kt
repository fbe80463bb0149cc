package app.bridge

import android.util.SparseArray
import com.cocos.lib.CocosWebView
import com.cocos.lib.CocosWebViewHelper
import com.cocos.lib.GlobalObject

object WebViewConfigurator {
    fun applyWebViewSettings(allowZoom: Boolean) {
        // CocosWebViewHelper keeps its web views in a private static field.
        val field = CocosWebViewHelper::class.java.getDeclaredField("webViews")
        field.isAccessible = true
        @Suppress("UNCHECKED_CAST")
        val webViews = field[null] as SparseArray<CocosWebView>
        if (webViews.size() == 0) return

        // The first entry, whatever its key: a web view made after an earlier one has a key above 0.
        val webView = webViews.valueAt(0)
        if (webView == null) return

        // WebSettings are changed on the UI thread.
        GlobalObject.getActivity().runOnUiThread {
            configureSettings(webView, allowZoom)
        }
    }

    private fun configureSettings(webView: CocosWebView, allowZoom: Boolean) {
        webView.settings.javaScriptEnabled = true

        if (allowZoom) {
            webView.settings.setSupportZoom(true)
            webView.settings.builtInZoomControls = true
            webView.settings.useWideViewPort = true
            webView.settings.loadWithOverviewMode = true
        } else {
            webView.settings.setSupportZoom(false)
            webView.settings.builtInZoomControls = false
            webView.settings.useWideViewPort = false
            webView.settings.loadWithOverviewMode = false
        }
    }
}
