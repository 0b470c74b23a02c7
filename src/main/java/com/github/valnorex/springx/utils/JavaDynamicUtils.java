/*
 * Compiles Java source from strings or files through MemoryClassLoader.getInstance() and runs it
 * by reflection. Source without " class " is treated as a method body. It is wrapped in a
 * generated class that implements DynamicHandler, with fixed imports plus its own, and handle is
 * called with the parameter map. The invoke overloads for snippets funnel into the three-argument
 * variant and then into reflective instance invocation, while invokeStatic calls a static method.
 */
package com.github.valnorex.springx.utils;

import com.github.valnorex.springx.classloader.MemoryClassLoader;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 动态编译并执行Java源码的工具类
 */
public class JavaDynamicUtils {

    public static Class<?> forClass(File file) throws ClassNotFoundException, IOException {
        return forClass(FileUtils.readFileToString(file));
    }

    public static Class<?> forClass(String javaSrc) throws ClassNotFoundException {
        return MemoryClassLoader.getInstance().registerJava(javaSrc);
    }

    public static Class<?> forClass(String className, String javaSrc) throws ClassNotFoundException {
        return MemoryClassLoader.getInstance().registerJava(className, javaSrc);
    }

    /**
     * Unlike forClass(File), this wraps a read failure in a RuntimeException, so callers handle no
     * checked exception.
     */
    public static Object invoke(File file) {
        try {
            return invoke(FileUtils.readFileToString(file), Collections.emptyMap());
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public static Object invoke(String javaSrc) {
        return invoke(javaSrc, Collections.emptyMap());
    }

    /**
     * The cast is unchecked because of erasure, so a mismatch surfaces as a ClassCastException
     * where the caller assigns the result.
     */
    public static <T> T invokeAs(String javaSrc) {
        return (T) invoke(javaSrc, Collections.emptyMap());
    }

    public static <T> T invoke(String javaSrc, Class<T> returnClass) {
        return invoke(javaSrc, Collections.emptyMap(), returnClass);
    }

    public static Object invoke(String javaSrc, Map<String, Object> params) {
        return invoke(javaSrc, params, Object.class);
    }

    public static <T> T invokeAs(String javaSrc, Map<String, Object> params) {

        return (T) invoke(javaSrc, params);
    }

    public static <T> T invoke(String javaSrc, Map<String, Object> params, Class<T> returnClass) {
        String finalJavaSrc = javaSrc;
        // Source containing " class " is compiled as-is and must offer its own handle method;
        // anything else is wrapped below.
        if (!javaSrc.contains(" class ")) {
            // A null returnClass falls back to Object, and the chosen name becomes both the type
            // argument and the return type of handle.
            String returnClassName = Objects.isNull(returnClass) ? Object.class.getName() : returnClass.getName();
            // Naming the class after a hash of the source gives identical snippets the same class
            // name.
            String className = String.format("DynamicHandler_%s", Md5Utils.md5(javaSrc));
            String classFormat = "import com.github.valnorex.springx.utils.*;\n" +
                    "import com.github.valnorex.springx.classloader.*;\n" +
                    "\n" +
                    "import java.text.*;\n" +
                    "import java.net.*;\n" +
                    "import java.util.*;\n" +
                    "import java.io.*;\n" +
                    "import java.nio.charset.*;\n" +
                    "import java.math.*;\n" +
                    "import java.time.*;\n" +
                    "import java.lang.reflect.*;\n" +
                    "\n";
            // Imports in the snippet are moved into the class header and cut from the body,
            // because import statements cannot appear inside a method.
            List<String> imports = getImports(javaSrc);
            String notImportJavaSrc = javaSrc;
            if (!imports.isEmpty()) {
                for (String anImport : imports) {
                    classFormat += anImport + "\n";
                    notImportJavaSrc = notImportJavaSrc.replace(anImport, "");
                }
                notImportJavaSrc = notImportJavaSrc.replaceAll("\n+", "\n");
            }
            classFormat += "public class %s implements DynamicHandler<%s> {\n" +
                    "\n" +
                    "    @Override\n" +
                    "    public %s handle(Map<String, Object> context) {\n" +
                    "        %s\n" +
                    "    }\n" +
                    "}";
            // For example, "import java.util.UUID;\nreturn UUID.randomUUID().toString();" puts the
            // import in the header and keeps the return line as the body of DynamicHandler_<hash>.
            // A body without "return " gets "return null;" appended so that handle still returns.
            if (javaSrc.contains("return ")) {
                finalJavaSrc = String.format(classFormat,
                        className,
                        returnClassName,
                        returnClassName,
                        notImportJavaSrc);
            } else {
                finalJavaSrc = String.format(classFormat,
                        className,
                        returnClassName,
                        returnClassName,
                        notImportJavaSrc + "\n\nreturn null;");
            }
        }
        // params is passed as the only argument of handle, so the snippet reads its inputs from
        // context.
        return (T) invoke(finalJavaSrc, "handle", params);
    }

    public static Object invoke(String javaSrc, String methodName, Object... args) {
        try {
            Class<?> aClass = forClass(javaSrc);
            // Needs an accessible no-argument constructor, and each call creates a fresh instance.
            Object instance = aClass.newInstance();
            return ReflectionUtils.invokeMethod(instance, methodName, args);
        } catch (Exception e) {
            throw ExceptionUtils.unchecked(e);
        }
    }

    public static Object invokeStatic(String javaSrc, String methodName, Object... args) {
        try {
            Class<?> aClass = forClass(javaSrc);
            // No instance is created here, so the named method must be static.
            return ReflectionUtils.invokeStaticMethod(aClass, methodName, args);
        } catch (Exception e) {
            throw ExceptionUtils.unchecked(e);
        }
    }

    private static List<String> getImports(String src) {
        // The character class excludes '*' and spaces, so wildcard and static imports are not
        // matched and stay in the body.
        Pattern pattern = Pattern.compile("(import\\s+[a-zA-Z_.0-9]+;)");
        Matcher matcher = pattern.matcher(src);
        List<String> imports = new ArrayList<>();
        while (matcher.find()) {
            imports.add(matcher.group(1));
        }
        return imports;
    }

}
