/*
 * Keeps a registry of named web view holders and offers static calls that create, load, show,
 * hide, resize, configure and close them by name, so one activity can host several named web
 * views. Most public calls first offer themselves to m__m and stop when the auto-test flag is on.
 * They then reject an empty name and post the real work to a main-looper handler, where the holder
 * is looked up in cacheContentWebViews. Every posted task goes through that one handler, so tasks
 * run in the order they were posted, and init(name) must be posted before load, show or setFrame
 * for that name. User agents are tracked in three places: a per-name map, a global value, and
 * defaultUa, which init fills in; init and getGlobalUserAgent hold a background caller in a spin
 * loop until the main thread has published a value.
 */
package com.landaRen.sdk.webview;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.WebView;

import com.landaRen.sdk.webview.common.view.ContentWebView;
import com.landaRen.sdk.webview.framework.ContentWebViewHolder;
import com.landaRen.sdk.webview.module.preload.PreloadManager;
import com.landaRen.support.utils.LogUtils;
import com.landaRen.support.view.WebViewManager;
import com.landaren.combo.bridge.ITransferBridge;
import com.landaren.combo.bridge.TransferBridgeFactory;
import com.landaren.combo.framework.ComboInternal;
import com.landaren.hotfix.runtime.helper.ArrayHelper;
import com.landaren.hotfix.runtime.patch.RuntimeDirector;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 一个activity下可以init多个name,提高利用率,
 */
public class MiHoYoWebview {

    /**
     * Checked at the top of every method, each with its own fixed index from 0 to 32. When it is
     * non-null and isRedirect(index) is true, the call and its arguments go to invocationDispatch
     * and the method's own body is skipped. A new method therefore needs an index no other method
     * in this class uses.
     */
    public static RuntimeDirector m__m;

    /**
     * Bound to the main looper, so every Runnable posted here runs on the UI thread, one after
     * another in posting order. All holder creation, lookups that act on a holder, and map
     * removals in this class go through it.
     */
    public static Handler mMainHandler = new Handler(Looper.getMainLooper());

    /**
     * Written only inside the init runnables on the main thread and read by the spin loops in init
     * and by getUserAgent. It is volatile so a background thread spinning on it sees the main
     * thread's write; without that, the loop could keep reading a stale null forever.
     */
    public volatile static String defaultUa;

    /**
     * Set by setGlobalUserAgent or lazily by getGlobalUserAgent. When non-empty at the moment an
     * init runnable runs, the new holder gets this value and defaultUa is set to it. Holders that
     * already exist are not updated when it changes.
     */
    public volatile static String globalUserAgent;//全局UA
    //缓存name与webview
    public static ConcurrentHashMap<String, ContentWebViewHolder> cacheContentWebViews = new ConcurrentHashMap<>();
    /**
     * Per-name user agents stored by setUserAgent on the caller's thread, before the holder is
     * touched. getUserAgent reads it first. init does not read it, so a value stored here before
     * init is not applied to the holder that init later creates.
     */
    public static ConcurrentHashMap<String, String> cacheUserAgents = new ConcurrentHashMap<>();

    /**
     * Loaded once when the class initialises. Its getActivity() supplies the Activity for
     * init(String), for the preload overloads without an Activity, and for getGlobalUserAgent.
     */
    public static ITransferBridge mTransferBridge = TransferBridgeFactory.INSTANCE.bridge();

    /**
     * Creates and caches a holder for name on the main thread, using the given activity. On a
     * background thread the call returns only after defaultUa is non-empty. On the main thread it
     * returns at once, and the holder exists only after the posted task has run.
     */
    public static void init(Activity activity, String name) {
        // Redirect check shared by every method: for this overload the index is 0, and the static
        // call passes null as the target followed by the method's arguments.
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
            runtimeDirector.invocationDispatch(0, null, activity, name);
            return;
        }
        // isAutoTest reads the launch flag from ComboInternal; when it is true, nothing is created
        // and no wait happens.
        if (isAutoTest()) return;
        LogUtils.d(String.format("init:%s", name));
        if (nameIsNull(name)) {
            LogUtils.d("name is empty");
            return;
        }

