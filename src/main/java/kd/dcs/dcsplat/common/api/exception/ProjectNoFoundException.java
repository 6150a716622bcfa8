/*
 * Thrown by DcsApiRequestUtil.post when the server answers code 501.
 */
package kd.dcs.dcsplat.common.api.exception;

public class ProjectNoFoundException extends RuntimeException {
    public ProjectNoFoundException(String message) {
        super(message);
    }
}
