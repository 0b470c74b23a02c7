/*
 * Target for JSON bodies and query bean binding; Lombok generates its accessors.
 */
package com.github.valnorex.springx.web.testapp;

import lombok.Data;

@Data
public class User {
    private String name;
    private int age;
}
