/*
 * Holds one comment's display data in mutable, non-null fields, all of which must be given at
 * construction.
 */
package com.pelderio.english.community.entity

class CommentEntity {
    var headerStr: String
    var name: String
    var audioLen: Int
    var likeCount: Int
    var time: String

    /**
     * With no primary constructor, this is the only way to build the object; each argument is
     * stored unchanged.
     */
    constructor(headerStr: String, name: String, audioLen: Int, likeCount: Int, time: String) {
        this.headerStr = headerStr
        this.name = name
        this.audioLen = audioLen
        this.likeCount = likeCount
        this.time = time
    }


}
