/*
 * Thrown on server code 401, and by getCurrentUserInfo before any login.
 */
package kd.dcs.dcsplat.common.api.exception;

public class NoLoginException extends RuntimeException {
    public NoLoginException(String message) {
        super(message);
    }
}
