/*
 * Stores one object as JSON under the file name as its key, plus any named strings, in a private
 * SharedPreferences file. Each value is sealed with AES-GCM under a key derived from the package
 * name and the file name. load and saveIfNeeded share lastSavedJson, so a save is skipped when the
 * JSON equals what was last loaded or saved. A stored value that fails to decode or decrypt reads
 * as null.
 */
package vn.talnora.efsdk.lib

import android.content.Context
import android.util.Base64
import com.google.gson.Gson
import java.security.MessageDigest
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

/** Keeps an object (as JSON) and plain strings in SharedPreferences, encrypted with AES-GCM. */
class CryptoPrefsKit<T>(
    context: Context,
    private val name: String,
    private val gson: Gson,
    private val clazz: Class<T>
) {
    private val prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE)
    /**
     * SHA-256 gives 32 bytes, so this is an AES-256 key, and the same package and name always give
     * the same key.
     */
    private val key = SecretKeySpec(
        MessageDigest.getInstance("SHA-256").digest("${context.packageName}.$name".toByteArray()), "AES"
    )
    private var lastSavedJson: String? = null

    fun load(): T? = load(name)?.let {
        lastSavedJson = it
        gson.fromJson(it, clazz)
    }

    /** Saves the object unless it is what was saved last */
    fun saveIfNeeded(value: T) {
        val json = gson.toJson(value)
        if (json == lastSavedJson) return
        save(name, json)
        lastSavedJson = json
    }

    fun save(key: String, value: String) {
        prefs.edit().putString(key, encrypt(value)).apply()
    }

    fun load(key: String): String? = prefs.getString(key, null)?.let { decrypt(it) }

    fun remove(key: String) {
        prefs.edit().remove(key).apply()
    }

    private fun encrypt(plain: String): String {
        val iv = ByteArray(IV_SIZE).also { SecureRandom().nextBytes(it) }
        val cipher = Cipher.getInstance(TRANSFORMATION)
        cipher.init(Cipher.ENCRYPT_MODE, key, GCMParameterSpec(TAG_BITS, iv))
        // The stored form is Base64 of the 12-byte IV followed by the ciphertext and its 16-byte
        // tag; a fresh random IV per call means equal text encrypts differently each time.
        return Base64.encodeToString(iv + cipher.doFinal(plain.toByteArray(Charsets.UTF_8)), Base64.NO_WRAP)
    }

    private fun decrypt(stored: String): String? = try {
        val bytes = Base64.decode(stored, Base64.NO_WRAP)
        val cipher = Cipher.getInstance(TRANSFORMATION)
        cipher.init(Cipher.DECRYPT_MODE, key, GCMParameterSpec(TAG_BITS, bytes, 0, IV_SIZE))
        String(cipher.doFinal(bytes, IV_SIZE, bytes.size - IV_SIZE), Charsets.UTF_8)
    } catch (e: Exception) {
        null
    }

    companion object {
        private const val TRANSFORMATION = "AES/GCM/NoPadding"
        private const val IV_SIZE = 12
        private const val TAG_BITS = 128
    }
}
