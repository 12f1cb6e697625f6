/*
 * Gathers event message types as nested classes. Each class is its own type, so a receiver can
 * tell events apart by class alone. Classes with no fields act only as signals, while the others
 * carry an id, text, a progress value, a chat entry or user data.
 */
package com.pelderio.english.entity

import com.pelderio.english.customer_service.entity.ChatEntity
import com.pelderio.english.learn.entity.UserEntity

class MsgEvent {

    class LibraryEvent

    class TakePic   //开启相机

    class OpenAlbum //打开相册

    class UpdateProgressNotice   //显示下载进度

    class UpdateAudioProgress

    class GetUserInfo   //获取用户信息

    class ExitLogin   //退出登录

    class ClearCache

    class PublishBook(var id: Int?)

    class DeleteBook(var id: Int?)

    class DayOneComment(var id: Int?)

    class DayOneDetail(var id: Int?)

    class ToThemeComment

    /**
     * Only type is required. cs defaults to 0, voice defaults to an empty string, and id may be
     * null.
     */
    class ThemeCommentLike(var id: Int?, var cs: Int? = 0,var voice:String = "",var  type:Int)

    class DubbingLike(var id: Int?)

    class InterestLike(var id: Int?)

    class UpdateProgress(var progress: Int)  //更新进度条

    class AuditionEndBack

    class ContactService

    class RefreshChat(var chatEntity: ChatEntity)

    class RefreshUserInfo(var userEntity: UserEntity)

    class RefreshDubbing

    class ReserveSuccess

    class DubbingBack

    class DubbingViewWork

    class RefreshAnimation

    class RefreshChildSong

    class DeleteSuccess(var name: String)

    class NextVideoPlayer

    class WxLogin(var code: String)

    class DownloadChape(var name: String?, var url: String?)
}
