/*
 * RxJava consumer that only writes a fixed "pause success" debug log line.
 */
package com.pelderio.english.community.view

import com.pelderio.english.utils.LogManager
import io.reactivex.functions.Consumer

internal object PauseSuccessConsumer : Consumer<Unit> {

    override fun accept(t: Unit?) {
        LogManager.d("pause", "pause success")
    }

}
