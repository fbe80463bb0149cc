// Stand-in for the game engine's web view: a plain WebView.
package com.cocos.lib

import android.content.Context
import android.webkit.WebView

class CocosWebView(context: Context) : WebView(context)
