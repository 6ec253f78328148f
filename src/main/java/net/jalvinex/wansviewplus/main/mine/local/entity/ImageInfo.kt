package net.jalvinex.wansviewplus.main.mine.local.entity

import java.io.Serializable

/** One row of the album: a saved file (imagePath) under its day (headTime "yyyy-MM-dd", section index). */
class ImageInfo(
    val headTime: String,
    val section: Int,
    val imageName: String,
    val createTime: Long,
    var viewType: Int = 0
) : Serializable {
    var imagePath = ""
    var isCheck = false
}
