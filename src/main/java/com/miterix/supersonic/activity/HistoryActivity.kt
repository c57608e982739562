/*
 * Adds server reporting and shake handling to the history screen from the oifisdk base. The
 * history hooks post a matching body through APIRequest, all but onSearchHistory after calling the
 * base version. Each subscription shares normalConsumer and errorConsumer and is stored in
 * mCompositeDisposable, which is cleared in onDestroy. Either consumer may detect an expired token
 * and request a new one, which is stored in SdxSdpRecordPara. A shake sensor, active between
 * onStart and onStop, opens a ListenerFragment dialog and stays paused until that dialog is
 * dismissed.
 */
package com.miterix.supersonic.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import com.miterix.supersonic.bean.SdpClearHistoryBody
import com.miterix.supersonic.bean.SdpClickHistoryBody
import com.miterix.supersonic.bean.SdpResponseDto
import com.miterix.supersonic.bean.SdpSearchHistoryBody
import com.miterix.supersonic.bean.SdpViewHistoryListBody
import com.miterix.supersonic.callback.IDisposableAction
import com.miterix.supersonic.fragment.ListenerFragment
import com.miterix.supersonic.network.APIRequest
import com.miterix.supersonic.paras.GlobalInfo
import com.miterix.supersonic.paras.SdxSdpRecordPara
import com.miterix.supersonic.utils.CommonUtils
import com.miterix.supersonic.utils.GlobalParameter
import com.miterix.supersonic.utils.SensorManagerHelper
import com.miterix.ui.oifisdk.activity.OifiHistoryActivity
import com.miterix.ui.oifisdk.config.OifiuiConstants
import com.miterix.ui.oifisdk.database.HistoryBean

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer

import retrofit2.HttpException

class HistoryActivity : OifiHistoryActivity(), IDisposableAction {

    companion object {
        @JvmStatic
        @JvmOverloads
        fun start(from: Activity, stopReceiveSonic : Boolean = true){
            val bundle = Bundle()
            bundle.putBoolean(OifiuiConstants.EXTRA_KEY_STOP_RECEIVE_SONIC, stopReceiveSonic)
            val intent = Intent(from, HistoryActivity::class.java)
            // REORDER_TO_FRONT brings an already running history screen forward instead of
            // stacking a second one.
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
            intent.putExtras(bundle)
            from.startActivity(intent)
        }
    }

    val mCompositeDisposable by lazy {
        CompositeDisposable()
    }

    /**
     * Built lazily on first use, normally in onStart, with the shake listener attached once, so
     * every start and stop cycle reuses one helper.
     */
    val mSensorHelper by lazy {
        SensorManagerHelper(this).also { helper ->
            helper.setOnShakeListener(object : SensorManagerHelper.OnShakeListener {
                override fun onShake() {
                    showPop()
                }
            })
        }
    }

    override fun getCompositeDisposable(): CompositeDisposable  = mCompositeDisposable

    /**
     * Requests a new token using the basic-authentication and accept headers, and on success
     * stores access_token for later SDP calls; failures go to errorConsumer.
     */
    private fun sdpRecordAuthentication(){
        val disposable = APIRequest.getSdpAuthentication(SdxSdpRecordPara.getBasicAuthentication(),
                SdxSdpRecordPara.getAcceptHeader()).subscribe ({
                    SdxSdpRecordPara.setToken(it.access_token)
                }, errorConsumer)
        addDisposable(disposable)
    }

    /**
     * Shared success handler for every report: the response is only checked for an expired token,
     * which triggers reauthentication, and the failed report itself is not resent.
     */
    private val normalConsumer: Consumer<SdpResponseDto<*>> = Consumer{
        if (it.isTokenExpire()){
            sdpRecordAuthentication()
        }
    }

