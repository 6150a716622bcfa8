/*
 * Holds one logged call to the DCS server: the token, the method, the request and response JSON,
 * whether the call succeeded and the failure text. It has setters only, because its fields are
 * read by serialization when sendDcsModLog posts it. MetaDataOperationUtil.getRequestBody fills in
 * the token.
 */
package kd.dcs.dcsplat.common.request;

public class DcsModLogRequest {
    private String token;
    private String method;
    private String requestParam;
    private String responseJson;
    /**
     * A primitive, so it is false unless it is set.
     */
    private boolean invokeResult;
    private String failMessage;

    public void setToken(String token) {
        this.token = token;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public void setRequestParam(String requestParam) {
        this.requestParam = requestParam;
    }

    public void setResponseJson(String responseJson) {
        this.responseJson = responseJson;
    }

    public void setInvokeResult(boolean invokeResult) {
        this.invokeResult = invokeResult;
    }

    public void setFailMessage(String failMessage) {
        this.failMessage = failMessage;
    }
}
