// Stand-in for the game engine's web-view helper: keeps the web views that the game script opens,
// by index, in a private static SparseArray.
package com.cocos.lib

import android.util.SparseArray

class CocosWebViewHelper {
    companion object {
        private val webViews = SparseArray<CocosWebView>()

        @JvmStatic
        fun createWebView(index: Int) {
            webViews.put(index, CocosWebView(GlobalObject.getActivity()))
        }
    }
}
