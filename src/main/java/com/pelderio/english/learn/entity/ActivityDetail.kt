/*
 * Holds one activity's fields as mutable properties that default to empty strings or zero.
 */
package com.pelderio.english.learn.entity

class ActivityDetail {
    //id
    var id:Int=0
    var ai_face:String=""
    var ai_name:String=""
    //活动时间
    var ai_time:Long=0L
    //活动地点
    var ai_address:String=""
    //活动简介
    var ai_text:String=""
    //活动内容
    var share:String?=""
    //活动价格
    var ai_price:Float=0f
    var status:Int=0
    var is_top:Int=0
    var ai_num:Int=0
    var is_deleted:Int=0
    var create_at:Int=0
}
