package com.pelderio.english.share.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.widget.Toast

import com.pelderio.english.R
import com.pelderio.english.share.entity.ShareEntity
import com.pelderio.english.utils.StringUtil
import com.pelderio.english.utils.ToastUtils
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXMusicObject
import com.tencent.mm.opensdk.modelmsg.WXTextObject
import com.tencent.mm.opensdk.modelmsg.WXVideoObject
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import java.io.ByteArrayOutputStream
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL

/**
 * 分享工具
 */
object WxShareUtils {
    /**
     * Null until setWxAppId runs. Until then every sendReq below is skipped by the safe call, and
     * nothing is shared.
     */
    private var mWxapi: IWXAPI? = null
    private const val THUMB_SIZE = 200
    private const val TIMELINE_SUPPORTED_VERSION = 0x21020001

    fun setWxAppId(context: Context, appId: String) {
        mWxapi = WXAPIFactory.createWXAPI(context, appId)
    }

    /**
     * 分享网址
     * @param context
     * @param webUrl
     * @param title
     * @param content
     * @param bitmap
     */
    fun shareWeb(context: Context, webUrl: String, title: String, content: String, bitmap: Bitmap) {
        // The check fires only when the API exists and reports no install. A null API falls
        // through, and sendReq is then skipped.
        if (mWxapi?.isWXAppInstalled == false) {
            ToastUtils.get()?.showToast(context, context.resources.getString(R.string.share_wechat_uninstall_tip))
            return
        }
        val web = WXWebpageObject()
        web.webpageUrl = webUrl
        val msg = WXMediaMessage(web)
        msg.title = title
        msg.description = content
        msg.setThumbImage(bitmap)
        val req = SendMessageToWX.Req()
        req.transaction = "webpage"
        req.message = msg
        // Always sent to a chat session, whatever the caller wants.
        req.scene = SendMessageToWX.Req.WXSceneSession
        //发送分享消息
        mWxapi?.sendReq(req)
    }

    /**
     * Open WeChat to view the timeline or not
     * @return if wechat timeline interface can not be opened, please prompt to
     * upgrade wechat
     */
    val isWXAppSupportAPI: Boolean
        get() = mWxapi?.wxAppSupportAPI ?: 0 > TIMELINE_SUPPORTED_VERSION

    /**
     * 构造事务ID
     *
     * @param type 事物类型/type
     * @return 事物ID/transaction ID
     */
    internal fun buildTransaction(type: String?): String {
        // The type prefix is followed by the current milliseconds, e.g. "webpage" plus the
        // millisecond count. A null type gives the bare milliseconds.
        return if (type == null) System.currentTimeMillis().toString() else type + System.currentTimeMillis()
    }

    /**
     * 分享文本给微信
     *
     * @param text      分享的文本/Share text content
     * @param type 信息所要去的地方/scene
     */
    fun shareTextToWx(text: String?, type: Int) {
        // Null or empty text returns silently, with no toast and no request.
        if (text != null && !text.isEmpty()) {

            // 初始化一个 WXTextObject 对象
            val textObj = WXTextObject()
            textObj.text = text

            // 用 WXTextObject 对象初始化一个 WXMediaMessage 对象
            val msg = WXMediaMessage()
            msg.mediaObject = textObj
            msg.description = text

            // 构造一个Req
            val req = SendMessageToWX.Req()
            req.transaction = buildTransaction("text")
            req.message = msg
            req.scene = type

            mWxapi?.sendReq(req)
        }
    }

