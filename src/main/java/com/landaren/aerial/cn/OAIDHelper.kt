/*
 * Reads the device OAID through com.bun.miitmdid.core.MdidSdkHelper, which is reached only by
 * reflection, and gives InitSdk a dynamic proxy for its listener interface. InitSdk's return code
 * goes to processInitResult. The proxy's callback goes to one of the two processSupplier
 * overloads, chosen by argument count. Each failure writes an "error_<code>" marker into the
 * shared oaid field and notifies the listener. A real OAID is also persisted through SPUtils, and
 * getOAID reads that cache first. Register the listener before init, or early results are dropped.
 */
package com.landaren.aerial.cn

import android.content.Context
import android.util.Log
import com.landaren.aerial.cn.utils.ReflectionUtils
import com.landaren.aerial.cn.utils.SPUtils
import com.landaren.aerial.core.utils.LogUtil
import com.landaren.platform.sdk.devicefp.cn.IOAIDHelperListener
import com.landaren.platform.sdk.devicefp.cn.OAIDStage
import java.lang.reflect.InvocationHandler
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method

internal object OAIDHelper {
    /**
     * Holds the last outcome: a real OAID or an "error_<code>" marker. It stays null if neither
     * InitSdk's return code nor the callback matched a handled case.
     */
    private var oaid:String? = null

    private const val TAG: String = "OAIDHelper"

    /**
     * Single listener slot that registerListener replaces; while it is null, every onResult call
     * is skipped.
     */
    private var listener:IOAIDHelperListener? = null

    /**
     * SPUtils is initialized first so that processSupplier can save the OAID and getOAID can read
     * the cache.
     */
    fun init(context: Context) {
        SPUtils.init(context)

        LogUtil.d("get oaid start")

        // Null when InitSdk returned null or reflection failed, including a ClassCastException
        // from the Int cast. processInitResult then does nothing.
        var ret:Int?
        try {
            // 反射获取SDK对象
            val mdidSdkHelper = ReflectionUtils.newInstance("com.bun.miitmdid.core.MdidSdkHelper")
            // 反射调用 InitSdk 方法
            ret = ReflectionUtils.invokeMethod(
                mdidSdkHelper,
                "InitSdk",
                arrayOf(
                    Context::class.java,
                    Boolean::class.javaPrimitiveType,
                    ReflectionUtils.getClass("com.bun.miitmdid.interfaces.IIdentifierListener")
                ),
                arrayOf(
                    context.applicationContext, true,
                    // 代理InvocationHandler接口
                    ReflectionUtils.newInstanceInterface(
                        OAIDHelper::class.java.classLoader,
                        "com.bun.miitmdid.interfaces.IIdentifierListener",
                        object : InitResultProxy {
                            // Routes calls by argument count, not by method name. One argument is
                            // the supplier, two or more are the support flag then the supplier,
                            // and an empty array produces no notification.
                            override fun invoke(proxy: Any?, method: Method?, args: Array<out Any?>?): Any? {
                                if (args == null) {
                                    fillingErrorId(REFLECT_INIT_ERROR_CALLBACK_ARGS_NULL)
                                    listener?.onResult(
                                        OAIDStage.INIT_END,
                                        REFLECT_INIT_ERROR_CALLBACK_ARGS_NULL,
                                        "init result args null!"
                                    )
                                    return null
                                }
                                // 1.2.1 passes only the supplier, 1.0.25 passes the support flag and the supplier
                                if (args.size == 1) {
                                    processSupplier(args[0])
                                } else if (args.size >= 2) {
                                    processSupplier(args[0], args[1])
                                }
                                return null
                            }
                        }
                    )
                )
            ) as Int?
        } catch (e: Exception) {
            // Any exception while building or invoking the reflective call is reported at the INIT
            // stage with its text. ret is cleared so that processInitResult adds nothing.
            e.printStackTrace()
            ret = null
            fillingErrorId(REFLECT_INIT_ERROR_OTHER)
            listener?.onResult(
                OAIDStage.INIT,
                REFLECT_INIT_ERROR_OTHER,
                e.toString()
            )
        } catch (error: Error) {
            // Errors, such as linkage failures when the SDK classes cannot be loaded, are handled
            // the same way, with a fallback message when the error has none.
            error.printStackTrace()
            ret = null
            fillingErrorId(REFLECT_INIT_ERROR_OTHER)
            listener?.onResult(
                OAIDStage.INIT,
                REFLECT_INIT_ERROR_OTHER,
                error.message ?: "reflection error!"
            )
        }


        processInitResult(ret)
    }

    /**
     * The persisted OAID wins over the field, so after one successful run a later failure's marker
     * is hidden from callers. With nothing cached, this returns the field, which may be null or a
     * marker.
     */
    @JvmStatic
    fun getOAID() :String? {
        val cacheOaid = SPUtils.getOAID()
        if (cacheOaid.isNotEmpty()) {
            return cacheOaid
        }

        return oaid
    }

    fun registerListener(listener: IOAIDHelperListener) {
        this.listener = listener
    }



