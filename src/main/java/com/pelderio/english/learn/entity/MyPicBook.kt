/*
 * Models a paged Gson response: count and total sit beside a list of rows, and the outer class and
 * its row class are both Serializable.
 */
package com.pelderio.english.learn.entity

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class MyPicBook : Serializable {
  var count: Int = 0
  var total: Int = 0
  /**
   * Gson fills this from the JSON key "rows"; if that key is absent the list stays null, so
   * readers must null-check it.
   */
  @SerializedName("rows")
  var list: List<RowsEntity>? = null

  /**
   * Each field has a default, so an instance can be built with no arguments and then filled field
   * by field.
   */
  class RowsEntity : Serializable {
      var id: Int=0
      var um_sn: Int=0
      var um_psn: Int=0
      var um_name: String=""
      var um_title: String=""
      var um_face: String=""
      var um_logo: String=""
      var um_zannum: Int=0
      var um_czanid: String=""
      var um_age: String=""
      var um_open: Int=0
      var is_deleted: Int=0
      var create_at: Int=0
  }
}
