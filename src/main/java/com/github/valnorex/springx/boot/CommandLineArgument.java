/*
 * Keeps the raw arguments and pulls the --key=value options out in their given order; a repeated
 * key keeps its last value.
 */
package com.github.valnorex.springx.boot;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 启动参数，--key=value 形式的参数为选项
 */
public class CommandLineArgument {

    private final String[] args;
    private final Map<String, String> options = new LinkedHashMap<>();

    public CommandLineArgument(String[] args) {
        this.args = args;
        for (String arg : args) {
            int index = arg.indexOf('=');
            // index > 2 requires a non-empty key. "--=x" and "--flag" are skipped, "--a=" gives
            // key a with an empty value, and "--k=a=b" gives k the value a=b.
            if (arg.startsWith("--") && index > 2) {
                options.put(arg.substring(2, index), arg.substring(index + 1));
            }
        }
    }

    public String[] getArgs() {
        return args;
    }

    public Map<String, String> getOptions() {
        return options;
    }

    @Override
    public String toString() {
        return Arrays.toString(args);
    }
}
