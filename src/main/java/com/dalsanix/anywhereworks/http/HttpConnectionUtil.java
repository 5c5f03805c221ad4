/*
 * Sends HTTP requests described by an HttpHelper and writes the status code and response body back
 * into that same object, which each method returns. uploadFile streams one file as a hand-built
 * multipart body while reporting percentage progress. sendRequest chooses a body encoding from the
 * content type and, on a first 401, fetches a fresh access token and calls itself once with the
 * new Authorization header. The static retryCount, raised only through incrementRetryCount, and
 * FullAuthHelper's own counter decide when a session_expired broadcast is sent. Most failures are
 * caught and reported to SentryLogger, and the request is still returned.
 */
package com.dalsanix.anywhereworks.http;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dalsanix.anywhereworks.global.AWApplication;
import com.dalsanix.anywhereworks.object.FileMetaJDO;
import com.dalsanix.anywhereworks.service.ProgressPublisher;
import com.fullauth.api.exception.TokenResponseException;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.entity.ContentType;
import cz.msebera.android.httpclient.entity.mime.MultipartEntityBuilder;
import cz.msebera.android.httpclient.entity.mime.content.StringBody;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import app.helpers.CommonHelper;
import app.helpers.EventTracker;
import app.helpers.FullAuthHelper;
import app.helpers.SentryLogger;

public final class HttpConnectionUtil {

    /**
     * Compared against 3 when a 401 arrives and a token is available, and reset to 0 once that
     * limit triggers the session_expired broadcast; being static, it is shared by every call.
     */
    private static int retryCount = 0;
    /**
     * One FullAuthHelper shared by every call, used to obtain a valid access token after a 401.
     */
    private static FullAuthHelper tokenManager = new FullAuthHelper();

