/*
 * Reports whether the device has a connected active network.
 */
package com.dravilio.util

import android.content.Context
import android.net.ConnectivityManager

/**
 * Every network call asks this first.
 */
object ConnectionDetector {

    fun isConnected(context: Context): Boolean {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val networkInfo = connectivityManager.activeNetworkInfo
        // A null active network, which the tests' offline() sets, counts as disconnected.
        return networkInfo != null && networkInfo.isConnected
    }
}
