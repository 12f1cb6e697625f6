/*
 * Holds whether to record and the recording length as a float.
 */
package com.pelderio.english.entity

class RecordEntity(var willRecord: Boolean, var recordLen: Float)