    /**
     * Opens a connection to the request URL, writes one multipart part named file with the file's
     * name and MIME type, copies the file in 1024-byte chunks and then reads the response. If the
     * connection cannot be opened, the request comes back unchanged; an OutOfMemoryError or a
     * failed chunk write sets status 414 before returning.
     */
    public static HttpHelper uploadFile(@NonNull Context context, @NonNull Uri fileUri, @NonNull HttpHelper request, @NonNull FileMetaJDO fileMeta, ProgressPublisher progressPublisher) {
        // The boundary is the current millisecond time in hex, so it differs between calls; it is
        // not checked against the file contents.
        String boundary = Long.toHexString(System.currentTimeMillis());
        String charset = "UTF-8";
        URLConnection connection = null;
        try {
            URL urlClient = new URL(request.getURL());
            connection = (URLConnection) FirebasePerfUrlConnection.instrument(urlClient.openConnection());
        } catch (IOException e) {
            SentryLogger.captureException(e);
            e.printStackTrace();
            return request;
        }

        // Output must be enabled before getOutputStream is called below.
        connection.setDoInput(true);
        connection.setDoOutput(true);
        connection.setUseCaches(false);
        connection.setRequestProperty("Connection", "Keep-Alive");
        connection.setRequestProperty("Content-Type", "multipart/form-data; " + "boundary=" + boundary);
        // Caller headers are applied after the multipart Content-Type, so a Content-Type among
        // them replaces the boundary header.
        if (request.getHeaders() != null) {
            for (String key : request.getHeaders().keySet()) {
                connection.setRequestProperty(key, request.getHeaders().get(key));
            }
        }
        try {
            OutputStream outputStream = connection.getOutputStream();
            PrintWriter writer = new PrintWriter(new OutputStreamWriter(outputStream, charset), true);
            writer.append("--" + boundary).append("\r\n");
            writer.append("Content-Disposition: form-data; name=\"file\"; " + "filename=\"" + fileMeta.getFileName() + "\"")
                    .append("\r\n");
            writer.append("Content-Type: " + fileMeta.getMIMEType()).append("\r\n");
            // The part headers end with a blank line and are flushed here because the file bytes
            // below go straight to outputStream, bypassing the writer; without this flush the
            // headers could land after the file data.
            writer.append("\r\n").flush();
            InputStream inputStream = null;
            try {
                // A URI without a scheme is taken as a plain file path and turned into a file URI.
                if (fileUri.getScheme() != null) {
                    inputStream = context.getContentResolver().openInputStream(fileUri);
                } else {
                    inputStream = context.getContentResolver().openInputStream(Uri.fromFile(new File(fileUri.toString())));
                }
                // available() serves as the total size for progress, and per is (size - available)
                // / size * 100: a 4096-byte stream with 3072 bytes left after the first chunk
                // reports 25.
                int size = inputStream.available();
                int bufSize = 1024;
                progressPublisher.setProgress(0);
                byte[] buffer = new byte[bufSize];
                int len = 0;
                int parts = size / bufSize;
                int totalRead = 0;
                while ((len = inputStream.read(buffer)) > 0) {
                    try {
                        outputStream.write(buffer, 0, len);
                        // When available() reported 0 at the start, totalRead stays 0 and 0 / 0f
                        // is NaN, which the int cast turns into 0.
                        totalRead = size - inputStream.available();
                        int per = (int) ((totalRead / (float) size) * 100);
                        progressPublisher.setProgress(per);
                    } catch (OutOfMemoryError e) {
                        request.setResponseStatusCode(414);
                        SentryLogger.captureOutOfMemory(e);
                        return request;
                    } catch (Exception e) {
                        request.setResponseStatusCode(414);
                        SentryLogger.captureException(e);
                        return request;
                    }
                }

            } catch (OutOfMemoryError e) {
                request.setResponseStatusCode(414);
                SentryLogger.captureOutOfMemory(e);
                e.printStackTrace();
                return request;
            } catch (Exception e) {
                SentryLogger.captureException(e);
                return request;
            } finally {
                Log.i("HttpConnection", "Finally is called");
                // The file stream is closed on every exit from the copy, including the early
                // returns above.
                if (inputStream != null) {
                    inputStream.close();
                }
            }
            // After the file bytes, a CRLF and the closing boundary with a trailing -- end the
            // multipart body before the response is requested.
            outputStream.flush();
            writer.append("\r\n").flush();
            writer.append("--" + boundary + "--").append("\r\n").flush();
            // getResponseCode completes the upload and waits for the reply; the casts here and in
            // finally require the URL to have opened an HttpURLConnection.
            request.setResponseStatusCode(((HttpURLConnection) connection).getResponseCode());
            StringBuffer sb = new StringBuffer();
            // Status codes of 400 and above are read from the error stream, and when that stream
            // is null only the status is returned.
            inputStream = request.getResponseStatusCode() >= 400 ? ((HttpURLConnection) connection).getErrorStream() : connection.getInputStream();
            if (inputStream == null) {
                return request;
            }
            String line;
            BufferedReader rd = new BufferedReader(new InputStreamReader(inputStream));
            // Lines are joined without separators, so line breaks in the response body are
            // dropped.
            while ((line = rd.readLine()) != null) {
                sb.append(line);
            }
            request.setResponseData(sb.toString());
            inputStream.close();
            return request;
        } catch (IOException e) {
            // The finally block disconnects on every path once the connection has opened,
            // including the returns inside the try.
            SentryLogger.captureException(e);
            e.printStackTrace();
        } finally {
            ((HttpURLConnection) connection).disconnect();
        }
        return request;
    }

