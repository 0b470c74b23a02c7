/*
 * Entry point of the note example; main hands the raw arguments, such as
 * --http.web.server.port=8080, to SpringApplication.run, which builds the context from this
 * class's annotations.
 */
package com.github.valnorex.springx.example;

import com.github.valnorex.springx.boot.SpringApplication;
import com.github.valnorex.springx.boot.SpringBootApplication;
import com.github.valnorex.springx.context.annotation.Import;
import com.github.valnorex.springx.web.HttpWebServer;

/**
 * 示例应用：在 http.web.server.port 上提供 /notes 的保存、列表和查询
 */
@SpringBootApplication
@Import(classes = HttpWebServer.class)
public class ExampleApplication {

    public static void main(String[] args) {
        SpringApplication.run(ExampleApplication.class, args);
    }
}
