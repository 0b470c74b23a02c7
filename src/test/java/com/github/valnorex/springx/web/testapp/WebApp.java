/*
 * Starts an application with HttpWebServer imported, so its controllers are served over HTTP. The
 * nested controllers test default prefixes and several paths on one method.
 */
package com.github.valnorex.springx.web.testapp;

import com.github.valnorex.springx.boot.SpringBootApplication;
import com.github.valnorex.springx.context.annotation.Import;
import com.github.valnorex.springx.web.HttpWebServer;
import com.github.valnorex.springx.web.annotation.RequestMapping;
import com.github.valnorex.springx.web.annotation.RestController;
import com.github.valnorex.springx.web.constant.RequestMethod;

@SpringBootApplication
@Import(classes = HttpWebServer.class)
public class WebApp {

    /**
     * 类名不以 Controller 结尾：默认前缀只有 hello
     */
    @RestController
    @RequestMapping
    public static class Hello {
        /**
         * Only PUT maps, and the method name gives the path /hello/put; GET on it gets 404.
         */
        @RequestMapping(method = RequestMethod.PUT)
        public String put() {
            return "put";
        }
    }

    @RestController
    @RequestMapping("/shop/")
    public static class ShopController {
        /**
         * Both values are routed; joining them with "/shop/" gives /shop/items and /shop/goods
         * with no double slash.
         */
        @RequestMapping({"items", "goods"})
        public String items() {
            return "items";
        }
    }
}
