package common

import android.content.pm.PackageManager
import android.os.Bundle
import com.cocos.lib.GlobalObject

object FeatureFlags {
    /** Crash reporting is off when the meta-data "crash_report_enabled" is false; absent, it is on. */
    fun isDisabled(): Boolean = metaData()?.getBoolean("crash_report_enabled", true) == false

    /** The application's manifest meta-data, null when the manifest declares none. */
    fun metaData(): Bundle? {
        val context = GlobalObject.getContext()
        return context.packageManager
            .getApplicationInfo(context.packageName, PackageManager.GET_META_DATA).metaData
    }
}
