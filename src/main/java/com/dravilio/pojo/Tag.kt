/*
 * Maps a tag object to and from JSON through Gson, using the keys id, name, weight and dragId.
 */
package com.dravilio.pojo

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * id is a non-null Int with no default, so it needs a value on construction. weight and dragId are
 * nullable strings, not numbers.
 */
data class Tag(
    @field:Expose
    @field:SerializedName("id")
    var id: Int,

    @field:Expose
    @field:SerializedName("name")
    var name: String? = null,

    @field:Expose
    @field:SerializedName("weight")
   var weight: String? = null,

    @field:Expose
    @field:SerializedName("dragId")
    var dragId: String? = null)
