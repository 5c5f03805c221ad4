/*
 * Describes an outgoing HTTP request (URL, method, body, headers, content type, form fields)
 * together with the status code and body recorded for it and a retry flag. Equality and hashing
 * look only at the URL, method and payload. So the response fields, headers and retry flag can
 * change without the object ceasing to match a copy of the same request.
 */
package com.dalsanix.anywhereworks.http;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Map;
import java.util.Objects;

/**
 * One HTTP request and, once HttpConnectionUtil has sent it, its answer. Stored as JSON by
 * FailedRequestStore, which finds a request again by equals.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public final class HttpHelper {
    private String URL;
    /**
     * Defaults to GET. setRequestMethod stores the enum constant's name, so it needs a non-null
     * method.
     */
    private String requestMethod = "GET";
    private String payload;
    private Map<String, String> headers;
    private String contentType;
    private Map<String, Object> formData;
    /**
     * Stays 0 until a response is recorded, and 0 fails the 2xx test in isSuccessful; for example
     * 204 passes and 300 does not.
     */
    private int responseStatusCode;
    private String responseData;
    private boolean retry;

    public String getURL() { return URL; }
    public void setURL(String url) { this.URL = url; }

    public String getRequestMethod() { return requestMethod; }
    public void setRequestMethod(HttpMethod method) { this.requestMethod = method.name(); }

    public String getPayload() { return payload; }
    public void setPayload(String payload) { this.payload = payload; }

    public Map<String, String> getHeaders() { return headers; }
    public void setHeaders(Map<String, String> headers) { this.headers = headers; }

    public String getContentType() { return contentType; }
    public void setContentType(String contentType) { this.contentType = contentType; }

    public Map<String, Object> getFormData() { return formData; }
    public void setFormData(Map<String, Object> formData) { this.formData = formData; }

    public int getResponseStatusCode() { return responseStatusCode; }
    public void setResponseStatusCode(int code) { this.responseStatusCode = code; }
    /** Whether the server answered with a 2xx status. */
    public boolean isSuccessful() { return responseStatusCode >= 200 && responseStatusCode < 300; }

    public String getResponseData() { return responseData; }
    public void setResponseData(String data) { this.responseData = data; }

    public boolean isRetry() { return retry; }
    public void setRetry(boolean retry) { this.retry = retry; }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof HttpHelper)) return false;
        HttpHelper other = (HttpHelper) o;
        // Headers, content type, form data, response and retry flag are left out, so two requests
        // to the same URL with the same method and body count as one.
        return Objects.equals(URL, other.URL) && Objects.equals(requestMethod, other.requestMethod)
                && Objects.equals(payload, other.payload);
    }

    @Override
    public int hashCode() {
        // Built from the same three fields as equals, as hash-based collections require.
        return Objects.hash(URL, requestMethod, payload);
    }
}
