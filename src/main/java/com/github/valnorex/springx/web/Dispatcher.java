/*
 * Routes incoming HTTP exchanges to public methods of @RestController beans. When the bean is
 * initialized, afterPropertiesSet scans all bean definitions once and fills requestHandlerMappings
 * with one key per HTTP verb, context path, class path and method path. handle wraps the exchange
 * in an HttpRequest, and doHandle looks up the key built from the request's verb and path.
 * parseMethodArgs then binds the method parameters, and the invocation result is written through
 * HttpResponse. Argument errors become 400 responses and other failures become 500 responses, with
 * the stack trace kept in the log; the route map is written only during initialization and only
 * read afterwards.
 */
package com.github.valnorex.springx.web;

import com.alibaba.fastjson.JSON;
import com.github.valnorex.springx.context.ApplicationContext;
import com.github.valnorex.springx.context.InitializingBean;
import com.github.valnorex.springx.context.annotation.Autowired;
import com.github.valnorex.springx.context.annotation.Component;
import com.github.valnorex.springx.context.env.Environment;
import com.github.valnorex.springx.context.factory.BeanDefinition;
import com.github.valnorex.springx.log.Logger;
import com.github.valnorex.springx.log.LoggerFactory;
import com.github.valnorex.springx.utils.AnnotationUtils;
import com.github.valnorex.springx.utils.ClassUtils;
import com.github.valnorex.springx.utils.ObjectUtils;
import com.github.valnorex.springx.utils.PathUtils;
import com.github.valnorex.springx.utils.ReflectionUtils;
import com.github.valnorex.springx.utils.StringUtils;
import com.github.valnorex.springx.web.annotation.RequestBody;
import com.github.valnorex.springx.web.annotation.RequestHeader;
import com.github.valnorex.springx.web.annotation.RequestMapping;
import com.github.valnorex.springx.web.annotation.RequestParam;
import com.github.valnorex.springx.web.annotation.RestController;
import com.github.valnorex.springx.web.constant.RequestMethod;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.lang.reflect.Method;
import java.lang.reflect.Parameter;
import java.lang.reflect.ParameterizedType;
import java.net.HttpURLConnection;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

@Component
public class Dispatcher implements HttpHandler, InitializingBean {
    private static final Logger log = LoggerFactory.getLogger(Dispatcher.class);
    /**
     * 缓存，请求的URL和处理方法的关系
     * <pre>
     *     key：METHOD + REQUEST_PATH
     *     value：HandlerMapping
     * </pre>
     */
    private final Map<String, HandlerMapping> requestHandlerMappings= new HashMap<>();

    /**
     * Supplies the context path property that is read while the routes are built.
     */
    @Autowired
    private Environment environment;
    /**
     * Source of the bean definitions scanned for controllers; on each request the handler's bean
     * instance is taken from its definition.
     */
    @Autowired
    private ApplicationContext applicationContext;

    /**
     * The two nested catches serve different cases. The inner one can use the parsed HttpRequest
     * for logging and for the error response. The outer one covers failures inside the HttpRequest
     * constructor itself, such as reading the body or parsing parameters, where only the raw
     * exchange exists, so that response is built straight from HttpExchange.
     */
    @Override
    public void handle(HttpExchange httpExchange) {
        try {

            final HttpRequest httpRequest = new HttpRequest(httpExchange);
            try {
                doHandle(httpRequest);
            } catch (IllegalArgumentException e) {
                // An IllegalArgumentException escaping doHandle becomes a 400 whose body is the
                // exception message, so argument-check messages such as "param x is required"
                // reach the client.
                HttpResponse httpResponse = new HttpResponse(httpRequest);
                httpResponse.doReturn(HttpURLConnection.HTTP_BAD_REQUEST, e.getMessage());
            } catch (Exception e) {
                // 堆栈只写入日志，不发给客户端
                log.error("handle http request failed : {} {}", httpRequest.getMethod(), httpRequest.getRequestUriString(), e);
                HttpResponse httpResponse = new HttpResponse(httpRequest);
                // Other failures get a fixed message instead of e.getMessage(), so exception text
                // never appears in the response body.
                httpResponse.doReturn(HttpURLConnection.HTTP_INTERNAL_ERROR, "Internal Server Error");
            }

        } catch (Exception e){
            log.error("handle http request failed : {} {}", httpExchange.getRequestMethod(), httpExchange.getRequestURI(), e);
            HttpResponse httpResponse = new HttpResponse(httpExchange);
            httpResponse.doReturn(HttpURLConnection.HTTP_INTERNAL_ERROR, "Internal Server Error");
        }
    }


