package com.dravilio.util.network

object ApiEndPoint {

    // The panel.host system property (e.g. http://127.0.0.1:8089/) points both URLs at another panel
    private val PANEL_HOST: String = System.getProperty("panel.host", "https://panel.example/")

    val ENDPOINT_SERVER_BASE: String = PANEL_HOST + "panels/api/"

    val ENDPOINT_SERVER_IMAGE_BASE: String = PANEL_HOST + "panels/images/"
}
