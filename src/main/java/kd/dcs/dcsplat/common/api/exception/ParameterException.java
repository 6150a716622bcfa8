/*
 * Thrown by DcsApiRequestUtil.post when the server answers code 405.
 */
package kd.dcs.dcsplat.common.api.exception;

public class ParameterException extends RuntimeException {
    public ParameterException(String message) {
        super(message);
    }
}
