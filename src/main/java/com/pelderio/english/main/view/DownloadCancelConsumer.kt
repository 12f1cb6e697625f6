/*
 * Ignores the Unit emitted once a background download cancel has finished.
 */
package com.pelderio.english.main.view

import io.reactivex.functions.Consumer

internal object DownloadCancelConsumer : Consumer<Unit> {
    override fun accept(t: Unit?) {
        //do nothing
    }
}
