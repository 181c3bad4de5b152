// Stand-in for the maker's attribution library core (not available here): its events.
package com.landaren.aerial.core.bean

/**
 * What the library tells its listeners.
 */
enum class AerialEvent {
    SDK_INIT_FIRST_TIME,
}

/**
 * The SDK's own attribution events, by the name the server knows them by.
 */
enum class InternalReportEvent(val eventName: String) {
    EVENT_ACTIVE("active"),
    EVENT_LOGIN("login"),
    EVENT_PAY_SUCCESS("pay_success"),
    EVENT_CREATE_ORDER("create_order"),
}
