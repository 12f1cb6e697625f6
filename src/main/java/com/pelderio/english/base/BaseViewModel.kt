/*
 * Gives view models a CompositeDisposable that is cleared in onCleared, so subscriptions added to
 * it end when the ViewModel is discarded.
 */
package com.pelderio.english.base

import androidx.lifecycle.ViewModel

import io.reactivex.disposables.CompositeDisposable

open class BaseViewModel : ViewModel() {

    val mCompositeDisposable: CompositeDisposable = CompositeDisposable()

    override fun onCleared() {
        mCompositeDisposable.clear()
        super.onCleared()
    }

}
