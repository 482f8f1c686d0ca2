/*
 * Exposes the running Application statically; app is only set once onCreate has run.
 */
package com.valdenex.server.appcation

import android.app.Application

/**
 * App
 */
class LasaApplication: Application() {
    companion object{
        lateinit var app : LasaApplication
    }

    override fun onCreate() {
        super.onCreate()
        app = this
    }
}
