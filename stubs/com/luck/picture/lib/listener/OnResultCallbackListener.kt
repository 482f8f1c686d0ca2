// Stand-in for PictureSelector 2.x (not served here): the result of a pick.
package com.luck.picture.lib.listener

interface OnResultCallbackListener<T> {
    fun onResult(result: MutableList<T>?)

    fun onCancel()
}
