/*
 * Receives an ad-tracking (tf) record that a monitor proxy wants uploaded.
 */
package com.zg.monitor.api;

import java.util.Map;

public interface IOnUploadTfDataListener {

    void uploadTfData(Map<String, String> data);
}
