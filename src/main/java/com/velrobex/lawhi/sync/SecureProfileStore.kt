package com.velrobex.lawhi.sync

import android.content.Context

data class LocalProfile(val displayName: String, val token: String?)

/** Keeps the local profile and its server token in the app's private preferences. */
class SecureProfileStore(context: Context) {
    private val prefs = context.getSharedPreferences("lawhi_profile", Context.MODE_PRIVATE)

    /** A new profile drops any token of the previous one, so the next sync registers it anew. */
    fun create(name: String): LocalProfile {
        val displayName = name.trim()
        require(displayName.isNotEmpty()) { "اكتب اسم العرض أولًا" }
        prefs.edit().clear().putString("display_name", displayName).apply()
        return LocalProfile(displayName, null)
    }

    fun profile(): LocalProfile? =
        prefs.getString("display_name", null)?.let { LocalProfile(it, prefs.getString("token", null)) }

    fun saveToken(token: String?) = prefs.edit().putString("token", token).apply()

    fun clear() = prefs.edit().clear().apply()
}