    /**
     * 分享图片给微信
     *
     * @param imgUrl         图片的链接，也用作缩略图
     * @param wxSceneSession 要去的地方
     */
    private fun shareImageToWx(context: Context, imgUrl: String, title: String, desc: String, wxSceneSession: Int) {//WXSceneSession
        val bmp = BitmapFactory.decodeResource(context.resources, R.mipmap.ic_launcher)
        // 初始化 WXImageObject/WXMediaMessage 对象
        val imgObj = WXImageObject(bmp)
        val msg = WXMediaMessage()
        msg.mediaObject = imgObj
        msg.title = title
        msg.description = desc
        // 设置缩略图
        val thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true)
        bmp.recycle()
        val wxShareBitmap = arrayOf(thumbBmp)
        // The thumbnail download is network I/O, so it runs on a new thread. The request is sent
        // from that thread after the download finishes or fails.
        Thread(Runnable {
            try {
                // A non-200 reply gives a null stream and decodeStream returns null, so the next
                // calls throw. The catch then keeps the launcher icon as the image and thumbnail.
                // A picture already THUMB_SIZE square is its own scaled copy, so it is not recycled.
                val map = BitmapFactory.decodeStream(getImageStream(imgUrl))
                wxShareBitmap[0] = Bitmap.createScaledBitmap(map, THUMB_SIZE, THUMB_SIZE, true)
                msg.mediaObject = WXImageObject(map)
                if (map != wxShareBitmap[0]) map.recycle()
            } catch (e: Exception) {
                e.printStackTrace()
            }

            // This runs whether or not the download succeeded, so the thumbnail is always
            // THUMB_SIZE x THUMB_SIZE.
            msg.thumbData = bmpToByteArray(wxShareBitmap[0], 32)

            // 构造一个Req
            val req = SendMessageToWX.Req()
            req.transaction = buildTransaction("img")
            req.message = msg
            req.scene = wxSceneSession


            mWxapi?.sendReq(req)

        }).start()
    }

    /**
     * 分享音乐到微信
     *
     * @param title          标题
     * @param desc           分享内容
     * @param iconUrl        缩略图的链接,可以为全路径或者地址
     * @param wxSceneSession 分享的地方
     */
    private fun shareMusicToWx(context: Context, musicUrl: String, title: String, desc: String, iconUrl: String, wxSceneSession: Int) {
        val music = WXMusicObject()
        music.musicUrl = musicUrl

        val msg = WXMediaMessage()
        msg.mediaObject = music
        msg.title = title
        msg.description = desc

        val bmp = BitmapFactory.decodeResource(context.resources, R.mipmap.ic_launcher)
        // 设置缩略图
        val thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true)
        bmp.recycle()
        val wxShareBitmap = arrayOf(thumbBmp)
        // Same download-then-send pattern as shareImageToWx, with the launcher icon as the
        // fallback thumbnail.
        Thread(Runnable {
            try {
                val map = BitmapFactory.decodeStream(getImageStream(iconUrl))
                wxShareBitmap[0] = Bitmap.createScaledBitmap(map, THUMB_SIZE, THUMB_SIZE, true)
                if (map != wxShareBitmap[0]) map.recycle()
            } catch (e: Exception) {
                e.printStackTrace()
            }

            msg.thumbData = bmpToByteArray(wxShareBitmap[0], 32)

            val req = SendMessageToWX.Req()
            req.transaction = buildTransaction("music")
            req.message = msg
            req.scene = wxSceneSession

            mWxapi?.sendReq(req)
        }).start()
    }

    /**
     * 分享视频到微信
     *
     * @param title          标题
     * @param desc           分享内容
     * @param iconUrl        缩略图的链接,可以为全路径或者地址
     * @param wxSceneSession 分享的地方
     */
    private fun shareVideoToWx(context: Context, videoUrl: String, title: String, desc: String, iconUrl: String, wxSceneSession: Int) {//WXSceneSession
        val videoObject = WXVideoObject()
        videoObject.videoUrl = videoUrl
        val msg = WXMediaMessage(videoObject)
        msg.title = title
        msg.description = desc


        val bmp = BitmapFactory.decodeResource(context.resources, R.mipmap.ic_launcher)
        // 设置缩略图
        val thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true)
        bmp.recycle()
        val wxShareBitmap = arrayOf(thumbBmp)
        // Same download-then-send pattern as shareImageToWx, with the launcher icon as the
        // fallback thumbnail.
        Thread(Runnable {
            try {
                val map = BitmapFactory.decodeStream(getImageStream(iconUrl))
                wxShareBitmap[0] = Bitmap.createScaledBitmap(map, THUMB_SIZE, THUMB_SIZE, true)
                if (map != wxShareBitmap[0]) map.recycle()
            } catch (e: Exception) {
                e.printStackTrace()
            }

            msg.thumbData = bmpToByteArray(wxShareBitmap[0], 32)

            val req = SendMessageToWX.Req()
            req.transaction = buildTransaction("video")
            req.message = msg
            req.scene = wxSceneSession


            mWxapi?.sendReq(req)
        }).start()
    }

    /**
     * 分享一个网页给微信
     *
     * @param url            网址
     * @param title          标题
     * @param desc           描述
     * @param iconUrl        缩略图的链接,可以为全路径或者地址
     * @param wxSceneSession 分享的地方
     */
    private fun shareUrlToWx(context: Context, url: String, title: String, desc: String, iconUrl: String, wxSceneSession: Int) {//WXSceneSession
        // Among the threaded share paths, only this one checks for an installed app before
        // building the message.
        if (mWxapi?.isWXAppInstalled == false) {
            ToastUtils.get()?.showToast(context, context.resources.getString(R.string.share_wechat_uninstall_tip))
            return
        }
        val webPage = WXWebpageObject()
        webPage.webpageUrl = url
        val msg = WXMediaMessage(webPage)
        msg.title = title
        msg.description = desc


        val bmp = BitmapFactory.decodeResource(context.resources, R.mipmap.ic_launcher)
        // 设置缩略图
        val thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true)
        bmp.recycle()
        val wxShareBitmap = arrayOf(thumbBmp)
        // Same download-then-send pattern as shareImageToWx, with the launcher icon as the
        // fallback thumbnail.
        Thread(Runnable {
            try {
                val map = BitmapFactory.decodeStream(getImageStream(iconUrl))
                wxShareBitmap[0] = Bitmap.createScaledBitmap(map, THUMB_SIZE, THUMB_SIZE, true)
                if (map != wxShareBitmap[0]) map.recycle()
            } catch (e: Exception) {
                e.printStackTrace()
            }

            msg.thumbData = bmpToByteArray(wxShareBitmap[0], 32)

            val req = SendMessageToWX.Req()
            req.transaction = buildTransaction("webpage")
            req.message = msg
            req.scene = wxSceneSession

            mWxapi?.sendReq(req)


        }).start()
    }

    /**
     * 分享
     *
     * @param mShareData 分享的数据模型
     * @param context   上下文
     * @param wxSceneSession 分享的地方
     */
    fun shareToWx(mShareData: ShareEntity?, context: Context, wxSceneSession: Int) {
        if (null != mShareData) {
            val title = mShareData.title//分享标题
            val desc = mShareData.desc//分享描述
            val link = mShareData.link//跳转链接
            val dataUrl = mShareData.dataUrl//数据链接
            val imgUrl = mShareData.imgUrl//图片连接
            val type = mShareData.type
            // An empty type is shared as a webpage using link.
            if (StringUtil.isEmpty(type)) {//默认当做网址来分享
                WxShareUtils.shareUrlToWx(context, link, title, desc, imgUrl, wxSceneSession)
            } else {//具体的分享类型

                // Unknown types also fall back to a webpage. For video and music, dataUrl is the
                // media address, and imgUrl is always the thumbnail.
                when (type) {
                    "img" -> WxShareUtils.shareImageToWx(context, imgUrl, title, desc, wxSceneSession)
                    //分享视频,iconUrl为视频需要的
                    "video" -> WxShareUtils.shareVideoToWx(context, dataUrl, title, desc, imgUrl, wxSceneSession)
                    //分享音乐
                    "music" -> WxShareUtils.shareMusicToWx(context, dataUrl, title, desc, imgUrl, wxSceneSession)
                    //默认项
                    else -> WxShareUtils.shareUrlToWx(context, link, title, desc, imgUrl, wxSceneSession)
                }

            }
        } else {
            // Null share data only shows a toast.
            Toast.makeText(context, "分享的数据为空，无法分享", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * 根据url的图片地址获取数据流
     *
     * @param path url地址
     * @return 数据流
     * @throws Exception 可能出现的异常
     */
    @Throws(Exception::class)
    fun getImageStream(path: String): InputStream? {
        val url = URL(path)
        val conn = url.openConnection() as HttpURLConnection
        // The limit is 5 * 1000 ms = 5 s, and it bounds only the connect phase.
        conn.connectTimeout = 5 * 1000
        conn.requestMethod = "GET"
        // Any status other than 200 returns null. A malformed path throws from URL() instead.
        return if (conn.responseCode == HttpURLConnection.HTTP_OK) {
            conn.inputStream
        } else null
    }

    /**
     * 将位图压缩转换成字节数组
     *
     * @param bmp     位图
     * @param maxkb 压缩的大小上限
     * @return 返回的字节数组
     */
    internal fun bmpToByteArray(bmp: Bitmap, maxkb: Int): ByteArray {
        val output = ByteArrayOutputStream()
        // The first attempt is PNG. JPEG recompression only starts if the PNG is over the limit.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output)
        var options = 100
        // Each pass tries JPEG at qualities 100, 90, ... 20. After quality 20 is written, options
        // becomes 10 and the loop breaks, so the result can still exceed the limit. maxkb is in
        // kilobytes of 1024 bytes.
        while (output.toByteArray().size > maxkb * 1024) {
            output.reset()//清空输出流
            //这里压缩options%，把压缩后的数据存放到output中
            bmp.compress(Bitmap.CompressFormat.JPEG, options, output)
            options -= 10
            if (options == 10) {
                break
            }
        }
        return output.toByteArray()
    }
}
