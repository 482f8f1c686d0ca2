// Stand-in for PictureSelector 2.x (not served here): the image loader the app hands in.
package com.luck.picture.lib.engine

/**
 * Empty here; the library's ImageEngine declares the image-loading methods an engine implements.
 */
interface ImageEngine
