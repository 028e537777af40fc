package com.dravilio.pojo

/**
 * Category Data Model Class
 */
data class CategoryDataPojo(var Name: String? = null,
                            var Id: String? = null,
                            var Image: Int? = null,
                            var color: Int? = null)
