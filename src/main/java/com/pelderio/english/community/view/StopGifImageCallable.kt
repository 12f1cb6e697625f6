/*
 * Callable with no result that calls stopGifImage on PlayVoiceUtils, SlowPlayUtils and
 * NormalPlayUtils in that order; an exception skips the rest.
 */
package com.pelderio.english.community.view

import com.pelderio.english.utils.NormalPlayUtils
import com.pelderio.english.utils.PlayVoiceUtils
import com.pelderio.english.utils.SlowPlayUtils
import java.util.concurrent.Callable

internal object StopGifImageCallable : Callable<Unit> {

    override fun call() {
        PlayVoiceUtils.stopGifImage()
        SlowPlayUtils.stopGifImage()
        NormalPlayUtils.stopGifImage()
    }

}
