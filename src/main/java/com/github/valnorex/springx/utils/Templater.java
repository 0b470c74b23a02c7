/*
 * Expands ${name} placeholders from a map and lists placeholder names, both by scanning with the
 * single shared VARIABLE pattern.
 */
package com.github.valnorex.springx.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * ${name} 形式的简单模板
 */
public class Templater {

    private static final Pattern VARIABLE = Pattern.compile("\\$\\{([^}]+)}");

    /**
     * 用 params 中的值替换 ${name}，params 中没有的变量原样保留
     */
    public static String format(String template, Map<String, ?> params) {
        Matcher matcher = VARIABLE.matcher(template);
        StringBuilder sb = new StringBuilder();
        while (matcher.find()) {
            String name = matcher.group(1);
            // containsKey is checked rather than null: a key mapped to null becomes the text
            // "null", while an absent key keeps the whole "${name}" text.
            String value = params.containsKey(name) ? String.valueOf(params.get(name)) : matcher.group();
            // quoteReplacement is needed because appendReplacement reads $ and \ as group
            // references and escapes; a value such as "$5" would otherwise fail or change.
            matcher.appendReplacement(sb, Matcher.quoteReplacement(value));
        }
        matcher.appendTail(sb);
        return sb.toString();
    }

    /**
     * 按出现顺序取得变量名，distinct 为 false 时重复出现的变量名也会重复返回
     */
    public static List<String> getVariableNames(String template, boolean distinct) {
        List<String> names = new ArrayList<>();
        Matcher matcher = VARIABLE.matcher(template);
        while (matcher.find()) {
            // A linear contains on the list keeps first-occurrence order: "${a}${b}${a}" gives [a,
            // b] when distinct and [a, b, a] when not.
            if (!distinct || !names.contains(matcher.group(1))) {
                names.add(matcher.group(1));
            }
        }
        return names;
    }
}
