package com.dravilio.pojo

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Response wrapper. question stays null when the payload has no object under that key.
 */
data class QuestionPojo(
    @field:Expose
    @field:SerializedName("status")
    var status: String? = null,

    @field:Expose
    @field:SerializedName("message")
    var message: String? = null,

    @field:Expose
    @field:SerializedName("Question")
    var question: QuestionDataPojo? = null
)
