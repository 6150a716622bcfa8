/*
 * Thrown by DcsApiRequestUtil.post when the server answers code 404.
 */
package kd.dcs.dcsplat.common.api.exception;

public class NoFoundMetaException extends RuntimeException {
    public NoFoundMetaException(String message) {
        super(message);
    }
}
