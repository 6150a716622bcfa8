/*
 * Fills a log request with the token DcsModelUtil holds; before any login it stays null.
 */
package kd.dcs.dcsplat.common.utils;

import kd.dcs.dcsplat.common.request.DcsModLogRequest;

public class MetaDataOperationUtil {
    /** Puts the current login's token into the request. */
    public static DcsModLogRequest getRequestBody(DcsModLogRequest request) {
        request.setToken(DcsModelUtil.token);
        return request;
    }
}
