/*
 * Holds a read-only, nullable list of chat entries that starts as null.
 */
package com.pelderio.english.customer_service.entity

/**
 * 功能呢：
 * 聊天数据集合类
 */
class ChatRowEntity {

    val rows: List<ChatEntity>? = null

}
