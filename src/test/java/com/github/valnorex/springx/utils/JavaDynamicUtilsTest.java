package com.github.valnorex.springx.utils;

import org.junit.jupiter.api.Test;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class JavaDynamicUtilsTest {

    @Test
    void compilesAndRunsMethodBodiesWithTheContext() {
        // A bare body is compiled as a method, and the int result comes back boxed: 1 + 2 gives 3.
        assertEquals(3, JavaDynamicUtils.invoke("return 1 + 2;"));
        // The map given as the second argument is what the body sees as context.
        assertEquals("hello world", JavaDynamicUtils.invoke("return \"hello \" + context.get(\"name\");",
                Collections.singletonMap("name", "world")));
        // a body without return gets "return null;" and still runs; imports are lifted out of the body
        assertEquals(null, JavaDynamicUtils.invoke("import java.util.concurrent.atomic.AtomicInteger;\nnew AtomicInteger(1);"));
        // generated code sees the classes of the running program
        assertEquals("a_b", JavaDynamicUtils.invoke("return StringUtils.camelCase2underline(\"aB\");", String.class));
    }

    @Test
    void loadsWholeClassesAndStaticMethods(@org.junit.jupiter.api.io.TempDir Path dir) throws Exception {
        // a comment before the declaration that holds the word class does not name the class
        String src = "package demo.dyn;\n/** Adds, a class of sums. */\npublic class Adder {\n public static int add(Integer a, Integer b) { return a + b; }\n"
                + " public String handle(java.util.Map<String, Object> context) { return \"handled\"; }\n}";
        // The name comes from the package and declaration, giving demo.dyn.Adder rather than the
        // word in the Javadoc.
        Class<?> adder = JavaDynamicUtils.forClass(src);
        assertEquals("demo.dyn.Adder", adder.getName());
        // The same name and source give back the identical Class object.
        assertEquals(adder, JavaDynamicUtils.forClass("demo.dyn.Adder", src));
        assertEquals(5, JavaDynamicUtils.invokeStatic(src, "add", 2, 3));
        File file = dir.resolve("Adder.java").toFile();
        Files.write(file.toPath(), src.getBytes());
        // Given a file, invoke calls the instance handle(Map) and returns its result.
        assertEquals("handled", JavaDynamicUtils.invoke(file));
        assertEquals(adder, JavaDynamicUtils.forClass(file));
        // a changed source gives the class compiled from it, also when given again
        String changed = src.replace("a + b", "a * b");
        // The result is 2 * 3 = 6, not the first source's 2 + 3 = 5.
        assertEquals(6, JavaDynamicUtils.invokeStatic(changed, "add", 2, 3));
        assertEquals(6, JavaDynamicUtils.invokeStatic(changed, "add", 2, 3));
    }

    @Test
    void compileErrorsCarryTheCompilerMessage() {
        RuntimeException error = assertThrows(RuntimeException.class, () -> JavaDynamicUtils.invoke("return undefinedName;"));
        // The compiler's message is passed through, so it names the unresolved identifier.
        assertTrue(error.getMessage().contains("undefinedName"), error.getMessage());
    }
}
