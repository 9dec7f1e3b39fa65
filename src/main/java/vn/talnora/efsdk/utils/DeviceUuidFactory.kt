package vn.talnora.efsdk.utils

import android.annotation.SuppressLint
import android.content.Context
import android.provider.Settings
import java.util.UUID

/** One id per device: made from ANDROID_ID (or at random) once, then kept in the preferences. */
class DeviceUuidFactory(context: Context) {
    private val prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE)

    @SuppressLint("HardwareIds")
    private val androidId: String? =
        Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)

    fun getDeviceUuid(): UUID {
        // A stored id always wins, so even a random id stays the same on every later call.
        prefs.getString(PREFS_DEVICE_ID, null)?.let { return UUID.fromString(it) }
        val uuid = if (androidId.isNullOrEmpty() || androidId == BUGGY_ANDROID_ID) UUID.randomUUID()
        else UUID.nameUUIDFromBytes(androidId.toByteArray(Charsets.UTF_8))
        prefs.edit().putString(PREFS_DEVICE_ID, uuid.toString()).apply()
        return uuid
    }

    companion object {
        private const val PREFS_FILE = "device_id"
        private const val PREFS_DEVICE_ID = "device_id"
        // the ANDROID_ID that many devices of Android 2.2 share
        private const val BUGGY_ANDROID_ID = "9774d56d682e549c"
    }
}
