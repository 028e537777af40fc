/*
 * Mutable holder for a name, id, integer image and task string, each defaulting to null.
 */
package com.dravilio.pojo

data class TaskBonusPojo(
    var name: String? = null,
    var id: String? = null,
    var image: Int? = null,
    var task : String?=null
)
