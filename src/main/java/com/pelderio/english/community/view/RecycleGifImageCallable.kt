/*
 * Callable with no result that calls recycleGifImage on PlayVoiceUtils, NormalPlayUtils and
 * SlowPlayUtils in that order; an exception skips the rest.
 */
package com.pelderio.english.community.view

import com.pelderio.english.utils.NormalPlayUtils
import com.pelderio.english.utils.PlayVoiceUtils
import com.pelderio.english.utils.SlowPlayUtils
import java.util.concurrent.Callable

internal object RecycleGifImageCallable : Callable<Unit> {

    override fun call() {
        PlayVoiceUtils.recycleGifImage()
        NormalPlayUtils.recycleGifImage()
        SlowPlayUtils.recycleGifImage()
    }

}
