// Stand-in for the device vendors' OAID service library (reached by reflection; not available
// here): the callback that gets the ids.
package com.bun.miitmdid.interfaces;

public interface IIdentifierListener {
    void onSupport(IdSupplier supplier);
}
