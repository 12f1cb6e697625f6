/*
 * Maps a paged response whose rows are read from the "rows" key; unlike its sibling entities, it
 * is not Serializable.
 */
package com.pelderio.english.learn.entity

import com.google.gson.annotations.SerializedName

class PicBookCourse {
  var count: Int = 0
  var total: Int = 0
  @SerializedName("rows")
  var list: List<RowsEntity>? = null

  /**
   * All five values come only through the constructor, and each stays mutable after construction.
   */
  class RowsEntity(var pm_sn: Int, var pm_title: String, var pm_classsn: String, var pm_logo: String, var create_at: Int)
}
