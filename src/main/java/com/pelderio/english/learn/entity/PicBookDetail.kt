/*
 * Holds share details plus a list of rows under the "list" key, and all of it is Serializable.
 */
package com.pelderio.english.learn.entity

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class PicBookDetail : Serializable {
  var isopen: Int = 0
  var shareurl: String=""
  var sharename: String=""
  var sharelogo: String=""

  @SerializedName("list")
  var list: List<RowsEntity>? = null

  /**
   * Most fields are nullable and need null checks before use; only pl_num and is_deleted are plain
   * non-null Int.
   */
  class RowsEntity(var id: Int?, var pl_psn: Int?, var pl_num: Int, var pl_name: String?, var pl_ename: String?,
                   var pl_voice: String?, var pl_logo: String?, var is_deleted: Int, var create_at: Int?) : Serializable
}
