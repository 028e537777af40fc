package com.dravilio.pojo

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * ImportantLinkAdapter destructures these in this order: logo, link, name.
 */
data class LinkDataPojo(
    @field:Expose
    @field:SerializedName("logo")
    var logo: String? = null,

    @field:Expose
    @field:SerializedName("link")
    var link: String? = null,

    @field:Expose
    @field:SerializedName("name")
    var name: String? = null
)
