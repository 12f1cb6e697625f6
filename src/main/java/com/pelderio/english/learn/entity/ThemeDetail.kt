/*
 * Holds one page of theme-detail rows that Gson reads from JSON, with the "rows" array filling
 * list. count and total keep 0 when their keys are absent.
 */
package com.pelderio.english.learn.entity

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Serializable, so CourseActivity can hand the detail to ThemeDetailActivity in a Bundle.
 */
class ThemeDetail: Serializable {

    var count: Int = 0
    var total: Int = 0
    /**
     * list stays null, not empty, if the JSON has no "rows" key.
     */
    @SerializedName("rows")
    var list: List<RowsEntity>? = null

    /**
     * Rows must stay Serializable as well, or putting a ThemeDetail into a Bundle fails.
     */
    class RowsEntity(
        var id: Int,
        var tl_pid: String,
        var tl_txt: String,
        var tl_etxt: String,
        var tl_logo: String,
        var tl_voice: String,
        var tl_slowvoice: String,
        var tl_vtime: String,
        var tl_svtime: String,
        var tl_comt: Int,
        var create_at: Int
    ) : Serializable
}
