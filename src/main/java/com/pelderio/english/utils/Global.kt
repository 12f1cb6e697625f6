package com.pelderio.english.utils

import android.os.Environment
import com.pelderio.english.learn.entity.UserEntity

/**
 * What the signed-in session and the server's system settings leave for every screen.
 */
object Global {
    var mToken: String? = null
    var mUserEntity: UserEntity? = null
    var mShareUrl: String = ""
    var mLogoUrl: String = ""
    var mWebSocketAddress: String = ""
    var mDefaultHeaderUrl: String? = null

    /** The storage root, ending with a slash. */
    val sdCardRoot: String
        get() = Environment.getExternalStorageDirectory().absolutePath + "/"

    /** Where recordings are kept, ending with a slash. */
    val AUDIO_PATH: String
        get() = sdCardRoot + "kathy/audio/"

    /** Forgets the signed-in user. */
    fun recycle() {
        mToken = null
        mUserEntity = null
    }
}