    /**
     * Sends the request and stores its status code and body in it. On a first 401 it may replace
     * the Authorization header and return the result of a second, recursive call. IOExceptions are
     * caught and logged, so the returned request can carry no status or data.
     */
    public static HttpHelper sendRequest(HttpHelper request) throws IOException {
        URLConnection connection;
        StringBuilder jsonResults = new StringBuilder();
        Log.i("HttpConnection", "REQUEST URL: " + request.getURL());
        Log.i("HttpConnection", "Payload" + request.getPayload() + " Of url " + request.getURL());
        Log.i("HttpConnection", "Method " + request.getRequestMethod());
        try {
            URL urlClient = new URL(request.getURL());
            connection = (URLConnection) FirebasePerfUrlConnection.instrument(urlClient.openConnection());
            ((HttpURLConnection) connection).setRequestProperty("User-Agent", CommonHelper.getUserAgent());

            try {
                if (request.getHeaders() != null) {
                    for (String key : request.getHeaders().keySet()) {
                        ((HttpURLConnection) connection).setRequestProperty(key, request.getHeaders().get(key));
                        // Authorization values are masked as **** in the log.
                        Log.i("HttpConnection", "Headers :: " + key + " : "
                                + ("Authorization".equalsIgnoreCase(key) ? "****" : request.getHeaders().get(key)));
                    }
                }
                // The content type picks the body branch below: form-urlencoded and multipart
                // always send a body, while other types send one only for PATCH, POST, PUT or
                // DELETE with a non-null payload.
                if (request.getContentType() != null) {
                    connection.setRequestProperty("Content-Type", request.getContentType());
                }
                ((HttpURLConnection) connection).setRequestMethod(request.getRequestMethod());
                // Form payloads are trimmed and sent as UTF-8 with a matching byte-count
                // Content-Length.
                if (request.getContentType() != null && "application/x-www-form-urlencoded".equals(request.getContentType())) {
                    connection.setRequestProperty("Content-Length", Integer.toString(request.getPayload().trim().getBytes(StandardCharsets.UTF_8).length));
                    connection.setDoOutput(true);
                    DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
                    wr.write(request.getPayload().trim().getBytes(StandardCharsets.UTF_8));
                    wr.flush();
                } else if (request.getContentType() != null && "multipart/form-data".equals(request.getContentType())) {
                    MultipartEntityBuilder builder = MultipartEntityBuilder.create();
                    // List values are read as file paths, each becoming a binary part under the
                    // same key; any other value is sent as a text part through toString.
                    for (String key : request.getFormData().keySet()) {
                        if (request.getFormData().get(key) instanceof List<?>) {
                            for (String filePath : (List<String>) request.getFormData().get(key)) {
                                File file = new File(filePath);
                                builder.addBinaryBody(key, file);
                            }
                        } else {
                            builder.addPart(key, new StringBody(request.getFormData().get(key).toString(), ContentType.TEXT_PLAIN));
                        }
                    }

                    HttpEntity entity = builder.build();
                    // The entity's Content-Type carries the generated boundary and replaces the
                    // plain multipart/form-data value set above.
                    connection.setRequestProperty("Content-Type", entity.getContentType().getValue());
                    try (OutputStream os = connection.getOutputStream()) {
                        entity.writeTo(os);
                    }
                } else if (request.getRequestMethod().equalsIgnoreCase("PATCH") || request.getRequestMethod().equalsIgnoreCase("POST")
                        || request.getRequestMethod().equalsIgnoreCase("PUT") || request.getRequestMethod().equalsIgnoreCase("DELETE")) {
                    if (request.getPayload() != null) {
                        // Here the length and the written text both use the platform default
                        // charset rather than UTF-8.
                        connection.setRequestProperty("Content-Length", Integer.toString(request.getPayload().trim().getBytes().length));
                        connection.setDoOutput(true);
                        OutputStreamWriter wr = new OutputStreamWriter(connection.getOutputStream());
                        wr.write(request.getPayload().trim());
                        wr.flush();
                    }
                }

                request.setResponseStatusCode(((HttpURLConnection) connection).getResponseCode());
                Log.i("HttpConnection", "RETURN CODE: " + request.getResponseStatusCode() + " Url -" + request.getURL());
                if (request.getResponseStatusCode() == 401 && !request.isRetry()) {
                    // First unauthorized response: refresh the access token and repeat the request once
                    Log.i("HttpConnection", "UnAuthorized Retrying" + retryCount + " url " + request.getURL());
                    try {
                        // If no token comes back, nothing is read or set, so the request returns
                        // with status 401 and no newly read body.
                        String accessToken = tokenManager.getValidAccessToken(AWApplication.appContext);
                        if (accessToken != null) {
                            // This method never raises retryCount, so the limit is reached only
                            // after incrementRetryCount has run three times; reaching it resets
                            // the count, marks the response session_expired and sends a local
                            // session_expired broadcast instead of retrying.
                            if (retryCount >= 3) {
                                retryCount = 0;
                                request.setResponseData("session_expired");
                                Intent intent = new Intent();
                                intent.setAction("session_expired");
                                LocalBroadcastManager.getInstance(AWApplication.appContext).sendBroadcast(intent);
                            } else {
                                Log.i("HttpConnection", "UnAuthorized Retrying with valid access token " + request.getURL());
                                // Setting retry before recursing keeps the nested call out of this
                                // branch, so each request is retried at most once. This connection
                                // is disconnected by the finally block only after the nested call
                                // returns.
                                Map<String, String> headers = request.getHeaders();
                                headers.remove("Authorization");
                                headers.put("Authorization", "Bearer " + accessToken);
                                request.setHeaders(headers);
                                request.setRetry(true);
                                return sendRequest(request);
                            }
                        }
                    } catch (TokenResponseException exception) {
                        // A token refresh failure counts toward FullAuthHelper.retryCount; when
                        // that count reaches 3 it is reset and session expiry is reported the same
                        // way.
                        SentryLogger.captureException(exception);
                        exception.printStackTrace();
                        FullAuthHelper.retryCount += 1;
                        if (FullAuthHelper.retryCount >= 3) {
                            FullAuthHelper.retryCount = 0;
                            request.setResponseData("session_expired");
                            Intent intent = new Intent();
                            intent.setAction("session_expired");
                            LocalBroadcastManager.getInstance(AWApplication.appContext).sendBroadcast(intent);
                        }
                    } catch (Exception e) {
                        SentryLogger.captureException(e);
                        e.printStackTrace();
                    }
                } else {
                    // A 401 here means the retried call was rejected again, which is tracked as an
                    // event before the body is read.
                    if (request.getResponseStatusCode() == 401) {
                        new EventTracker(AWApplication.appContext).trackEvent("401 Retry failed", new EventTracker(AWApplication.appContext).getEventProperties());
                    }
                    InputStream inputStream = null;
                    try {
                        // HttpURLConnection.getInputStream throws for error statuses, so the error
                        // stream is read instead, or an empty stream when there is none, which
                        // leaves the response data as an empty string.
                        inputStream = connection.getInputStream();
                    } catch (Exception e) {
                        SentryLogger.captureException(e);
                        inputStream = ((HttpURLConnection) connection).getErrorStream();
                        if (inputStream == null) {
                            inputStream = new ByteArrayInputStream(new byte[0]);
                        }
                    }
                    InputStreamReader in = new InputStreamReader(inputStream);
                    BufferedReader rd = new BufferedReader(in);
                    String line = "";
                    Log.i("HttpConnection", "Input stream reader");
                    while ((line = rd.readLine()) != null) {
                        jsonResults.append(line);
                    }
                    inputStream.close();
                    rd.close();
                    request.setResponseData(jsonResults.toString());
                    Log.i("HttpConnection", "Return Data");
                    Log.i("HttpConnection", "INCORRECT RETURN CODE: " + request.getResponseStatusCode());
                }
            } catch (IOException e) {
                SentryLogger.captureException(e);
                e.printStackTrace();
                Log.e("HttpConnection", "Error : " + e.getMessage(), e);
            } finally {
                Log.i("HttpConnection", "Closing Connection REQUEST URL: " + request.getURL());
                ((HttpURLConnection) connection).disconnect();
            }
        } catch (IOException e) {
            SentryLogger.captureException(e);
            e.printStackTrace();
            Log.e("HttpConnection", "Error Last : " + e.getMessage(), e);
        }
        Log.i("HttpConnection", request.getURL() + " :Response: " + request.getResponseData());
        return request;
    }

    /**
     * The only way shown to raise retryCount toward the limit of 3 that sendRequest checks.
     */
    public static void incrementRetryCount() {
        retryCount++;
    }

}
