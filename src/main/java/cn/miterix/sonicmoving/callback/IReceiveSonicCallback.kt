package cn.miterix.sonicmoving.callback

import android.os.CountDownTimer
import com.miterix.supersonic.SoundDataSmg

/**
 * 声波滑动事件回调方式
 */
interface IReceiveSonicCallback {
    /**
     * 开始接收
     */
    fun onStartReceive()

    /**
     * 接收超时回调方法
     * @param countDownTimer 超时倒计时器
     */
    fun onReceiveTimeout(countDownTimer: CountDownTimer? = null)

    /**
     * 收到正常数据回调方法
     */
    fun onReceiveResult(result: SoundDataSmg)

    /**
     * SDK异常回调方法
     */
    fun onReceiveException(e: Exception)

    /**
     * 收到异常数据的回调方法
     */
    fun onReceiveError(errBody: SoundDataSmg)

    /**
     * 停止接收
     */
    fun onStopReceive()

    /**
     * 初始化失败的回调方法
     */
    fun onInitError(initResultCode: Int = -1) {
    }

}
