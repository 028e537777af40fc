package com.dravilio.pojo

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * One day's answer counts per level. DailyTaskDetailAdapter destructures them in this order.
 */
data class DailyTaskDetailPojo(
    @field:Expose
    @field:SerializedName("date")
    var date: String? = null,

    @field:Expose
    @field:SerializedName("level1")
    var level1: String? = null,

    @field:Expose
    @field:SerializedName("level2")
    var level2: String? = null,

    @field:Expose
    @field:SerializedName("level3")
    var level3: String? = null
)
