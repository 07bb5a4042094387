/*
 * Stores the balance as an Int under one key in the default shared preferences; load returns 2500
 * when nothing has been saved yet.
 */
package mirolin.nigawi.xam.imse

import android.content.Context
import android.preference.PreferenceManager

class Balance {
    companion object {
        fun save(context: Context, value: Int) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("mon", value).apply()
        }
        fun load(context: Context): Int {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("mon", 2500)
        }
    }
}
