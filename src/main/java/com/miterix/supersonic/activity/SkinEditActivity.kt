/*
 * Lets the user edit one stored theme, picked by an index passed in the launching intent: choose a
 * style, enter a name and title, and optionally pick a gallery image that is cropped to a square
 * logo. The theme is loaded once through ThemeDataUtil into mThemeInfo, which the radio, delete
 * and activity-result callbacks all change in place. Nothing is written until the top-bar save
 * button runs saveData. Logo picking goes picker (request 222), then clipPhoto and UCrop, then
 * UCrop.REQUEST_CROP, which records mSavePhotoUri as the logo and shows it.
 */
package com.miterix.supersonic.activity

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Matrix
import android.media.ExifInterface
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.os.StrictMode
import android.provider.MediaStore
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.RadioGroup
import android.widget.TextView

import com.miterix.supersonic.R
import com.miterix.supersonic.ThemeConst
import com.miterix.supersonic.ThemeDataUtil
import com.miterix.supersonic.ThemeInfo
import com.miterix.supersonic.utils.ImageUtils
import com.miterix.supersonic.utils.Logger
import com.miterix.supersonic.view.ClearEditText
import com.tbruyelle.rxpermissions2.RxPermissions
import com.yalantis.ucrop.UCrop

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.nio.channels.FileChannel

class SkinEditActivity : BaseTitleActivity() {
    companion object {
        private const val KEY_INDEX = "index"

        /**
         * The index must be at least 2 if a logo is saved, because mSavePhotoPath reads
         * THEME_LOGO_NAME_LIST[index - 2]; for example, index 2 uses the list's first entry.
         */
        fun startActivity(context: Context, index: Int) {
            val intent = Intent(context, SkinEditActivity::class.java)

            intent.putExtra(KEY_INDEX, index)
            context.startActivity(intent)
        }
    }

    private val mIndex: Int by lazy { intent.getIntExtra(KEY_INDEX, 0) }
    /**
     * Read once on first access; every later change goes to this same object until saveData writes
     * it back under mIndex.
     */
    private val mThemeInfo: ThemeInfo by lazy { ThemeDataUtil.readTheme(mIndex) }
    /**
     * Built lazily and reused, so each tap on ivAdd shows the same dialog.
     */
    val mDialog: Dialog by lazy { showSelectLogoDialog() }

    private val mUri: Uri by lazy { Uri.fromFile(File(mPhotoPath)) }
    private val mPhotoPath: String by lazy {
        pictureDirPath + File.separator + "skinLogo.png"
    }
    private val mSavePhotoUri: Uri by lazy { Uri.fromFile(File(mSavePhotoPath)) }
    /**
     * Each theme index has its own logo file, so cropping a new logo overwrites that theme's
     * earlier image.
     */
    private val mSavePhotoPath: String by lazy {
        pictureDirPath + File.separator + ThemeConst.THEME_LOGO_NAME_LIST[mIndex - 2] + ".png"
    }

    private val mHandler: Handler by lazy { Handler(Looper.getMainLooper()) }

    override fun getPageTitle(): Int {
        // Turns the top bar's right text into a centred white-on-red "save" button; taps on it
        // arrive in topRightClickAction.
        mTopBar.setRightTitle(R.string.save)
        mTopBar.findViewById<TextView>(R.id.right_txt).setBackgroundResource(R.drawable.shape_btn_red_round)
        mTopBar.findViewById<TextView>(R.id.right_txt).setTextColor(Color.WHITE)
        mTopBar.findViewById<TextView>(R.id.right_txt).gravity = Gravity.CENTER
        return R.string.theme_edit
    }

    override fun getLayoutRes(): Int = R.layout.activity_skin_edit

    override fun afterCreate() {
        super.afterCreate()
        val builder = StrictMode.VmPolicy.Builder()
        StrictMode.setVmPolicy(builder.build())

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            builder.detectFileUriExposure()
        }

