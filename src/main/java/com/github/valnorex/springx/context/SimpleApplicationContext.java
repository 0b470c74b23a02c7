/*
 * A container that turns scanned classes into single instances and wires them. scan collects class
 * names from jar and directory resources for each package and creates eligible components at once.
 * It then drains a queue of new definitions to follow @Import and ImportSelector, which can
 * register more classes and scan more packages; DynamicBeanRegistry services add their definitions
 * last. setAware comes afterwards: it injects fields on all current definitions, then runs Aware
 * callbacks and InitializingBean, publishing events in between. Lookups by name or type read the
 * same insertion-ordered definition map, and destroy calls each DisposableBean.
 */
package com.github.valnorex.springx.context;

import com.github.valnorex.springx.annotation.AliasFor;
import com.github.valnorex.springx.annotation.Order;
import com.github.valnorex.springx.boot.SpringBootApplication;
import com.github.valnorex.springx.context.annotation.Autowired;
import com.github.valnorex.springx.context.annotation.Component;
import com.github.valnorex.springx.context.annotation.Import;
import com.github.valnorex.springx.context.annotation.Primary;
import com.github.valnorex.springx.context.annotation.Value;
import com.github.valnorex.springx.context.env.Environment;
import com.github.valnorex.springx.context.env.EnvironmentAware;
import com.github.valnorex.springx.context.event.ApplicationEvent;
import com.github.valnorex.springx.context.event.ApplicationListener;
import com.github.valnorex.springx.context.event.AutowiredCompletedApplicationEvent;
import com.github.valnorex.springx.context.event.InitializedApplicationEvent;
import com.github.valnorex.springx.context.factory.BeanDefinition;
import com.github.valnorex.springx.log.Logger;
import com.github.valnorex.springx.log.LoggerFactory;
import com.github.valnorex.springx.utils.AnnotationUtils;
import com.github.valnorex.springx.utils.ClassUtils;
import com.github.valnorex.springx.utils.ExceptionUtils;
import com.github.valnorex.springx.utils.ObjectUtils;
import com.github.valnorex.springx.utils.SpiUtils;
import com.github.valnorex.springx.utils.StringUtils;

import java.io.File;
import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Deque;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 简单的应用上下文：扫描包下的组件并创建bean，注入依赖，发布事件
 */
public class SimpleApplicationContext implements ApplicationContext {

    private static final Logger log = LoggerFactory.getLogger(SimpleApplicationContext.class);
    /**
     * Matches only a whole-string placeholder: "${port:8080}" gives key port and default 8080,
     * "${port}" leaves group 2 null, and "x${port}" does not match and stays literal.
     */
    private static final Pattern PLACEHOLDER = Pattern.compile("^\\$\\{([^:}]+)(?::(.*))?}$");

    private final Environment environment;
    /**
     * Keyed by bean name in registration order, which also sets the order of getBeansOfType, event
     * delivery and destroy calls.
     */
    private final Map<String, BeanDefinition> beanDefinitions = new LinkedHashMap<>();
    /**
     * Every class loaded during scans, component or not; the set is handed to DynamicBeanRegistry
     * services.
     */
    private final Set<Class<?>> scannedClasses = new LinkedHashSet<>();
    private final Set<String> excludeClassNames = new HashSet<>();
    private final Deque<BeanDefinition> importQueue = new ArrayDeque<>();
    /**
     * Set by scan, then used by scanPackage and by Class.forName for selected imports.
     */
    private ClassLoader classLoader;
    private long startupDate;

    public SimpleApplicationContext(Environment environment) {
        this.environment = environment;
        SpringBootApplication application = AnnotationUtils.findAnnotation(environment.getApplicationClass(), SpringBootApplication.class);
        if (application != null) {
            // Excluded classes are stored by name so they compare the same way as excludeName
            // entries.
            Arrays.stream(application.exclude()).forEach(clazz -> excludeClassNames.add(clazz.getName()));
            excludeClassNames.addAll(Arrays.asList(application.excludeName()));
        }
    }

