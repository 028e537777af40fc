/*
 * Carries one member's account fields between JSON and Kotlin through Gson, with each property
 * bound to its JSON key by SerializedName.
 */
package com.dravilio.pojo

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Every property is a nullable var that defaults to null, so a key missing from the JSON leaves
 * that property null. The JSON key Transactionpassword keeps its capital T.
 */
data class LogoPojo(
    @field:Expose
    @field:SerializedName("member_id")
    var member_id: String? = null,

    @field:Expose
    @field:SerializedName("username")
    var username: String? = null,

    @field:Expose
    @field:SerializedName("email")
    var email: String? = null,

    @field:Expose
    @field:SerializedName("mobile")
    var mobile: String? = null,

    @field:Expose
    @field:SerializedName("password")
    var password: String? = null,

    @field:Expose
    @field:SerializedName("Transactionpassword")
    var transactionpassword: String? = null,

    @field:Expose
    @field:SerializedName("referralcode")
    var referralcode: String? = null
)
