/*
 * Thrown by DcsApiRequestUtil.post when the server answers code 305.
 */
package kd.dcs.dcsplat.common.api.exception;

public class NoFoundBranchException extends RuntimeException {
    public NoFoundBranchException(String message) {
        super(message);
    }
}
