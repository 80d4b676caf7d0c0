package response;

/** The raw reply body of one request and the message handed on to its listener. */
public final class FetchResult {
    public String body;
    public String message;
}
