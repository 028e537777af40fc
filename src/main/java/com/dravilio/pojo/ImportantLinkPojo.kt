/*
 * A link entry with name, id, link and drawable, carrying no Gson annotations.
 */
package com.dravilio.pojo

data class ImportantLinkPojo(
    var name: String? = null,
    var id: String? = null,
    var link: String? = null,
    var drawable: Int? = null
)