    private void initUrlMethodMap(){
        String contextPath = environment.getStringProperty("http.web.server.contextPath", environment.getStringProperty("http.web.server.context-path", "/"));

        Collection<BeanDefinition> beanDefinitions = applicationContext.getBeanDefinitions();
        for (BeanDefinition beanDefinition : beanDefinitions) {
            Class<?> clazz = beanDefinition.getClazz();

            // 控制器类上是否存在@RestController注解
            RestController restController = AnnotationUtils.findAnnotation(clazz, RestController.class);
            if (restController != null){
                // 得到类上的RequestMapping注解
                RequestMapping classRequestMapping = AnnotationUtils.findAnnotation(clazz, RequestMapping.class);
                // Only public methods declared on the controller class itself are routed; public
                // methods it inherits, including those of Object, are not.
                List<Method> methods = getSelfPublicMethods(clazz);
                for (Method method : methods) {
                    // 方法上的RequestMapping注解
                    RequestMapping requestMapping = AnnotationUtils.findAnnotation(method, RequestMapping.class);
                    // 忽略没有RequestMapping注解的方法
                    if (Objects.isNull(requestMapping)){
                        continue;
                    }

                    // One instance per method, reused for all of that method's keys, so every verb
                    // and path variant shares the same bean, method and CORS annotation.
                    HandlerMapping requestHandlerMapping = new HandlerMapping(beanDefinition, method);

                    // 类上没有RequestMapping注解，直接使用方法上的路径
                    if (Objects.isNull(classRequestMapping)){
                        String[] paths = requestMapping.value();
                        // An empty path list falls back to the method name, so a method list()
                        // with no path is served at the context path joined with list.
                        if (paths.length == 0){
                            paths = new String[]{method.getName()};
                        }
                        for (String path : paths) {
                            RequestMethod[] supportMethods = requestMapping.method();
                            // Without explicit verbs the method is registered for GET, POST,
                            // DELETE and PUT only.
                            if (supportMethods.length == 0){
                                supportMethods = new RequestMethod[]{RequestMethod.GET, RequestMethod.POST, RequestMethod.DELETE, RequestMethod.PUT};
                            }
                            for (RequestMethod supportMethod : supportMethods) {
                                // The key starts with the verb name because doHandle builds its
                                // lookup key from the request method and the full request path.
                                // The request path must therefore include the context path for a
                                // match.
                                String urlPath = PathUtils.path(supportMethod.name(), contextPath, path);
                                if (requestHandlerMappings.containsKey(urlPath)){
                                    HandlerMapping handlerMapping = requestHandlerMappings.get(urlPath);
                                    throw new RuntimeException(""
                                            + urlPath + "\r\n\t"
                                            + handlerMapping.getMethod() + "\r\n\t"
                                            + method);
                                }
                                requestHandlerMappings.put(urlPath, requestHandlerMapping);
                                log.info("load web url : {} {} , method : {} ", supportMethod.name(), PathUtils.path(contextPath, path), method);
                            }
                        }
                    }else {
                        // 如果存在RequestMapping注解
                        String[] parentPaths = classRequestMapping.value();
                        if (parentPaths.length == 0){
                            // With no class-level path, the controller is reachable under its
                            // lower-first simple name and under that name with "Controller"
                            // removed. For example, UserController gives userController and user,
                            // so a method list() gets routes under both prefixes.
                            String controller = clazz.getSimpleName().replace("Controller", "");
                            // 类名不含 Controller 时两者相同，只取一次
                            parentPaths = Arrays.stream(new String[]{
                                    StringUtils.lowerFirst(clazz.getSimpleName()),
                                    StringUtils.lowerFirst(controller)}).distinct().toArray(String[]::new);
                        }
                        // Each class path is crossed with each method path and each verb. Two
                        // class paths, two method paths and the four default verbs therefore
                        // produce 16 keys.
                        for (String parentPath : parentPaths) {

                            String[] paths = requestMapping.value();
                            if (paths.length == 0){
                                paths = new String[]{method.getName()};
                            }
                            for (String path : paths) {
                                RequestMethod[] supportMethods = requestMapping.method();
                                if (supportMethods.length == 0){
                                    supportMethods = new RequestMethod[]{RequestMethod.GET, RequestMethod.POST, RequestMethod.DELETE, RequestMethod.PUT};
                                }
                                for (RequestMethod supportMethod : supportMethods) {
                                    // Same key scheme as the branch without a class-level mapping,
                                    // with the class path inserted between the context path and
                                    // the method path.
                                    String urlPath = PathUtils.path(supportMethod.name(), contextPath, parentPath, path);
                                    if (requestHandlerMappings.containsKey(urlPath)){
                                        HandlerMapping handlerMapping = requestHandlerMappings.get(urlPath);
                                        throw new RuntimeException(""
                                                + urlPath + "\r\n\t"
                                                + handlerMapping.getMethod() + "\r\n\t"
                                                + method);
                                    }
                                    requestHandlerMappings.put(urlPath, requestHandlerMapping);
                                    log.info("load web url : {} {} , method : {} ", supportMethod.name(), PathUtils.path(contextPath, parentPath, path), method);
                                }
                            }

                        }



                    }
                }
            }
        }

    }

