/*
 * Thrown by DcsApiRequestUtil.post when the server answers code 403.
 */
package kd.dcs.dcsplat.common.api.exception;

public class NoPermissionException extends RuntimeException {
    public NoPermissionException(String message) {
        super(message);
    }
}
