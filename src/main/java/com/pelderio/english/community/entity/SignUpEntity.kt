/*
 * Groups three mutable, non-null strings, all required by the constructor.
 */
package com.pelderio.english.community.entity

class SignUpEntity(
    var contactUser: String,
    var phone: String,
    var signNum: String
)
