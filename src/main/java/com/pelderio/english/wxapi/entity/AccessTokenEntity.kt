/*
 * Holds an access token and openid pair as mutable properties.
 */
package com.pelderio.english.wxapi.entity

class AccessTokenEntity(var access_token:String,var openid:String)
