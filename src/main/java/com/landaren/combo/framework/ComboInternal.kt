/*
 * init registers the lifecycle observer and the tracer, then calls init on each module that
 * ModulesManager can load. The typed accessors cast a named module to an internal interface and
 * return null when the module is absent or does not implement it. Game calls arrive either through
 * invoke, which answers later by index, or through invokeReturn, which returns a string at once.
 * Both find the module's dispatcher through ModulesManager. Answers built by DefaultInvokeCallback
 * come back through answer, where callback interceptors may stop them before they reach the
 * transfer bridge.
 */
package com.landaren.combo.framework

import android.app.Application
import com.landaren.combo.SDKInternalTracer
import com.landaren.combo.base.ICallbackInterceptor
import com.landaren.combo.base.IInvokeInterceptor
import com.landaren.combo.bridge.TransferBridgeFactory
import com.landaren.combo.interf.IAttributionModuleInternal
import com.landaren.combo.interf.IChannelModule
import com.landaren.combo.interf.IInfoModule
import com.landaren.combo.interf.IInitDispatchModule
import com.landaren.combo.interf.ILaunchModuleInternal
import com.landaren.combo.interf.INoticeInternal
import com.landaren.combo.interf.IPayPlatformInternal
import com.landaren.combo.interf.IShareModule
import com.landaren.combo.interf.IUAModuleInternal
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The registry: it starts the modules, hands out the internal ones and routes the game's calls by
 * module name to the module's Dispatcher, and its answers back to the game.
 */
object ComboInternal {
    /**
     * Copy-on-write lists let interceptors be registered while a call is iterating over them.
     */
    private val invokeInterceptors = CopyOnWriteArrayList<IInvokeInterceptor>()
    private val callbackInterceptors = CopyOnWriteArrayList<ICallbackInterceptor>()

    fun init(application: Application) {
        // LifecycleObservable.init returns early once registered, so a repeated init does not add
        // the activity callbacks twice.
        LifecycleObservable.init(application)
        SDKInternalTracer.init()
        // Modules start in the map's order (launch, log, ua, attribution, account), and any whose
        // class is not present is skipped.
        ModulesManager.modules().forEach { it.init(application) }
    }

    fun launchInternal(): ILaunchModuleInternal? = ModulesManager.loadModule("launch") as? ILaunchModuleInternal

    fun uaInternal(): IUAModuleInternal? = ModulesManager.loadModule("ua") as? IUAModuleInternal

    fun accountChannelInternal(): IChannelModule? = ModulesManager.loadModule("account") as? IChannelModule

    fun noticeInternal(): INoticeInternal? = ModulesManager.loadModule("notice") as? INoticeInternal

    fun payPlatformInternal(): IPayPlatformInternal? = ModulesManager.loadModule("pay_platform") as? IPayPlatformInternal

    fun shareInternal(): IShareModule? = ModulesManager.loadModule("share") as? IShareModule

    fun info(): IInfoModule? = ModulesManager.loadModule("info") as? IInfoModule

    fun attributionInternal(): IAttributionModuleInternal? =
        ModulesManager.loadModule("attribution") as? IAttributionModuleInternal

    fun initDispatchModule(): IInitDispatchModule = InitDispatchModule

    fun registerInvokeInterceptor(interceptor: IInvokeInterceptor) {
        invokeInterceptors.add(interceptor)
    }

    fun registerCallbackInterceptor(interceptor: ICallbackInterceptor) {
        callbackInterceptors.add(interceptor)
    }

    /**
     * A game call that answers later, through [index].
     */
    fun invoke(moduleName: String, functionName: String, params: String?, index: Int) {
        SDKInternalTracer.reportInvoke(index, functionName, params ?: "")
        // The call is traced before the interceptors run. any stops at the first interceptor that
        // returns true, which ends the call, and later interceptors are not asked.
        if (invokeInterceptors.any { it.intercept(moduleName, functionName, params, index) }) return
        val dispatcher = ModulesManager.dispatcher(moduleName)
        if (dispatcher == null) {
            // A negative index means the game waits for no answer, so a missing module stays
            // silent; otherwise the game gets ret -10.
            if (index >= 0) {
                DefaultInvokeCallback(index, functionName).callback(-10, "no such module: $moduleName found in combo.")
            }
            return
        }
        dispatcher.invoke(functionName, params, index)
    }

    /**
     * A game call answered at once.
     */
    fun invokeReturn(moduleName: String, functionName: String, params: String?): String {
        // The fallback answer for a missing module is traced like any other result.
        val result = ModulesManager.dispatcher(moduleName)?.invokeReturn(functionName, params)
            ?: "{\"ret\":\"-10\",\"msg\":\"no such module: $moduleName found in combo.\"}"
        SDKInternalTracer.reportInvokeReturn(functionName, params, result)
        return result
    }

    internal fun answer(index: Int, functionName: String, result: String) {
        // Interceptors see the finished JSON first. If the bridge is null, the answer is dropped.
        if (callbackInterceptors.any { it.intercept(index, functionName, result) }) return
        TransferBridgeFactory.bridge()?.callback(index, result)
    }
}
