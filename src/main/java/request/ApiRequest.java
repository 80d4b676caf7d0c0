package request;

/** The body of one API call: the signed JSON that FetchTask sends as the "JsonData" part. */
public final class ApiRequest {
    public final String jsonData;
    public final int apiVersion;
    public final boolean hasFile;

    public ApiRequest(String jsonData, int apiVersion, boolean hasFile) {
        this.jsonData = jsonData;
        this.apiVersion = apiVersion;
        this.hasFile = hasFile;
    }
}
