/*
 * Thrown by DcsApiRequestUtil.post when the server answers code 304.
 */
package kd.dcs.dcsplat.common.api.exception;

public class CheckInException extends RuntimeException {
    public CheckInException(String message) {
        super(message);
    }
}
