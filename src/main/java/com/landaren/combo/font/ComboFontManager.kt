/*
 * Keeps a per-language font downloaded under the app's files directory and tracks which font files
 * are usable. downloadFont reconciles the stored JSON array of name/md5 records with the files on
 * disk, filling readyFontNames and invalidFonts. It then requests the font list and downloads the
 * caller's language font or zh-cn.ttf. A successful download marks the name ready, upserts its
 * record and deletes invalid-name fonts. The path getters and createTypeface read only the
 * in-memory readyFontNames, so they find a downloaded font only after downloadFont has run in this
 * process.
 */
package com.landaren.combo.font

import android.content.Context
import android.graphics.Typeface
import android.text.TextUtils
import android.util.Log
import com.torvinor.support.base.entity.FontRootEntity
import com.landaRen.support.utils.FontNameUtils
import com.landaRen.support.utils.LogUtils
import com.landaRen.support.utils.PreferenceTools
import com.landaren.combo.common.ComboNetClient
import com.landaren.combo.common.ComboResponseCallback
import com.landaren.combo.info.SDKInfo
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import java.io.File
import java.io.IOException
import kotlin.jvm.JvmStatic
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

object ComboFontManager {

    /**
     * 已下载字体信息的存储名和键
     */
    const val FONT_DOWNLOAD_SP_NAME = "font_download_sp_name"
    /**
     * The stored value is a JSON array of objects with NAME and MD5 fields. updateFontDownload
     * writes it, and fetchLocalReadyFont and cleanInvalidFonts prune it.
     */
    const val FONT_DOWNLOAD_KEY = "font_download_key"

    const val NAME = "name"
    const val MD5 = "md5"
    const val FALLBACK_FONT_NAME = "zh-cn.ttf"

    //名称无效、需要删除的字体列表
    private val invalidFonts: MutableSet<String> = mutableSetOf()

    /**
     * Holds the file names under getFontParentPath that this process has confirmed on disk. The
     * local scan and successful downloads add names; cleanInvalidFonts and a new download of the
     * same name remove them.
     */
    private val readyFontNames = HashSet<String>()


    fun downloadFont(context: Context, appId: String) {
        // Scan disk first so readyFontNames and invalidFonts are filled before the success callback
        // adds to them or cleans them.
        fetchLocalReadyFont(context)
        // The app id goes out as a query parameter, and the outcome is handled only in the
        // callback object below.
        ComboNetClient.default().requestWithUrlId("getFont").withRequestConfig { it.addQuery("app_id", appId) }.enqueue(object : ComboResponseCallback<FontRootEntity>() {

            override fun onSuccess(response: FontRootEntity?) {
                val list = response?.fonts;
                if (null == list || list.isEmpty()) {
                    LogUtils.w("font list in response is null or empty: $list");
                    return;
                }
                //2.1 是否拿到目标字体
                val targetName = SDKInfo.getCallerInfo().language + ".ttf"
                //2.2 按lang 优先下载，列表中没有则下载中文字体兜底
                val targetFont = list.find { it.name == targetName } ?: list.find { it.name == FALLBACK_FONT_NAME }
                // For example, with language "en" the code looks for "en.ttf" and otherwise takes
                // "zh-cn.ttf". If neither name is in the list, nothing is downloaded and the ready
                // set keeps what the scan found.
                if (targetFont != null) {
                    LogUtils.d("target font to download exists, name=${targetFont.name}");
                    //3.1.1 转换一个normal的字体名
                    val downloadedFontName = FontNameUtils.shortToNormalFontName(targetFont.name)
                    //3.1.2 删除旧的字体名标识
                    if (readyFontNames.contains(downloadedFontName)) readyFontNames.remove(downloadedFontName);
                    //3.1.3 开始下载
                    val fontPath = getFontParentPath(context) + downloadedFontName;
                    // The name was removed from readyFontNames just above and is added back only on
                    // success. After a failed download, that language falls back to zh-cn.ttf
                    // until the next local scan finds the file.
                    DownloadHelper.getInstance().start(targetFont.url, fontPath, targetFont.md5) { success,fontMd5 ->
                        if (success) {
                            //3.2.1 更新请求下来字体名
                            readyFontNames.add(downloadedFontName);
                            //3.2.2 更新本地存储的字体名
                            updateFontDownload(context, downloadedFontName, fontMd5)
                            //3.2.3 清理无用字体
                            cleanInvalidFonts(context);
                        }
                    }
                }
            }

            // A failed request only logs, so fonts found by the local scan stay usable.
            override fun onFailure(errCode: Int, t: Throwable) {
                LogUtils.w("download font failed, with errCode=$errCode, msg=${t.message}");
            }
        })

    }

