package com.dravilio.pojo

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class QuestionDataPojo(
    @field:Expose
    @field:SerializedName("id")
    var id: String? = null,

    @field:Expose
    @field:SerializedName("Qus")
    var Qus: String? = null,

    @field:Expose
    @field:SerializedName("Option1")
    var Option1: String? = null,

    @field:Expose
    @field:SerializedName("Option2")
    var Option2: String? = null,

    @field:Expose
    @field:SerializedName("Option3")
    var Option3: String? = null,

    @field:Expose
    @field:SerializedName("Option4")
    var Option4: String? = null,

    @field:Expose
    @field:SerializedName("Answer")
    var Answer: String? = null
)
