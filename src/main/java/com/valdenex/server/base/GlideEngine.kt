package com.valdenex.server.base

import com.luck.picture.lib.engine.ImageEngine

/**
 * The app's one image engine for PictureSelector.
 */
object GlideEngine : ImageEngine {
    /**
     * Returns the object itself; every caller shares the one instance.
     */
    fun createGlideEngine(): GlideEngine = this
}
