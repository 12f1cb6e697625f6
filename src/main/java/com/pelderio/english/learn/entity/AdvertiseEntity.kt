/*
 * Holds one advert's id and two string values, all set at construction.
 */
package com.pelderio.english.learn.entity

class AdvertiseEntity(
    var id: Int,
    var ai_face: String,
    var ai_name: String
)
