/*
 * Fetches the device's public IP address as text by sending an HTTP GET to a public check-IP
 * service, and is run through Callable. A request is made only when the given NetworkInfo is
 * non-null, available and connected. Otherwise, on a non-200 status, or on any exception, the
 * result is null.
 */
package vn.talnora.efsdk.utils

import android.net.NetworkInfo

import java.io.BufferedInputStream
import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.Callable

class PublicIPAddressLookup internal constructor(private val info: NetworkInfo?) : Callable<String?> {
    override fun call(): String? {
        //get the device ip
        if (info != null && info.isAvailable() && info.isConnected()) {
            val responseBuilder = StringBuilder()
            var conn: HttpURLConnection? = null
            try {
                val url = URL("http://checkip.amazonaws.com/")
                conn = url.openConnection() as HttpURLConnection
                conn.setRequestProperty("User-Agent", "Android-device")
                conn.readTimeout = 15000
                conn.connectTimeout = 15000
                conn.requestMethod = "GET"
                conn.setRequestProperty("Content-type", "application/json")
                conn.connect()

                val responseCode = conn.responseCode
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    val inputStream = BufferedInputStream(conn.inputStream)
                    val bufferedReader = BufferedReader(InputStreamReader(inputStream))

                    bufferedReader.use {
                        while (true) {
                            val line = bufferedReader.readLine() ?: break
                            responseBuilder.append(line)
                        }
                    }
                }

                // A 200 response returns the joined body, which may be empty; any other status
                // gives null.
                return responseBuilder.toString().takeIf { responseCode == HttpURLConnection.HTTP_OK }
            } catch (e: Exception) {
                e.printStackTrace()
                return null
            } finally {
                // This runs on every exit path, including both returns, so the connection is
                // always released.
                conn?.disconnect()
            }
        }
        return null
    }
}
