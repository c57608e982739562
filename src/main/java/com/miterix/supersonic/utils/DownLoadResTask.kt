package com.miterix.supersonic.utils

import android.content.Context
import android.os.AsyncTask
import android.util.Log
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.util.zip.ZipInputStream

/**
 * Downloads a theme zip and unzips it into the app's files folder, theme/<zip name>. The listener
 * gets that folder on the main thread. A failed download leaves the folder empty, so it has no
 * logo.
 */
class DownLoadResTask(context: Context,
                      private val url: String,
                      private val listener: DownLoadListener?) : AsyncTask<Void, Void, String>() {

    companion object {
        private const val TAG = "DownLoadResTask"
        private val client by lazy { OkHttpClient() }
    }

    interface DownLoadListener {
        fun onFinish(unzipPath: String)
    }

    private val folder = File(File(context.filesDir, "theme"),
            url.substringBefore('?').substringAfterLast('/').removeSuffix(".zip").ifEmpty { "theme" })

    override fun doInBackground(vararg params: Void?): String {
        // The old package is removed first so no file of it outlives the new one.
        folder.deleteRecursively()
        try {
            client.newCall(Request.Builder().url(url).build()).execute().use { response ->
                if (!response.isSuccessful) {
                    throw IOException("HTTP ${response.code()}")
                }
                unzip(response.body()!!.byteStream())
            }
        } catch (e: Exception) {
            Log.w(TAG, "theme download failed: $url", e)
            folder.deleteRecursively()
        }
        folder.mkdirs()
        return folder.absolutePath
    }

    override fun onPostExecute(result: String) {
        listener?.onFinish(result)
    }

    private fun unzip(input: InputStream) {
        val root = folder.canonicalPath + File.separator
        ZipInputStream(input).use { zip ->
            var entry = zip.nextEntry
            while (entry != null) {
                val file = File(folder, entry.name)
                // Entries that would land outside the folder are skipped.
                if (file.canonicalPath.startsWith(root)) {
                    if (entry.isDirectory) {
                        file.mkdirs()
                    } else {
                        file.parentFile?.mkdirs()
                        file.outputStream().use { zip.copyTo(it) }
                    }
                }
                entry = zip.nextEntry
            }
        }
    }
}
