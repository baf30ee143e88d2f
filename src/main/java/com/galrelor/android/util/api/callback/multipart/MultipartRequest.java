/*
 * Builds a multipart/form-data body from parallel arrays of part names, optional file names and
 * byte arrays, and names the matching boundary in the content type. The constructors only store
 * the arrays. getBody assembles the bytes anew on each call, and the JSON response handling comes
 * from the parent request.
 */
package com.galrelor.android.util.api.callback.multipart;

import com.android.volley.Response;
import com.galrelor.android.util.api.callback.JsonRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;

/**
 * A multipart/form-data request: one part per name, paired by index with its bytes and, when
 * given, a file name. The response is read as JSON like any JsonRequest.
 */
public class MultipartRequest<T> extends JsonRequest<T> {

    /**
     * Each request instance gets one random boundary: four dashes followed by the 32 hex digits of
     * a UUID. getBodyContentType and getBody both read this field, so the header and the body
     * always name the same boundary.
     */
    private final String boundary = "----" + UUID.randomUUID().toString().replace("-", "");
    private final String[] partNames;
    private final String[] fileNames;
    private final byte[][] partData;

    public MultipartRequest(int method, String url, Class<T> clazz, Map<String, String> headers,
                            Response.Listener<T> listener, Response.ErrorListener errorListener,
                            String[] partNames, byte[][] partData) {
        // With no file names, each part's filename is its own part name.
        this(method, url, clazz, headers, listener, errorListener, partNames, null, partData);
    }

    public MultipartRequest(int method, String url, Class<T> clazz, Map<String, String> headers,
                            Response.Listener<T> listener, Response.ErrorListener errorListener,
                            String[] partNames, String[] fileNames, byte[][] partData) {
        super(method, url, clazz, headers, listener, errorListener);
        this.partNames = partNames;
        this.fileNames = fileNames;
        this.partData = partData;
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data; boundary=" + boundary;
    }

    @Override
    public byte[] getBody() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            // The loop runs over partNames, so partData must have at least as many entries; any
            // extra data entries are ignored.
            for (int i = 0; i < partNames.length; i++) {
                StringBuilder head = new StringBuilder();
                head.append("--").append(boundary).append("\r\n");
                head.append("Content-Disposition: form-data; name=\"").append(partNames[i]).append('"');
                // File names are optional per index. With fileNames {"a.png"} and partNames
                // {"img","sig"}, part 0 is sent as a.png and part 1 falls back to sig.
                String fileName = fileNames != null && i < fileNames.length ? fileNames[i] : partNames[i];
                head.append("; filename=\"").append(fileName).append("\"\r\n");
                head.append("Content-Type: application/octet-stream\r\n\r\n");
                out.write(head.toString().getBytes(StandardCharsets.UTF_8));
                out.write(partData[i]);
                out.write("\r\n".getBytes(StandardCharsets.UTF_8));
            }
            // The closing delimiter ends with two extra dashes. With no parts, the body is this
            // line alone.
            out.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            // a ByteArrayOutputStream does not fail
        }
        return out.toByteArray();
    }
}
