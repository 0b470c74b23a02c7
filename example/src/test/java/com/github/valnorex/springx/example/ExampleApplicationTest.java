/*
 * End-to-end check of the note example: it starts the real application on a free port, then saves,
 * lists and finds one note through the JDK HTTP client, parsing each reply with fastjson.
 */
package com.github.valnorex.springx.example;

import com.alibaba.fastjson.JSON;
import com.github.valnorex.springx.boot.SpringApplication;
import com.github.valnorex.springx.context.ApplicationContext;
import org.junit.jupiter.api.Test;

import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ExampleApplicationTest {

    @Test
    void savesListsAndFindsNotesOverHttp() throws Exception {
        int port;
        // Binding port 0 lets the operating system pick a free port, and the socket is closed
        // again before startup so the server can bind that port itself.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        // The port reaches the server as a --key=value option, the form CommandLineArgument turns
        // into an option.
        ApplicationContext context = SpringApplication.run(ExampleApplication.class, "--http.web.server.port=" + port);
        try {
            HttpClient client = HttpClient.newHttpClient();
            String base = "http://localhost:" + port + "/notes/";
            String saved = client.send(HttpRequest.newBuilder(URI.create(base + "save"))
                    .header("Content-Type", "application/json")
                    .POST(HttpRequest.BodyPublishers.ofString("{\"text\":\"from the test\"}")).build(),
                    HttpResponse.BodyHandlers.ofString()).body();
            Note note = JSON.parseObject(saved, Note.class);
            assertNotNull(note.getId(), saved);
            assertNotNull(note.getCreateTime(), saved);

            String list = client.send(HttpRequest.newBuilder(URI.create(base + "list")).build(), HttpResponse.BodyHandlers.ofString()).body();
            List<Note> notes = JSON.parseArray(list, Note.class);
            // The list can also hold notes kept in example.db from earlier runs, so the test only
            // checks that the saved id is among them.
            assertTrue(notes.stream().anyMatch(item -> note.getId().equals(item.getId())), list);

            String found = client.send(HttpRequest.newBuilder(URI.create(base + "find?id=" + note.getId())).build(),
                    HttpResponse.BodyHandlers.ofString()).body();
            assertEquals("from the test", JSON.parseObject(found, Note.class).getText(), found);
        } finally {
            // Runs each DisposableBean's destroy, so the context is ended even when an assertion
            // above fails.
            context.destroy();
        }
    }
}
