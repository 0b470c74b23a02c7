/*
 * Two handlers map paths that normalize to the same GET route, so startup fails with a message
 * that starts with "GET/same".
 */
package com.github.valnorex.springx.web.testdup;

import com.github.valnorex.springx.boot.SpringBootApplication;
import com.github.valnorex.springx.context.annotation.Import;
import com.github.valnorex.springx.web.HttpWebServer;
import com.github.valnorex.springx.web.annotation.RequestMapping;
import com.github.valnorex.springx.web.annotation.RestController;

/**
 * 两个方法映射到同一路径，启动失败
 */
@SpringBootApplication
@Import(classes = HttpWebServer.class)
@RestController
public class DupApp {

    @RequestMapping("/same")
    public String one() {
        return "1";
    }

    /**
     * Has no leading slash and a trailing slash, yet it still ends up on the same route as
     * "/same".
     */
    @RequestMapping("same/")
    public String two() {
        return "2";
    }
}
