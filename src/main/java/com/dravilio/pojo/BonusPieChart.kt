/*
 * Holds one bonus record that Gson maps from JSON, with each field bound to the key named in its
 * SerializedName annotation.
 */
package com.dravilio.pojo

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Each field is nullable and defaults to null.
 */
data class BonusPieChart ( @Expose @SerializedName("money") var money: String? = null,
                           @Expose @SerializedName("tag") var tag: String? = null,
                           @Expose @SerializedName("remark") var remark: String? = null,
                           @Expose @SerializedName("userId") var userId: String? = null,
                           @Expose @SerializedName("id") var id: String? = null,
                           @Expose @SerializedName("date") var date: String? = null
)
