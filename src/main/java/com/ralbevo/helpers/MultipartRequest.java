/*
 * Volley calls getBodyContentType and getBody when it sends, and both use the one boundary fixed
 * when the request is built. getBody writes the text fields, then the file fields, each as a part
 * framed by that boundary, and ends with the closing boundary. Subclasses supply the data by
 * overriding getParams and getByteData. The answer is passed on unparsed, with its cache headers
 * read, to the listener.
 */
package com.ralbevo.helpers;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Posts getParams as text fields and getByteData as file fields of one multipart/form-data body, and
 * hands the raw network answer to the listener.
 */
public class MultipartRequest extends Request<NetworkResponse> {

    /**
     * Fixed per request from the creation time in milliseconds. Part content must not contain this
     * string, or the server would split the part there.
     */
    private final String boundary = "apiclient-" + System.currentTimeMillis();
    private final Response.Listener<NetworkResponse> listener;

    public MultipartRequest(int method, String url, Response.Listener<NetworkResponse> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
    }

    /** The files to send, by field name. */
    protected Map<String, DataPart> getByteData() throws AuthFailureError {
        // No files unless a subclass overrides this; then only the text fields and the closing
        // boundary are sent.
        return new HashMap<>();
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data; boundary=" + boundary;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // Volley's default getParams returns null, hence the check.
        Map<String, String> params = getParams();
        if (params != null) {
            for (Map.Entry<String, String> field : params.entrySet())
                if (field.getValue() != null) // an editor that was never typed in answers null
                    writePart(body, "name=\"" + field.getKey() + "\"", null, field.getValue().getBytes(StandardCharsets.UTF_8));
        }
        // Files come after all text fields; within each group the order is the map's iteration
        // order.
        for (Map.Entry<String, DataPart> file : getByteData().entrySet()) {
            DataPart part = file.getValue();
            writePart(body, "name=\"" + file.getKey() + "\"; filename=\"" + part.fileName + "\"", part.type, part.content);
        }
        // The closing delimiter puts "--" after the boundary; with no parts at all, the body is
        // only this line.
        write(body, "--" + boundary + "--\r\n");
        return body.toByteArray();
    }

    private void writePart(ByteArrayOutputStream body, String disposition, String type, byte[] content) {
        // For a field title = Hi and boundary B: --B, then Content-Disposition: form-data;
        // name="title", then a blank line, then Hi, each followed by CRLF. The blank line
        // separates the headers from the content.
        write(body, "--" + boundary + "\r\nContent-Disposition: form-data; " + disposition + "\r\n"
                + (type != null ? "Content-Type: " + type + "\r\n" : "") + "\r\n");
        body.write(content, 0, content.length);
        write(body, "\r\n");
    }

    private static void write(ByteArrayOutputStream body, String text) {
        // UTF-8 for the part headers too, so field and file names are sent as UTF-8 bytes.
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        body.write(bytes, 0, bytes.length);
    }

    @Override
    protected Response<NetworkResponse> parseNetworkResponse(NetworkResponse response) {
        // The whole NetworkResponse (status, headers and bytes) is the result; the listener does
        // any parsing.
        return Response.success(response, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(NetworkResponse response) {
        listener.onResponse(response);
    }

    /** One file field: its file name, bytes and content type. */
    public static class DataPart {
        final String fileName;
        final byte[] content;
        /**
         * null leaves the part without a Content-Type line.
         */
        final String type;

        public DataPart(String fileName, byte[] content, String type) {
            this.fileName = fileName;
            this.content = content;
            this.type = type;
        }
    }
}
