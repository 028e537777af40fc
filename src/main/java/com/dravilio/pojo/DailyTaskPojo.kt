/*
 * Gson-mapped answer to getdailytask: a status plus one DailyTaskDetailPojo per day.
 */
package com.dravilio.pojo

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class DailyTaskPojo(
    @field:Expose
    @field:SerializedName("status")
    var status: String? = null,

    @field:Expose
    @field:SerializedName("data")
    var data: MutableList<DailyTaskDetailPojo>? = null
)
