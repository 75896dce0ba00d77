/*
 * Helpers for phone, store, date, network, version and checksum tasks, all held in a companion
 * object with no state of their own beyond the FORMAT constant. The main flow is URL building:
 * getUrlAppendString merges a URL's own query with the shared parameter maps of
 * OsportApplication.serverParameter. getFaqByLanguage and getPrivacyPolicyByLanguage run
 * remote-config URLs through it, then swap a marker for a language-specific page suffix.
 * returnFirmState sends the same shared maps with a firmware update result through a Retrofit
 * call.
 */
package com.dradanor.osportplus.utils

import android.Manifest
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Build
import android.telecom.TelecomManager
import android.telephony.TelephonyManager
import android.util.Log

import androidx.core.app.ActivityCompat

import com.dradanor.osportplus.Exception.Slog
import com.dradanor.osportplus.function.firmware.ota.service.OTAService
import com.dradanor.osportplus.main.OsportApplication

import java.net.URL
import java.text.SimpleDateFormat
import java.util.Date
import java.util.zip.CRC32

import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class KUtils {
    companion object {
        /**
         * Tries the public TelecomManager.endCall on Android P and later, then falls back to the
         * hidden getITelephony().endCall() through reflection; true means one of the two paths
         * reported success or completed without throwing.
         */
        fun endCall(): Boolean {
            val context = UIUtils.getContext()

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                val telecomManager = context.getSystemService(Context.TELECOM_SERVICE) as TelecomManager
                if (ActivityCompat.checkSelfPermission(
                        context,
                        Manifest.permission.ANSWER_PHONE_CALLS
                    ) != PackageManager.PERMISSION_GRANTED
                ) {
                    // Without ANSWER_PHONE_CALLS the call is not ended, so false is returned.
                    return false
                }
                val result = telecomManager.endCall()
                if (result) {
                    return true
                }
            }

            // Reached on pre-P devices, or on P and later when TelecomManager.endCall returned
            // false; any reflection or invocation failure is logged and gives false.
            try {
                val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
                val c = Class.forName(tm.javaClass.name)

                val m = c.getDeclaredMethod("getITelephony")
                m.isAccessible = true
                val telephonyService = m.invoke(tm) // 获取实例
                val telephonyClass = Class.forName(telephonyService.javaClass.name)
                val mEndCall = telephonyClass.getDeclaredMethod("endCall")
                mEndCall.invoke(telephonyService)

                return true
            } catch (e: Exception) {
                Log.e("EndCall", "EndCall Error", e)

                return false
            }
        }

        /**
         * Prefers the Play Store app through a market URI pinned to its package; if nothing
         * resolves that intent, it falls back to the web listing, and if that does not resolve
         * either, nothing happens.
         */
        fun rateNow(context: Context) {

            try {
                val intent = Intent(Intent.ACTION_VIEW).apply {
                    data = Uri.parse("market://details?id=${UIUtils.getContext().packageName}")
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    setPackage("com.android.vending")
                }
                if (intent.resolveActivity(context.packageManager) != null) {
                    context.startActivity(intent)
                } else {
                    val intent = Intent(Intent.ACTION_VIEW).apply {
                        data = Uri.parse("https://play.google.com/store/apps/details?id=${UIUtils.getContext().packageName}")
                    }
                    if (intent.resolveActivity(context.packageManager) != null) {
                        context.startActivity(intent)
                    }
                }
            } catch (e: ActivityNotFoundException) {
                e.printStackTrace()
            }
        }

        fun date2Str(d: Date?): String {
            return date2Str(d, null)
        }

        /**
         * A null date gives an empty string, and a null or empty format falls back to FORMAT, a
         * 24-hour year-month-day hours:minutes:seconds pattern; a new SimpleDateFormat per call
         * means no formatter, which is not thread-safe, is shared between callers.
         */
        fun date2Str(d: Date?, format: String?): String {
            if (d == null)
                return ""
            val sdf = SimpleDateFormat(
                if (format != null && !format.isEmpty())
                    format
                else
                    FORMAT
            )
            return sdf.format(d)
        }

        fun getLanguageStr(): String {
            return "cn"
        }

        /**
         * Matches on the prefix only, so any string starting with http passes, and an https string
         * already satisfies the http check.
         */
        fun isHttpUrl(str: String): Boolean {
            return str.startsWith("https") or str.startsWith("http")
        }

        /**
         * On M and later, the active network counts only when it has a Wi-Fi, cellular or Ethernet
         * transport, and a network with only other transports gives false; older versions rely on
         * NetworkInfo.isConnected, with no active network giving false.
         */
        fun isConnected(context: Context): Boolean {
            val manager =
                context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val networkCapabilities = manager.getNetworkCapabilities(manager.activeNetwork)
                return if (networkCapabilities != null) {
                    (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                            || networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) || networkCapabilities.hasTransport(
                        NetworkCapabilities.TRANSPORT_ETHERNET
                    ))
                } else false
            } else {
                val activeNetworkInfo = manager.activeNetworkInfo
                return if (activeNetworkInfo == null) {
                    false
                } else activeNetworkInfo.isConnected
            }
        }

        const val FORMAT = "yyyy-MM-dd HH:mm:ss"

        /**
         * Gives an empty string when the package lookup throws NameNotFoundException.
         */
        fun getVerName(context: Context): String {
            return try {
                context.packageManager.getPackageInfo(
                    context.packageName,
                    0
                ).versionName
            } catch (e: PackageManager.NameNotFoundException) {
                ""
            }
        }

        /**
         * Locks on the companion object and returns 0 if the lookup throws anything.
         */
        @Synchronized
        fun getVersionCode(context: Context): Int {
            try {
                val manager = context.packageManager
                val info = manager.getPackageInfo(context.packageName, 0)
                return info.versionCode
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return 0
        }

        /**
         * Hashes the string's bytes in the default charset and prints the unsigned 32-bit value as
         * eight zero-padded lowercase hex digits, so a value of 0x1a2b becomes 00001a2b.
         */
        fun Crc32(str: String): String {
            val crc = CRC32()
            crc.update(str.toByteArray())
            return String.format("%08x", crc.value)
        }


        /**
         * 返回以拼接好的 CommonServerParameter 字段的URL
         */
        fun getUrlAppendString(
            fbrcUrl: String,
            hasCrc: Boolean = false
        ): String {
            // A string without a known protocol makes URL throw MalformedURLException, and that
            // exception reaches the caller.
            val url = URL(fbrcUrl)

            val result = StringBuilder()

            // 取已有的参数，去重
            val serverParameterInUrl = HashMap<String, String>()
            // query is null when the URL has no "?", and then only the shared parameters are
            // written.
            if (url.query != null) {
                val s = url.query.split("&")
                for (i in s.indices) {
                    if (s[i].isNotEmpty()) {
                        val w = s[i].split("=", limit = 2)
                        // Each non-empty pair is split at its first "="; a pair without "=" gets an
                        // empty value, and a later duplicate key overwrites an earlier one.
                        serverParameterInUrl[w[0]] = w.getOrElse(1) { "" }
                    }
                }
            }

            // 通用参数添加
            val par = OsportApplication.serverParameter
            // valueMap builds a new map on every call, so keys found in one URL's query do not
            // reach later calls.
            val basicParameter = par.valueMap
            for (en in serverParameterInUrl) { // url本来就有的参数
                val key = en.key
                val value = en.value
                // Shared parameters win over URL keys of the same name: for a query a=1&lang=x
                // where lang is also a shared key, the shared lang is kept and a=1 is added.
                if (!basicParameter.containsKey(key)) {
                    basicParameter[key] = value
                }
            }
            for (en in basicParameter.entries) {
                val key = en.key
                val value = en.value
                // Keys and values are written as they are, with no URL encoding, in the map's
                // iteration order.
                if (result.isNotEmpty()) {
                    result.append("&")
                }
                result.append(key)
                result.append("=")
                result.append(value)
            }

            // CRC parameters are added after the others without checking for repeats, so a key
            // present in both maps is written twice.
            if (hasCrc) {
                // crc 校验捕捉端的信息
                val crcParameter = par.crcValueMap
                for (en in crcParameter.entries) {
                    val key = en.key
                    val value = en.value
                    if (result.isNotEmpty()) {
                        result.append("&")
                    }
                    result.append(key)
                    result.append("=")
                    result.append(value)
                }
            }

            // 通用参数添加结束

            // 处理有端口和无端口的情况
            val resultUrl = if (url.port == -1) {
                "${url.protocol}://${url.host}${url.path}?$result"
            } else {
                "${url.protocol}://${url.host}:${url.port}${url.path}?$result"
            }
            // A port of -1 means the input named none, so none is written; any fragment of the
            // input is dropped, and "?" is written even when there are no parameters.
            return resultUrl
        }

        /**
         * 返回升级状态
         * firmwareId：固件ID
         * curVersion：固件版本
         * targetVersion：目标版本
         * updateState：更新的结果
         */
        fun returnFirmState(
            firmwareId: String,
            curVersion: String,
            targetVersion: String,
            updateState: String
        ) {

            // Nothing is sent when the base URL is empty or not http; otherwise the report goes
            // out asynchronously and the outcome is only logged.
            val par = OsportApplication.serverParameter

            val url = FBRCUtils.getBaseUrl()
            if (url.isNotEmpty() && NetUtils.isHttpUrl(url)) {
                val retrofit = RetrofitUtil.getInstance().getRetrofit(false, url)
                val firmLateRequest = retrofit.create(
                    OTAService::class.java
                )
                val call = firmLateRequest.returnUpdateState(
                    par.valueMap, par.crcValueMap,
                    firmwareId,
                    curVersion,
                    targetVersion,
                    updateState
                )
                // A null call means nothing is sent.
                call?.enqueue(object : Callback<ResponseBody?> {
                    override fun onResponse(
                        call: Call<ResponseBody?>,
                        response: Response<ResponseBody?>
                    ) {
                        Slog.d("固件反馈  " + response.body()?.string())
                    }

                    override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                        Slog.e("升级状态返回失败", t)
                    }
                })
            }

        }

        /**
         * 返回对应语言的 faq
         */
        fun getFaqByLanguage(): String {
            // 获取语言后缀
            val splitStr: String = "-" + UtilTools.getLanguage() + ".html"

            //根据 status 获取对应的 智能化程度
            val status =
                OsportApplication.getRemoteConfig().getString("support_status")
            var faqUrl = OsportApplication.getRemoteConfig().getString("faq_url")
            // Putting support_status into the query lets getUrlAppendString merge it with the
            // shared parameters, where a shared key of the same name would replace it.
            faqUrl = "$faqUrl?support_status=$status"
            var endStr = getUrlAppendString(faqUrl)
            Slog.d("faq_url：" + endStr)

            //根据类型把对应的后缀放入
            if (endStr.contains(Constants.uriCondition)) {
                // Only the first matching marker kind is replaced, but every occurrence of it;
                // with language en, each marker becomes -en.html.
                endStr = endStr.replace(Constants.uriCondition, splitStr)
            } else if (endStr.contains(Constants.uriConditionPHP)) {
                endStr = endStr.replace(Constants.uriConditionPHP, splitStr)
            }

            return endStr
        }

        /**
         * 返回对应语言的隐私政策
         */
        fun getPrivacyPolicyByLanguage(): String {
            // 获取语言后缀
            val splitStr: String = "-" + UtilTools.getLanguage() + ".html"

            // Unlike the FAQ, no support_status is added, but the markers are checked in the same
            // order.
            val policyUrl = OsportApplication.getRemoteConfig().getString("privacypolicy_url")
            val endStr = getUrlAppendString(policyUrl)


            //根据类型把对应的后缀放入
            return when{
                endStr.contains(Constants.uriCondition) -> endStr.replace(Constants.uriCondition, splitStr)
                endStr.contains(Constants.uriConditionPHP) -> endStr.replace(Constants.uriConditionPHP, splitStr)
                else -> endStr
            }
        }

    }
}
