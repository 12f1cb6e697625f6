/*
 * Maps a paged list of comment rows read from "rows"; the outer class and its rows are both
 * Serializable.
 */
package com.pelderio.english.learn.entity

import com.google.gson.annotations.SerializedName

import java.io.Serializable

  class ThemeComment : Serializable {
  var count: Int = 0
  var total: Int = 0
  @SerializedName("rows")
  var list: List<RowsEntity>? = null

  /**
   * Here create_at is a Long and czannum a String, unlike the Int counterparts in the sibling
   * entities.
   */
  class RowsEntity(var id: Int, var cpid: Int, var cname: String, var cface: String, var czannum: String,
                   var cs: String, var czanid: String, var cvoide: String, var ctype: Int, var create_at: Long):Serializable
}