    /**
     * An HTTP error's body is parsed as an SdpResponseDto so an expired token is noticed even on a
     * non-2xx answer; non-HTTP errors and parse failures are only printed.
     */
    private val errorConsumer: Consumer<Throwable> = Consumer {
        it.printStackTrace()
        if(it is HttpException){
            val errBody = it.response()?.errorBody()
            if(errBody != null){
                try{
                    val responseDto = CommonUtils.getGson().fromJson(
                            errBody.string(), SdpResponseDto::class.java)
                    // error code 40103 triggers a new authentication
                    if (responseDto?.isTokenExpire() == true){
                        sdpRecordAuthentication()
                    }
                }catch (e: Exception){
                    e.printStackTrace()
                }
            }
        }
    }

    override fun onVisitHistoryPage() {
        super.onVisitHistoryPage()
        val disposable = APIRequest.postSdpVisitHistory(SdpSearchHistoryBody())
                .subscribe(normalConsumer, errorConsumer)
        addDisposable(disposable)

    }

    override fun onClearHistory(count: Int) {
        super.onClearHistory(count)
        val disposable = APIRequest.postSdpClearHistory(SdpClearHistoryBody(count = count))
                .subscribe(normalConsumer, errorConsumer)
        addDisposable(disposable)
    }

    override fun onClickHistoryItem(soundbusts: String?, hasRead: Boolean) {
        super.onClickHistoryItem(soundbusts, hasRead)
        val disposable = APIRequest.postSdpClickHistory(SdpClickHistoryBody(soundbusts))
                .subscribe(normalConsumer, errorConsumer)
        addDisposable(disposable)
    }

    override fun onSearchHistory(keyword: CharSequence?) {
        // Unlike the other hooks this skips super, and a null keyword becomes the text "null"
        // through Kotlin's nullable toString.
        postSearchWord(keyword = keyword.toString())
    }

    private fun postSearchWord(keyword: CharSequence){
        val disposable = APIRequest.postSdpSearchHistory(SdpSearchHistoryBody(keyword))
                .subscribe(normalConsumer, errorConsumer)
        addDisposable(disposable)
    }

    override fun onViewHistoryList(list: List<HistoryBean>?) {
        super.onViewHistoryList(list)
        // A null or empty list sends nothing; otherwise each HistoryBean becomes one DataBean and
        // the count is sent with them, so three records give size 3 and three beans.
        if(list != null){
            val size = list.size
            if(size <= 0){
                return
            }
            val dataList = ArrayList<SdpViewHistoryListBody.DataBean>()
            list.forEach {
                val dataBean = SdpViewHistoryListBody.DataBean().apply {
                    // uid and cpm_location come from global state at send time; the other fields
                    // are copied from the stored record.
                    this.uid = GlobalInfo.uid
                    this.soundbusts = it.rid
                    this.merchant_name = it.subTitle
                    this.activity_name = it.tit
                    this.receive_time = it.ts
                    this.receive_location = it.address
                    this.cpm_location = GlobalParameter.location
                }
                dataList.add(dataBean)
            }
            val disposable = APIRequest.postSdpViewHistoryList(SdpViewHistoryListBody(size ,dataList))
                    .subscribe(normalConsumer, errorConsumer)
            addDisposable(disposable)
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        clearAllDisposable()
    }

    internal fun showPop(){
        // Shake detection pauses while the dialog is open so further shakes cannot stack dialogs;
        // the dismiss listener restarts it.
        mSensorHelper.stop()
        val fragment = ListenerFragment()
        fragment.setOnDismissListener(object : ListenerFragment.OnDialogDismissListener {
            override fun onDismiss() {
                mSensorHelper.start()
            }
        })
        fragment.show(supportFragmentManager, "")
    }

    override fun onStart() {
        super.onStart()
        // Pairs with onStop so the sensor runs only while the screen is visible; the first call
        // also creates the helper.
        mSensorHelper.start()
    }

    override fun onStop() {
        super.onStop()
        mSensorHelper.stop()
    }
}
