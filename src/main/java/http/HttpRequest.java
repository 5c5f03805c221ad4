/*
 * Mutable holder for one HTTP call: setters fill it before HttpRequests.execute, which writes the
 * response code and body straight into its fields. Each instance gets a random UUID as its id, and
 * equals compares the trimmed ids, so two requests with identical url and payload are still
 * unequal.
 */
package http;

import auth.AuthHeaders;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class HttpRequest {
 String requestId = UUID.randomUUID().toString();
 int responseCode;
 String contentType;
 String url;
 Map<String, String> headers;
 String method;
 String payload;
 String responseBody;

 public final String getResponseBody() {
  return this.responseBody;
 }

 public final int getResponseCode() {
  return this.responseCode;
 }

 public final String getUrl() {
  return this.url;
 }

 public final void setJsonContentType() {
  this.contentType = "application/json";
 }

 public final void setHeaders(HashMap<String, String> headers) {
  this.headers = headers;
 }

 @Override
 public final boolean equals(Object obj) {
  String requestId = this.requestId.trim();
  String str = ((HttpRequest) obj).requestId;
  return requestId.equals(str.trim());
 }

 public final void setPayload(String payload) {
  this.payload = payload;
 }

 public final void setMethod(int i) {
  // AuthHeaders.httpMethod turns the int into the method name that execute later passes to
  // setRequestMethod.
  this.method = AuthHeaders.httpMethod(i);
 }

 public final void setUrl(String str) {
  this.url = str;
 }
}
