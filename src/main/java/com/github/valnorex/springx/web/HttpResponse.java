/*
 * Writes the answer to one HTTP exchange: each doReturn overload ends in the three-argument one,
 * which logs the request, picks a body, then sends status, headers and body and closes the
 * exchange. The two two-argument forms differ only in the header callback they pass: plain text
 * for error strings, or Content-Type and CORS headers taken from the handler's mapping for
 * results. When a handler mapping is set and its method returns a file type, the result is
 * streamed as an attachment; otherwise it is turned into bytes. Headers are set through the
 * callback before sendResponseHeaders, after which they are no longer sent.
 */
package com.github.valnorex.springx.web;

import com.alibaba.fastjson.JSON;
import com.github.valnorex.springx.log.Logger;
import com.github.valnorex.springx.log.LoggerFactory;
import com.github.valnorex.springx.utils.ClassUtils;
import com.github.valnorex.springx.utils.ExceptionUtils;
import com.github.valnorex.springx.utils.IoUtils;
import com.github.valnorex.springx.utils.StringUtils;
import com.github.valnorex.springx.web.annotation.RequestMapping;
import com.github.valnorex.springx.web.domain.InputStreamFile;
import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.Objects;
import java.util.UUID;
import java.util.function.Consumer;

public class HttpResponse {

    private static final Logger log = LoggerFactory.getLogger(HttpResponse.class);
    /**
     * Null only when built from a bare exchange; then handlerMapping is null too, and logging
     * falls back to the exchange's own method and URI.
     */
    private HttpRequest httpRequest;
    private HttpExchange httpExchange;
    /**
     * Set only by the second constructor; without it no Content-Type or CORS headers are added for
     * results and file return types are not streamed.
     */
    private HandlerMapping handlerMapping;

    public HttpResponse(HttpRequest httpRequest) {
        this.httpRequest = httpRequest;
        this.httpExchange = httpRequest.getHttpExchange();
    }

    public HttpResponse(HttpRequest httpRequest, HandlerMapping handlerMapping) {
        this.httpRequest = httpRequest;
        this.httpExchange = httpRequest.getHttpExchange();
        this.handlerMapping = handlerMapping;
    }

    /**
     * For answering an exchange before a request object exists; only the exchange is kept.
     */
    public HttpResponse(HttpExchange httpExchange) {
        this.httpExchange = httpExchange;
    }

    /**
     * 响应错误数据
     */
    public void doReturn(int httpStatus, String errorMsg){
        // The callback replaces any Content-Type with plain text, whatever the mapping declares.
        this.doReturn(httpStatus, errorMsg, new Consumer<HttpExchange>() {
            @Override
            public void accept(HttpExchange httpExchange) {
                httpExchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
            }
        });
    }

