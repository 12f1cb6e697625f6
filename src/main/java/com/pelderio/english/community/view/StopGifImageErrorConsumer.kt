/*
 * RxJava error consumer that writes a fixed debug message; the Throwable is neither logged nor
 * rethrown.
 */
package com.pelderio.english.community.view

import com.pelderio.english.utils.LogManager
import io.reactivex.functions.Consumer

internal object StopGifImageErrorConsumer : Consumer<Throwable> {

    override fun accept(t: Throwable?) {
        LogManager.d("stopGifImage", "stopGifImage erroe")
    }

}
