/*
 * Compiles Java source text with the system compiler and defines the resulting classes from
 * memory. A single shared instance records, for each class name, the last source and the loader
 * holding its bytes. Registering the same source again reuses the loaded class. A changed source
 * is compiled into a fresh child loader, so the new class is defined next to the old one.
 * loadClass checks a loader's own compiled bytes before delegating to its parent, so compiled
 * classes take precedence over same-named classes on the class path.
 */
package com.github.valnorex.springx.classloader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.tools.DiagnosticCollector;
import javax.tools.FileObject;
import javax.tools.ForwardingJavaFileManager;
import javax.tools.JavaCompiler;
import javax.tools.JavaFileManager;
import javax.tools.JavaFileObject;
import javax.tools.SimpleJavaFileObject;
import javax.tools.ToolProvider;

/**
 * 在内存中编译Java源码并加载编译出的类，编译时可以使用运行中程序的类
 */
public class MemoryClassLoader extends ClassLoader {

    /**
     * Captures the package name from a package statement; "package a.b;" gives a.b.
     */
    private static final Pattern PACKAGE = Pattern.compile("package\\s+([\\w.]+)\\s*;");
    /**
     * Captures the name after a class, interface, enum or record keyword; "public final class Foo"
     * gives Foo.
     */
    private static final Pattern TYPE = Pattern.compile("\\b(?:class|interface|enum|record)\\s+(\\w+)");

    /**
     * volatile makes the double-checked creation in getInstance publish a fully built loader to
     * other threads.
     */
    private static volatile MemoryClassLoader instance;

    /**
     * Bytes of the classes this loader defines, keyed by binary name. Nested classes from the same
     * compilation appear too, for example a.Outer$Inner.
     */
    private final Map<String, byte[]> classBytes = new ConcurrentHashMap<>();
    /**
     * On the shared instance, these two maps give each registered class name its latest source and
     * the loader that defined it.
     */
    private final Map<String, String> classSources = new ConcurrentHashMap<>();
    private final Map<String, MemoryClassLoader> classLoaders = new ConcurrentHashMap<>();

    private MemoryClassLoader(ClassLoader parent) {
        super(parent);
    }

    /**
     * The unsynchronized first read skips locking once the instance exists, and the second check
     * stops two threads from both creating one. The parent is the loader of this class, so
     * compiled code can reference the classes it sees.
     */
    public static MemoryClassLoader getInstance() {
        if (instance == null) {
            synchronized (MemoryClassLoader.class) {
                if (instance == null) {
                    instance = new MemoryClassLoader(MemoryClassLoader.class.getClassLoader());
                }
            }
        }
        return instance;
    }

    /**
     * 类名取自源码中的包名和第一个类型声明
     */
    public Class<?> registerJava(String javaSrc) throws ClassNotFoundException {
        // Comments are stripped first so that a word like class inside a comment is not taken as
        // the type name.
        Matcher type = TYPE.matcher(javaSrc.replaceAll("(?s)/\\*.*?\\*/|//[^\\n]*", ""));
        if (!type.find()) {
            throw new IllegalArgumentException("no class declared in java source");
        }
        Matcher pkg = PACKAGE.matcher(javaSrc);
        // Without a package statement the simple name is used, so "class Foo {}" registers as Foo.
        return registerJava(pkg.find() ? pkg.group(1) + "." + type.group(1) : type.group(1), javaSrc);
    }

    /**
     * 编译并加载类；同一源码只编译一次，同名类换了源码时由新的加载器加载
     */
    public synchronized Class<?> registerJava(String className, String javaSrc) throws ClassNotFoundException {
        String registeredSrc = classSources.get(className);
        // Identical source returns the already defined class from its loader, so repeated calls
        // compile only once.
        if (javaSrc.equals(registeredSrc)) {
            return classLoaders.get(className).loadClass(className);
        }
        // The first registration compiles into this loader. A changed source needs a new child,
        // because a loader can define a given name only once; code still holding the old Class
        // keeps using it.
        MemoryClassLoader loader = registeredSrc == null ? this : new MemoryClassLoader(this);
        loader.classBytes.putAll(compile(className, javaSrc));
        // Source and loader are recorded only after compile succeeds, so a failing compile leaves
        // the previous version registered.
        classSources.put(className, javaSrc);
        classLoaders.put(className, loader);
        return loader.loadClass(className);
    }

