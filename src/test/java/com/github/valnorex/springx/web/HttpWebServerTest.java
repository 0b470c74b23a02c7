package com.github.valnorex.springx.web;

import com.github.valnorex.springx.boot.SpringApplication;
import com.github.valnorex.springx.context.ApplicationContext;
import com.github.valnorex.springx.web.testapp.WebApp;
import com.github.valnorex.springx.web.testdup.DupApp;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.ConnectException;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpRequest.BodyPublisher;
import java.net.http.HttpRequest.BodyPublishers;
import java.net.http.HttpResponse;
import java.net.http.HttpResponse.BodyHandlers;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.stream.Stream;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * 通过真实的 HTTP 请求测试 HttpWebServer 和 Dispatcher
 */
class HttpWebServerTest {

    private static final HttpClient CLIENT = HttpClient.newHttpClient();
    private static final BodyPublisher NO_BODY = BodyPublishers.noBody();
    private static ApplicationContext app;
    private static int port;

    @BeforeAll
    static void start() throws Exception {
        port = freePort();
        app = SpringApplication.run(WebApp.class, "--http.web.server.port=" + port);
    }

    @AfterAll
    static void stop() {
        app.destroy();
    }

    @Test
    void servesOnTheGivenPortUntilDestroyed() throws Exception {
        int port = freePort();
        // 核心线程数大于默认最大线程数（CPU 数的两倍）也能启动
        ApplicationContext context = SpringApplication.run(WebApp.class, "--http.web.server.port=" + port,
                "--http.web.server.executor.corePoolSize=" + (Runtime.getRuntime().availableProcessors() * 2 + 1));
        try {
            assertEquals("user", call(port, "GET", "/user/name", NO_BODY).body());
        } finally {
            assertTimeoutPreemptively(Duration.ofSeconds(10), context::destroy);
        }
        assertThrows(ConnectException.class, () -> call(port, "GET", "/user/name", NO_BODY));
    }

    @Test
    void routesByClassAndMethodMappingAndTheirDefaults() throws Exception {
        // 类上无路径：类名首字母小写，及去掉 Controller 后的；方法无路径：方法名；无 method：GET、POST、PUT、DELETE
        assertEquals("user", call("GET", "/user/name").body());
        assertEquals("user", call("DELETE", "/userController/name/").body());
        assertEquals("put", call("PUT", "/hello/put").body());
        assertEquals("items", call("POST", "/shop/goods").body());
        assertEquals("get", call("GET", "/user/only-get").body());

        assertEquals(404, call("GET", "/hello/put").statusCode());
        assertEquals(404, call("POST", "/user/only-get").statusCode());
        assertEquals(404, call("GET", "/user/notMapped").statusCode());
        HttpResponse<String> unknown = call("GET", "/nope");
        assertEquals(404, unknown.statusCode());
        assertEquals("Not Found URL:GET /nope", unknown.body());
    }

    @Test
    void contextPathPrefixesEveryRoute() throws Exception {
        int port = freePort();
        ApplicationContext context = SpringApplication.run(WebApp.class,
                "--http.web.server.port=" + port, "--http.web.server.contextPath=/api");
        try {
            assertEquals("user", call(port, "GET", "/api/user/name", NO_BODY).body());
            assertEquals(404, call(port, "GET", "/user/name", NO_BODY).statusCode());
        } finally {
            context.destroy();
        }
    }

    @Test
    void duplicateMappingStopsTheStart() {
        RuntimeException e = assertThrows(RuntimeException.class,
                () -> SpringApplication.run(DupApp.class, "--http.web.server.port=" + freePort()));
        assertTrue(e.getMessage().startsWith("GET/same"), e.getMessage());
    }

    @Test
    void requestParamsAndHeadersAreConvertedWithDefaults() throws Exception {
        assertEquals("42xnone", call("GET", "/param?n=41").body());
        assertEquals("2ytk", call("GET", "/param?n=1&s=y", NO_BODY, "X-Token", "tk").body());
        // 查询串先拆分再解码：%26 属于值，+ 是空格
        assertEquals("2Fish&Chips xnone", call("GET", "/param?n=1&s=Fish%26Chips+x").body());
        // 表单参数来自请求体，带 charset 的 Content-Type 也是表单，名称和值经过 URL 解码（%73 即 s）
        assertEquals("6a b&cnone", call("POST", "/param", BodyPublishers.ofString("n=5&%73=a+b%26c"),
                "Content-Type", "application/x-www-form-urlencoded; charset=UTF-8").body());

        HttpResponse<String> missing = call("GET", "/param");
        assertEquals(400, missing.statusCode());
        assertEquals("param n is required", missing.body());
        assertEquals(400, call("GET", "/param?n=abc").statusCode());
        // 返回 File 的方法缺少参数也是 400
        assertEquals(400, call("GET", "/file").statusCode());
    }

