package com.dravilio.pojo

/**
 * A utility class for reporting state data
 * Applications can assign a status code to indicate an application-defined state,
 * and a message to provide a simple status description
 *
 * @constructor Create empty Base pojo
 */
open class BasePojo  {
    /**
     * Both start empty; SendSuccessConsumer treats status "0" as success.
     */
    var status: String = ""
    var message: String = ""
}