    /**
     * Looks up the handler by the request's verb and path; an unmatched key answers 404 with the
     * verb and path in the message. The matched HandlerMapping is attached to the HttpResponse
     * used for the normal result, while error responses built here use a plain response.
     */
    private void doHandle(HttpRequest httpRequest){

        String handlerKey = PathUtils.path(httpRequest.getMethod(), httpRequest.getRequestPath());
        HandlerMapping requestHandlerMapping = requestHandlerMappings.get(handlerKey);
        if (Objects.isNull(requestHandlerMapping)) {
            HttpResponse httpResponse = new HttpResponse(httpRequest);
            httpResponse.doReturn(HttpURLConnection.HTTP_NOT_FOUND, String.format("Not Found URL:%s %s", httpRequest.getMethod(), httpRequest.getRequestPath()));
            return;
        }

        HttpResponse httpResponse = new HttpResponse(httpRequest, requestHandlerMapping);
        Method method = requestHandlerMapping.getMethod();

        // 解析方法参数
        Object[] args = null;
        try {
            // Binding runs before invocation, so a missing required argument is rejected before
            // the controller method is called.
            args = parseMethodArgs(method, httpRequest, httpResponse);
        } catch (IllegalArgumentException e) {
            // 用不带 handlerMapping 的响应：否则返回 File 等的方法把错误信息当文件转换而 500
            new HttpResponse(httpRequest).doReturn(HttpURLConnection.HTTP_BAD_REQUEST, e.getMessage());
            return;
        }

        // 反射调用方法
        Object result = ReflectionUtils.invokeMethod(method, requestHandlerMapping.getBeanDefinition().getObject(), args);
        // void 方法自己响应（用它的 HttpResponse 或 HttpExchange），这里无需写出数据
        if (Objects.equals(method.getReturnType(), void.class) || Objects.equals(method.getReturnType(), Void.class)) {
            return;
        }
        // Non-void results, including null, are passed to HttpResponse with status 200; how the
        // value is encoded is left to HttpResponse.
        httpResponse.doReturn(HttpURLConnection.HTTP_OK, result);
    }


