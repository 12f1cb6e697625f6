/*
 * Mutable holder whose fields all default to zero or empty, so a no-argument construction works.
 */
package com.pelderio.english.community.entity

class ResourcesDetail {
    var id: Int = 0
    var rl_title: String = ""
    var rl_logo: String = ""
    var rl_user: String = ""
    var rl_age: String = ""
    var rl_text: String = ""
    var create_at: Long = 0
}
