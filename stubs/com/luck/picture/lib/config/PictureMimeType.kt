// Stand-in for PictureSelector 2.x (not served here): the kinds of media to pick.
package com.luck.picture.lib.config

object PictureMimeType {
    fun ofImage() = 1
}
