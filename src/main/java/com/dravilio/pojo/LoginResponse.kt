/*
 * Extends BasePojo for status and message; user stays null when the answer carries no "user"
 * object.
 */
package com.dravilio.pojo

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Answer to login, signup and matchotp: the member comes under "user".
 */
class LoginResponse : BasePojo() {
    @field:Expose
    @field:SerializedName("user")
    var user: LogoPojo? = null
}
