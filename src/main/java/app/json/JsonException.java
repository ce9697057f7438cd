package app.json;

/**
 * Unchecked: a failing parse, get or put propagates to the caller without a throws clause.
 */
public class JsonException extends RuntimeException {
    public JsonException(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
