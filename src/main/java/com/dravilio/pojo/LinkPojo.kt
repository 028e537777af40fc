/*
 * Extends BasePojo, so a refusal still carries status and message, while data stays null.
 */
package com.dravilio.pojo

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Answer to links: the links come under "data".
 */
class LinkPojo : BasePojo() {
    @field:Expose
    @field:SerializedName("data")
    var data: MutableList<LinkDataPojo>? = null
}
