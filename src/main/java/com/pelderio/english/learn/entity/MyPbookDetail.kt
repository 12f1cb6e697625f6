/*
 * Holds one record of twelve mutable properties, each copied from the same-named constructor
 * argument; implementing Serializable lets instances go through Java serialization as one object.
 */
package com.pelderio.english.learn.entity

import java.io.Serializable

class MyPbookDetail(id: Int,ul_pid: Int,ul_num: Int,ul_name: String,ul_ename: String,
                    ul_voice: String,ul_logo: String,create_at: Int,old: String,shareurl: String,
                    sharetitle: String,sharelogo: String) : Serializable{
  var id:Int=id
  var ul_pid:Int=ul_pid
  var ul_num:Int=ul_num
  var ul_name:String=ul_name
  var ul_ename:String=ul_ename
  var ul_voice:String=ul_voice
  var ul_logo:String=ul_logo
  var create_at:Int=create_at
  var old:String=old
  var shareurl:String=shareurl
  var sharetitle:String=sharetitle
  var sharelogo:String=sharelogo
}