    /**
     * Uses the current thread's context class loader.
     */
    public void scan(Set<String> basePackages, boolean recursively) throws ClassNotFoundException, IOException {
        scan(Thread.currentThread().getContextClassLoader(), basePackages, recursively);
    }

    /**
     * 扫描包下带 @Component（直接或通过其他注解）的类并创建bean，然后处理 @Import、ImportSelector 和 DynamicBeanRegistry
     */
    public void scan(ClassLoader classLoader, Set<String> basePackages, boolean recursively) throws ClassNotFoundException, IOException {
        this.classLoader = classLoader;
        for (String basePackage : basePackages) {
            scanPackage(basePackage, recursively);
        }
        // A class registered while the queue is processed is queued and handled in the same loop.
        // register ignores an already defined class, so mutual imports do not loop forever.
        while (!importQueue.isEmpty()) {
            BeanDefinition beanDefinition = importQueue.poll();
            Import anImport = AnnotationUtils.findAnnotation(beanDefinition.getClazz(), Import.class);
            if (anImport != null) {
                // Imported packages are always scanned recursively.
                for (String importPackage : anImport.value()) {
                    scanPackage(importPackage, true);
                }
                for (Class<?> clazz : anImport.classes()) {
                    register(clazz);
                }
            }
            // The selector instance was created by register during scanning, and its fields are
            // not injected yet because injection happens only in setAware.
            if (beanDefinition.getObject() instanceof ImportSelector) {
                ImportSelector importSelector = (ImportSelector) beanDefinition.getObject();
                for (String className : importSelector.selectImports(this)) {
                    // initialize=true runs static initializers of selected classes, whereas
                    // scanning loads them with initialize=false.
                    register(Class.forName(className, true, classLoader));
                }
                for (String importPackage : importSelector.selectImportPackages(this)) {
                    scanPackage(importPackage, true);
                }
            }
        }
        List<DynamicBeanRegistry> registries = SpiUtils.findServices(DynamicBeanRegistry.class);
        // Lower @Order values run first, and a missing annotation counts as 0. List.sort is
        // stable, so equal values keep their service order.
        registries.sort(Comparator.comparingInt(registry -> {
            Order order = registry.getClass().getAnnotation(Order.class);
            return order == null ? 0 : order.value();
        }));
        for (DynamicBeanRegistry registry : registries) {
            // putAll replaces any definition with the same name. These definitions skip exclusion,
            // the duplicate checks and the import queue.
            beanDefinitions.putAll(registry.registerBeans(this, scannedClasses));
        }
    }

    private void scanPackage(String basePackage, boolean recursively) throws ClassNotFoundException, IOException {
        String path = basePackage.replace('.', '/');
        // Every class path root containing the package is returned, so a package split across jars
        // and directories is merged.
        Enumeration<URL> urls = classLoader.getResources(path);
        Set<String> classNames = new LinkedHashSet<>();
        while (urls.hasMoreElements()) {
            URL url = urls.nextElement();
            // A jar URL exposes the whole jar, so entries are filtered by the path prefix. For
            // path a/b without recursion, a/b/C.class is kept but a/b/c/D.class is not.
            if ("jar".equals(url.getProtocol())) {
                JarFile jarFile = ((JarURLConnection) url.openConnection()).getJarFile();
                for (JarEntry entry : Collections.list(jarFile.entries())) {
                    String name = entry.getName();
                    if (name.startsWith(path + "/") && name.endsWith(".class")
                            && (recursively || name.indexOf('/', path.length() + 1) < 0)) {
                        // Dropping the six characters of ".class" and turning slashes into dots
                        // gives the binary name; a/b/C$1.class becomes a.b.C$1.
                        classNames.add(name.substring(0, name.length() - 6).replace('/', '.'));
                    }
                }
            } else if ("file".equals(url.getProtocol())) {
                try {
                    findClassNames(new File(url.toURI()), basePackage, recursively, classNames);
                } catch (URISyntaxException e) {
                    throw new IOException(e);
                }
            }
        }
        for (String className : classNames) {
            // These are package and module descriptors, not types to register.
            if (className.endsWith("package-info") || className.endsWith("module-info")) {
                continue;
            }
            Class<?> clazz = Class.forName(className, false, classLoader);
            // Recorded before the component check, so non-components reach DynamicBeanRegistry
            // services as well.
            scannedClasses.add(clazz);
            if (isComponent(clazz)) {
                register(clazz);
            }
        }
    }

