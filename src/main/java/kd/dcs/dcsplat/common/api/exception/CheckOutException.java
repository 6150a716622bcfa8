/*
 * Thrown by DcsApiRequestUtil.post when the server answers code 303.
 */
package kd.dcs.dcsplat.common.api.exception;

public class CheckOutException extends RuntimeException {
    public CheckOutException(String message) {
        super(message);
    }
}