    @JvmStatic
    fun getFontParentPath(context: Context): String {
        // The layout is <files dir>/sdk/font/, created on demand at every call. The result ends
        // with a separator, so callers append a bare file name.
        val fontDirPath = getFontDownloadPath(context) + File.separator + "sdk" + File.separator + "font/"
        val fontDir = File(fontDirPath)
        if (!fontDir.exists()) {
            fontDir.mkdirs()
        }
        return fontDir.absolutePath + File.separator
    }


    @JvmStatic
    fun getFontEntirePathOnlyReady(context: Context, lang: String = SDKInfo.getCallerInfo().language): String? {
        // This returns null instead of falling back, so callers can tell whether this exact
        // language's font is available.
        val fontName = FontNameUtils.languageToFontName(lang);
        if (readyFontNames.contains(fontName)) {
            return getFontParentPath(context) + fontName;
        }
        return null;
    }

    @JvmStatic
    @JvmOverloads
    fun getFontEntirePath(context: Context, lang: String = SDKInfo.getCallerInfo().language): String {
        // Readiness is checked only against the in-memory set. Before downloadFont runs in this
        // process, every language therefore resolves to the fallback path.
        var fontName = FontNameUtils.languageToFontName(lang);
        if (!readyFontNames.contains(fontName)) {
            // The fallback name is used even when it is not in readyFontNames, so the file at the
            // returned path may not exist.
            fontName = FALLBACK_FONT_NAME
        }
        return getFontParentPath(context) + fontName
    }

    @JvmStatic
    fun createTypeface(context: Context): Typeface? {
        val fontFullPath = getFontEntirePath(context)
        // Paths starting with "/" are read from the file system, and any other path is looked up
        // in the APK assets.
        if (fontFullPath.startsWith("/")) {
            if (File(fontFullPath).exists()) {
                // The path is matched by suffix. For example, ".../sdk/font/en.ttf" matches the
                // ready name "en.ttf".
                for (it in readyFontNames) {
                    // A typeface is created only if the file exists and its name is in
                    // readyFontNames. Otherwise null is returned.
                    if (fontFullPath.endsWith(it)) {
                        Log.e("tag1", "create ready font:" + fontFullPath + " , len: " + File(fontFullPath).length())
                        return Typeface.createFromFile(fontFullPath)
                    }
                }
            }
        } else if (isAssetsExists(context, fontFullPath)) {
            return Typeface.createFromAsset(context.assets, fontFullPath)
        }
        return null
    }

    /**
     * The asset is opened and closed only to probe for it, and an IOException counts as absent.
     */
    private fun isAssetsExists(context: Context, file: String): Boolean {
        try {
            val stream = context.assets.open(file)
            stream.close()
        } catch (e: IOException) {
            e.printStackTrace()
            return false
        }
        return true
    }

    /**
     * @describe 获取本地已经下载好的字体
     */
    private fun fetchLocalReadyFont(context: Context) {
        // If the stored string does not parse as a JSON array, the catch below skips the scan, no
        // font is marked ready, and the stored value is left unchanged.
        val localJsonString = PreferenceTools.getString(context, FONT_DOWNLOAD_SP_NAME, FONT_DOWNLOAD_KEY)
        try {
            val invalidIndexes = ArrayList<Int>()
            val localJson = JSONArray(localJsonString)
            for (i in 0 until localJson.length()) {
                val fontJson = localJson.getJSONObject(i)
                val fontNameLocal = fontJson.optString(NAME)

                //名称无效的字体，后续需要删除
                if (FontNameUtils.isFontNameInvalid(fontNameLocal)) invalidFonts.add(fontNameLocal)

                //fontNameLocal: 下载的字体名
                val fontExist = File(getFontParentPath(context) + fontNameLocal).exists()
                // A record whose file exists becomes ready even if its name is invalid.
                // cleanInvalidFonts removes such names later, after a successful download.
                if (fontExist) {
                    readyFontNames.add(fontNameLocal);
                    continue
                }

                //文件不存在的字体记录为无效索引,最后删除
                invalidIndexes.add(i)
            }
            //从后往前删除，避免索引错位
            invalidIndexes.asReversed().forEach {
                // With invalid indexes [1, 3], index 3 is removed first, so index 1 still points
                // at its original element.
                localJson.remove(it)
            }
            // The pruned array is saved back, so records whose files have disappeared do not pile
            // up.
            PreferenceTools.saveString(context, FONT_DOWNLOAD_SP_NAME, FONT_DOWNLOAD_KEY, localJson.toString())
        } catch (e: JSONException) {
            LogUtils.d("local json error:$e")
        }

    }

