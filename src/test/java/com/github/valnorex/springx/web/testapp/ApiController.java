/*
 * Each endpoint here covers one way of binding a request or writing a result, and
 * HttpWebServerTest calls them over HTTP. Parameters come from the query, headers, JSON bodies,
 * bean binding or the raw exchange. Results cover strings, JSON objects, forced content types,
 * byte arrays, files, streams, named streams, direct writes to the exchange and exceptions that
 * map to 400 or 500.
 */
package com.github.valnorex.springx.web.testapp;

import com.github.valnorex.springx.web.HttpRequest;
import com.github.valnorex.springx.web.HttpResponse;
import com.github.valnorex.springx.web.annotation.RequestBody;
import com.github.valnorex.springx.web.annotation.RequestHeader;
import com.github.valnorex.springx.web.annotation.RequestMapping;
import com.github.valnorex.springx.web.annotation.RequestParam;
import com.github.valnorex.springx.web.annotation.RestController;
import com.github.valnorex.springx.web.domain.InputStreamFile;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * 类上没有 RequestMapping：方法路径直接在根下
 */
@RestController
public class ApiController {

    /**
     * n is required and converted to int; s defaults to "x" and the X-Token header to "none", so
     * /param?n=41 returns "42xnone".
     */
    @RequestMapping("/param")
    public String param(@RequestParam("n") int n, @RequestParam(value = "s", defaultValue = "x") String s,
                        @RequestHeader(value = "X-Token", defaultValue = "none") String token) {
        // The parentheses do the addition before the string concatenation: n=1 gives "2", not
        // "11".
        return (n + 1) + s + token;
    }

    @RequestMapping("/body/user")
    public User bodyUser(@RequestBody User user) {
        return user;
    }

    /**
     * Needs at least two elements, or get(1) throws; ages 1 and 2 give 3.
     */
    @RequestMapping("/body/list")
    public int bodyList(@RequestBody List<User> users) {
        return users.get(0).getAge() + users.get(1).getAge();
    }

    @RequestMapping("/body/set")
    public Set<String> bodySet(@RequestBody Set<String> names) {
        // A TreeSet sorts the names, so ["b","a","b"] comes back as ["a","b"] in a fixed order.
        return new TreeSet<>(names);
    }

    @RequestMapping("/body/string")
    public String bodyString(@RequestBody String body) {
        return body.toUpperCase();
    }

    /**
     * With no annotation, the User is filled from query parameters by property name, for example
     * name=bo&age=3.
     */
    @RequestMapping("/bean")
    public User bean(User user) {
        return user;
    }

    /**
     * Writes the status, length and body straight to the exchange and closes it; "true" shows that
     * an HttpResponse was injected too.
     */
    @RequestMapping("/raw")
    public void raw(HttpRequest request, HttpResponse response) throws IOException {
        byte[] bytes = (request.getMethod() + " " + (response != null)).getBytes(StandardCharsets.UTF_8);
        request.getHttpExchange().sendResponseHeaders(202, bytes.length);
        request.getHttpExchange().getResponseBody().write(bytes);
        request.getHttpExchange().close();
    }

    @RequestMapping("/reply")
    public void reply(HttpResponse response) {
        // The cast to Object picks the doReturn overload that takes an Object body.
        response.doReturn(201, (Object) "replied");
    }

    /**
     * produces sets the Content-Type, yet the Map is still written as JSON text.
     */
    @RequestMapping(value = "/text", produces = "text/plain;charset=UTF-8")
    public Map<String, Integer> text() {
        return Map.of("a", 1);
    }

    @RequestMapping("/bytes")
    public byte[] bytes() {
        return new byte[]{1, 2, 3};
    }

    @RequestMapping("/file")
    public File file(@RequestParam("name") String name) throws IOException {
        // createTempFile needs a prefix of at least three characters, or it throws
        // IllegalArgumentException; the name becomes the start of the attachment file name.
        File file = File.createTempFile(name, ".txt");
        file.deleteOnExit();
        return Files.write(file.toPath(), "file body".getBytes(StandardCharsets.UTF_8)).toFile();
    }

    @RequestMapping("/stream")
    public InputStream stream() {
        return parts("stream ", "body");
    }

    @RequestMapping("/stream-file")
    public InputStreamFile streamFile() {
        // The name contains a space, which the client sees URL-encoded as a+b.txt.
        return new InputStreamFile(parts("named ", "body"), "a b.txt");
    }

    @RequestMapping("/old-file")
    public com.github.valnorex.springx.web.InputStreamFile oldFile() {
        return new com.github.valnorex.springx.web.InputStreamFile(parts("old ", "body"), "other.txt");
    }

    /**
     * available() 只算第一段，小于全部内容
     */
    private static InputStream parts(String first, String second) {
        return new SequenceInputStream(new ByteArrayInputStream(first.getBytes(StandardCharsets.UTF_8)),
                new ByteArrayInputStream(second.getBytes(StandardCharsets.UTF_8)));
    }

    @RequestMapping("/bad")
    public String bad() {
        // This exception becomes a 400 reply with its message as the body.
        throw new IllegalArgumentException("bad input");
    }

    @RequestMapping("/fail")
    public String fail() {
        // This exception becomes a 500 reply with only a generic body.
        throw new IllegalStateException("broken");
    }
}