    /**
     * Handles only the five listed InitSdk failure codes. Any other value, including null, leaves
     * oaid untouched and leaves reporting to the callback. For example, ret 1008612 sets oaid to
     * "error_1008612" and sends INIT_END with "device not support!".
     */
    private fun processInitResult(ret:Int?) {
        when(ret) {
            CALL_INIT_ERROR_MANUFACTURER_NOSUPPORT_CODE -> {
                fillingErrorId(CALL_INIT_ERROR_MANUFACTURER_NOSUPPORT_CODE)
                listener?.onResult(
                    OAIDStage.INIT_END,
                    CALL_INIT_ERROR_MANUFACTURER_NOSUPPORT_CODE,
                    "manufacturer not support!"
                )
            }
            CALL_INIT_ERROR_DEVICE_NOSUPPORT_CODE -> {
                fillingErrorId(CALL_INIT_ERROR_DEVICE_NOSUPPORT_CODE)
                listener?.onResult(
                    OAIDStage.INIT_END,
                    CALL_INIT_ERROR_DEVICE_NOSUPPORT_CODE,
                    "device not support!"
                )
            }
            CALL_INIT_ERROR_LOAD_CONFIGFILE_CODE -> {
                fillingErrorId(CALL_INIT_ERROR_LOAD_CONFIGFILE_CODE)
                listener?.onResult(
                    OAIDStage.INIT_END,
                    CALL_INIT_ERROR_LOAD_CONFIGFILE_CODE,
                    "load config file error!"
                )
            }
            CALL_INIT_ERROR_CERT_ERROR_CODE -> {
                fillingErrorId(CALL_INIT_ERROR_CERT_ERROR_CODE)
                listener?.onResult(
                    OAIDStage.INIT_END,
                    CALL_INIT_ERROR_CERT_ERROR_CODE,
                    "cer file not exist or invalied!"
                )
            }
            CALL_INIT_ERROR_SDK_CALL_ERROR_CODE -> {
                fillingErrorId(CALL_INIT_ERROR_SDK_CALL_ERROR_CODE)
                listener?.onResult(
                    OAIDStage.INIT_END,
                    CALL_INIT_ERROR_SDK_CALL_ERROR_CODE,
                    "sdk call error!"
                )
            }
        }
    }

    /**
     * isSupported is read only for the failure message. A null or empty getOAID result becomes
     * "error_2004", so a non-null supplier ends in a 2004 or 2000 notification unless a reflective
     * call throws.
     */
    @Throws(InvocationTargetException::class)
    fun processSupplier(supplier: Any?) {// new supplier 1.2.1版本
        Log.i(TAG, "use oaid version:1.2.1")
        if (supplier == null) {
            fillingErrorId(REFLECT_INIT_ERROR_CALLBACK_SUPPLIER_NULL)
            listener?.onResult(
                OAIDStage.INIT_END,
                REFLECT_INIT_ERROR_CALLBACK_SUPPLIER_NULL,
                "init result supplier null!"
            )
            return
        }
        val isSupport = ReflectionUtils.invokeMethod(supplier, "isSupported", null, null) as Boolean?
        oaid = ReflectionUtils.invokeMethod(supplier, "getOAID", null, null) as String?
        if (oaid.isNullOrEmpty()) {
            oaid =
                "error_" + REFLECT_INIT_ERROR_ID_EMPTY
        } else {
            // Only non-empty OAIDs reach SPUtils, so this class never persists a marker.
            SPUtils.saveOAID(oaid!!)
        }

        LogUtil.d("oaid: $oaid")

        if (oaid?.startsWith("error_") == true) {
            listener?.onResult(
                OAIDStage.INIT_END,
                REFLECT_INIT_ERROR_ID_EMPTY,
                "oaid: $oaid,\nisSupport:$isSupport"
            )
        } else {
            listener?.onResult(
                OAIDStage.INIT_END,
                GET_OAID_SUCCEED_CODE,
                "oaid: $oaid"
            )
        }
    }

    /**
     * The support flag is checked before the supplier, so an unsupported device reports 1008611
     * without reading any id.
     */
    @Throws(InvocationTargetException::class)
    fun processSupplier(support: Any?, supplier: Any?) {// new supplier 1.0.25版本
        Log.i(TAG, "use oaid version:1.0.25")
        // A flag that is null or not a Boolean counts as unsupported.
        val isSupport = (support as? Boolean) ?: false
        if (!isSupport) {
            fillingErrorId(CALL_INIT_ERROR_MANUFACTURER_NOSUPPORT_CODE)
            listener?.onResult(
                OAIDStage.INIT_END,
                CALL_INIT_ERROR_MANUFACTURER_NOSUPPORT_CODE,
                "manufacturer not support!"
            )
            return
        }
        if (supplier == null) {
            fillingErrorId(REFLECT_INIT_ERROR_CALLBACK_SUPPLIER_NULL)
            listener?.onResult(
                OAIDStage.INIT_END,
                REFLECT_INIT_ERROR_CALLBACK_SUPPLIER_NULL,
                "init result supplier null!"
            )
            return
        }
        // Same handling as the one-argument overload: an empty result becomes "error_2004" and a
        // non-empty one is saved. isSupport is always true at this point.
        oaid = ReflectionUtils.invokeMethod(supplier, "getOAID", null, null) as String?
        if (oaid.isNullOrEmpty()) {
            oaid =
                "error_" + REFLECT_INIT_ERROR_ID_EMPTY
        } else {
            SPUtils.saveOAID(oaid!!)
        }

        LogUtil.d("oaid: $oaid")

        if (oaid?.startsWith("error_") == true) {
            listener?.onResult(
                OAIDStage.INIT_END,
                REFLECT_INIT_ERROR_ID_EMPTY,
                "oaid: $oaid,\nisSupport:$isSupport"
            )
        }else {
            listener?.onResult(
                OAIDStage.INIT_END,
                GET_OAID_SUCCEED_CODE,
                "oaid: $oaid"
            )
        }
    }

    /**
     * Overwrites whatever the field held, even a real OAID from an earlier callback, while the
     * persisted copy stays and still wins in getOAID. For example, code 2003 gives "error_2003".
     */
    fun fillingErrorId(errCode: Int) {
        oaid = "error_$errCode"
    }

    interface InitResultProxy : InvocationHandler

}
