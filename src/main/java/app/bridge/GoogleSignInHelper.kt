/*
 * Drives Google sign-in from a remembered Activity and reports the outcome to script code through
 * JsBridge. initialize must run first to store a weak Activity reference. startSignIn then records
 * the caller's code, builds a client from the manifest's google_OAuth_id meta-data and launches
 * the sign-in screen under the fixed request code 123432. handleActivityResult accepts only that
 * fixed code, and handleSignInResult replies with success and the ID token or failure and the
 * error message, tagged with the stored caller code.
 */
package app.bridge

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.util.Log
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.Task
import java.lang.ref.WeakReference

/**
 * The reference is weak, so the Activity can still be collected; if it has been, startSignIn only
 * logs an error.
 */
private var activityRef: WeakReference<Activity>? = null
/**
 * Set by startSignIn and read by handleSignInResult, so a second startSignIn before the result
 * arrives changes which code the reply carries.
 */
private var requestCode: Int = 0

/**
 * 初始化方法：只保存 Activity 引用，不直接构建 Client
 */
fun initialize(activity: Activity) {
    Log.d("signInGoogle", "初始化 Google 登录")
    activityRef = WeakReference(activity)
}

/**
 * 启动 Google 登录界面（每次调用都重新构建 Client）
 */
fun startSignIn(code: Int) {
    requestCode = code
    Log.d("signInGoogle", "进入 signInGoogle 方法")
    Log.d("signInGoogle", code.toString())
    activityRef?.get()?.let { activity ->
        val client = buildSignInClient(activity)
        val signInIntent = client.signInIntent
        Log.d("signInGoogle", "启动 Google 登录界面")
        activity.startActivityForResult(signInIntent, 123432)
    } ?: Log.e("signInGoogle", "Activity 已被回收，无法启动 Google 登录")
}

/**
 * Here requestCode is this parameter, not the stored field. A null data returns before any reply
 * is sent to the script.
 */
fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    Log.d("signInGoogle", "进入 onActivityResult 方法")
    if (data == null) {
        Log.w("signInGoogle", "data is null")
        return
    }else{
        Log.d("signInGoogle", "requestCode = $requestCode, resultCode = $resultCode, data = $data")
        if (requestCode == 123432) {
            val task: Task<GoogleSignInAccount> = GoogleSignIn.getSignedInAccountFromIntent(data)
            handleSignInResult(task)
        }
    }
}

private fun handleSignInResult(task: Task<GoogleSignInAccount>) {
    Log.d("signInGoogle", "进入 handleSignInResult 方法")
    try {
        // getResult throws ApiException when sign-in failed, which sends control to the catch
        // block.
        val account = task.getResult(ApiException::class.java)
        val idToken = account?.idToken

        // 打印登录成功的用户信息
        Log.d("signInGoogle", "Google SignIn Success id: ${account?.id}")
        Log.d("signInGoogle", "Google SignIn Success Email: ${account?.email}")
        Log.d("signInGoogle", "Google SignIn Success Token received: ${idToken != null}")
        JsBridge.sendToScript(324321,"ok")
        // 回传成功结果
        JsBridge.sendToScript(requestCode, true, idToken)
    } catch (e: ApiException) {
        // 登录失败
        Log.e("signInGoogle", "Google SignIn failed: ${e.statusCode}, ${e.message}")
        JsBridge.sendToScript(requestCode, false, e.message)
    }
}

/**
 * 构建 GoogleSignInClient（每次登录时都重新构建）
 */
private fun buildSignInClient(activity: Activity): GoogleSignInClient {
    val clientId = readClientId(activity)
    Log.d("signInGoogle", "clientId : $clientId")

    // This exception is not caught here or in startSignIn, so it reaches the caller of
    // startSignIn.
    if (clientId.isNullOrBlank()){
        throw IllegalStateException("google_OAuth_id 未配置在 AndroidManifest.xml 中")
    }
    val signInOptions = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
        .requestIdToken(clientId)
        .requestEmail()
        .build()

    return GoogleSignIn.getClient(activity, signInOptions)
}

/**
 * Returns null when the package lookup fails, when there is no meta-data bundle, or when the key
 * is absent.
 */
fun readClientId(context: Context): String? {
    return try {
        val ai = context.packageManager.getApplicationInfo(
            context.packageName,
            PackageManager.GET_META_DATA
        )
        ai.metaData?.getString("google_OAuth_id")
    } catch (e: PackageManager.NameNotFoundException) {
        e.printStackTrace()
        null
    }
}
