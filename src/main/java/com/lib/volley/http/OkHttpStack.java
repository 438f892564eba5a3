/*
 * Adapts Volley requests onto OkHttp and converts each reply back into an Apache HttpResponse for
 * Volley's network layer. performRequest builds a per-call client with the request's timeout and
 * copies the headers. setMethodAndBody then picks the verb and body through createBody and parse.
 * The call runs synchronously, and the status line, headers and body stream are copied across,
 * with toProtocolVersion mapping the protocol. The only shared state is the base client given to
 * the constructor, which is never modified.
 */
package com.lib.volley.http;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.apache.http.HttpResponse;
import org.apache.http.ProtocolVersion;
import org.apache.http.entity.BasicHttpEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.message.BasicStatusLine;

/**
 * An {@link HttpStack} that sends Volley requests through OkHttp. Redirects are not followed here:
 * BaseTask handles 301/302/303 itself.
 */
public class OkHttpStack implements HttpStack {

    /**
     * Base client; every request derives its own copy from it, so the base client's settings stay
     * untouched.
     */
    private final OkHttpClient client;

    public OkHttpStack(OkHttpClient client) {
        this.client = client;
    }

    @Override
    public HttpResponse performRequest(Request<?> request, Map<String, String> additionalHeaders)
            throws IOException, AuthFailureError {
        // One value serves as both the connect and the read timeout. client.newBuilder() shares
        // the base client's connection pool and dispatcher, so building a derived client per
        // request is cheap.
        int timeoutMs = request.getTimeoutMs();
        OkHttpClient requestClient = client.newBuilder()
                .connectTimeout(timeoutMs, TimeUnit.MILLISECONDS)
                .readTimeout(timeoutMs, TimeUnit.MILLISECONDS)
                .followRedirects(false)
                .followSslRedirects(false)
                .build();

        okhttp3.Request.Builder builder = new okhttp3.Request.Builder().url(request.getUrl());
        // Request headers go in first and additional headers second. builder.header replaces any
        // earlier value of the same name, so an additional header overrides a request header with
        // that name. Null maps are skipped.
        Map<String, String> headers = request.getHeaders();
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                builder.header(header.getKey(), header.getValue());
            }
        }
        if (additionalHeaders != null) {
            for (Map.Entry<String, String> header : additionalHeaders.entrySet()) {
                builder.header(header.getKey(), header.getValue());
            }
        }
        // Must run after the headers and before build(), since it sets the method on the same
        // builder.
        setMethodAndBody(builder, request);

        // execute() blocks the calling thread until the response headers arrive; an I/O failure
        // propagates as IOException.
        Response response = requestClient.newCall(builder.build()).execute();

        // Status code and reason phrase are copied verbatim, so 3xx responses reach the caller
        // unchanged.
        BasicHttpResponse httpResponse = new BasicHttpResponse(new BasicStatusLine(
                toProtocolVersion(response.protocol()), response.code(), response.message()));
        Headers responseHeaders = response.headers();
        // Copied by index, so a repeated header such as several Set-Cookie lines becomes one entry
        // per line.
        for (int i = 0; i < responseHeaders.size(); i++) {
            httpResponse.addHeader(new BasicHeader(responseHeaders.name(i), responseHeaders.value(i)));
        }
        ResponseBody body = response.body();
        if (body != null) {
            BasicHttpEntity entity = new BasicHttpEntity();
            // The entity wraps OkHttp's live stream rather than a buffered copy, so the connection
            // stays open until whoever reads the entity consumes or closes it.
            entity.setContent(body.byteStream());
            // OkHttp reports -1 when the length is unknown, as for chunked replies, and that -1 is
            // passed through unchanged.
            entity.setContentLength(body.contentLength());
            entity.setContentType(response.header("Content-Type"));
            entity.setContentEncoding(response.header("Content-Encoding"));
            httpResponse.setEntity(entity);
        }
        return httpResponse;
    }

    @SuppressWarnings("deprecation")
    private static void setMethodAndBody(okhttp3.Request.Builder builder, Request<?> request)
            throws AuthFailureError {
        // Maps Volley's integer method constants onto OkHttp builder calls. POST, PUT and PATCH
        // get a body from createBody, while GET, DELETE, HEAD, OPTIONS and TRACE are sent without
        // one. Any other constant throws IllegalStateException.
        switch (request.getMethod()) {
            case Request.Method.DEPRECATED_GET_OR_POST:
                // 旧接口：有 post body 时发 POST，否则 GET
                byte[] postBody = request.getPostBody();
                if (postBody != null) {
                    // Uses the legacy post-body accessors, unlike the POST case, which reads
                    // getBody and getBodyContentType.
                    builder.post(RequestBody.create(parse(request.getPostBodyContentType()), postBody));
                } else {
                    builder.get();
                }
                break;
            case Request.Method.GET:
                builder.get();
                break;
            case Request.Method.DELETE:
                builder.delete();
                break;
            case Request.Method.POST:
                builder.post(createBody(request));
                break;
            case Request.Method.PUT:
                builder.put(createBody(request));
                break;
            case Request.Method.HEAD:
                builder.head();
                break;
            case Request.Method.OPTIONS:
                builder.method("OPTIONS", null);
                break;
            case Request.Method.TRACE:
                builder.method("TRACE", null);
                break;
            case Request.Method.PATCH:
                builder.patch(createBody(request));
                break;
            default:
                throw new IllegalStateException("Unknown method type.");
        }
    }

    /**
     * OkHttp refuses POST, PUT and PATCH without a body, so a null body from the request becomes
     * an empty byte array and the call still goes out with zero-length content.
     */
    private static RequestBody createBody(Request<?> request) throws AuthFailureError {
        byte[] body = request.getBody();
        if (body == null) {
            body = new byte[0];
        }
        return RequestBody.create(parse(request.getBodyContentType()), body);
    }

    /**
     * A null content type stays null instead of being parsed. MediaType.parse also returns null
     * for a string it cannot parse, and a body with a null media type is sent without a
     * Content-Type header.
     */
    private static MediaType parse(String contentType) {
        return contentType == null ? null : MediaType.parse(contentType);
    }

    /**
     * HTTP/2, whether negotiated or prior-knowledge, maps to 2.0 and HTTP/1.0 maps to 1.0; every
     * other protocol falls back to 1.1.
     */
    private static ProtocolVersion toProtocolVersion(Protocol protocol) {
        switch (protocol) {
            case HTTP_1_0:
                return new ProtocolVersion("HTTP", 1, 0);
            case HTTP_2:
            case H2_PRIOR_KNOWLEDGE:
                return new ProtocolVersion("HTTP", 2, 0);
            default:
                return new ProtocolVersion("HTTP", 1, 1);
        }
    }
}
