/*
 * Declares a contract for a configuration object with a string id, Serializable values stored by
 * key, and a boolean-returning save.
 */
package com.github.valnorex.springx.minidb;

import java.io.Serializable;

public interface ObjectConfig {
    String getId();

    void setId(String id);

    boolean save();

    <T extends Serializable> T getProperty(String key);

    /**
     * 需要注意防止空指针异常，建议在定义值是不要轻易允许为null
     */
    <T extends Serializable> T getProperty(String key, T defaultVal);

    void setProperty(String key, Serializable value);
}