    /**
     * 响应正常数据
     */
    public void doReturn(int httpStatus, Object result){
        this.doReturn(httpStatus, result, new Consumer<HttpExchange>() {
            @Override
            public void accept(HttpExchange httpExchange) {
                // Without a mapping this callback adds no headers at all.
                if(Objects.nonNull(handlerMapping)){
                    if (Objects.equals(httpStatus, HttpURLConnection.HTTP_OK)) {
                        RequestMapping requestMapping = handlerMapping.getRequestMapping();
                        String[] produces = requestMapping.produces();
                        if(produces.length == 0){
                            // A mapping with no produces values gets UTF-8 JSON, matching how
                            // getResultBytes serializes non-string results.
                            produces = new String[]{ "application/json;charset=UTF-8" };
                        }
                        for (String produce : produces) {
                            // add, not set: each produces entry becomes its own Content-Type
                            // header line, so two entries give two headers.
                            httpExchange.getResponseHeaders().add("Content-Type", produce);
                        }
                    } else {
                        // Any status other than 200, even 201, is labelled plain text.
                        httpExchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
                    }
                    // CORS headers are only added when the mapping has a cross-origin setting;
                    // browsers may cache a preflight answer for 180 seconds.
                    if(Objects.nonNull(handlerMapping.getCrossOrigin())){
                        httpExchange.getResponseHeaders().add("Access-Control-Allow-Origin", "*");

                        httpExchange.getResponseHeaders().add("Access-Control-Allow-Methods", "*");

                        httpExchange.getResponseHeaders().add("Access-Control-Max-Age", "180");

                        httpExchange.getResponseHeaders().add("Access-Control-Allow-Headers", "*");

                        httpExchange.getResponseHeaders().add("Access-Control-Allow-Credentials", "false");
                    }
                }
            }
        });
    }
    /**
     * 响应正常数据
     */
    public void doReturn(int httpStatus, Object result, Consumer<HttpExchange> headerConsumer){
        try {
            // Logging comes first, so the logged consume time covers the handler but not the
            // writing of the body.
            printHttpLog(httpStatus, result);

            if(Objects.nonNull(handlerMapping)){
                // Branches are chosen by the handler method's declared return type, not the
                // runtime class of result; a null result skips them all and yields an empty body.
                if(ClassUtils.isAssignableFrom(InputStreamFile.class, handlerMapping.getMethod().getReturnType())
                        && Objects.nonNull(result)){
                    InputStreamFile file = (InputStreamFile) result;
                    httpRequest.getHttpExchange().getResponseHeaders().add("Content-Disposition",
                            "attachment;filename=" + URLEncoder.encode(file.getFileName(), "UTF-8"));
                    if (Objects.nonNull(headerConsumer)) {
                        headerConsumer.accept(httpExchange);
                    }
                    // The file branches always send 200, ignoring httpStatus, and use the known
                    // length as the fixed Content-Length; an unknown length (0) is sent chunked.
                    httpRequest.getHttpExchange().sendResponseHeaders(HttpURLConnection.HTTP_OK, file.getLength());
                    // try-with-resources closes the source stream even when copying fails.
                    try (InputStream inputStream = file.getInputStream()) {
                        IoUtils.copy(inputStream, httpRequest.getHttpExchange().getResponseBody());
                    }
                    // Closing the exchange ends the response; return skips the generic byte path
                    // below.
                    httpExchange.close();
                    return;
                }else if(Objects.equals(handlerMapping.getMethod().getReturnType(), File.class)
                        && Objects.nonNull(result)){
                    File file = (File) result;
                    httpRequest.getHttpExchange().getResponseHeaders().add("Content-Disposition",
                            "attachment;filename=" + URLEncoder.encode(file.getName(), "UTF-8"));
                    if (Objects.nonNull(headerConsumer)) {
                        headerConsumer.accept(httpExchange);
                    }
                    httpRequest.getHttpExchange().sendResponseHeaders(HttpURLConnection.HTTP_OK, file.length());
                    try (FileInputStream fileInputStream = new FileInputStream(file)) {
                        IoUtils.copy(fileInputStream, httpRequest.getHttpExchange().getResponseBody());
                    }
                    httpExchange.close();
                    return;
                }else if(Objects.equals(handlerMapping.getMethod().getReturnType(), InputStream.class)
                        && Objects.nonNull(result)){
                    InputStream inputStream = (InputStream) result;
                    // set replaces any earlier Content-Disposition; a bare stream carries no file
                    // name, so a random UUID is used.
                    httpRequest.getHttpExchange().getResponseHeaders().set("Content-Disposition",
                            "attachment;filename=" + URLEncoder.encode(UUID.randomUUID().toString(), "UTF-8"));
                    if (Objects.nonNull(headerConsumer)) {
                        headerConsumer.accept(httpExchange);
                    }
                    // The length is unknown (available() may be less than the content), so 0: chunked.
                    httpRequest.getHttpExchange().sendResponseHeaders(HttpURLConnection.HTTP_OK, 0);
                    // Try-with-resources on an effectively final variable closes the handler's
                    // stream after copying.
                    try (inputStream) {
                        IoUtils.copy(inputStream, httpRequest.getHttpExchange().getResponseBody());
                    }
                    httpExchange.close();
                    return;
                }
            }
            byte[] respContents = getResultBytes(result);
            if (Objects.nonNull(headerConsumer)) {
                headerConsumer.accept(httpExchange);
            }
            // A null result gives length 0, which the exchange treats as a chunked body with no
            // data; -1 would mean no body.
            httpExchange.sendResponseHeaders(httpStatus, respContents.length);
            httpExchange.getResponseBody().write(respContents);
            httpExchange.close();
        } catch (IOException e) {
            // I/O failures while writing surface to the caller as unchecked exceptions.
            throw new RuntimeException(e);
        }
    }

