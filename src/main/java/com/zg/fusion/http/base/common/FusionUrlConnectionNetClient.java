/*
 * Runs HTTP calls over HttpURLConnection: execute sends an IFusionRequest with its timeouts,
 * method and optional body, and returns the body of a 2xx response as UTF-8 text, while download
 * streams a GET response into a file using the builder's default timeouts. Both throw
 * FusionHttpException carrying the status and URL for any code outside 200–299. Both disconnect
 * the connection in a finally block, whether the call succeeds or throws.
 */
package com.zg.fusion.http.base.common;

import com.zg.fusion.http.base.FusionHttpException;
import com.zg.fusion.http.base.IFusionNetClient;
import com.zg.fusion.http.base.IFusionRequest;
import com.zg.fusion.http.base.IFusionRequestBody;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 基于 HttpURLConnection 的网络客户端
 */
public class FusionUrlConnectionNetClient implements IFusionNetClient {

    @Override
    public String execute(IFusionRequest request) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
        try {
            connection.setConnectTimeout(request.getTimeout());
            connection.setReadTimeout(request.getReadTimeout());
            connection.setRequestMethod(request.getMethod());
            // Caching is turned off so that each call reaches the server rather than a cached
            // response.
            connection.setUseCaches(false);
            IFusionRequestBody body = request.getBody();
            if (body != null) {
                byte[] bytes = body.bytes();
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", body.contentType());
                // Fixed-length streaming sends a Content-Length equal to bytes.length and lets the
                // connection stream the body without buffering it again; writing any other number
                // of bytes would make the request fail.
                connection.setFixedLengthStreamingMode(bytes.length);
                OutputStream out = connection.getOutputStream();
                try {
                    out.write(bytes);
                } finally {
                    out.close();
                }
            }
            // getResponseCode sends the request if it has not been sent yet, then blocks until the
            // status line arrives or the read timeout runs out. For example, 204 passes, while 304
            // or 404 throws before any body is read.
            int code = connection.getResponseCode();
            if (code < 200 || code >= 300) {
                throw new FusionHttpException(code, request.getUrl());
            }
            InputStream in = connection.getInputStream();
            try {
                // The whole body is read into memory and decoded as UTF-8, whatever charset the
                // response declares; an empty body gives "".
                return new String(readAll(in), "UTF-8");
            } finally {
                in.close();
            }
        } finally {
            connection.disconnect();
        }
    }

    @Override
    public File download(String url, File dest) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(FusionRequestBuilder.DEFAULT_TIMEOUT);
            connection.setReadTimeout(FusionRequestBuilder.DEFAULT_READ_TIMEOUT);
            int code = connection.getResponseCode();
            if (code < 200 || code >= 300) {
                throw new FusionHttpException(code, url);
            }
            InputStream in = connection.getInputStream();
            // FileOutputStream creates dest, or truncates it if it already exists, before any
            // bytes are copied.
            OutputStream out = new FileOutputStream(dest);
            try {
                byte[] buffer = new byte[8192];
                int n;
                // Copies in 8 KB chunks until read returns -1, so the file size need not be known
                // and is not checked against any header.
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
                in.close();
            }
            return dest;
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Reads to end of stream in 4 KB chunks and returns every byte in one array; an empty stream
     * gives a zero-length array.
     */
    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
