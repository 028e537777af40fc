package com.dravilio.util.network

object ApiEndPoint {

    val ENDPOINT_SERVER_BASE: String = "https://panel.example/panels/api/"

    val ENDPOINT_SERVER_IMAGE_BASE: String = "https://panel.example/panels/images/"
}
