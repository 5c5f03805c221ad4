/*
 * Sends an HttpRequest over an HttpURLConnection instrumented by Firebase Performance and writes
 * the outcome back into the request. Headers and the optional Content-Type are set first, then the
 * method, then the body. Only 200 and 201 responses have their body read. IOExceptions are
 * reported to Sentry and logged rather than thrown, so callers must inspect responseCode and
 * responseBody afterwards.
 */
package http;

import util.ResultUnwrapper;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import io.sentry.Sentry;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public final class HttpRequests {
    public static void execute(HttpRequest request) throws IOException {
        StringBuilder stringBuilder = new StringBuilder();
        // errorMessage feeds only the error log lines.
        String errorMessage = null;

        ResultUnwrapper.log("HttpConnection", "REQUEST URL: " + request.url);
        ResultUnwrapper.log("HttpConnection", "Payload " + request.payload);
        ResultUnwrapper.log("HttpConnection", "Method " + request.method);

        try {
            // Building the URL and opening the connection sit in the outer try, so a malformed url
            // or open failure is logged as Error Last; later failures go to the inner catch, and
            // the connection is still disconnected.
            HttpURLConnection connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument((new URL(request.url)).openConnection());
            try {
                Map<String, String> headers = request.headers;
                if (headers != null) {
                    for (String header : headers.keySet()) {
                        connection.setRequestProperty(header, request.headers.get(header));
                        // Header values may carry credentials, so only the name is logged
                        ResultUnwrapper.log("HttpConnection", "Headers :: " + header);
                    }
                }

                // Content-Type is set after the header map, so it replaces any Content-Type entry
                // from that map.
                if (request.contentType != null) {
                    connection.setRequestProperty("Content-Type", request.contentType);
                }

                connection.setRequestMethod(request.method);
                String contentType = request.contentType;
                // A form-encoded request writes a body whatever its method. Example: payload "
                // a=1&b=2 " trims to a=1&b=2, so Content-Length is 7 and exactly those 7 UTF-8
                // bytes are written.
                if (contentType != null && "application/x-www-form-urlencoded".equals(contentType)) {
                    connection.setRequestProperty("Content-Length", Integer.toString(request.payload.toString().trim().getBytes(StandardCharsets.UTF_8).length));
                    connection.setDoOutput(true);

                    DataOutputStream writer = new DataOutputStream(connection.getOutputStream());
                    String trimmedPayload = request.payload.toString().trim();
                    writer.write(trimmedPayload.getBytes(StandardCharsets.UTF_8));
                    writer.flush();
                } else if (request.method.equalsIgnoreCase("POST") || request.method.equalsIgnoreCase("PUT")) {
                    if (request.payload != null) {
                        // Here both the byte count and the writer use the platform default
                        // charset, unlike the UTF-8 form branch.
                        connection.setRequestProperty("Content-Length", Integer.toString(request.payload.toString().trim().getBytes().length));
                        connection.setDoOutput(true);

                        OutputStreamWriter writer = new OutputStreamWriter(connection.getOutputStream());
                        String trimmedPayload = request.payload.toString().trim();
                        writer.write(trimmedPayload);
                        writer.flush();
                    }
                }

                // getResponseCode sends the request and waits for the status; the code is stored
                // even when it is an error.
                request.responseCode = connection.getResponseCode();
                ResultUnwrapper.log("HttpConnection", "RETURN CODE: " + request.responseCode + " Url -" + request.url);

                // Any other code, including other 2xx codes, reads no body and leaves responseBody
                // as it was.
                if (request.responseCode != 200 && request.responseCode != 201) {
                    ResultUnwrapper.log("HttpConnection", "INCORRECT RETURN CODE: " + request.responseCode);
                } else {
                    InputStream inputStream = connection.getInputStream();
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                    ResultUnwrapper.log("HttpConnection", "Input stream reader");

                    String line;
                    // readLine strips line terminators, so a body with lines "a" and "b" is stored
                    // as "ab".
                    while ((line = bufferedReader.readLine()) != null) {
                        stringBuilder.append(line);
                    }

                    request.responseBody = stringBuilder.toString();
                    inputStream.close();
                    ResultUnwrapper.log("HttpConnection", "Return Data");
                }
            } catch (IOException ioException) {
                // The exception is reported and logged, then swallowed; responseCode and
                // responseBody keep whatever was set before the failure.
                Sentry.captureException(ioException);
                errorMessage = ioException.getMessage();
                ioException.printStackTrace();
                ResultUnwrapper.logError("HttpConnection", "Error : " + errorMessage, ioException);
            } finally {
                // Runs on success and failure alike once the connection exists.
                connection.disconnect();
            }
        } catch (IOException ioException) {
            Sentry.captureException(ioException);
            errorMessage = ioException.getMessage();
            ioException.printStackTrace();
            ResultUnwrapper.logError("HttpConnection", "Error Last : " + errorMessage, ioException);
        }

        // Runs on every path that doesn't throw, logging null when no body has ever been stored.
        ResultUnwrapper.log("HttpConnection", request.url + " :Response: " + request.responseBody);
    }
}
