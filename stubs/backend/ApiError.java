// Part of the backend stand-in (stands in for the app's server): a failed call, answered with
// HTTP status and envelope code `status` and a readable message.
package backend;

public class ApiError extends RuntimeException {
    public final int status;

    public ApiError(int status, String message) {
        super(message);
        this.status = status;
    }
}
