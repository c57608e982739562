/*
 * Publishes three dynamic launcher shortcuts as soon as an instance is built, because the
 * constructor hands the application context to init, which calls addShortcut. Each shortcut wraps
 * an ACTION_VIEW intent aimed explicitly at MainActivity and carries a "shortcut" extra equal to
 * its own shortcut id.
 */
package com.miterix.supersonic.utils

import android.content.Context
import android.content.Intent
import androidx.core.content.pm.ShortcutInfoCompat
import androidx.core.content.pm.ShortcutManagerCompat
import androidx.core.graphics.drawable.IconCompat
import com.miterix.supersonic.R
import com.miterix.supersonic.activity.MainActivity

class ShortcutsHelp(context: Context) {

    init {
        // Passing the application context rather than the caller's context keeps the shortcut
        // intents and builders from holding an activity.
        init(context.applicationContext)
    }

    fun init(context: Context) {
        addShortcut(context)
    }

    fun addShortcut(context: Context) {
        val listen: Intent = Intent()
        listen.action = Intent.ACTION_VIEW
        listen.setClass(context, MainActivity::class.java)
        listen.putExtra("shortcut", "listen")
        val listenInfo = ShortcutInfoCompat.Builder(context, "listen").setShortLabel("听一听")
            .setLongLabel("打开听一听").setIcon(
                IconCompat.createWithResource(context, R.mipmap.ic_launcher)
            ).setIntent(listen).build()
        // pushDynamicShortcut adds the shortcut or replaces one with the same id, so building this
        // class again updates the three entries rather than duplicating them.
        ShortcutManagerCompat.pushDynamicShortcut(context, listenInfo)

        val scan: Intent = Intent()
        scan.action = Intent.ACTION_VIEW
        scan.setClass(context, MainActivity::class.java)
        scan.putExtra("shortcut", "scan")
        val scanInfo = ShortcutInfoCompat.Builder(context, "scan").setShortLabel("扫一扫")
            .setLongLabel("打开扫一扫").setIcon(
                IconCompat.createWithResource(context, R.mipmap.ic_launcher)
            ).setIntent(scan).build()
        ShortcutManagerCompat.pushDynamicShortcut(context, scanInfo)

        val footprint: Intent = Intent()
        footprint.action = Intent.ACTION_VIEW
        footprint.setClass(context, MainActivity::class.java)
        // The extra value here is "history", matching the shortcut id rather than the variable
        // name.
        footprint.putExtra("shortcut", "history")
        val footInfo = ShortcutInfoCompat.Builder(context, "history").setShortLabel("足迹")
            .setLongLabel("打开足迹").setIcon(
                IconCompat.createWithResource(context, R.mipmap.ic_launcher)
            ).setIntent(footprint).build()
        ShortcutManagerCompat.pushDynamicShortcut(context, footInfo)
    }
}
