/*
 * Holds one animation's values as strings, all set at construction.
 */
package com.pelderio.english.learn.entity

class AnimationEntity(
    var id: String,
    var title: String,
    var logo: String,
    var seenum: String,
    var video: String
)
