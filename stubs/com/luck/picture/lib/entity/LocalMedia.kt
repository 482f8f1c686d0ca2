// Stand-in for PictureSelector 2.x (not served here): one picked picture.
package com.luck.picture.lib.entity

class LocalMedia(val path: String, val androidQToPath: String?)