    private Object[] parseMethodArgs(Method method, HttpRequest httpRequest, HttpResponse httpResponse){
        Object[] args = null;
        if (method.getParameterCount() > 0) {
            Parameter[] parameters = method.getParameters();
            args = new Object[parameters.length];
            for (int i = 0; i < parameters.length; i++) {
                Parameter parameter = parameters[i];

                // The type comparison is exact, so a parameter declared as a supertype of
                // HttpRequest is not injected and falls through to the annotation checks.
                if (Objects.equals(parameter.getType(), HttpRequest.class)){
                    args[i] = httpRequest;
                }else if (Objects.equals(parameter.getType(), HttpResponse.class)){
                    args[i] = httpResponse;
                }else {
                    // 取参数中是否有RequestBody注解，如果存在则直接将整个请求转换为java对象
                    RequestBody requestBody = parameter.getAnnotation(RequestBody.class);
                    if (Objects.nonNull(requestBody)) {
                        if (ClassUtils.isAssignableFrom(String.class, parameter.getType())) {
                            // A String body parameter gets the raw UTF-8 text, which is an empty
                            // string when there is no body. The required check below is therefore
                            // never applied to it.
                            args[i] = httpRequest.getRequestBodyString();
                        }else {
                            if (ClassUtils.isAssignableFrom(List.class, parameter.getType())) {
                                // The element class comes from the generic argument: List<UserDto>
                                // parses a JSON array into UserDto elements. getParameterClass
                                // yields null for a raw List.
                                Class<?> parameterClass = getParameterClass(parameter);
                                args[i] = JSON.parseArray(httpRequest.getRequestBodyString(), parameterClass);
                            }else if (ClassUtils.isAssignableFrom(Set.class, parameter.getType())){
                                Class<?> parameterClass = getParameterClass(parameter);
                                List<?> list = JSON.parseArray(httpRequest.getRequestBodyString(), parameterClass);
                                // A null parse result stays null so the required check can reject
                                // it; otherwise the list is copied into a HashSet, which collapses
                                // elements that are equal.
                                args[i] = Objects.isNull(list) ? null : new HashSet<>(list);
                            }else {
                                args[i] = JSON.parseObject(httpRequest.getRequestBodyString(), parameter.getType());
                            }

                            // Only the JSON-parsing branches reach this check, where a required
                            // body that parses to null is rejected.
                            if (requestBody.required() && Objects.isNull(args[i])) {
                                throw new IllegalArgumentException("param "+ parameter.getName() + " is required");
                            }
                        }

                    } else {
                        // 取参数中是否有RequestHeader注解，如果存在请求参数则是请求头
                        RequestHeader requestHeader = parameter.getAnnotation(RequestHeader.class);
                        if (Objects.nonNull(requestHeader)){
                            String paramName = requestHeader.value();
                            // Reads the first value from the JDK Headers, whose lookup ignores the
                            // case of header names, rather than from the copied header map.
                            Object paramValue = httpRequest.getHeaders().getFirst(paramName);
                            if (Objects.isNull(paramValue)) {
                                // An empty defaultValue means there is no default. A non-empty
                                // default is converted to the parameter type with ObjectUtils.cast
                                // and used only when the header is absent.
                                if (!Objects.equals("", requestHeader.defaultValue())){
                                    paramValue = ObjectUtils.cast(requestHeader.defaultValue(), parameter.getType());
                                }
                            }else{
                                paramValue = ObjectUtils.cast(paramValue, parameter.getType());
                            }
                            // A value that is still null after defaulting fails only when required
                            // is set; otherwise null is passed to the method.
                            if (Objects.isNull(paramValue) && requestHeader.required()) {
                                throw new IllegalArgumentException("request header param "+ paramName + " is required");
                            }
                            args[i] = paramValue;
                        }else {
                            // 取参数中是否有RequestParam注解，如果存在则从请求参数中取值
                            RequestParam requestParam = parameter.getAnnotation(RequestParam.class);
                            if (Objects.nonNull(requestParam)){

                                String paramName = requestParam.value();
                                // Looks up the merged query and form parameters, where a form
                                // field overrides a query parameter of the same name, and converts
                                // the value to the parameter type.
                                Object paramValue = httpRequest.getRequestParameters().getProperty(paramName, parameter.getType());
                                // Same rule as for headers, where an empty defaultValue means no
                                // default, but here the default applies whenever the looked-up
                                // value is null.
                                if (Objects.isNull(paramValue) && !Objects.equals("", requestParam.defaultValue())){
                                    paramValue = ObjectUtils.cast(requestParam.defaultValue(), parameter.getType());
                                }
                                if (Objects.isNull(paramValue) && requestParam.required()) {
                                    throw new IllegalArgumentException("param "+ paramName + " is required");
                                }
                               
                                args[i] = paramValue;
                            }else {
                                // 没有注解时，将全部请求参数转为java对象
                                if (ClassUtils.isBaseType(parameter.getType()) || Objects.equals(parameter.getType(), String.class)) {
                                    // Without @RequestParam a scalar or String parameter has no
                                    // name to look up, so it is rejected with a 400 instead of
                                    // being bound.
                                    throw new IllegalArgumentException("param " + parameter.getName() + " is missed , paramType : " + parameter.getType());
                                }
                                // Round-trips the merged parameter map through JSON so that
                                // fastjson maps parameter names onto the target type's properties.
                                // For example, ?name=a&age=3 fills a bean's name and age.
                                args[i] = JSON.parseObject(JSON.toJSONString(httpRequest.getRequestParameters()), parameter.getType());
                            }
                        }

                    }
                }
            }
        }
        return args;
    }

    /**
     * Returns the first type argument as a Class. Any failure, such as a raw collection or a
     * nested generic like List<List<X>> whose argument is not a Class, yields null.
     */
    private Class<?> getParameterClass(Parameter parameter) {
        try {
            return (Class<?>)((ParameterizedType)parameter.getParameterizedType()).getActualTypeArguments()[0];
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * getMethods returns public methods including inherited ones, and the filter keeps only those
     * whose declaring class is clazz. Overrides written in clazz are kept; methods it only
     * inherits are dropped.
     */
    private  List<Method> getSelfPublicMethods(Class<?> clazz){
        return Arrays.stream(clazz.getMethods())
                .filter(t->Objects.equals(t.getDeclaringClass(), clazz))
                .collect(Collectors.toList());
    }

    @Override
    public void afterPropertiesSet() {
        // Builds the routes once, and the map is checked again inside the lock so two concurrent
        // calls cannot both scan. If no controller routes exist, the map stays empty and a later
        // call scans again.
        if (requestHandlerMappings.isEmpty()) {
            synchronized (requestHandlerMappings) {
                if (requestHandlerMappings.isEmpty()) {
                    initUrlMethodMap();
                }
            }
        }
    }
}
