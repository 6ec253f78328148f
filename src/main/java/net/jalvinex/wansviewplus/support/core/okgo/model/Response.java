/*
 * Holds either a converted body or the exception that ended a request, built only through the two
 * factories; the raw OkHttp response can come with either and feeds code() and message().
 */
package net.jalvinex.wansviewplus.support.core.okgo.model;

/** Outcome of a request: the converted body, or the exception that ended it. */
public class Response<T> {
    private final T body;
    private final Throwable exception;
    private final okhttp3.Response rawResponse;

    private Response(T body, Throwable exception, okhttp3.Response rawResponse) {
        this.body = body;
        this.exception = exception;
        this.rawResponse = rawResponse;
    }

    public static <T> Response<T> success(T body, okhttp3.Response rawResponse) {
        return new Response<>(body, null, rawResponse);
    }

    public static <T> Response<T> error(Throwable exception, okhttp3.Response rawResponse) {
        return new Response<>(null, exception, rawResponse);
    }

    public T body() {
        return body;
    }

    /** HTTP status, -1 when no answer came. */
    public int code() {
        return rawResponse == null ? -1 : rawResponse.code();
    }

    public String message() {
        // For an HTTP error status the server's reason phrase wins; otherwise the exception's
        // message, or null on success.
        if (rawResponse != null && !rawResponse.isSuccessful()) return rawResponse.message();
        return exception == null ? null : exception.getMessage();
    }

    /**
     * Success only means no exception; a successful response can still carry a null body.
     */
    public boolean isSuccessful() {
        return exception == null;
    }

    public Throwable getException() {
        return exception;
    }
}
