package com.miterix.supersonic.activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.MotionEvent
import android.view.WindowManager
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import com.miterix.supersonic.R
import com.miterix.supersonic.adapter.MyFragmentStatePagerAdapter
import com.miterix.supersonic.fragment.AnimFragment
import com.miterix.supersonic.fragment.BaseFragment
import com.miterix.supersonic.fragment.QRScanFragment
import com.miterix.supersonic.utils.ImageUtils
import com.miterix.supersonic.utils.Logger
import com.miterix.supersonic.utils.SPUtils
import com.miterix.supersonic.utils.ThemePresenter
import com.miterix.supersonic.view.DialogLoading
import com.miterix.ui.oifisdk.view.MyViewPager
import java.io.File

/**
 * Launcher page: the listen page and the scan page in a pager.
 */
class MainActivity : AppCompatActivity(), ThemePresenter.ThemeListener {

    companion object {
        private const val TAG = "MainActivity"
        const val FRAGMENT_ANIM = 0
        const val FRAGMENT_QR = 1
    }

    /**
     * Gets every touch of this activity before its views do.
     */
    interface MyTouchListener {
        fun onTouchEvent(event: MotionEvent)
    }

    private val mTouchListeners = ArrayList<MyTouchListener>()
    private lateinit var mViewPager: MyViewPager
    private lateinit var mAdapter: MyFragmentStatePagerAdapter
    private var mThemePresenter: ThemePresenter? = null
    /** Logo of the server theme, shown on the listen page. */
    private var mThemeLogoPath: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The pages' top bars leave room for the status bar themselves.
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        setContentView(R.layout.activity_main)
        mViewPager = findViewById(R.id.vp_main)
        mAdapter = MyFragmentStatePagerAdapter(supportFragmentManager, arrayListOf<BaseFragment>(AnimFragment(), QRScanFragment()))
        mViewPager.adapter = mAdapter
        handleShortcut(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        handleShortcut(intent)
    }

    /**
     * The app shortcuts open MainActivity with "shortcut" = listen, scan or history.
     */
    private fun handleShortcut(intent: Intent?) {
        when (intent?.getStringExtra("shortcut")) {
            "listen" -> setVpSelect(FRAGMENT_ANIM)
            "scan" -> setVpSelect(FRAGMENT_QR)
            "history" -> HistoryActivity.start(this)
        }
    }

    fun setVpSelect(index: Int) {
        mViewPager.currentItem = index
    }

    fun registerTouchListener(listener: MyTouchListener) {
        mTouchListeners.add(listener)
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        for (listener in mTouchListeners) {
            listener.onTouchEvent(ev)
        }
        return super.dispatchTouchEvent(ev)
    }

    /**
     * Repaints the listen page with the chosen skin and the server theme's logo, then asks the
     * server for the user's theme.
     */
    fun initThemeAndApi() {
        (mAdapter.getItem(FRAGMENT_ANIM) as? AnimFragment)?.updateThemeShowType(true)
        showThemeLogo()
        getThemePresenter().initThemeApi()
    }

    /**
     * Keeps the user id, then fetches that user's theme.
     */
    fun setUserId(userId: String) {
        SPUtils.putSPString("THEME_USERID_SP", userId)
        val presenter = getThemePresenter()
        presenter.setUserID(userId)
        DialogLoading.showDialog(this)
        presenter.initThemeApi()
    }

    private fun getThemePresenter(): ThemePresenter {
        if (mThemePresenter == null) {
            mThemePresenter = ThemePresenter(this, this)
        }
        return mThemePresenter!!
    }

    /**
     * False when there is no theme logo to show.
     */
    private fun showThemeLogo(): Boolean {
        val path = mThemeLogoPath
        if (path.isNullOrEmpty() || !File(path).exists()) {
            return false
        }
        val logo = mAdapter.getItem(FRAGMENT_ANIM).view?.findViewById<ImageView>(R.id.img_click) ?: return false
        ImageUtils.showImage(this, Uri.fromFile(File(path)), logo)
        return true
    }

    override fun setPathToImv(path: String?, isNew: Boolean) {
        Logger.d("theme logo $path new = $isNew", TAG)
        mThemeLogoPath = path
        if (!showThemeLogo()) {
            // No logo: the listen page goes back to the chosen skin's.
            (mAdapter.getItem(FRAGMENT_ANIM) as? AnimFragment)?.updateThemeShowType(true)
        }
    }

    override fun requestError() {
        Logger.d("theme request error", TAG)
    }

    override fun setThemeCode(typeCode: Int) {}

    override fun isHasCache() {
        Logger.d("theme cache found", TAG)
    }
}
