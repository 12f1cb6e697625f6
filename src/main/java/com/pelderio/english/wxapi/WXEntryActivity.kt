/*
 * Activity that receives results from the WeChat SDK: onCreate, onNewIntent and onActivityResult
 * hand each incoming intent to handleIntent, which calls back onReq or onResp on this activity.
 * onResp turns a successful authorization into a MsgEvent.WxLogin event on the default EventBus.
 * Every handled outcome ends the activity.
 */
package com.pelderio.english.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent

import com.pelderio.english.R
import com.pelderio.english.entity.MsgEvent
import com.pelderio.english.utils.LogManager
import com.pelderio.english.utils.ToastUtils
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import org.greenrobot.eventbus.EventBus

class WXEntryActivity : Activity(), IWXAPIEventHandler {

    private var msgApi: IWXAPI? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wxentry)
        // 通过WXAPIFactory工厂获取IWXAPI的示例
        msgApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true)
        // Passing this as the handler makes the SDK deliver parsed requests and responses to onReq
        // and onResp.
        msgApi?.handleIntent(intent, this)
    }

    // 微信发送请求到第三方应用时，会回调到该方法
    override fun onReq(req: BaseReq?) {}

    // 第三方应用发送到微信的请求处理后的响应结果，会回调到该方法
    override fun onResp(resp: BaseResp) {
        // Only authorization responses are examined; any other response just closes the activity.
        if (resp is SendAuth.Resp) {
            val code = resp.code
            when (resp.type) {
                // 分享
                ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX -> {
                    finish()
                }
                // 授权登录
                ConstantsAPI.COMMAND_SENDAUTH -> {
                    // A denial and any unlisted code are logged and also shown as a toast, while a
                    // cancel is only logged.
                    when (resp.errCode) {
                        BaseResp.ErrCode.ERR_AUTH_DENIED -> {
                            LogManager.d("COMMAND_SENDAUTH", "登录失败")
                            ToastUtils.get()?.showToast(this, "登录失败")
                        }
                        BaseResp.ErrCode.ERR_USER_CANCEL -> {
                            LogManager.d("COMMAND_SENDAUTH", "ERR_USER_CANCEL")
                        }
                        BaseResp.ErrCode.ERR_OK -> {
                            //登录成功发送广播
                            EventBus.getDefault().post(MsgEvent.WxLogin(code))
                        }
                        else -> {
                            LogManager.d("COMMAND_SENDAUTH", "未知错误")
                            ToastUtils.get()?.showToast(this, "未知错误")
                        }
                    }
                    // The activity closes after every authorization outcome, including a failure.
                    finish()
                }
                else -> {}
            }
        } else {
            finish()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results returned to this activity go through the same SDK dispatch.
        msgApi?.handleIntent(data, this)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        when (keyCode) {
            KeyEvent.KEYCODE_BACK -> finish()
        }
        // Returning false leaves the key event unconsumed even after back has closed the activity.
        return false
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // setIntent makes later reads of intent return this new one before it is handled and the
        // activity is closed.
        setIntent(intent)
        msgApi?.handleIntent(intent, this)
        finish()
    }
}