    @Test
    void requestBodiesBeansAndExchangeParameters() throws Exception {
        // 分块传输的请求体
        byte[] user = "{\"name\":\"ann\",\"age\":7}".getBytes(StandardCharsets.UTF_8);
        assertEquals("{\"age\":7,\"name\":\"ann\"}", call("PUT", "/body/user",
                BodyPublishers.ofInputStream(() -> new ByteArrayInputStream(user))).body());
        assertEquals("3", call("POST", "/body/list",
                BodyPublishers.ofString("[{\"age\":1},{\"age\":2}]")).body());
        assertEquals("[\"a\",\"b\"]", call("POST", "/body/set", BodyPublishers.ofString("[\"b\",\"a\",\"b\"]")).body());
        assertEquals("HELLO", call("POST", "/body/string", BodyPublishers.ofString("hello")).body());
        assertEquals(400, call("POST", "/body/user").statusCode());

        assertEquals("{\"age\":3,\"name\":\"bo\"}", call("GET", "/bean?name=bo&age=3").body());
        HttpResponse<String> raw = call("POST", "/raw");
        assertEquals(202, raw.statusCode());
        assertEquals("POST true", raw.body());
        HttpResponse<String> reply = call("GET", "/reply");
        assertEquals(201, reply.statusCode());
        assertEquals("replied", reply.body());
    }

    @Test
    void responsesByResultType() throws Exception {
        HttpResponse<String> json = call("GET", "/bean?name=bo");
        assertEquals("application/json;charset=UTF-8", json.headers().firstValue("Content-Type").orElse(""));
        assertFalse(json.headers().firstValue("Access-Control-Allow-Origin").isPresent());
        HttpResponse<String> text = call("GET", "/text");
        assertEquals("text/plain;charset=UTF-8", text.headers().firstValue("Content-Type").orElse(""));
        assertEquals("{\"a\":1}", text.body());
        assertEquals("\u0001\u0002\u0003", call("GET", "/bytes").body());

        HttpResponse<String> file = call("GET", "/file?name=abc");
        assertAttachment(file, "attachment;filename=abc", "file body");
        // 发送完的文件已关闭：本进程没有指向它的文件描述符
        Path sent = Paths.get(System.getProperty("java.io.tmpdir"),
                file.headers().firstValue("Content-Disposition").orElse("").substring("attachment;filename=".length()));
        long deadline = System.currentTimeMillis() + 3000;
        while (isOpen(sent) && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
        }
        assertFalse(isOpen(sent), sent.toString());
        // 流的 available() 小于内容：仍发出整个流
        assertAttachment(call("GET", "/stream"), "attachment;filename=", "stream body");
        assertAttachment(call("GET", "/stream-file"), "attachment;filename=a+b.txt", "named body");
        assertAttachment(call("GET", "/old-file"), "attachment;filename=other.txt", "old body");

        HttpResponse<String> cors = call("GET", "/user/name");
        assertEquals("*", cors.headers().firstValue("Access-Control-Allow-Origin").orElse(""));
        assertEquals("180", cors.headers().firstValue("Access-Control-Max-Age").orElse(""));

        HttpResponse<String> bad = call("GET", "/bad");
        assertEquals(400, bad.statusCode());
        assertEquals("bad input", bad.body());
        HttpResponse<String> fail = call("GET", "/fail");
        assertEquals(500, fail.statusCode());
        // 堆栈只写入日志，客户端只看到状态
        assertEquals("Internal Server Error", fail.body());
    }

    private static boolean isOpen(Path file) throws IOException {
        try (Stream<Path> descriptors = Files.list(Paths.get("/proc/self/fd"))) {
            return descriptors.anyMatch(descriptor -> {
                try {
                    return Files.readSymbolicLink(descriptor).equals(file);
                } catch (IOException e) {
                    return false;
                }
            });
        }
    }

    private static void assertAttachment(HttpResponse<String> response, String disposition, String body) {
        assertTrue(response.headers().firstValue("Content-Disposition").orElse("").startsWith(disposition));
        assertEquals(body, response.body());
    }

    private static HttpResponse<String> call(String method, String path) throws Exception {
        return call(port, method, path, NO_BODY);
    }

    private static HttpResponse<String> call(String method, String path, BodyPublisher body, String... headers) throws Exception {
        return call(port, method, path, body, headers);
    }

    private static HttpResponse<String> call(int port, String method, String path, BodyPublisher body, String... headers) throws Exception {
        HttpRequest.Builder builder = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + port + path)).method(method, body)
                .timeout(Duration.ofSeconds(10));
        if (headers.length > 0) {
            builder.headers(headers);
        }
        return CLIENT.send(builder.build(), BodyHandlers.ofString());
    }

    private static int freePort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }
}
