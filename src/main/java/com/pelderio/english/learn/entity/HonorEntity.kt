/*
 * Holds one honor entry with name, age, avatar and grade number.
 */
package com.pelderio.english.learn.entity

class HonorEntity(
    var hm_name: String,
    //年龄
    var hm_age: String,
    //头像
    var hm_face: String,
    //年级，1为一年级，2为二年级
    var hm_type: Int
)
