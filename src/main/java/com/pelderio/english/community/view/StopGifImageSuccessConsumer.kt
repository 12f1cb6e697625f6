/*
 * RxJava consumer that only writes a fixed debug log line for a successful gif stop.
 */
package com.pelderio.english.community.view

import com.pelderio.english.utils.LogManager
import io.reactivex.functions.Consumer

internal object StopGifImageSuccessConsumer : Consumer<Unit> {

    override fun accept(t: Unit?) {
        LogManager.d("stopGifImage", "stopGifImage success")
    }

}
