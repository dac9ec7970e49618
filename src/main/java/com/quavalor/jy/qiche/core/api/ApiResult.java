/*
 * Callback pair through which an API call reports either a JSON object or an error code and
 * message, each tagged with an API name.
 */
package com.quavalor.jy.qiche.core.api;

import org.json.JSONObject;

public interface ApiResult {
    public void onApiSuccess(String apiName, JSONObject jsObject);
    public void onApiFailure(String apiName, int errorCode, String errorMessage);
}
