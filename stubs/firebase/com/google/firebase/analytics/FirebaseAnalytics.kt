// Stand-in for Firebase Analytics (com.google.firebase:firebase-analytics), which no registry here serves.
// Only the members EFSDK calls; each call is written to the log instead of being sent to Firebase.
package com.google.firebase.analytics

import android.content.Context
import android.os.Bundle
import android.util.Log

class FirebaseAnalytics private constructor() {

    fun logEvent(name: String, params: Bundle?) {
        Log.i(TAG, "logEvent $name $params")
    }

    fun setUserId(id: String?) {
        Log.i(TAG, "setUserId $id")
    }

    object Param {
        const val SCREEN_NAME = "screen_name"
        const val SCREEN_CLASS = "screen_class"
    }

    object Event {
        const val SCREEN_VIEW = "screen_view"
    }

    companion object {
        private const val TAG = "FirebaseAnalytics"
        private val instance = FirebaseAnalytics()

        @JvmStatic
        fun getInstance(context: Context) = instance
    }
}
