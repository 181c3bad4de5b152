/*
 * Obtains the OAID, VAID and AAID device identifiers from the MSA SDK, which it reaches only
 * through reflection. It keeps them in memory and also saves them through OAIDSPUtils. init stores
 * the application context, which fetchOAID passes to InitSdk and the getters use to read saved
 * values. fetchOAID registers a proxy listener, and its callback passes the supplier to one of two
 * processSupplier overloads, which store the ids and report the result. Every failure path writes
 * error_<code> into all three ids and notifies the registered listener.
 */
package com.landaren.platform.sdk.devicefp.cn

import android.content.Context
import android.util.Log
import com.landaren.platform.sdk.devicefp.cn.utils.OAIDSPUtils
import com.landaren.platform.sdk.devicefp.cn.utils.ReflectionUtils
import java.lang.reflect.InvocationHandler
import java.lang.reflect.Method

object OAIDHelper {
    private const val TAG = "OAIDHelper"

    /**
     * Stays null until init is called. While it is null, the getters return only in-memory values
     * and nothing is saved.
     */
    private var applicationContext: Context? = null

    /**
     * Holds the last fetched id or an error_<code> marker. The getters return this only when no
     * non-empty saved value exists.
     */
    private var oaid: String? = null

    private var vaid: String? = null

    private var aaid: String? = null

    /**
     * Only one listener is kept, and registerListener overwrites it.
     */
    internal var listener: IOAIDHelperListener? = null

    fun init(context: Context) {
        applicationContext = context.applicationContext
    }

    fun fetchOAID() {
        Log.i(TAG, "get oaid start")
        // Stays null if reflection throws, so processInitResult then matches no code and adds no
        // second report.
        var res: Any? = null
        try {
            val mdidSdkHelper = ReflectionUtils.newInstance("com.bun.miitmdid.core.MdidSdkHelper")
            // The value InitSdk returns is later read as an Int status. The identifiers arrive
            // through the proxy passed as the third argument.
            res = ReflectionUtils.invokeMethod(
                mdidSdkHelper, "InitSdk", arrayOf(
                    Context::class.java, Boolean::class.java,
                    ReflectionUtils.getClass("com.bun.miitmdid.interfaces.IIdentifierListener")
                ), arrayOf(
                    applicationContext, true,
                    ReflectionUtils.newInstanceInterface(OAIDHelper::class.java.classLoader, "com.bun.miitmdid.interfaces.IIdentifierListener", object : InitResultProxy {
                        override fun invoke(proxy: Any?, method: Method?, args: Array<Any?>?): Any? {
                            when {
                                // Two arguments match the older callback (support flag, supplier)
                                // and one argument matches the newer callback (supplier only). Any
                                // other count, or null args, is reported as 1001001.
                                args == null || args.size != 1 -> {
                                    if (args != null && args.size == 2) {
                                        processSupplier(args[0], args[1])
                                    } else {
                                        fillingErrorId(1001001)
                                        listener?.onResult(OAIDStage.INIT, 1001001, "init result args invalid!")
                                    }
                                }
                                else                     -> {
                                    val supplier = args[0]
                                    processSupplier(supplier)
                                }
                            }
                            return null
                        }
                    })
                )
            )
        } catch (e: Exception) {
            // Errors as well as exceptions are caught, so linkage failures while loading the SDK
            // classes are reported with the same 1001004 code.
            e.printStackTrace()
            fillingErrorId(1001004)
            listener?.onResult(OAIDStage.INIT, 1001004, e.toString())
        } catch (e: Error) {
            e.printStackTrace()
            fillingErrorId(1001004)
            listener?.onResult(OAIDStage.INIT, 1001004, e.message ?: "reflection error!")
        }
        // This runs even after a caught failure. A null or unlisted code changes nothing, which
        // leaves the outcome to the callback.
        processInitResult(res as Int?)
    }

    interface InitResultProxy : InvocationHandler

    /**
     * Prefers the saved value, so an id stored by an earlier fetch is returned even before the
     * current fetch completes. Otherwise it returns the in-memory value, which may be null or an
     * error marker.
     */
    fun getOAID(): String? {
        val oaid = applicationContext?.let {
            OAIDSPUtils.getOAID(it)
        }
        if (!oaid.isNullOrEmpty()) {
            return oaid
        }
        return this.oaid
    }

    /**
     * Uses the same lookup order as getOAID.
     */
    fun getVAID(): String? {
        val vaid = applicationContext?.let {
            OAIDSPUtils.getVAID(it)
        }
        if (!vaid.isNullOrEmpty()) {
            return vaid
        }
        return this.vaid
    }

    /**
     * Uses the same lookup order as getOAID.
     */
    fun getAAID(): String? {
        val aaid = applicationContext?.let {
            OAIDSPUtils.getAAID(it)
        }
        if (!aaid.isNullOrEmpty()) {
            return aaid
        }
        return this.aaid
    }

    fun registerListener(listener: IOAIDHelperListener) {
        this.listener = listener
    }

