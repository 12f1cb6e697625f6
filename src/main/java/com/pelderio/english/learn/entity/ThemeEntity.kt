/*
 * Holds one page of themes that Gson reads from JSON, with "rows" filling list. Unlike
 * ThemeDetail, it is not Serializable.
 */
package com.pelderio.english.learn.entity

import com.google.gson.annotations.SerializedName

class ThemeEntity {

    var count: Int = 0
    var total: Int = 0
    @SerializedName("rows")
    var list: List<RowsEntity>? = null

    class RowsEntity(
        var id: Int,
        var tm_title: String,
        var tm_etitle: String,
        var tm_classsn: String,
        var tm_logo: String,
        var create_at: Int
    )
}