    private void findClassNames(File dir, String packageName, boolean recursively, Set<String> classNames) {
        File[] files = dir.listFiles();
        // listFiles returns null for non-directories or unreadable ones; returning keeps the scan
        // going.
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory() && recursively) {
                findClassNames(file, packageName + "." + file.getName(), true, classNames);
            } else if (file.getName().endsWith(".class")) {
                classNames.add(packageName + "." + file.getName().substring(0, file.getName().length() - 6));
            }
        }
    }

    private boolean isComponent(Class<?> clazz) {
        // Only concrete top-level or static nested classes qualify. Interfaces, annotations,
        // abstract, anonymous, local and inner classes are left out.
        return !clazz.isAnnotation() && !clazz.isInterface() && !Modifier.isAbstract(clazz.getModifiers())
                && !clazz.isAnonymousClass() && !clazz.isLocalClass()
                && (!clazz.isMemberClass() || Modifier.isStatic(clazz.getModifiers()))
                && AnnotationUtils.findAnnotation(clazz, Component.class) != null;
    }

    private void register(Class<?> clazz) {
        // An excluded class, or a Class that already has a definition, makes registration a no-op;
        // the second check walks every definition.
        if (excludeClassNames.contains(clazz.getName())
                || beanDefinitions.values().stream().anyMatch(definition -> definition.getClazz() == clazz)) {
            return;
        }
        String beanName = getBeanName(clazz);
        // Two classes resolving to the same name fail startup; a.Foo and b.Foo, for example, both
        // give foo.
        if (beanDefinitions.containsKey(beanName)) {
            throw new IllegalStateException("bean name " + beanName + " of " + clazz.getName()
                    + " is already used by " + beanDefinitions.get(beanName).getClazz().getName());
        }
        // The instance is created right at registration, before any field injection, so
        // constructors cannot use injected fields.
        BeanDefinition beanDefinition = new BeanDefinition(ClassUtils.newObject(clazz), clazz);
        beanDefinitions.put(beanName, beanDefinition);
        importQueue.add(beanDefinition);
    }

    /**
     * bean 名称取 @Component 的 value，或通过 @AliasFor 指向它的注解属性 value（如 @Service("name")），
     * 都没有时为首字母小写的类名
     */
    private String getBeanName(Class<?> clazz) {
        // The first non-blank String value found wins; @Component("") falls through to the class
        // name, and @Order is skipped because its value is an int.
        for (Annotation annotation : clazz.getAnnotations()) {
            try {
                Method valueMethod = annotation.annotationType().getMethod("value");
                if (valueMethod.getReturnType() == String.class
                        && (annotation instanceof Component || valueMethod.isAnnotationPresent(AliasFor.class))) {
                    String name = (String) valueMethod.invoke(annotation);
                    if (StringUtils.isNotBlank(name)) {
                        return name;
                    }
                }
            } catch (NoSuchMethodException e) {
                // 没有 value 属性的注解
            } catch (ReflectiveOperationException e) {
                throw ExceptionUtils.unchecked(e);
            }
        }
        // For example, NoteDao gives noteDao.
        return StringUtils.lowerFirst(clazz.getSimpleName());
    }

    /**
     * 注入 @Autowired 和 @Value 字段，回调 Aware 接口和 InitializingBean，并发布相应事件
     */
    public void setAware() {
        // Works on a copy taken now, so definitions added during the callbacks are neither
        // injected nor called back by this call.
        List<BeanDefinition> definitions = new ArrayList<>(beanDefinitions.values());
        // All fields of all beans are injected before any callback, so callbacks can rely on every
        // bean's injected fields.
        for (BeanDefinition definition : definitions) {
            injectFields(definition);
        }
        for (BeanDefinition definition : definitions) {
            if (definition.getObject() instanceof EnvironmentAware) {
                ((EnvironmentAware) definition.getObject()).onEnvironment(environment);
            }
            if (definition.getObject() instanceof ApplicationContextAware) {
                ((ApplicationContextAware) definition.getObject()).onApplicationContext(this);
            }
        }
        // Listeners get this event after all Aware callbacks and before any afterPropertiesSet.
        publishEvent(new AutowiredCompletedApplicationEvent(this));
        for (BeanDefinition definition : definitions) {
            if (definition.getObject() instanceof InitializingBean) {
                ((InitializingBean) definition.getObject()).afterPropertiesSet();
            }
        }
        publishEvent(new InitializedApplicationEvent(this));
    }

    private void injectFields(BeanDefinition definition) {
        // Walks superclasses so inherited private fields are injected too; fields declared on
        // Object are skipped.
        for (Class<?> clazz = definition.getClazz(); clazz != null && clazz != Object.class; clazz = clazz.getSuperclass()) {
            for (Field field : clazz.getDeclaredFields()) {
                Object value;
                if (field.isAnnotationPresent(Autowired.class)) {
                    // The field name breaks ties among several matching beans. Because findBean
                    // throws when no bean matches, a missing @Autowired dependency fails startup.
                    value = findBean(field.getType(), field.getName());
                } else if (field.isAnnotationPresent(Value.class)) {
                    String text = resolveValue(field.getAnnotation(Value.class).value());
                    // List and Set fields get the items from Environment.toList; a Set is a
                    // LinkedHashSet and keeps the item order.
                    if (text != null && (field.getType() == List.class || field.getType() == Set.class)) {
                        List<String> items = Environment.toList(text);
                        value = field.getType() == List.class ? items : new LinkedHashSet<>(items);
                    } else {
                        value = ObjectUtils.cast(text, field.getType());
                    }
                    // A null value leaves the field's own initial value in place.
                    if (value == null) {
                        continue;
                    }
                } else {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    field.set(definition.getObject(), value);
                } catch (IllegalAccessException e) {
                    throw ExceptionUtils.unchecked(e);
                }
            }
        }
    }

    /**
     * ${key} 或 ${key:默认值} 取配置的值，其他文本原样返回
     */
    private String resolveValue(String expression) {
        Matcher matcher = PLACEHOLDER.matcher(expression);
        if (!matcher.matches()) {
            return expression;
        }
        // A placeholder with no colon part passes null as the default; ${port} calls
        // getStringProperty("port", null).
        return environment.getStringProperty(matcher.group(1), matcher.group(2));
    }

    /**
     * 按类型取唯一的bean；有多个时取 @Primary 的，再没有则取名称与 beanName 相同的
     */
    private <T> T findBean(Class<T> requiredType, String beanName) {
        // The environment and the context are served before the bean map, so fields of their
        // types, or of supertypes they implement, are filled without being beans.
        if (requiredType.isInstance(environment)) {
            return requiredType.cast(environment);
        }
        if (requiredType.isInstance(this)) {
            return requiredType.cast(this);
        }
        Map<String, T> beans = getBeansOfType(requiredType);
        // With several candidates, exactly one @Primary bean wins, else the bean whose name equals
        // beanName. getBean(Class) passes null, so there it succeeds only through @Primary.
        if (beans.size() > 1) {
            Map<String, T> primaryBeans = new LinkedHashMap<>();
            beans.forEach((name, bean) -> {
                // @Primary is read from the bean's runtime class.
                if (bean.getClass().isAnnotationPresent(Primary.class)) {
                    primaryBeans.put(name, bean);
                }
            });
            if (primaryBeans.size() == 1) {
                return primaryBeans.values().iterator().next();
            }
            if (beans.containsKey(beanName)) {
                return beans.get(beanName);
            }
            throw new IllegalStateException("expected a single bean of " + requiredType.getName() + " but found " + beans.keySet());
        }
        if (beans.isEmpty()) {
            throw new IllegalStateException("no bean of " + requiredType.getName());
        }
        return beans.values().iterator().next();
    }

    @Override
    public Object getBean(String beanName) {
        BeanDefinition beanDefinition = beanDefinitions.get(beanName);
        if (beanDefinition == null) {
            throw new IllegalStateException("no bean named " + beanName);
        }
        return beanDefinition.getObject();
    }

    @Override
    public <T> T getBean(String beanName, Class<T> requiredType) {
        // The cast throws ClassCastException when the named bean has another type.
        return requiredType.cast(getBean(beanName));
    }

    @Override
    public <T> T getBean(Class<T> requiredType) {
        return findBean(requiredType, null);
    }

    @Override
    public boolean containsBean(String beanName) {
        return beanDefinitions.containsKey(beanName);
    }

    @Override
    public <T> Map<String, T> getBeansOfType(Class<T> requiredType) {
        Map<String, T> beans = new LinkedHashMap<>();
        // Each call walks every definition; the map keeps registration order.
        beanDefinitions.forEach((name, definition) -> {
            if (requiredType.isInstance(definition.getObject())) {
                beans.put(name, requiredType.cast(definition.getObject()));
            }
        });
        return beans;
    }

    @Override
    public Collection<BeanDefinition> getBeanDefinitions() {
        // A read-only view that also reflects later registrations.
        return Collections.unmodifiableCollection(beanDefinitions.values());
    }

    /**
     * 事件只发给监听该事件类型的 ApplicationListener bean
     */
    @Override
    @SuppressWarnings("unchecked")
    public void publishEvent(ApplicationEvent event) {
        // Listeners are looked up on each publish, so only beans registered by then receive the
        // event, in registration order.
        for (ApplicationListener listener : getBeansOfType(ApplicationListener.class).values()) {
            // A listener declared as ApplicationListener<InitializedApplicationEvent> receives
            // only that event type and its subclasses.
            if (getListenerEventType(listener.getClass()).isInstance(event)) {
                listener.onApplicationEvent(event);
            }
        }
    }

    private static Class<?> getListenerEventType(Class<?> listenerClass) {
        // Only interfaces named directly on the class or a superclass are checked. A listener
        // typed through a subinterface, or with a non-class type argument, falls back to
        // ApplicationEvent and receives every event.
        for (Class<?> clazz = listenerClass; clazz != null; clazz = clazz.getSuperclass()) {
            for (Type type : clazz.getGenericInterfaces()) {
                if (type instanceof ParameterizedType
                        && ((ParameterizedType) type).getRawType() == ApplicationListener.class
                        && ((ParameterizedType) type).getActualTypeArguments()[0] instanceof Class) {
                    return (Class<?>) ((ParameterizedType) type).getActualTypeArguments()[0];
                }
            }
        }
        return ApplicationEvent.class;
    }

    @Override
    public Environment getEnvironment() {
        return environment;
    }

    @Override
    public void setStartupDate(long startupDate) {
        this.startupDate = startupDate;
    }

    @Override
    public long getStartupDate() {
        return startupDate;
    }

    @Override
    public Class<?> getApplicationClass() {
        return environment.getApplicationClass();
    }

    /**
     * 应用id即应用名
     */
    @Override
    public String getApplicationId() {
        return environment.getApplicationName();
    }

    /**
     * 调用每个 DisposableBean 的 destroy，一个失败不影响其他
     */
    @Override
    public void destroy() {
        // Beans are destroyed in registration order.
        for (DisposableBean disposableBean : getBeansOfType(DisposableBean.class).values()) {
            try {
                disposableBean.destroy();
            } catch (Exception e) {
                log.error("destroy bean {} failed", disposableBean, e);
            }
        }
    }
}
