/*
 * Wraps an HttpExchange and reads everything it needs in the constructor. The whole request body
 * is buffered, query and urlencoded form parameters are decoded into separate maps and then
 * merged, and the first value of each header is copied. Because the exchange's body stream is
 * consumed here, handlers read the body through this object's buffered accessors. Most other
 * getters delegate straight to the exchange.
 */
package com.github.valnorex.springx.web;

import com.github.valnorex.springx.utils.CollectionUtils;
import com.github.valnorex.springx.utils.IoUtils;
import com.github.valnorex.springx.utils.ObjectUtils;
import com.github.valnorex.springx.utils.PropertyHashMap;
import com.github.valnorex.springx.utils.StringUtils;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

public class HttpRequest {
    private final HttpExchange httpExchange;
    private PropertyHashMap parameters = new PropertyHashMap();
    private PropertyHashMap urlParameters = new PropertyHashMap();
    private PropertyHashMap formParameters = new PropertyHashMap();
    private PropertyHashMap headers = new PropertyHashMap();
    /**
     * Starts empty so the body accessors still work when no body could be read.
     */
    private byte[] requestBodyBytes = new byte[0];
    private long requestTime;

    public HttpRequest(HttpExchange httpExchange) {
        this.httpExchange = httpExchange;
        this.requestTime = System.currentTimeMillis();
        init();
    }

    public HttpExchange getHttpExchange() {
        return httpExchange;
    }

    private void init() {
        initParameters();
        initHeaders();
    }

    /**
     * Keeps only the first value of each header, keyed as the JDK Headers class spells names;
     * headers that have no values are skipped.
     */
    private void initHeaders() {
        Headers requestHeaders = httpExchange.getRequestHeaders();
        requestHeaders.forEach((key, value)->{
            if (!CollectionUtils.isEmpty(value)){
                headers.put(key, value.get(0));
            }
        });
    }

    private void initParameters() {

        // 按未解码的查询串拆分，再像表单一样解码各名称和值：%26 解码后不再是分隔符
        String query = httpExchange.getRequestURI().getRawQuery();
        if (query != null) {
            String[] pairs = query.split("[&]");
            for (String pair : pairs) {
                int idx = pair.indexOf("=");
                // Pairs without '=', such as a bare flag, are dropped. The split happens at the
                // first '=', so a=b=c gives a the value b=c, and a repeated name keeps its last
                // value.
                if (idx > -1) {
                    String key = URLDecoder.decode(pair.substring(0, idx), StandardCharsets.UTF_8);
                    String value = pair.substring(idx + 1);
                    urlParameters.put(key, URLDecoder.decode(value, StandardCharsets.UTF_8));
                }
            }
        }

        try {
            // 读到流结束：available() 在请求体未到达时（分块传输、Expect: 100-continue）为 0
            requestBodyBytes = IoUtils.toByteArray(httpExchange.getRequestBody());
        } catch (IOException e) {
            // A read failure leaves an empty body instead of failing the request.
            requestBodyBytes = new byte[0];
        }
        String contentType = httpExchange.getRequestHeaders().getFirst("Content-Type");
        // 判断content-type如果表单参数则获取参数
        if (StringUtils.startWithAny(contentType, "application/x-www-form-urlencoded") && requestBodyBytes.length > 0) {
            String body = new String(requestBodyBytes, StandardCharsets.UTF_8);
            String[] pairs = body.split("[&]");
            for (String pair : pairs) {
                int idx = pair.indexOf("=");
                if (idx > -1) {
                    String key = URLDecoder.decode(pair.substring(0, idx), StandardCharsets.UTF_8);
                    String value = pair.substring(idx + 1);
                    formParameters.put(key, URLDecoder.decode(value, StandardCharsets.UTF_8));
                }
            }
        }
        // multipart/form-data 暂不处理
        if (StringUtils.startWithAny(contentType, "multipart/form-data")){

        }

        // 合并参数
        parameters.putAll(urlParameters);
        // Applied after the query map, so form values win on name clashes.
        parameters.putAll(formParameters);
    }

    public String getMethod() {
        return httpExchange.getRequestMethod();
    }

    public long getRequestTime() {
        return requestTime;
    }

    public String getProtocol() {
        return httpExchange.getProtocol();
    }

    public InputStream getRequestBodyInputStream() {
        // Creates a fresh stream over the buffered bytes on each call, so the body can be read
        // repeatedly.
        return new ByteArrayInputStream(requestBodyBytes);
    }
    public byte[] getRequestBody() {
       // Returns the internal array itself, so any change the caller makes is seen by later body
       // reads.
       return requestBodyBytes;
    }

    public String getRequestBodyString() {
       return new String(requestBodyBytes, StandardCharsets.UTF_8);
    }

    public String getRequestBodyLogString() {
        // Returns the text only for bodies of 1 to 1023 bytes; an empty body and larger bodies
        // both give an empty string.
        if (requestBodyBytes.length < 1){
            return "";
        }
        if (requestBodyBytes.length < 1024){
            return new String(requestBodyBytes, StandardCharsets.UTF_8);
        }else {
            return "";
        }
    }

    public InetSocketAddress getRemoteAddress() {
        return httpExchange.getRemoteAddress();
    }

    public String getRemoteHostName() {
        return httpExchange.getRemoteAddress().getHostName();
    }

    public String getRemoteHostAddress() {
        return httpExchange.getRemoteAddress().getAddress().getHostAddress();
    }

    public String getRequestPath() {
        return httpExchange.getRequestURI().getPath();
    }

    public String getRequestQueryString() {
        // Returns the decoded query, unlike the raw query that initParameters splits.
        return httpExchange.getRequestURI().getQuery();
    }

    public URI getRequestUri() {
        return httpExchange.getRequestURI();
    }

    public String getRequestUriString() {
        // Built from the decoded path and query, as printed in Dispatcher's error log; the "?"
        // part is added only when the query is not blank.
        StringBuilder sb = new StringBuilder(httpExchange.getRequestURI().getPath());
        if (StringUtils.isNotBlank(getRequestQueryString())) {
            sb.append("?").append(getRequestQueryString());
        }
        return sb.toString();
    }

    public PropertyHashMap getQueryParameters() {
        return urlParameters;
    }
    public PropertyHashMap getFormParameters() {
        return formParameters;
    }
    public PropertyHashMap getRequestParameters() {
        return parameters;
    }

    public Headers getHeaders() {
        return httpExchange.getRequestHeaders();
    }
    public PropertyHashMap getRequestHeaders() {
        return headers;
    }
    public String getUserAgent() {
        return httpExchange.getRequestHeaders().getFirst("User-agent");
    }
    public Long getRequestContentLength() {
        // Reads the copied header map, where the key spelling Content-length matches the form the
        // JDK Headers class gives to names.
        return headers.getLong("Content-length");
    }
    public String getRequestContentType() {
        return httpExchange.getRequestHeaders().getFirst("Content-type");
    }

    public String getAuthorization() {
        return httpExchange.getRequestHeaders().getFirst("Authorization");
    }

    public Object getRequestAttribute(String key) {
        return httpExchange.getAttribute(key);
    }

    public <T> T getRequestAttribute(String key, Class<T> clazz) {
        return getRequestAttribute(key, clazz, null);
    }

    public <T> T getRequestAttribute(String key, Class<T> clazz, T defaultValue) {
        // Converts the exchange attribute with ObjectUtils.cast and passes defaultValue along; the
        // two-argument overload passes null as that default.
        return ObjectUtils.cast(getRequestAttribute(key), clazz, defaultValue);
    }
}
