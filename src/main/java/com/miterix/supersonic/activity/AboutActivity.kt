/*
 * Fills the about page after the base setup: the app name from resources and the installed
 * package's version name, passed through a format string.
 */
package com.miterix.supersonic.activity

import android.widget.TextView
import com.miterix.supersonic.R

/**
 * About page: the app's name and version.
 */
class AboutActivity : BaseTitleActivity() {

    override fun getLayoutRes(): Int = R.layout.activity_about

    override fun getPageTitle(): Int = R.string.about

    override fun afterCreate() {
        super.afterCreate()
        // A null versionName becomes an empty string, so the format still gets an argument.
        val versionName = packageManager.getPackageInfo(packageName, 0).versionName ?: ""
        findViewById<TextView>(R.id.tvAppName).setText(R.string.app_name)
        findViewById<TextView>(R.id.tvVersion).text = getString(R.string.version_format, versionName)
    }
}
