/*
 * Holds one bonus summary entry, and every field defaults to null.
 */
package com.dravilio.pojo

data class BonusSummaryPojo(
    var name: String? = null,
    var id: String? = null,
    var date: String? = null,
    var image:Int? = null,
    var bonus:String? = null,
    var background_color:Int? = null

)
