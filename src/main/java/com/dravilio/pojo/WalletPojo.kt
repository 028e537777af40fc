/*
 * Gson fills these nullable strings from a wallet response: status, message, three wallet fields,
 * total earning and withdrawal.
 */
package com.dravilio.pojo

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Each value is a String, so any number arrives as text and must be parsed by the reader; the
 * capitalised JSON keys Totalearning and Withdrawal map to lowercase properties.
 */
data class WalletPojo(
    @SerializedName("status")
    @Expose
    var status: String? = null,

    @SerializedName("message")
    @Expose
    var message: String? = null,

    @SerializedName("cwallet")
    @Expose
    var cwallet: String? = null,

    @SerializedName("ewallet")
    @Expose
    var ewallet: String? = null,

    @SerializedName("uwallet")
    @Expose
    var uwallet: String? = null,

    @SerializedName("Totalearning")
    @Expose
    var totalearning: String? = null,

    @SerializedName("Withdrawal")
    @Expose
    var withdrawal: String? = null

)
