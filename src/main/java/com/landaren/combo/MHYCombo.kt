/*
 * Gives the app one entry point to the combo modules. Each accessor fetches its module from
 * ComboInternal or ModulesManager. When the launch module reports global auto-test, the accessor
 * returns AutoTestInvocationHandler's proxyInstance in its place. The flag is read on every call,
 * so a module fetched before setGlobalAutoTest keeps the form it had then. Initialisation and
 * interceptor registration pass straight through to the same internals.
 */
package com.landaren.combo

import android.text.TextUtils
import com.landaren.combo.base.ICallbackInterceptor
import com.landaren.combo.base.IInvokeInterceptor
import com.landaren.combo.framework.ComboInternal
import com.landaren.combo.framework.ModulesManager
import com.landaren.combo.interf.IChannelModule
import com.landaren.combo.interf.IDownloadModule
import com.landaren.combo.interf.IInfoModule
import com.landaren.combo.interf.IInitDispatchModule
import com.landaren.combo.interf.ILaunchModuleInternal
import com.landaren.combo.interf.INoticeInternal
import com.landaren.combo.interf.INoticeModule
import com.landaren.combo.interf.IShareModule
import com.landaren.combo.interf.IUAModule
import com.landaren.combo.interf.IUAModuleInternal

object MHYCombo {
    /**
     * Goes through initDispatchModule, so under auto-test these setters reach the wrapped module.
     * TextUtils.isEmpty is true for an empty gameBiz, so env 2 with gameBiz "" calls
     * setEnvironmentForInit("2"). With a non-empty gameBiz the Int and the gameBiz are sent
     * together. The language is set in both cases.
     */
    fun init(env: Int, gameBiz: String, lang: String) {
        val module = initDispatchModule()
        if (TextUtils.isEmpty(gameBiz)) {
            module.setEnvironmentForInit(env.toString())
        } else {
            module.setEnvironmentAndGameBizForInit(env, gameBiz)
        }
        module.setLanguageForInit(lang)
    }

    fun setGlobalAutoTest(isOpen: Boolean) {
        // The flag is passed as the string "true" or "false". With no launch module the call does
        // nothing, and the accessors, which also need a launch module, return modules unwrapped.
        ComboInternal.launchInternal()?.setGlobalAutoTest(isOpen.toString())
    }

    fun accountModule(): IChannelModule? {
        var module: IChannelModule? = ComboInternal.accountChannelInternal()
        val launchModule: ILaunchModuleInternal? = ComboInternal.launchInternal()
        // Wraps whatever accountChannelInternal returned, null included. Without auto-test the
        // module is returned as fetched.
        if (launchModule != null && launchModule.isGlobalAutoTest) {
            module = AutoTestInvocationHandler(module).proxyInstance as IChannelModule?
        }
        return module
    }

    fun uaModule(): IUAModule? {
        var moduleTemp: IUAModuleInternal? = ComboInternal.uaInternal()
        val launchModule: ILaunchModuleInternal? = ComboInternal.launchInternal()
        val module: IUAModule?
        if (launchModule != null && launchModule.isGlobalAutoTest) {
            // Under auto-test a missing module stays null instead of being wrapped. Otherwise the
            // internal type is handed out as the public IUAModule.
            module = if (moduleTemp != null) {
                (AutoTestInvocationHandler(moduleTemp).proxyInstance) as IUAModule?
            } else {
                null
            }
        } else {
            module = moduleTemp
        }
        return module
    }

    fun downloadModule(): IDownloadModule? {
        // Loaded by the "download" key from ModulesManager instead of ComboInternal. The nullable
        // cast yields null when the loader returns null, but a module of another type would throw
        // ClassCastException.
        var moduleTemp: IDownloadModule? =
            ModulesManager.loadModule("download") as IDownloadModule?
        val launchModule: ILaunchModuleInternal? = ComboInternal.launchInternal()
        val module: IDownloadModule?
        if (launchModule != null && launchModule.isGlobalAutoTest) {
            module = if (moduleTemp != null) {
                (AutoTestInvocationHandler(moduleTemp).proxyInstance) as IDownloadModule?
            } else {
                null
            }
        } else {
            module = moduleTemp
        }
        return module
    }

    fun noticeModule(): INoticeModule? {
        var moduleTemp: INoticeInternal? = ComboInternal.noticeInternal()
        val launchModule: ILaunchModuleInternal? = ComboInternal.launchInternal()
        val module: INoticeModule?
        if (launchModule != null && launchModule.isGlobalAutoTest) {
            module = if (moduleTemp != null) {
                (AutoTestInvocationHandler(moduleTemp).proxyInstance) as INoticeModule?
            } else {
                null
            }
        } else {
            module = moduleTemp
        }
        return module
    }

    fun shareModule(): IShareModule? {
        var module: IShareModule? = ComboInternal.shareInternal()
        val launchModule: ILaunchModuleInternal? = ComboInternal.launchInternal()
        if (launchModule != null && launchModule.isGlobalAutoTest) {
            // Same null rule as uaModule: auto-test wraps only a module that is present.
            module =
                if (module != null) AutoTestInvocationHandler(module).proxyInstance as IShareModule? else null
        }
        return module
    }

    fun info(): IInfoModule? {
        var module: IInfoModule? = ComboInternal.info()
        val launchModule: ILaunchModuleInternal? = ComboInternal.launchInternal()
        if (launchModule != null && launchModule.isGlobalAutoTest) {
            // As in accountModule, a null info module is still handed to the wrapper.
            module = AutoTestInvocationHandler(module).proxyInstance as IInfoModule?
        }
        return module
    }

    fun initDispatchModule(): IInitDispatchModule {
        // The type is non-nullable, and so is the cast after wrapping, so a null proxyInstance
        // would throw here instead of being returned.
        var module: IInitDispatchModule = ComboInternal.initDispatchModule()
        val launchModule: ILaunchModuleInternal? = ComboInternal.launchInternal()
        if (launchModule != null && launchModule.isGlobalAutoTest) {
            module = AutoTestInvocationHandler(module).proxyInstance as IInitDispatchModule
        }
        return module
    }

    /**
     * Interceptors are stored by ComboInternal; this object keeps no list of its own.
     */
    fun registerInvokeInterceptor(interceptor: IInvokeInterceptor) {
        ComboInternal.registerInvokeInterceptor(interceptor)
    }

    fun registerCallbackInterceptor(interceptor: ICallbackInterceptor) {
        ComboInternal.registerCallbackInterceptor(interceptor)
    }
}