        // The holder is built inside the posted task rather than here, because it wraps a WebView,
        // and Android requires a WebView to be created and used on the UI thread.
        mMainHandler.post(new Runnable() {
            // Each anonymous Runnable has its own static m__m, checked with index 0 and dispatched
            // with this and an empty argument array, independent of the outer class's indices.
            public static RuntimeDirector m__m;

            @Override
            public void run() {
                RuntimeDirector runtimeDirector = m__m;
                if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
                    runtimeDirector.invocationDispatch(0, this, ArrayHelper.EMPTY);
                    return;
                }
                // 预加载的webview已初始化时不再重复初始化
                if ("preload_webview_name".equals(name)
                        && cacheContentWebViews.get(name) != null) {
                    return;
                }
                // put replaces any holder already cached under the same name, so a second init for
                // an ordinary name swaps in a fresh holder. Only the preload name is guarded
                // against that by the check above.
                ContentWebViewHolder contentWebViewHolder = new ContentWebViewHolder(activity, name);
                cacheContentWebViews.put(name, contentWebViewHolder);
                // Global UA wins. With globalUserAgent "X", the holder gets "X" and defaultUa
                // becomes "X". With it empty, defaultUa takes whatever the new holder reports, so
                // the last init to run decides defaultUa.
                if (!TextUtils.isEmpty(globalUserAgent)) {
                    contentWebViewHolder.setUserAgent(globalUserAgent);
                    defaultUa = globalUserAgent;
                } else {
                    defaultUa = contentWebViewHolder.getUserAgent();
                }
            }
        });
        // Busy-waits with no sleep until defaultUa is non-empty. If an earlier init already set
        // defaultUa, the loop ends at once, before this call's own holder has been created.
        if (Looper.myLooper() != Looper.getMainLooper()) {//非主线程等待数据
            while (TextUtils.isEmpty(defaultUa)) {

            }
        }
    }

    /**
     * Same flow as the two-argument init, but the activity comes from
     * mTransferBridge.getActivity(), read when the posted task runs on the main thread. This
     * overload has no preload-name guard, so it always replaces an existing holder.
     */
    public static void init(String name) {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(1)) {
            runtimeDirector.invocationDispatch(1, null, name);
            return;
        }
        if (isAutoTest()) return;
        LogUtils.d(String.format("init:%s", name));
        if (nameIsNull(name)) {
            LogUtils.d("name is empty");
            return;
        }

        mMainHandler.post(new Runnable() {
            public static RuntimeDirector m__m;

            @Override
            public void run() {
                RuntimeDirector runtimeDirector = m__m;
                if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
                    runtimeDirector.invocationDispatch(0, this, ArrayHelper.EMPTY);
                    return;
                }
                // The activity is resolved at run time, so it is whatever the bridge reports when
                // the main thread reaches this task, not when init was called.
                ContentWebViewHolder contentWebViewHolder = new ContentWebViewHolder(mTransferBridge.getActivity(), name);
                LogUtils.d("init contentWebViewHolder " + contentWebViewHolder);
                cacheContentWebViews.put(name, contentWebViewHolder);
                if (!TextUtils.isEmpty(globalUserAgent)) {
                    contentWebViewHolder.setUserAgent(globalUserAgent);
                    defaultUa = globalUserAgent;
                } else {
                    defaultUa = contentWebViewHolder.getUserAgent();
                }
            }
        });
        if (Looper.myLooper() != Looper.getMainLooper()) {//非主线程等待数据
            while (TextUtils.isEmpty(defaultUa)) {

            }
        }
    }

    /**
     * Posts a URL load for an initialised name. An empty or null url is dropped silently after the
     * name check, and it is never logged as an error.
     */
    public static void load(String name, String url) {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(2)) {
            runtimeDirector.invocationDispatch(2, null, name, url);
            return;
        }
        if (isAutoTest()) return;
        LogUtils.d(String.format("load:%s,url:%s", name, url));
        if (nameIsNull(name)) {
            LogUtils.d("name is empty");
            return;
        }
        // TextUtils.isEmpty treats null and "" alike, so both end the call here without posting
        // anything.
        if (TextUtils.isEmpty(url)) return;
        mMainHandler.post(new Runnable() {
            public static RuntimeDirector m__m;

            @Override
            public void run() {
                RuntimeDirector runtimeDirector = m__m;
                if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
                    runtimeDirector.invocationDispatch(0, this, ArrayHelper.EMPTY);
                    return;
                }
                // Because tasks run in posting order, init("a") followed by load("a", url) on the
                // same thread finds the holder. If load("a") is posted before init("a"), this
                // lookup is null, the error is logged and that url is not retried.
                ContentWebViewHolder contentWebViewHolder = cacheContentWebViews.get(name);
                if (contentWebViewHolder == null) {
                    LogUtils.e(String.format("the name %s does not init,please check it!!!", name));
                    return;
                }
                contentWebViewHolder.load(url);
            }
        });
    }

    /**
     * Posts hide for the named holder; an unknown name does nothing and is not logged as an error,
     * unlike load.
     */
    public static void hide(String name) {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(3)) {
            runtimeDirector.invocationDispatch(3, null, name);
            return;
        }
        if (isAutoTest()) return;
        LogUtils.d(String.format("hide:%s", name));
        if (nameIsNull(name)) {
            LogUtils.d("name is empty");
            return;
        }
        mMainHandler.post(new Runnable() {
            public static RuntimeDirector m__m;

            @Override
            public void run() {
                RuntimeDirector runtimeDirector = m__m;
                if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
                    runtimeDirector.invocationDispatch(0, this, ArrayHelper.EMPTY);
                    return;
                }
                ContentWebViewHolder contentWebViewHolder = cacheContentWebViews.get(name);
                if (contentWebViewHolder != null) {
                    contentWebViewHolder.hide();
                }
            }
        });
    }

    /**
     * Posts show for the named holder, logging the lookup result on the main thread so a null
     * holder is visible in the log.
     */
    public static void show(String name) {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(4)) {
            runtimeDirector.invocationDispatch(4, null, name);
            return;
        }
        if (isAutoTest()) return;
        LogUtils.d(String.format("show:%s", name));
        if (nameIsNull(name)) {
            LogUtils.d("name is empty");
            return;
        }
        mMainHandler.post(new Runnable() {
            public static RuntimeDirector m__m;

            @Override
            public void run() {
                RuntimeDirector runtimeDirector = m__m;
                if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
                    runtimeDirector.invocationDispatch(0, this, ArrayHelper.EMPTY);
                    return;
                }
                ContentWebViewHolder contentWebViewHolder = cacheContentWebViews.get(name);
                LogUtils.d("Runnable show:" + name + ",contentWebViewHolder:" + contentWebViewHolder);
                if (contentWebViewHolder != null) {
                    contentWebViewHolder.show();
                }
            }
        });
    }


    /**
     * Primitive overload under the name setZoomEnable; setZoomEnabled below is the Boolean
     * overload with a different method name. Both forward to the holder's setZoomEnable.
     */
    public static void setZoomEnable(String name, boolean enabled) {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(5)) {
            runtimeDirector.invocationDispatch(5, null, name, enabled);
            return;
        }
        if (isAutoTest()) return;
        LogUtils.d(String.format("setZoomEnable:%s,enabled:%s", name, enabled + ""));
        if (nameIsNull(name)) {
            LogUtils.d("name is empty");
            return;
        }
        mMainHandler.post(new Runnable() {
            public static RuntimeDirector m__m;

            @Override
            public void run() {
                RuntimeDirector runtimeDirector = m__m;
                if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
                    runtimeDirector.invocationDispatch(0, this, ArrayHelper.EMPTY);
                    return;
                }
                ContentWebViewHolder contentWebViewHolder = cacheContentWebViews.get(name);
                if (contentWebViewHolder != null) {
                    contentWebViewHolder.setZoomEnable(enabled);
                }
            }
        });
    }

    /**
     * Boxed-Boolean counterpart of setZoomEnable, using redirect index 6; the value is passed
     * through to the holder as received.
     */
    public static void setZoomEnabled(String name, Boolean enabled) {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(6)) {
            runtimeDirector.invocationDispatch(6, null, name, enabled);
            return;
        }
        if (isAutoTest()) return;
        LogUtils.d(String.format("setZoomEnable:%s,enabled:%s", name, enabled + ""));
        if (nameIsNull(name)) {
            LogUtils.d("name is empty");
            return;
        }
        mMainHandler.post(new Runnable() {
            public static RuntimeDirector m__m;

            @Override
            public void run() {
                RuntimeDirector runtimeDirector = m__m;
                if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
                    runtimeDirector.invocationDispatch(0, this, ArrayHelper.EMPTY);
                    return;
                }
                ContentWebViewHolder contentWebViewHolder = cacheContentWebViews.get(name);
                if (contentWebViewHolder != null) {
                    contentWebViewHolder.setZoomEnable(enabled);
                }
            }
        });
    }

    /**
     * 设置webview大小
     */

    public static void setFrame(String name, int x, int y, int width, int height) {
        // Positions and sizes the named holder with redirect index 9; values are passed through
        // unchanged, and a missing holder ends the task quietly.
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(9)) {
            runtimeDirector.invocationDispatch(9, null, name, x, y, width, height);
            return;
        }
        if (isAutoTest()) return;
        LogUtils.d(String.format("setFrame:%s,x:%s,y:%s,width:%s,height:%s", name, x + "", y + "", width + "", height + ""));
        if (nameIsNull(name)) {
            LogUtils.d("name is empty");
            return;
        }
        mMainHandler.post(new Runnable() {
            public static RuntimeDirector m__m;

            @Override
            public void run() {
                RuntimeDirector runtimeDirector = m__m;
                if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
                    runtimeDirector.invocationDispatch(0, this, ArrayHelper.EMPTY);
                    return;
                }
                ContentWebViewHolder contentWebViewHolder = cacheContentWebViews.get(name);
                if (contentWebViewHolder == null) return;
                contentWebViewHolder.setFrame(x, y, width, height);
            }
        });
    }

    /**
     * Integer overload with redirect index 10; otherwise identical to the int version, including
     * the quiet return when the name is not cached.
     */
    public static void setFrame(String name, Integer x, Integer y, Integer width, Integer height) {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(10)) {
            runtimeDirector.invocationDispatch(10, null, name, x, y, width, height);
            return;
        }
        if (isAutoTest()) return;
        LogUtils.d(String.format("setFrame:%s,x:%s,y:%s,width:%s,height:%s", name, x + "", y + "", width + "", height + ""));
        if (nameIsNull(name)) {
            LogUtils.d("name is empty");
            return;
        }
        mMainHandler.post(new Runnable() {
            public static RuntimeDirector m__m;

            @Override
            public void run() {
                RuntimeDirector runtimeDirector = m__m;
                if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
                    runtimeDirector.invocationDispatch(0, this, ArrayHelper.EMPTY);
                    return;
                }
                ContentWebViewHolder contentWebViewHolder = cacheContentWebViews.get(name);
                if (contentWebViewHolder == null) return;
                contentWebViewHolder.setFrame(x, y, width, height);
            }
        });
    }

    /**
     * Boxed-Boolean overload (index 11) that forwards the flag to the holder's setBouncesEnabled
     * on the main thread.
     */
    public static void setBouncesEnabled(String name, Boolean enabled) {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(11)) {
            runtimeDirector.invocationDispatch(11, null, name, enabled);
            return;
        }
        if (isAutoTest()) return;
        LogUtils.d(String.format("setBouncesEnabled:%s,enabled:%s", name, enabled + ""));
        if (nameIsNull(name)) {
            LogUtils.d("name is empty");
            return;
        }
        mMainHandler.post(new Runnable() {
            public static RuntimeDirector m__m;

            @Override
            public void run() {
                RuntimeDirector runtimeDirector = m__m;
                if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
                    runtimeDirector.invocationDispatch(0, this, ArrayHelper.EMPTY);
                    return;
                }
                ContentWebViewHolder contentWebViewHolder = cacheContentWebViews.get(name);
                if (contentWebViewHolder != null) {
                    contentWebViewHolder.setBouncesEnabled(enabled);
                }
            }
        });
    }

    /**
     * Primitive overload (index 12) of setBouncesEnabled with the same flow as the Boolean one.
     */
    public static void setBouncesEnabled(String name, boolean enabled) {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(12)) {
            runtimeDirector.invocationDispatch(12, null, name, enabled);
            return;
        }
        if (isAutoTest()) return;
        LogUtils.d(String.format("setBouncesEnabled:%s,enabled:%s", name, enabled + ""));
        if (nameIsNull(name)) {
            LogUtils.d("name is empty");
            return;
        }
        mMainHandler.post(new Runnable() {
            public static RuntimeDirector m__m;

            @Override
            public void run() {
                RuntimeDirector runtimeDirector = m__m;
                if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
                    runtimeDirector.invocationDispatch(0, this, ArrayHelper.EMPTY);
                    return;
                }
                ContentWebViewHolder contentWebViewHolder = cacheContentWebViews.get(name);
                if (contentWebViewHolder != null) {
                    contentWebViewHolder.setBouncesEnabled(enabled);
                }
            }
        });
    }

    public static void setShowSpinnerWhileLoading(String name, Boolean enabled) {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(7)) {
            runtimeDirector.invocationDispatch(7, null, name, enabled);
        }
    }

    public static void setShowSpinnerWhileLoading(String name, boolean enabled) {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(8)) {
            runtimeDirector.invocationDispatch(8, null, name, enabled);
        }
    }

    /**
     * Asks the named holder to close itself on the main thread. The entry stays in
     * cacheContentWebViews; remove(name) is the call that drops it from the map.
     */
    public static void close(String name) {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(13)) {
            runtimeDirector.invocationDispatch(13, null, name);
            return;
        }
        if (isAutoTest()) return;
        LogUtils.d(String.format("close:%s", name));
        if (nameIsNull(name)) {
            LogUtils.d("name is empty");
            return;
        }
        mMainHandler.post(new Runnable() {
            public static RuntimeDirector m__m;

            @Override
            public void run() {
                RuntimeDirector runtimeDirector = m__m;
                if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
                    runtimeDirector.invocationDispatch(0, this, ArrayHelper.EMPTY);
                    return;
                }
                ContentWebViewHolder contentWebViewHolder = cacheContentWebViews.get(name);
                if (contentWebViewHolder != null) {
                    contentWebViewHolder.close();
                }
            }
        });
    }


    /**
     * Boxed-Boolean overload (index 14) that forwards to the holder's setBackEnabled.
     */
    public static void setBackButtonEnabled(String name, Boolean enabled) {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(14)) {
            runtimeDirector.invocationDispatch(14, null, name, enabled);
            return;
        }
        if (isAutoTest()) return;
        LogUtils.d(String.format("setBackButtonEnabled:%s,enabled:%s", name, enabled + ""));
        if (nameIsNull(name)) {
            LogUtils.d("name is empty");
            return;
        }
        mMainHandler.post(new Runnable() {
            public static RuntimeDirector m__m;

            @Override
            public void run() {
                RuntimeDirector runtimeDirector = m__m;
                if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
                    runtimeDirector.invocationDispatch(0, this, ArrayHelper.EMPTY);
                    return;
                }
                ContentWebViewHolder contentWebViewHolder = cacheContentWebViews.get(name);
                if (contentWebViewHolder != null) {
                    contentWebViewHolder.setBackEnabled(enabled);
                }
            }
        });
    }

    /**
     * Primitive overload (index 15) of setBackButtonEnabled with the same flow.
     */
    public static void setBackButtonEnabled(String name, boolean enabled) {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(15)) {
            runtimeDirector.invocationDispatch(15, null, name, enabled);
            return;
        }
        if (isAutoTest()) return;
        LogUtils.d(String.format("setBackButtonEnabled:%s,enabled:%s", name, enabled + ""));
        if (nameIsNull(name)) {
            LogUtils.d("name is empty");
            return;
        }
        mMainHandler.post(new Runnable() {
            public static RuntimeDirector m__m;

            @Override
            public void run() {
                RuntimeDirector runtimeDirector = m__m;
                if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
                    runtimeDirector.invocationDispatch(0, this, ArrayHelper.EMPTY);
                    return;
                }
                ContentWebViewHolder contentWebViewHolder = cacheContentWebViews.get(name);
                if (contentWebViewHolder != null) {
                    contentWebViewHolder.setBackEnabled(enabled);
                }
            }
        });
    }

    /**
     * Runs on the caller's thread with no posting. It returns "" in auto-test mode or for an empty
     * name, then the value from cacheUserAgents, and otherwise defaultUa, which is null until some
     * init task has run.
     */
    public static String getUserAgent(String name) {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(16)) {
            return (String) runtimeDirector.invocationDispatch(16, null, name);
        }
        if (isAutoTest()) return "";
        LogUtils.d(String.format("getUserAgent:%s", name));
        if (nameIsNull(name)) {
            LogUtils.d("name is empty");
            return "";
        }
        // For example, after setUserAgent("a", "U1") this returns "U1" for "a" even before any
        // holder exists, while getUserAgent("b") falls back to defaultUa.
        if (cacheUserAgents.containsKey(name)) {
            return cacheUserAgents.get(name);
        }
        return defaultUa;
    }

    /**
     * Only stores the value; existing holders keep their agent, and defaultUa changes only when a
     * later init task applies it. It ignores the auto-test flag.
     */
    public static void setGlobalUserAgent(String ua) {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(17)) {
            runtimeDirector.invocationDispatch(17, null, ua);
            return;
        }
        globalUserAgent = ua;
    }

    /**
     * Returns globalUserAgent, filling it on first use from a temporary WebView's settings when it
     * is empty. Returns "" in auto-test mode without filling anything.
     */
    public static String getGlobalUserAgent() {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(18)) {
            return (String) runtimeDirector.invocationDispatch(18, null, ArrayHelper.EMPTY);
        }
        if (isAutoTest()) return "";
        if (TextUtils.isEmpty(globalUserAgent)) {
            // Off the main thread, the WebView work is posted and this thread spins until the
            // volatile field is non-empty, since a WebView cannot be created on a background
            // thread.
            if (Looper.myLooper() != Looper.getMainLooper()) {//非主线程等待数据
                mMainHandler.post(new Runnable() {
                    public static RuntimeDirector m__m;

                    @Override
                    public void run() {
                        RuntimeDirector runtimeDirector = m__m;
                        if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
                            runtimeDirector.invocationDispatch(0, this, ArrayHelper.EMPTY);
                            return;
                        }
                        // A WebView is taken from WebViewManager only to read its default user
                        // agent, and it is handed back through onDestroy straight afterwards so it
                        // is not kept around.
                        WebView webView = WebViewManager.getInstance().getWebView(mTransferBridge.getActivity());

                        globalUserAgent = webView.getSettings().getUserAgentString();

                        WebViewManager.getInstance().onDestroy(webView);
                    }
                });
                while (TextUtils.isEmpty(globalUserAgent)) {

                }
            } else {
                // Already on the main thread: the same read happens inline. Posting and then
                // spinning here would block the looper that has to run the posted task.
                WebView webView = WebViewManager.getInstance().getWebView(mTransferBridge.getActivity());

                globalUserAgent = webView.getSettings().getUserAgentString();

                WebViewManager.getInstance().onDestroy(webView);
            }

        }
        return globalUserAgent;
    }

    /**
     * Sets a per-name user agent in two steps: it records it in cacheUserAgents on the caller's
     * thread, then applies it to the holder on the main thread if that holder exists.
     */
    public static void setUserAgent(String name, String userAgent) {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(19)) {
            runtimeDirector.invocationDispatch(19, null, name, userAgent);
            return;
        }
        if (isAutoTest()) return;
        LogUtils.d(String.format("setUserAgent:%s,content:%s", name, userAgent));
        if (nameIsNull(name)) {
            LogUtils.d("name is empty");
            return;
        }
        // Stored before posting and regardless of whether the holder exists, so getUserAgent(name)
        // reflects the value immediately even though the holder update runs later or not at all.
        cacheUserAgents.put(name, userAgent);
        mMainHandler.post(new Runnable() {
            public static RuntimeDirector m__m;

            @Override
            public void run() {
                RuntimeDirector runtimeDirector = m__m;
                if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
                    runtimeDirector.invocationDispatch(0, this, ArrayHelper.EMPTY);
                    return;
                }
                ContentWebViewHolder contentWebViewHolder = cacheContentWebViews.get(name);
                if (contentWebViewHolder != null) {
                    contentWebViewHolder.setUserAgent(userAgent);
                }
            }
        });
    }

    /**
     * Boxed-Boolean overload (index 20) that forwards the flag to the holder's hideNavigationBar
     * and logs the lookup result on the main thread.
     */
    public static void hideNavigationBar(String name, Boolean hide) {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(20)) {
            runtimeDirector.invocationDispatch(20, null, name, hide);
            return;
        }
        if (isAutoTest()) return;
        LogUtils.d(String.format("hideNavigationBar:%s,enabled:%s", name, hide + ""));
        if (nameIsNull(name)) {
            LogUtils.d("name is empty");
            return;
        }
        mMainHandler.post(new Runnable() {
            public static RuntimeDirector m__m;

            @Override
            public void run() {
                RuntimeDirector runtimeDirector = m__m;
                if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
                    runtimeDirector.invocationDispatch(0, this, ArrayHelper.EMPTY);
                    return;
                }
                ContentWebViewHolder contentWebViewHolder = cacheContentWebViews.get(name);
                LogUtils.d("hideNavigationBar contentWebViewHolder : " + contentWebViewHolder);
                if (contentWebViewHolder != null) {
                    contentWebViewHolder.hideNavigationBar(hide);
                }
            }
        });
    }

    /**
     * Primitive overload (index 21) of hideNavigationBar with the same flow.
     */
    public static void hideNavigationBar(String name, boolean hide) {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(21)) {
            runtimeDirector.invocationDispatch(21, null, name, hide);
            return;
        }
        if (isAutoTest()) return;
        LogUtils.d(String.format("hideNavigationBar:%s,enabled:%s", name, hide + ""));
        if (nameIsNull(name)) {
            LogUtils.d("name is empty");
            return;
        }
        mMainHandler.post(new Runnable() {
            public static RuntimeDirector m__m;

            @Override
            public void run() {
                RuntimeDirector runtimeDirector = m__m;
                if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
                    runtimeDirector.invocationDispatch(0, this, ArrayHelper.EMPTY);
                    return;
                }
                ContentWebViewHolder contentWebViewHolder = cacheContentWebViews.get(name);
                LogUtils.d("hideNavigationBar contentWebViewHolder : " + contentWebViewHolder);
                if (contentWebViewHolder != null) {
                    contentWebViewHolder.hideNavigationBar(hide);
                }
            }
        });
    }


    /**
     * Direct map read on the caller's thread with no auto-test or empty-name check. It returns
     * null when nothing is cached under name, including while an init task for it is still
     * pending.
     */
    public static ContentWebViewHolder get(String name) {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(22)) {
            return (ContentWebViewHolder) runtimeDirector.invocationDispatch(22, null, name);
        }
        return cacheContentWebViews.get(name);
    }

    /**
     * 是否包括name
     */
    public static boolean contains(String name) {
        // Reads the map on the caller's thread, so it is false until the posted init task has run,
        // and again after the remove task has run.
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(23)) {
            return (boolean) runtimeDirector.invocationDispatch(23, null, name);
        }
        return cacheContentWebViews.containsKey(name);
    }

    /**
     * 返回webview的name,webview只支持root的webview,不支持子视图
     */
    public static String getNameByWebView(WebView webView) {
        // Linear scan of the cache, comparing by reference against each holder's root WebView. A
        // child view of that WebView, or a null argument, yields "".
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(24)) {
            return (String) runtimeDirector.invocationDispatch(24, null, webView);
        }
        if (webView != null) {
            for (Map.Entry<String, ContentWebViewHolder> entry : cacheContentWebViews.entrySet()) {
                ContentWebViewHolder contentWebViewHolder = entry.getValue();
                if (contentWebViewHolder != null) {
                    ContentWebView contentWebView = contentWebViewHolder.getContentWebView();
                    // Reference equality is used, so only the exact WebView object held by a
                    // cached ContentWebView matches; two distinct WebViews with the same content
                    // never do.
                    if (contentWebView != null && contentWebView.getWebView() == webView) {
                        return entry.getKey();
                    }
                }
            }
        }
        return "";
    }

    /**
     * Chains to the Activity overload using the bridge's current activity, which in turn passes
     * enableApiPreLoad as false.
     */
    public static void preload(String env, String gameBiz) {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(25)) {
            runtimeDirector.invocationDispatch(25, null, env, gameBiz);
            return;
        }
        preload(mTransferBridge.getActivity(), env, gameBiz);
    }

    public static void preload(String env, String gameBiz, boolean enableApiPreLoad) {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(26)) {
            runtimeDirector.invocationDispatch(26, null, env, gameBiz, enableApiPreLoad);
            return;
        }
        preload(mTransferBridge.getActivity(), env, gameBiz, enableApiPreLoad);
    }

    public static void preload(Activity activity, String env, String gameBiz) {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(27)) {
            runtimeDirector.invocationDispatch(27, null, activity, env, gameBiz);
            return;
        }
        preload(activity, env, gameBiz, false);
    }

    /**
     * Final step of every preload overload. It stops in auto-test mode, and otherwise hands env,
     * gameBiz and the activity to the shared PreloadManager instance on the caller's thread
     * without posting.
     */
    public static void preload(Activity activity, String env, String gameBiz, boolean enableApiPreLoad) {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(28)) {
            runtimeDirector.invocationDispatch(28, null, activity, env, gameBiz, enableApiPreLoad);
            return;
        }
        if (isAutoTest()) {
            return;
        }
        // A true enableApiPreLoad makes the whole call return here, so env and gameBiz are not
        // stored and load is not invoked.
        if (enableApiPreLoad) {
            LogUtils.d("preload enableApiPreLoad true,return");
            return;
        }
        // env and gameBiz are written to the shared instance first, then load(activity) is called.
        PreloadManager.INSTANCE.setEnv(env);
        PreloadManager.INSTANCE.setGameBiz(gameBiz);
        PreloadManager.INSTANCE.load(activity);
    }

    /**
     * 移除webview
     */
    public static void remove(String name) {
        // Drops the named holder from the cache on the main thread. Unlike most calls it does not
        // consult the auto-test flag.
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(29)) {
            runtimeDirector.invocationDispatch(29, null, name);
            return;
        }

        LogUtils.d(String.format("remove: name:%s", name));
        if (nameIsNull(name)) {
            LogUtils.d("name is empty");
            return;
        }
        mMainHandler.post(new Runnable() {
            public static RuntimeDirector m__m;

            @Override
            public void run() {
                RuntimeDirector runtimeDirector = m__m;
                if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
                    runtimeDirector.invocationDispatch(0, this, ArrayHelper.EMPTY);
                    return;
                }
                // Only removes the map entry; the holder is not closed or hidden here, so
                // close(name) must be posted first if its view should go away, and tasks run in
                // the order posted.
                cacheContentWebViews.remove(name);
            }
        });
    }

    /**
     * 判断 name 是否为空
     */
    private static boolean nameIsNull(String name) {
        // TextUtils.isEmpty makes both null and "" count as a missing name.
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(30)) {
            return (boolean) runtimeDirector.invocationDispatch(30, null, name);
        }
        return TextUtils.isEmpty(name);
    }

    /**
     * Single shared slot; each setCallbackListener call replaces the previous listener, and null
     * clears it.
     */
    public static Listener listener;

    /**
     * Stores the listener in the static field with no auto-test or null check.
     */
    public static void setCallbackListener(Listener listener) {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(31)) {
            runtimeDirector.invocationDispatch(31, null, listener);
            return;
        }
        MiHoYoWebview.listener = listener;
    }

    /**
     * Returns false when ComboInternal has no launch object yet; otherwise it reports that
     * object's global auto-test flag, which makes the public calls above return early.
     */
    private static Boolean isAutoTest() {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(32)) {
            return (boolean) runtimeDirector.invocationDispatch(32, null, ArrayHelper.EMPTY);
        }
        // launchInternal() is called twice, once for this null check and once for the flag read
        // below.
        if (ComboInternal.INSTANCE.launchInternal() == null) {
            return false;
        }
        return ComboInternal.INSTANCE.launchInternal().isGlobalAutoTest();
    }

    /**
     * Callback contract stored through setCallbackListener, with one method for a close event and
     * one for a finished page load.
     */
    public interface Listener {
        void onClose();

        void onPageFinish();
    }

}
