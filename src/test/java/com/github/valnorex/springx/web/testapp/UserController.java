/*
 * Routes with no explicit paths: each path comes from the class and method names. name() accepts
 * every default method; onlyGet limits its route to GET.
 */
package com.github.valnorex.springx.web.testapp;

import com.github.valnorex.springx.web.annotation.CrossOrigin;
import com.github.valnorex.springx.web.annotation.RequestMapping;
import com.github.valnorex.springx.web.annotation.RestController;
import com.github.valnorex.springx.web.constant.RequestMethod;

/**
 * 类上的 RequestMapping 没有路径：前缀为 userController 和 user
 */
@RestController
@RequestMapping
@CrossOrigin
public class UserController {

    /**
     * No path, so the method name gives /name; with no method set, GET, POST, PUT and DELETE all
     * match.
     */
    @RequestMapping
    public String name() {
        return "user";
    }

    @RequestMapping(value = "/only-get", method = RequestMethod.GET)
    public String onlyGet() {
        return "get";
    }

    /**
     * Has no mapping, so it is not routed and a request for it gets 404.
     */
    public String notMapped() {
        return "no";
    }
}
