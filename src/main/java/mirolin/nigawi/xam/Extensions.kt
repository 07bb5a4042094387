package mirolin.nigawi.xam

import android.content.Context
import android.content.SharedPreferences
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

// The page load of GreyFragment runs here, off the main thread
val lrienwlksame = CoroutineScope(Dispatchers.IO)

// The advertising id, or null when Google Play services can't give it
fun Context.gaielse(): String? = try {
    AdvertisingIdClient.getAdvertisingIdInfo(this).id
} catch (e: Exception) {
    null
}

fun Context.getApplicationSharedPreferences(): SharedPreferences =
    getSharedPreferences(packageName, Context.MODE_PRIVATE)

// The stored tracked URL, null when none has been stored
fun Context.zuclkem(): String? = getApplicationSharedPreferences().getString("url", null)

fun Context.leinlwkm(url: String?) {
    getApplicationSharedPreferences().edit().putString("url", url).apply()
}
