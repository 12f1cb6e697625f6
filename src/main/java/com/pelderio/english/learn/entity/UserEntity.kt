/*
 * Carries a user's profile, level counters and token as one Serializable object. Each field has a
 * default, so a fresh instance holds empty strings, zeros and an empty LevelClass.
 */
package com.pelderio.english.learn.entity

import java.io.Serializable
import java.util.ArrayList

class UserEntity : Serializable {

    var id: String = ""
    var ci_openid = ""
    var ci_face = ""
    var ci_name = ""
    var ci_age = ""
    var ci_class = ""
    var ci_parents = ""
    var ci_tel = ""
    var ci_phone = ""
    var ci_classisn: Int = 0
    var ci_sn: Int = 0
    var ci_english: Int = 0
    var level: Int = 0
    var nowlevel: Int = 0
    var ci_c1: Int = 0
    var ci_c2: Int = 0
    var ci_c3: Int = 0
    var ci_c4: Int = 0
    var ci_c5: Int = 0
    var ci_c6: Int = 0
    var ci_c7: Int = 0
    var ci_c8: Int = 0
    var levelclass: Int = 0
    var levelall: Int = 0
    var ci_sex: Int = 0
    var ci_isok: Int = 0
    var levelname = ""
    /**
     * LevelClass must stay Serializable, because serializing a UserEntity also writes this nested
     * object.
     */
    var levelclasslist = LevelClass()
    var token =""

    open class LevelClass : Serializable {

        var numinfo: Int = 0
        /**
         * Starts as an empty list, not null, so callers can iterate it without a check.
         */
        var cnumlist = ArrayList<List<String>>()

    }
}