    /**
     * Each listed status overwrites all ids with its own code and sends an INIT_END report. For
     * example, 1008612 yields "error_1008612" for all three ids.
     */
    private fun processInitResult(res: Int?) {
        when (res) {
            1008611 -> {
                fillingErrorId(1008611)
                listener?.onResult(OAIDStage.INIT_END, 1008611, "manufacturer not support!")
            }
            1008612 -> {
                fillingErrorId(1008612)
                listener?.onResult(OAIDStage.INIT_END, 1008612, "device not support!")
            }
            1008613 -> {
                fillingErrorId(1008613)
                listener?.onResult(OAIDStage.INIT_END, 1008613, "load config file error!")
            }
            1008615 -> {
                fillingErrorId(1008615)
                listener?.onResult(OAIDStage.INIT_END, 1008615, "sdk call error!")
            }
            1008616 -> {
                fillingErrorId(1008616)
                listener?.onResult(OAIDStage.INIT_END, 1008616, "cer file not exist or invalied!")
            }
        }
    }

    /**
     * Handles the newer callback, where the supplier alone provides the support flag and the ids.
     * A null supplier marks all ids with 1001002 and returns early.
     */
    internal fun processSupplier(supplier: Any?) {
        Log.i(TAG, "use oaid version:1.2.1")
        if (supplier == null) {
            fillingErrorId(1001002)
            listener?.onResult(OAIDStage.INIT_END, 1001002, "init result supplier null!")
            return
        }
        // isSupport only appears in the failure message. Reading the ids does not depend on it.
        val isSupport = ReflectionUtils.invokeMethod(supplier, "isSupported", null, null) as Boolean?


        this.oaid = ReflectionUtils.invokeMethod(supplier, "getOAID", null, null) as String?
        this.vaid = ReflectionUtils.invokeMethod(supplier, "getVAID", null, null) as String?
        this.aaid = ReflectionUtils.invokeMethod(supplier, "getAAID", null, null) as String?
        if (oaid.isNullOrEmpty()) {
            // An empty id becomes error_1001003 only in memory. Only real values are saved, so an
            // id stored earlier survives a failed fetch and is still returned by the getters.
            oaid = "error_1001003"
        } else {
            applicationContext?.let { OAIDSPUtils.saveOAID(it, oaid!!) }
        }
        if (vaid.isNullOrEmpty()) {
            vaid = "error_1001003"
        } else {
            applicationContext?.let { OAIDSPUtils.saveVAID(it, vaid!!) }
        }
        if (aaid.isNullOrEmpty()) {
            aaid = "error_1001003"
        } else {
            applicationContext?.let { OAIDSPUtils.saveAAID(it, aaid!!) }
        }

        Log.i(TAG, "get oaid finish")
        // Success is judged by the OAID alone. Code 0 is reported even when VAID or AAID holds the
        // error marker.
        if (oaid?.startsWith("error_") == true) {
            listener?.onResult(OAIDStage.INIT_END, 1001003, "oaid: $oaid,\nvaid:$vaid,\naaid:$aaid,\nisSupport:$isSupport")
        } else {
            listener?.onResult(OAIDStage.INIT_END, 0, "oaid: $oaid,\nvaid:$vaid,\naaid:$aaid")
        }
    }

    /**
     * Handles the older callback, where the support flag comes as a separate argument. Otherwise
     * it follows the single-argument version but logs no finish message.
     */
    internal fun processSupplier(support: Any?, supplier: Any?) {
        Log.i(TAG, "use oaid version:1.0.25")
        val isSupport = support as Boolean?

        if (supplier == null) {
            fillingErrorId(1001002)
            listener?.onResult(OAIDStage.INIT_END, 1001002, "init result supplier null!")
            return
        }
        this.oaid = ReflectionUtils.invokeMethod(supplier, "getOAID", null, null) as String?
        this.vaid = ReflectionUtils.invokeMethod(supplier, "getVAID", null, null) as String?
        this.aaid = ReflectionUtils.invokeMethod(supplier, "getAAID", null, null) as String?

        if (oaid.isNullOrEmpty()) {
            oaid = "error_1001003"
        } else {
            applicationContext?.let { OAIDSPUtils.saveOAID(it, oaid!!) }
        }
        if (vaid.isNullOrEmpty()) {
            vaid = "error_1001003"
        } else {
            applicationContext?.let { OAIDSPUtils.saveVAID(it, vaid!!) }
        }
        if (aaid.isNullOrEmpty()) {
            aaid = "error_1001003"
        } else {
            applicationContext?.let { OAIDSPUtils.saveAAID(it, aaid!!) }
        }
        if (oaid?.startsWith("error_") == true) {
            listener?.onResult(OAIDStage.INIT_END, 1001003, "oaid: $oaid,\nvaid:$vaid,\naaid:$aaid,\nisSupport:$isSupport")
        } else {
            listener?.onResult(OAIDStage.INIT_END, 0, "oaid: $oaid,\nvaid:$vaid,\naaid:$aaid")
        }
    }

    /**
     * Overwrites all three in-memory ids with error_<errCode> and leaves saved values untouched,
     * so a getter still returns a stored id if one exists.
     */
    internal fun fillingErrorId(errCode: Int) {
        oaid = "error_$errCode"
        vaid = "error_$errCode"
        this.aaid = "error_$errCode"
    }


}
