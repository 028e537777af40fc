/*
 * Holds one multiple-choice question as Gson maps it from JSON: the question text, four option
 * strings and the answer. QuestionPojo carries it as its Question field.
 */
package com.dravilio.pojo

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * The JSON keys are capitalized (Qus, Option1 to Option4, Answer) while the properties are not, so
 * the SerializedName value, not the property name, must match the payload.
 */
data class QuestionDataPojo(
    @field:Expose
    @field:SerializedName("id")
    var id: String? = null,

    @field:Expose
    @field:SerializedName("Qus")
    var qus: String? = null,

    @field:Expose
    @field:SerializedName("Option1")
    var option1: String? = null,

    @field:Expose
    @field:SerializedName("Option2")
    var option2: String? = null,

    @field:Expose
    @field:SerializedName("Option3")
    var option3: String? = null,

    @field:Expose
    @field:SerializedName("Option4")
    var option4: String? = null,

    @field:Expose
    @field:SerializedName("Answer")
    var answer: String? = null
)