        initView()
    }

    private fun initView() {
        // Each style also fixes the logo drawable: styles one and two use main_logo2, style three
        // uses main_logo.
        findViewById<RadioGroup>(R.id.rgStyle).setOnCheckedChangeListener { _, id ->
            when (id) {
                R.id.rbStyleOne -> {
                    mThemeInfo.logoResId = R.mipmap.main_logo2
                    mThemeInfo.style = ThemeConst.THEME_STYLE_ONE
                }
                R.id.rbStyleTwo -> {
                    mThemeInfo.logoResId = R.mipmap.main_logo2
                    mThemeInfo.style = ThemeConst.THEME_STYLE_TOW
                }
                R.id.rbStyleThree -> {
                    mThemeInfo.logoResId = R.mipmap.main_logo
                    mThemeInfo.style = ThemeConst.THEME_STYLE_THREE
                }
            }
        }

        findViewById<ImageView>(R.id.ivAdd).setOnClickListener {
            mDialog.show()
        }

        findViewById<ImageView>(R.id.ivDel).setOnClickListener {
            // Clearing logoUri drops the custom logo only in memory; the PNG on disk is left
            // alone, and the change lasts only if the user then saves.
            mThemeInfo.logoUri = null
            it.visibility = View.INVISIBLE
            findViewById<ImageView>(R.id.ivAdd).setImageResource(R.mipmap.oifi_icon_add)
        }
        findViewById<ImageView>(R.id.ivDel).visibility =
                if (mThemeInfo.logoUri == null) View.INVISIBLE else View.VISIBLE

        findViewById<ClearEditText>(R.id.etThemeName)
                .addTextChangedListener(object : TextWatcher {
                    // Shows the current length over 12, e.g. "5/12" for five characters; a null
                    // Editable counts as 0.
                    override fun afterTextChanged(s: Editable?) {
                        findViewById<TextView>(R.id.tvNameCount).text = "${s?.length ?: 0}/12"
                    }

                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                    }

                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                        // Typing clears the red "empty" background that saveData sets on a blank
                        // field.
                        findViewById<ClearEditText>(R.id.etThemeName).setBackgroundResource(R.drawable.shape_bg_edit)
                    }

                })

        findViewById<ClearEditText>(R.id.etTitle)
                .addTextChangedListener(object : TextWatcher {
                    override fun afterTextChanged(s: Editable?) {
                        findViewById<TextView>(R.id.tvTitleCount).text = "${s?.length ?: 0}/12"
                    }

                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                    }

                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                        findViewById<ClearEditText>(R.id.etTitle).setBackgroundResource(R.drawable.shape_bg_edit)
                    }

                })

        // The listener above is already registered, so checking the stored style here also resets
        // logoResId to that style's drawable; an unknown style checks nothing.
        when (mThemeInfo.style) {
            ThemeConst.THEME_STYLE_ONE -> findViewById<RadioGroup>(R.id.rgStyle).check(R.id.rbStyleOne)
            ThemeConst.THEME_STYLE_TOW -> findViewById<RadioGroup>(R.id.rgStyle).check(R.id.rbStyleTwo)
            ThemeConst.THEME_STYLE_THREE -> findViewById<RadioGroup>(R.id.rgStyle).check(R.id.rbStyleThree)
        }

        // Setting the text fires the watchers, so the counters start at the stored lengths rather
        // than at the layout's default text.
        findViewById<ClearEditText>(R.id.etThemeName).setText(mThemeInfo.name ?: "")
        findViewById<ClearEditText>(R.id.etTitle).setText(mThemeInfo.title ?: "")
        if (mThemeInfo.logoUri != null) {
            // Shows the per-index file, not the stored logoUri string; the two match only because
            // logoUri is always set to mSavePhotoUri.
            ImageUtils.showImage(this, mSavePhotoUri, findViewById(R.id.ivAdd))
            findViewById<ImageView>(R.id.ivDel).visibility = View.VISIBLE
        }
    }

    override fun topRightClickAction() {
        super.topRightClickAction()
        saveData()
    }

    private fun showSelectLogoDialog(): Dialog {
        val builder = AlertDialog.Builder(this)
        // Item 0 opens the gallery picker; any other index (the cancel item) only closes the
        // dialog.
        builder.setItems(
                arrayOf("相册选择", "取消")
        ) { dialog, which ->
            when (which) {
                0 -> selectPicFromLocal()
            }
        }
        return builder.create()
    }

    private fun selectFromCamera() {
        // The camera writes the full image to mUri and returns no data; the result comes back as
        // request 111, which crops mUri.
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mUri)
        startActivityForResult(intent, 111)
    }

    private val pictureDirPath: String
        get() {
            // The !! makes the first read of any path property throw if the app-specific external
            // directory is unavailable.
            return getExternalFilesDir(Environment.DIRECTORY_PICTURES)!!.absolutePath
        }

    private fun checkPermission() {
        val rxPermissions = RxPermissions(this)
        // Opens the camera only when CAMERA is granted; a denial ends the flow silently.
        rxPermissions
                .request(Manifest.permission.CAMERA)
                .subscribe { granted -> // will emit 'true' when the permission is granted or 'false' when it is denied
                    if (granted) {
                        selectFromCamera()
                    }
                }
    }

    private fun clipPhoto(oldUri: Uri, newUri: Uri) {
        cropPhoto(oldUri, newUri)
    }

    private fun clipPhotoLocal(oldUri: Uri, newUri: Uri) {
        // Uses the system crop action: a 1:1 frame, 280x280 output, result returned as request
        // 333.
        val intent = Intent("com.android.camera.action.CROP")
        intent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION)
        intent.setDataAndType(oldUri, "image/*")
        intent.putExtra("crop", "true")
        intent.putExtra("aspectX", 1) // 裁剪框比例
        intent.putExtra("aspectY", 1)
        intent.putExtra("outputX", 280) // 输出图片大小
        intent.putExtra("outputY", 280)
        intent.putExtra("return-data", true)
        intent.putExtra("noFaceDetection", true)
        startActivityForResult(intent, 333)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Request codes: 111 is camera, 222 is gallery, 333 is the system cropper, and
        // UCrop.REQUEST_CROP is the UCrop screen; any non-OK result leaves the theme unchanged.
        when (requestCode) {
            111 -> if (resultCode == Activity.RESULT_OK) {
                if (mUri != null) {
                    Logger.d("111$mUri")
                    clipPhoto(mUri, mSavePhotoUri)
                }
            }
            222 -> {
                if (resultCode == Activity.RESULT_OK) {
                    val newUri = data?.data
                    Logger.d("222$newUri")
                    if (newUri != null) {
                        // The picked image is cropped straight into this theme's logo file, so the
                        // gallery original is never changed.
                        clipPhoto(newUri, mSavePhotoUri)
                    }
                }
            }
            UCrop.REQUEST_CROP -> {
                if (resultCode == Activity.RESULT_OK) {
                    // UCrop has already written the cropped PNG to mSavePhotoUri, so only the path
                    // is recorded and the image is shown.
                    mThemeInfo.logoUri = mSavePhotoUri.toString()
                    findViewById<ImageView>(R.id.ivDel).visibility = View.VISIBLE
                    ImageUtils.showImage(
                            this,
                            mSavePhotoUri,
                            findViewById(R.id.ivAdd)
                    )
                }
            }
            333 -> {
                if (resultCode == Activity.RESULT_OK) {
                    Logger.d("data is null: ${data == null || data.data == null}")
                    val uri = data?.data
                    if (uri != null) {
                        // Copies only when the returned URI's path names an existing local file;
                        // otherwise nothing is copied, but the logo is still set to mSavePhotoUri,
                        // which shows whatever that file already holds.
                        copyFile(uri, mSavePhotoPath)
                    }
                    mThemeInfo.logoUri = mSavePhotoUri.toString()
                    findViewById<ImageView>(R.id.ivDel).visibility = View.VISIBLE
                    ImageUtils.showImage(
                            this,
                            mSavePhotoUri,
                            findViewById(R.id.ivAdd)
                    )

                }

            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * 读取图片文件旋转的角度
     *
     * @param path
     * 图片绝对路径
     * @return 图片旋转的角度
     */
    private fun getBitmapDegree(path: String): Int {
        var degree = 0
        // 从指定路径下读取图片，并获取其EXIF信息
        val exifInterface = ExifInterface(path)
        // 获取图片的旋转信息
        val orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                ExifInterface.ORIENTATION_NORMAL)
        // Only the three pure rotations are mapped; normal, flipped, transposed or missing
        // orientation all give 0. For example, ORIENTATION_ROTATE_270 gives 270.
        when (orientation) {
            ExifInterface.ORIENTATION_ROTATE_90 -> degree = 90
            ExifInterface.ORIENTATION_ROTATE_180 -> degree = 180
            ExifInterface.ORIENTATION_ROTATE_270 -> degree = 270
        }

        return degree
    }

    private fun rotateBitmap(uri: Uri, path: String) {
        val degree = getBitmapDegree(path)
        // Returns at once when no rotation is needed, so the file is left untouched.
        if (degree == 0) {
            return
        }
        var bitmap: Bitmap? = null
        try {
            // If the bitmap cannot be loaded, the exception is printed and the file at path stays
            // as it was.
            bitmap = MediaStore.Images.Media.getBitmap(
                    contentResolver, uri)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        if (bitmap != null) {
            // 旋转图片
            val matrix = Matrix()
            matrix.setRotate(degree.toFloat())
            // Builds a new bitmap rotated by the EXIF angle, with filtering on, and writes it over
            // the file at path so the pixels end up upright.
            bitmap = Bitmap.createBitmap(bitmap, 0, 0,
                    bitmap.width, bitmap.height, matrix, true)
            saveBitmap(bitmap, path)

        }
    }

    private fun saveBitmap(bitmap: Bitmap, path: String) {
        val file = File(path)
        val fileOutputStream = FileOutputStream(file)
        // Writes PNG, which is lossless, so re-saving does not lower quality.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream)
        fileOutputStream.flush()
        fileOutputStream.close()
    }

    private fun selectPicFromLocal() {
        val intent: Intent
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            intent = Intent(Intent.ACTION_GET_CONTENT)
            intent.type = "image/*"
        } else {
            intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        }
        startActivityForResult(intent, 222)
    }

    private fun getLoadingDialog(
        iconId: Int? = null,
        title: String? = null,
        onDismiss: (() -> Unit)? = null
    ): Dialog {
        val dialog = Dialog(this, R.style.SonicDialog)
        val view = View.inflate(this, R.layout.dialog_theme, null)
        // Null arguments keep the icon and hint text from the dialog_theme layout.
        iconId?.let { view.findViewById<ImageView>(R.id.ivIcon).setImageResource(it) }
        title?.let { view.findViewById<TextView>(R.id.tvHint).text = it }
        dialog.setContentView(view)
        // onDismiss runs on every dismissal, whether by code or by the user.
        dialog.setOnDismissListener {
            onDismiss?.invoke()
        }
        return dialog
    }

    private fun saveData() {
        val name = findViewById<ClearEditText>(R.id.etThemeName).text.toString()
        val title = findViewById<ClearEditText>(R.id.etTitle).text.toString()
        // Both fields are checked separately, so each empty field gets the red background, not
        // just the first one.
        if (name.isEmpty() || title.isEmpty()) {
            if (findViewById<ClearEditText>(R.id.etThemeName).text.toString().isEmpty()) {
                findViewById<ClearEditText>(R.id.etThemeName).setBackgroundResource(R.drawable.shape_bg_edit_empty)
            }
            if (findViewById<ClearEditText>(R.id.etTitle).text.toString().isEmpty()) {
                findViewById<ClearEditText>(R.id.etTitle).setBackgroundResource(R.drawable.shape_bg_edit_empty)
            }
            getLoadingDialog(R.mipmap.ic_warn, "请填写信息").show()
            return
        }

        mThemeInfo.name = findViewById<ClearEditText>(R.id.etThemeName).text.toString()
        mThemeInfo.title = findViewById<ClearEditText>(R.id.etTitle).text.toString()
        // updateTime is in epoch milliseconds.
        mThemeInfo.updateTime = System.currentTimeMillis()

        // The theme is saved here, before the dialog opens; the one-second "saving" dialog is only
        // a visual delay.
        ThemeDataUtil.saveTheme(mIndex, mThemeInfo)

        val dialog = getLoadingDialog(R.drawable.anima_loading, "保存中...") {
            finish()
        }

        dialog.show()
        // Dismissing after 1000 ms fires the dismiss listener, which finishes the activity.
        mHandler.postDelayed({
            dialog.dismiss()
        }, 1000)

    }

    override fun onDestroy() {
        super.onDestroy()
        mHandler.removeMessages(0)
    }

    fun copyFile(src: Uri, filePath: String) {
        // The URI's path is used as a plain filesystem path; if no file exists there, the method
        // returns without doing anything.
        val f = File(src.path ?: "")
        if (!f.exists()) {
            return
        }
        val dest = File(filePath)
        if (!dest.exists()) {
            dest.createNewFile()
        }
        var fcin: FileChannel? = null
        var fcout: FileChannel? = null
        try {
            fcin = FileInputStream(f).channel
            // A FileOutputStream truncates an existing destination, so the copy replaces any
            // earlier logo instead of merging with it.
            fcout = FileOutputStream(dest).channel
            // Transfers the source from position 0 for its full size in one call.
            fcin.transferTo(0, fcin.size(), fcout)
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            if (fcin != null) {
                fcin.close()
            }
            if (fcout != null) {
                fcout.close()
            }
        }
    }

    fun cropPhoto(sourceUri: Uri, destinationUri: Uri) {
        // The result is written to destinationUri and comes back to onActivityResult as
        // UCrop.REQUEST_CROP, with a 1:1 frame and a size of at most 280x280.
        UCrop.of(sourceUri, destinationUri)
            .withAspectRatio(1f, 1f)
            .withMaxResultSize(
                    280, 280
            )
            .start(this)
    }
}
