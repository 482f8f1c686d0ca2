/*
 * Keeps one shared AppManager instance whose token and clientId strings any caller may overwrite.
 */
package com.valdenex.server.base

class AppManager private constructor() {
    var token :String = ""
    var clientId : String = ""

    private object SingletonHolder {
        val holder: AppManager = AppManager()
    }

    companion object {
        val instance: AppManager = SingletonHolder.holder
    }
}
