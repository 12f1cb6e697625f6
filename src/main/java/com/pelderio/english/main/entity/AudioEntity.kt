package com.pelderio.english.main.entity

import java.io.Serializable

/**
 *  音频实体类
 */
class AudioEntity(var audioName: String, var audioImg: String, var list: List<String>): Serializable