    /**
     * Upserts by name. A record with the same name gets its md5 replaced, otherwise a new record
     * is appended. With nothing stored, a one-element array is written. For example, storing
     * "en.ttf" twice leaves one record holding the newer md5.
     */
    internal fun updateFontDownload(context: Context, fileName: String, fileMd5: String) {
        val jsonString = PreferenceTools.getString(context, FONT_DOWNLOAD_SP_NAME, FONT_DOWNLOAD_KEY)
        if (TextUtils.isEmpty(jsonString)) {
            val jsonArray = JSONArray()
            val fontJson = JSONObject()

            fontJson.putOpt(NAME, fileName)
            fontJson.putOpt(MD5, fileMd5)
            jsonArray.put(fontJson)

            PreferenceTools.saveString(context, FONT_DOWNLOAD_SP_NAME, FONT_DOWNLOAD_KEY, jsonArray.toString())
            return
        }
        try {
            var hasDownloadFont = false
            val originJsonArray = JSONArray(jsonString)
            for (i in 0 until originJsonArray.length()) {
                val jsonObject = originJsonArray.optJSONObject(i)
                val name = jsonObject.optString(NAME)
                if (!TextUtils.isEmpty(name)) {
                    if (name == fileName) {
                        jsonObject.put(MD5, fileMd5)
                        hasDownloadFont = true
                    }
                }
                originJsonArray.put(i, jsonObject)
            }
            if (!hasDownloadFont) {
                val fontJson = JSONObject()
                fontJson.putOpt(NAME, fileName)
                fontJson.putOpt(MD5, fileMd5)
                originJsonArray.put(fontJson)
            }
            PreferenceTools.saveString(context, FONT_DOWNLOAD_SP_NAME, FONT_DOWNLOAD_KEY, originJsonArray.toString())
        } catch (e: JSONException) {
            LogUtils.d("update font download :$e")
        }
    }

    /**
     * 获取文件下载路径，优先外部 files 目录，否则使用内部 files 目录
     */
    private fun getFontDownloadPath(context: Context): String {
        // getExternalFilesDir can return null when external storage is unavailable, and then the
        // internal files directory is used.
        val path = context.getExternalFilesDir("")
        return if (path != null) {
            path.absolutePath ?: context.filesDir.absolutePath
        } else {
            context.filesDir.absolutePath
        }
    }

    /**
     * 删除名称无效的字体文件及本地存储的字体信息
     */
    internal fun cleanInvalidFonts(context: Context) {
        // invalidFonts is filled only by fetchLocalReadyFont, so this does nothing unless that
        // scan ran first in this process.
        if (invalidFonts.isEmpty()) return
        invalidFonts.forEach {
            readyFontNames.remove(it);
            // Each invalid name is dropped from the ready set, so the path getters stop resolving
            // to it, and its path is handed to DownloadHelper.clean.
            DownloadHelper.getInstance().clean(getFontParentPath(context) + it)
        }
        // The set is cleared before the stored array is pruned. If parsing below fails, later
        // calls still return early.
        invalidFonts.clear()
        val jsonString = PreferenceTools.getString(context, FONT_DOWNLOAD_SP_NAME, FONT_DOWNLOAD_KEY)
        try {
            val invalidIndexes = ArrayList<Int>()
            val localJson = JSONArray(jsonString)
            for (i in 0 until localJson.length()) {
                val fontJson = localJson.getJSONObject(i)
                val fontNameLocal = fontJson.optString(NAME)
                // Stored records are removed on name validity alone, whether or not their files
                // existed.
                if (FontNameUtils.isFontNameInvalid(fontNameLocal)) invalidIndexes.add(i)
            }
            //从后往前删除，避免索引错位
            invalidIndexes.asReversed().forEach {
                localJson.remove(it)
            }
            PreferenceTools.saveString(context, FONT_DOWNLOAD_SP_NAME, FONT_DOWNLOAD_KEY, localJson.toString())
        } catch (e: Exception) {
            LogUtils.w("clean invalid font name in sp err: $e");
        }
    }

}
