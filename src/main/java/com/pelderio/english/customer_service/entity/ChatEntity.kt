package com.pelderio.english.customer_service.entity

import java.io.Serializable

/**
 * 功能呢：
 * 聊天数据类
 */
class ChatEntity(var room: Int?,
                 var come: Int?,
                 var type: String,
                 var info: String) : Serializable
