/*
 * Models a paged JSON response that Gson fills: count and total are plain integers, and the array
 * under the key "rows" becomes list.
 */
package com.pelderio.english.community.entity

import com.google.gson.annotations.SerializedName

class CommunityEntity {

    var count = 0

    /**
     * Stays null when the JSON has no rows key, so readers must handle null.
     */
    @SerializedName("rows")
    var list: List<RowsEntity>? = null

    var total = 0

    class RowsEntity(
        var pm_sn: Int,
        var pm_title: String,
        var pm_logo: String,
        var pm_natural: String,
        var pm_level: String,
        var pm_levelname: String,
        var is_deleted: Int,
        var create_at: Int
    )

}
