package com.pelderio.english.network

/**
 * The envelope of every user/ and common/ answer: code 1 is success, any other code comes with a
 * msg for the user.
 */
class CommonResult<T> {
    var code: Int = 0
    var msg: String? = null
    var data: T? = null
}
