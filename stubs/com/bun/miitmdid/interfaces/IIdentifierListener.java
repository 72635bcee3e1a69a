/*
 * Stand-in for the MSA OAID SDK (device identifier service), which can't be had here: the
 * listener that receives whether the device supports the identifiers, and the identifiers.
 */
package com.bun.miitmdid.interfaces;

public interface IIdentifierListener {

    void OnSupport(boolean isSupport, IdSupplier supplier);
}
