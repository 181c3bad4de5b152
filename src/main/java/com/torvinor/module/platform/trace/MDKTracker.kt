package com.torvinor.module.platform.trace

import com.landaren.combo.trace.KibanaDataReport

/**
 * The platform's flow tracing: each step of a flow (login, pay, real name, real person,
 * verification, pay restriction) goes to the report server as module "mdk", the flow as the
 * event, with the flow's type, the step and any extra values.
 */
object MDKTracker {
    const val BIND_REVEAL = "bind_reveal"

    @JvmStatic
    @JvmOverloads
    fun traceLogin(type: Int, step: Int, extra: Map<String, *>? = null) = trace("login", type, step, extra)

    @JvmStatic
    @JvmOverloads
    fun tracePay(type: Int, step: Int, extra: Map<String, *>? = null) = trace("pay", type, step, extra)

    @JvmStatic
    @JvmOverloads
    fun traceRealName(type: Int, step: Int, extra: Map<String, *>? = null) = trace("real_name", type, step, extra)

    @JvmStatic
    fun traceRealPeople(step: Int) = trace("real_people", 0, step, null)

    @JvmStatic
    fun traceVerify(type: Int, step: Int) = trace("verify", type, step, null)

    @JvmStatic
    fun traceRestriction(type: Int, step: Int) = trace("restriction", type, step, null)

    /**
     * A single event with no flow step.
     */
    @JvmStatic
    fun trace(event: String) {
        KibanaDataReport.getInstance().report(mapOf("module" to "mdk", "event" to event))
    }

    private fun trace(event: String, type: Int, step: Int, extra: Map<String, *>?) {
        val map = linkedMapOf<String, Any?>("module" to "mdk", "event" to event, "type" to type, "step" to step)
        extra?.forEach { (key, value) -> map[key] = value }
        KibanaDataReport.getInstance().report(map)
    }
}
