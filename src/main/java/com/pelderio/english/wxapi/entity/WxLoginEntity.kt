/*
 * Holds a user's openid, nickname, sex code and header image URL.
 */
package com.pelderio.english.wxapi.entity

class WxLoginEntity(var openid: String, var nickname: String, var sex: Int, var headimgurl: String)
