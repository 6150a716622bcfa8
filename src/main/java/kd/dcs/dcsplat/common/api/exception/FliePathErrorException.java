/*
 * Thrown by DcsApiRequestUtil.post when the server answers code 406.
 */
package kd.dcs.dcsplat.common.api.exception;

public class FliePathErrorException extends RuntimeException {
    public FliePathErrorException(String message) {
        super(message);
    }
}
