/*
 * A plain record built entirely from constructor arguments; it is not Serializable and keeps its
 * id as a String.
 */
package com.pelderio.english.learn.entity

class SingingEntity(id: String,bl_name: String,bl_logo: String,bl_voice: String,bl_see: Int,create_at: Int) {
  var id:String=id
  var bl_name:String=bl_name
  var bl_logo:String=bl_logo
  var bl_voice:String=bl_voice
  var bl_see:Int=bl_see
  var create_at:Int=create_at
}