    /**
     * Names present in classBytes are defined by this loader instead of being delegated, and all
     * other names follow normal parent delegation. The per-name lock with findLoadedClass prevents
     * a second defineClass for the same name.
     */
    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        synchronized (getClassLoadingLock(name)) {
            Class<?> clazz = findLoadedClass(name);
            if (clazz == null && classBytes.containsKey(name)) {
                clazz = findClass(name);
            }
            return clazz != null ? clazz : super.loadClass(name, resolve);
        }
    }

    @Override
    protected Class<?> findClass(String name) throws ClassNotFoundException {
        // Reached from loadClass only when the class is not yet loaded, so each name is defined
        // once per loader.
        byte[] bytes = classBytes.get(name);
        if (bytes == null) {
            throw new ClassNotFoundException(name);
        }
        return defineClass(name, bytes, 0, bytes.length);
    }

    private Map<String, byte[]> compile(String className, String javaSrc) {
        JavaCompiler compiler = ToolProvider.getSystemJavaCompiler();
        DiagnosticCollector<JavaFileObject> diagnostics = new DiagnosticCollector<>();
        // Collects one stream per class file the compiler writes, keyed by the binary class name
        // it passes in.
        Map<String, ByteArrayOutputStream> outputs = new ConcurrentHashMap<>();
        // Reading sources and class path entries goes to the standard manager; only class output
        // is redirected into memory.
        JavaFileManager fileManager = new ForwardingJavaFileManager<JavaFileManager>(
                compiler.getStandardFileManager(diagnostics, null, StandardCharsets.UTF_8)) {
            @Override
            public JavaFileObject getJavaFileForOutput(Location location, String name, JavaFileObject.Kind kind, FileObject sibling) {
                // The mem URI only names the object; the bytes go into outputs as the compiler
                // writes them.
                return new SimpleJavaFileObject(URI.create("mem:///" + name.replace('.', '/') + kind.extension), kind) {
                    @Override
                    public OutputStream openOutputStream() {
                        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                        outputs.put(name, outputStream);
                        return outputStream;
                    }
                };
            }
        };
        JavaFileObject source = new SimpleJavaFileObject(URI.create("string:///" + className.replace('.', '/')
                + JavaFileObject.Kind.SOURCE.extension), JavaFileObject.Kind.SOURCE) {
            @Override
            public CharSequence getCharContent(boolean ignoreEncodingErrors) {
                return javaSrc;
            }
        };
        // The class path from getClassPath lets the compiled source import classes of the running
        // program.
        List<String> options = Arrays.asList("-classpath", getClassPath(), "-encoding", "UTF-8");
        // A null writer sends any extra compiler output to System.err, while errors are gathered
        // in diagnostics for the message below.
        if (!compiler.getTask(null, fileManager, diagnostics, options, null, Collections.singletonList(source)).call()) {
            // Each diagnostic becomes one line prefixed with its source line number.
            throw new IllegalArgumentException("compile " + className + " failed:\n" + diagnostics.getDiagnostics().stream()
                    .map(diagnostic -> "line " + diagnostic.getLineNumber() + ": " + diagnostic.getMessage(null))
                    .collect(Collectors.joining("\n")));
        }
        // Bytes are copied out after compilation finishes; extra top-level or nested classes
        // become separate entries.
        return outputs.entrySet().stream().collect(Collectors.toMap(Map.Entry::getKey, entry -> entry.getValue().toByteArray()));
    }

    /**
     * 父加载器链上的 URLClassLoader 的路径，加上 java.class.path
     */
    private String getClassPath() {
        // LinkedHashSet keeps first-seen order and drops paths listed by several loaders.
        Set<String> paths = new LinkedHashSet<>();
        for (ClassLoader loader = getParent(); loader != null; loader = loader.getParent()) {
            if (loader instanceof URLClassLoader) {
                for (URL url : ((URLClassLoader) loader).getURLs()) {
                    try {
                        // Going through the URI decodes escapes such as %20; URLs that are not
                        // file URIs fall back to their raw path.
                        paths.add(new File(url.toURI()).getPath());
                    } catch (URISyntaxException | IllegalArgumentException e) {
                        paths.add(url.getPath());
                    }
                }
            }
        }
        // java.class.path is appended even when no URLClassLoader is on the chain.
        paths.addAll(Arrays.asList(System.getProperty("java.class.path").split(File.pathSeparator)));
        return String.join(File.pathSeparator, paths);
    }
}
