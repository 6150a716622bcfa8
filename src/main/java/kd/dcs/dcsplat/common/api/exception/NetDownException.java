/*
 * Thrown by DcsApiRequestUtil.send when the HTTP exchange fails or is interrupted.
 */
package kd.dcs.dcsplat.common.api.exception;

public class NetDownException extends RuntimeException {
    public NetDownException(String message) {
        super(message);
    }
}
