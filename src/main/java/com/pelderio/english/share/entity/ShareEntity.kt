package com.pelderio.english.share.entity

/**
 * type picks the path in WxShareUtils.shareToWx. dataUrl is read only for "video" and "music";
 * imgUrl is always the thumbnail source.
 */
class ShareEntity(//分享标题
    var title: String,
    //分享描述
    var desc: String,
    //跳转链接
    var link: String,
    //数据链接（音乐/视频地址）
    var dataUrl: String,
    //图片连接
    var imgUrl: String,
    //分享类型
    var type: String
)
