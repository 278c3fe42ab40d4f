/*
 * Adapts Android's ResultReceiver into a callback: results sent to it are forwarded to whichever
 * IRegistrationReceiver was set last.
 */
package com.galvano.platform.message.internal

import android.os.Bundle
import android.os.Handler
import android.os.ResultReceiver

import com.galvano.platform.common.utils.JoypleUtil

class RegistrationResultReceiver(handler: Handler) : ResultReceiver(handler) {
    interface IRegistrationReceiver {
        fun onReceiveResult(resultCode: Int, resultData: Bundle)
    }

    /**
     * Until setReceiver is called, results are received but dropped after the superclass call.
     */
    private var mReceiver: IRegistrationReceiver? = null

    fun setReceiver(receiver: IRegistrationReceiver) {
        mReceiver = receiver
    }

    override fun onReceiveResult(resultCode: Int, resultData: Bundle) {
        super.onReceiveResult(resultCode, resultData)
        mReceiver?.onReceiveResult(resultCode, resultData)
    }

    companion object {
        val TAG = JoypleUtil.GetClassTagName(RegistrationResultReceiver::class.java)
    }
}
