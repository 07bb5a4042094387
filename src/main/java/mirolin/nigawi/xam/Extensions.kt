package mirolin.nigawi.xam

import android.content.Context
import android.content.SharedPreferences
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

// The page load of GreyFragment runs here, off the main thread
val ioScope = CoroutineScope(Dispatchers.IO)

// The advertising id, or null when Google Play services can't give it
fun Context.getAdvertisingId(): String? = try {
    AdvertisingIdClient.getAdvertisingIdInfo(this).id
} catch (e: Exception) {
    null
}

fun Context.getApplicationSharedPreferences(): SharedPreferences =
    getSharedPreferences(packageName, Context.MODE_PRIVATE)

// The stored tracked URL, null when none has been stored
fun Context.getStoredUrl(): String? = getApplicationSharedPreferences().getString("url", null)

fun Context.storeUrl(url: String?) {
    getApplicationSharedPreferences().edit().putString("url", url).apply()
}
