package com.galvano.platform.iaa.ad

import android.app.Activity
import android.app.Dialog
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import android.widget.VideoView
import com.galvano.platform.common.JoypleGameInfoManager
import com.galvano.platform.common.core.JR
import com.galvano.platform.common.core.JoypleResult
import com.galvano.platform.iaa.JoypleIAAService
import com.galvano.platform.iaa.model.JoypleIAAData
import java.io.File

/**
 * Joyple 이 직접 보여주는 광고: Joyple 자체 광고(AdNetworkType.JOYPLE)와,
 * 광고 네트워크가 광고를 주지 못했을 때 대신 보여주는 기본 광고(is_default_ad_provided).
 * 광고 유닛의 기본 광고 영상(default_video_url)을 받아 두고, 기본 광고는 HTML 템플릿(default_video_html)에 그 영상을 넣어 보여준다.
 */
class JoypleHouseAdContent(
    private val iaaData: JoypleIAAData,
    private val isDefaultAd: Boolean,
    private val isRewarded: Boolean
) : JoypleAdContent {
    private var _isShown = false
    private var _dialog: Dialog? = null

    override fun load(activity: Activity, callback: (JoypleResult<Void>) -> Unit) {
        val service = JoypleIAAService.getInstance()
        service.download(activity, iaaData.defaultAdVideoUrl) { videoFile ->
            if (videoFile == null) {
                return@download JoypleResult.onError(callback, -1, "Ad video download failed : ${iaaData.defaultAdVideoUrl}")
            }
            iaaData.setDefaultLocalVideoPath(videoFile)

            if (!isDefaultAd) {
                return@download JoypleResult.onSuccess(callback)
            }

            service.download(activity, iaaData.defaultAdHtmlUrl) { htmlFile ->
                try {
                    iaaData.setDefaultAdHtml(htmlFile ?: throw IllegalStateException("download failed"))
                    JoypleResult.onSuccess(callback)
                } catch (e: Exception) {
                    JoypleResult.onError(callback, -1, "Ad html load failed : ${iaaData.defaultAdHtmlUrl} (${e.message})")
                }
            }
        }
    }

    /**
     * 광고 화면을 띄운다. 보상형은 default_ad_time_to_reward 초가 지나야 보상을 받는다. 닫기 버튼이나 뒤로가기로 닫는다.
     */
    override fun show(activity: Activity, placement: String, session: JoypleAdShowSession<*>) {
        if (_isShown) {
            return session.onFailed(-1, "The ad has already been shown.")
        }
        _isShown = true

        val dialog = Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
        dialog.setContentView(JR.layout("joyple_iaa_house_ad"))
        val webView = dialog.findViewById<WebView>(JR.id("joyple_iaa_house_ad_web"))!!
        val videoView = dialog.findViewById<VideoView>(JR.id("joyple_iaa_house_ad_video"))!!
        val timerView = dialog.findViewById<TextView>(JR.id("joyple_iaa_house_ad_timer"))!!
        val videoUri = Uri.fromFile(File(iaaData.defaultAdVideoFilePath))

        if (iaaData.isDefaultVideo) {
            videoView.visibility = View.GONE
            webView.settings.javaScriptEnabled = true
            webView.settings.allowFileAccess = true
            val html = iaaData.defaultAdTemplateHtml.replace(iaaData.defaultAdVideoUrl, videoUri.toString())
            webView.loadDataWithBaseURL(videoUri.toString(), html, "text/html", "UTF-8", null)
        } else {
            webView.visibility = View.GONE
            val volume = JoypleGameInfoManager.GetInstance().iaaVolume
            videoView.setOnPreparedListener { it.setVolume(volume, volume) }
            videoView.setVideoURI(videoUri)
            videoView.start()
        }

        val handler = Handler(Looper.getMainLooper())
        var remainSeconds = if (isRewarded) iaaData.defaultTimeToReward else 0
        val countDown = object : Runnable {
            override fun run() {
                if (remainSeconds <= 0) {
                    timerView.visibility = View.GONE
                    session.onRewarded()
                    return
                }
                timerView.text = remainSeconds.toString()
                remainSeconds--
                handler.postDelayed(this, 1000L)
            }
        }

        dialog.findViewById<View>(JR.id("joyple_iaa_house_ad_close"))!!.setOnClickListener { dialog.dismiss() }
        dialog.setOnDismissListener {
            handler.removeCallbacks(countDown)
            _dialog = null
            session.onClosed()
        }
        _dialog = dialog
        dialog.show()
        session.onShown()
        countDown.run()
    }

    override fun release() {
        _dialog?.dismiss()
    }
}