    private void printHttpLog(int httpStatus, Object result) {
        String logContent = null;
        try {
            // httpExchange复用时
            if(Objects.isNull(httpRequest) && Objects.nonNull(httpExchange)){
                // replace turns the {} placeholders into %s so String.format fills them in order.
                logContent = String.format("receive http request : {} {}".replace("{}", "%s"),
                        httpExchange.getRequestMethod(), getRequestUriString());
            }else if(Objects.nonNull(handlerMapping)){
                RequestMapping requestMapping = handlerMapping.getRequestMapping();
                // With printLog off, logContent stays null and nothing is logged for this request.
                if(requestMapping.printLog()){
                    if(requestMapping.printLogBody() && requestMapping.printLogResult()){
                        // String results are logged as they are, other results as fastjson JSON
                        // text.
                        logContent = String.format("receive http request : {} {} , requestBody = {}, result = {}, consumeTime : {}ms".replace("{}", "%s"),
                                httpRequest.getMethod(), httpRequest.getRequestUriString(),
                                httpRequest.getRequestBodyLogString(), (result instanceof String  ? result : JSON.toJSONString(result)),
                                System.currentTimeMillis() - httpRequest.getRequestTime());
                    } else if(requestMapping.printLogBody() && !requestMapping.printLogResult()){
                        logContent = String.format("receive http request : {} {} , requestBody = {}, consumeTime : {}ms".replace("{}", "%s"),
                                httpRequest.getMethod(), httpRequest.getRequestUriString(),
                                httpRequest.getRequestBodyLogString(), System.currentTimeMillis() - httpRequest.getRequestTime());
                    } else if(!requestMapping.printLogBody() && requestMapping.printLogResult()){
                        logContent = String.format("receive http request : {} {} , result = {}, consumeTime : {}ms".replace("{}", "%s"),
                                httpRequest.getMethod(), httpRequest.getRequestUriString(),
                                (result instanceof String  ? result : JSON.toJSONString(result)), System.currentTimeMillis() - httpRequest.getRequestTime());
                    } else {
                        logContent = String.format("receive http request : {} {} , consumeTime : {}ms".replace("{}", "%s"),
                                httpRequest.getMethod(), httpRequest.getRequestUriString(), System.currentTimeMillis() - httpRequest.getRequestTime());
                    }
                }
            } else {
                // A request without a mapping is logged with method, URI and elapsed time only.
                logContent = String.format("receive http request : {} {} , consumeTime : {}ms".replace("{}", "%s"),
                        httpRequest.getMethod(), httpRequest.getRequestUriString(), System.currentTimeMillis() - httpRequest.getRequestTime());
            }
        } catch (Exception e) {
            // Any failure while building the message, such as JSON serialization of the result,
            // falls back to method and URI from the exchange plus the stack trace instead of
            // propagating.
            logContent = String.format("receive http request : {} {}\r\n{}".replace("{}", "%s"),
                    httpExchange.getRequestMethod(), getRequestUriString(), ExceptionUtils.getStackTrace(e));
        }
        if(Objects.nonNull(logContent)){
            // Level follows status: 500 and above error, 200 to 399 info, everything else (1xx,
            // 4xx) warn; a 404, for example, logs at warn.
            if(httpStatus >= 500){
                log.error(logContent);
            } else if(httpStatus >= 200 && httpStatus < 400){
                log.info(logContent);
            } else {
                log.warn(logContent);
            }
        }
    }

    /**
     * Path plus query, e.g. /users with query id=3 gives /users?id=3; a blank query adds no '?'.
     */
    private String getRequestUriString() {
        StringBuilder sb = new StringBuilder(httpExchange.getRequestURI().getPath());
        if(StringUtils.isNotBlank(httpExchange.getRequestURI().getQuery())){
            sb.append("?").append(httpExchange.getRequestURI().getQuery());
        }
        return sb.toString();
    }

    /**
     * byte[] is sent untouched and String as its UTF-8 bytes before the JSON fallback, so a String
     * body is not wrapped in quotes.
     */
    private static byte[] getResultBytes(Object result) throws UnsupportedEncodingException {
        if (Objects.isNull(result)) {
            // null becomes an empty body, not the JSON text null.
            return new byte[0];
        }
        if (result instanceof byte[]) {
            return (byte[]) result;
        }
        if (result instanceof String) {
            return ((String) result).getBytes("UTF-8");
        }
        return JSON.toJSONString(result).getBytes("UTF-8");
    }

}
