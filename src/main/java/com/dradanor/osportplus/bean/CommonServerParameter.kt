/*
 * Builds the common string parameters sent to the server with each request. valueMap combines the
 * stored phone fields with live bracelet data. When a bracelet address is available, it also adds
 * adapter and protocol IDs taken from preferences. Reading that data through getBtAddress2 and
 * getBtDevice also overwrites the btAddress and btdevice fields. crcValueMap separately pairs a
 * current time with a key computed from that same time.
 */
package com.dradanor.osportplus.bean

import com.dradanor.osportplus.Exception.Slog
import com.dradanor.osportplus.bluetoothlegatt.fitcloud.FitCloudBluetoothService
import com.dradanor.osportplus.data.PreferencesHelper
import com.dradanor.osportplus.utils.KUtils
import com.dradanor.osportplus.utils.UIUtils
import com.dradanor.osportplus.utils.Utils

/**
 * 存放与服务器交互的常用参数的JavaBean
 */
data class CommonServerParameter ( var androidId:String = "", // 手机唯一识别码UUID
                                   var phoneModel:String = "", //手机型号
                                   var phoneOsVersion:String= "", //手机的安卓系统版本

                                   var btAddress: String= "",// BTAddress 连接的手环的蓝牙地址，去掉“:”号，目前大写
                                   var btdevice: String= "",// BTDevice 连接的手环的蓝牙名称，去掉空格，目前大写
                                var fiId: String= "", //FIID 与手环连接的FI的ID
                                var clientType: String = "1",//手机类型，默认值为1
) {
    /**
     * 获取BTAddress 连接的手环的蓝牙地址，去掉“:”号，目前大写
     * */
    public fun getBtAddress2(): String {
        val deviceAddress = UIUtils.getDeviceAddress()
        // For example, "aa:bb:cc" becomes "AABBCC", and the result is also stored back into
        // btAddress.
        btAddress = deviceAddress.replace(":", "").uppercase()
        return btAddress
    }

    /**
     * BTDevice
     * 获取去掉空白字符并转为大写的蓝牙设备名称
     * */
    public fun getBtDevice(): String{
        // Removes every whitespace character after uppercasing, so "My Watch 2" becomes
        // "MYWATCH2". A null name yields an empty string.
        btdevice = UIUtils.getDeviceName().orEmpty().uppercase().replace("\\s".toRegex(), "")
        return btdevice
    }

    /**
     * 获取安卓语言的前缀
     * */
    public fun getLang():String{
        // Keeps only the part before the first underscore, so "zh_CN" gives "zh".
        val split = KUtils.getLanguageStr().split("_")
        return if(split.isNotEmpty()){
            split[0]
        }else{
            "en"
        }
    }
    // 获取全体常用参数的Map
    val valueMap: HashMap<String, String> get() {

        val valueMap = HashMap<String, String>()
        valueMap["UUID"] = androidId
        valueMap["phoneModel"] = phoneModel
        valueMap["phoneOSVersion"] = phoneOsVersion

        // The bracelet keys are added only when an address is present; otherwise the map has none
        // of them.
        if(getBtAddress2().isNotEmpty()){
            valueMap["btaddress"] = getBtAddress2()
            valueMap["btdevice"] = getBtDevice()
            valueMap["adapterID"] = getAdapterId()
            valueMap["protoID"] = getProtoId()

            Slog.d("输出getAdapterId()=${getAdapterId()}+getProtoId()${getProtoId()}")
        }


        valueMap["FIID"] = fiId

        valueMap["lang"] = getLang()
        valueMap["clientType"] = clientType

        valueMap["apppkg"] = Utils.getPackageName(UIUtils.getContext())
        valueMap["appver"] = KUtils.getVersionCode(UIUtils.getContext()).toString()
        return valueMap
    }
    // 获取时间与校验key的Map
    val crcValueMap: HashMap<String, String> get() {


        val timer = UIUtils.getTime()
        val valueMap = HashMap<String, String>()
        valueMap["time"] = timer.toString()
        // The key is computed from the same timer value that was stored under "time", so the two
        // stay consistent.
        val crc: String = UIUtils.getCrcKey(timer)
        valueMap["crcKey"] = crc
        return valueMap
    }
    private fun getAdapterId():String{
        // An unfinished DFU takes priority and uses its saved platform. Otherwise device type 8
        // takes its code from the FitCloud service.
        return if (PreferencesHelper.getInstance().kctUndoneDFUState) {
            PreferencesHelper.getInstance().kctUndoneDFUPlatform
        } else {
            if (PreferencesHelper.getInstance().deviceType == 8) {
                FitCloudBluetoothService.getInstance().getsaveFitCloudProjctCode()
            } else {
                PreferencesHelper.getInstance().platformCode?: ""
            }
        }
    }

    private fun getProtoId():String{
        // The device type number is sent as text, so 8 becomes "8".
        return "${PreferencesHelper.getInstance().deviceType}"
    }
}
