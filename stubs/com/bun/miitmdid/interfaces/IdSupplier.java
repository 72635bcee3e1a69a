/*
 * Stand-in for the MSA OAID SDK (device identifier service), which can't be had here: the
 * identifiers handed to IIdentifierListener.
 */
package com.bun.miitmdid.interfaces;

public interface IdSupplier {

    String getOAID();

    String getVAID();

    String getAAID();
}
