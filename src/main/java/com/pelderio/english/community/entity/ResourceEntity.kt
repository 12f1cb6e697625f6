/*
 * Serializable paged list of resources: Gson maps JSON "rows" to list, and count and total default
 * to zero.
 */
package com.pelderio.english.community.entity

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class ResourceEntity : Serializable {

    var count = 0

    @SerializedName("rows")
    var list: List<RowsEntity>? = null
    var total = 0

    /**
     * Rows must stay Serializable for the outer object to serialize.
     */
    class RowsEntity(
        var id: Int,
        var rl_title: String,
        var rl_logo: String,
        var is_deleted: Int,
        var create_at: Int
    ):Serializable {
    }
}
