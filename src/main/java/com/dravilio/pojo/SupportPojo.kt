package com.dravilio.pojo

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Not a data class, so equals and hashCode compare identity. Mobile, Email and Phone are the
 * support contacts as plain strings.
 */
class SupportPojo(
    @field:Expose
    @field:SerializedName("status")
    var status: String? = null,

    @field:Expose
    @field:SerializedName("message")
    var message: String? = null,

    @field:Expose
    @field:SerializedName("Mobile")
    var mobile: String? = null,

    @field:Expose
    @field:SerializedName("Email")
    var email: String? = null,

    @field:Expose
    @field:SerializedName("Phone")
    var phone: String? = null
)
