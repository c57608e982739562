/*
 * Shows a full-width dialog that holds two child pages in one container, a sound listener and a QR
 * scanner, and toggles between them. Each page's close callback dismisses the dialog, and its scan
 * callback calls switchFragment to show the other page. onViewCreated adds both pages only on a
 * fresh start and then shows the sound page. The height comes from the activity's visible display
 * frame, and each dismissal is passed on to an optional listener.
 */
package com.miterix.supersonic.fragment

import android.content.DialogInterface
import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import com.miterix.supersonic.R
import com.miterix.supersonic.shake.IListenerClick

class ListenerFragment : DialogFragment(){
    companion object {
        private const val TAG_SOUND = "listener_sound"
        private const val TAG_SCAN = "listener_scan"
    }

    private var mOnDismissListener: OnDialogDismissListener? = null
    private var mDismissed: Boolean = false
    private var mShownByMe: Boolean = false
    /**
     * Lazy keeps one instance, so every hide or show targets the fragment added in onViewCreated,
     * or the one the child manager restored, which gets this dialog's listeners too.
     */
    private val mSoundFragment : ListenerAnimFragment by lazy {
         (childFragmentManager.findFragmentByTag(TAG_SOUND) as? ListenerAnimFragment ?: ListenerAnimFragment()).apply {
            setListenerClick(object : IListenerClick {
                override fun onCloseClick() { this@ListenerFragment.dismiss() }
                override fun onScanClick(isScan: Boolean) { switchFragment(false) }
            })
        }
    }
    private val mScanFragment : ListenerQRScanFragment by lazy {
         (childFragmentManager.findFragmentByTag(TAG_SCAN) as? ListenerQRScanFragment ?: ListenerQRScanFragment()).apply {
            setListenerClick(object : IListenerClick {
                override fun onCloseClick() { this@ListenerFragment.dismiss() }
                override fun onScanClick(isScan: Boolean) { switchFragment(true) }
            })
        }
    }



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style has to be set here, before DialogFragment builds the dialog.
        setStyle(STYLE_NORMAL, R.style.ListenerDialogStyle)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.pop_listener, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val window = dialog!!.window
        window!!.setWindowAnimations(R.style.ListenerPopAnimStyle)
        var height = getContextHeight()
        // A zero height, as when rect stays empty, falls back to MATCH_PARENT. Otherwise a visible
        // frame 1920 pixels tall gives a dialog 1920 pixels tall.
        height = if (height == 0) ViewGroup.LayoutParams.MATCH_PARENT else height
        dialog!!.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, height)
    }

    /**
     * true hides the scanner and shows the sound page, and false does the reverse. Both pages must
     * already be in the child manager for hide and show to have an effect.
     */
    internal fun switchFragment(isSound : Boolean){
        if(isSound){
            childFragmentManager.beginTransaction()
                .hide(mScanFragment)
                .show(mSoundFragment)
                .commit()
        }else{
            childFragmentManager.beginTransaction()
                .hide(mSoundFragment)
                .show(mScanFragment)
                .commit()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A restored dialog has its pages back from the child manager, so they are added only once.
        if (savedInstanceState == null) {
            childFragmentManager.beginTransaction()
                .add(R.id.flContainer, mSoundFragment, TAG_SOUND)
                .add(R.id.flContainer, mScanFragment, TAG_SCAN)
                .commit()
        }
        // This also runs on restore, so a recreated dialog reopens on the sound page.
        switchFragment(true)
    }

    private fun getContextHeight(): Int {
        val rect = Rect()
        // If the activity, its window or its decor view is null, rect stays all zeros and the
        // height is 0.
        activity?.window?.decorView?.getWindowVisibleDisplayFrame(rect)

        return rect.height()
    }

    override fun onDismiss(dialog: DialogInterface?) {
        super.onDismiss(dialog)
        mOnDismissListener?.onDismiss()
    }

    interface OnDialogDismissListener {
        fun onDismiss()
    }

    fun setOnDismissListener(listener: OnDialogDismissListener?) {
        mOnDismissListener = listener
    }

    /**
     * Unlike the base show, this commits with state loss allowed, so a call after the host has
     * saved its state does not throw, though the dialog may not come back on restore. A null
     * manager throws.
     */
    override fun show(manager: FragmentManager?, tag: String?) {
        mDismissed = false
        mShownByMe = true
        val ft: FragmentTransaction = manager!!.beginTransaction()
        ft.add(this, tag)
        ft.commitAllowingStateLoss()
    }
}
