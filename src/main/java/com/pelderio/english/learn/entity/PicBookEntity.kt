/*
 * A small Serializable record whose four properties start at defaults and are then overwritten by
 * the constructor arguments.
 */
package com.pelderio.english.learn.entity

import java.io.Serializable

class PicBookEntity(pm_sn: Int, pm_title: String, pm_logo: String, create_at: Int) : Serializable {
  var pm_sn: Int = 0
  var pm_title: String = ""
  var pm_logo: String = ""
  var create_at: Int = 0

  /**
   * Runs after the defaults above are set, so each property ends up holding its constructor value.
   */
  init {
    this.pm_sn = pm_sn
    this.pm_title = pm_title
    this.pm_logo = pm_logo
    this.create_at = create_at
  }
}
