package com.github.valnorex.springx.mybatisplus.mapper;

import com.github.valnorex.springx.mybatisplus.annotation.Provider;
import com.github.valnorex.springx.mybatisplus.mapper.impl.ProviderHandler;
import com.github.valnorex.springx.mybatisplus.util.KmsUtil;
import com.github.valnorex.springx.utils.ClassUtils;
import com.github.valnorex.springx.utils.ReflectionUtils;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Routes each mapper method to the ProviderHandler named by its Provider annotation.
 */
public class MapperInvocationHandler implements InvocationHandler {

    private final Class mapperClass;
    private final Class entityClass;
    private final Map<Method, ProviderHandler> providerHandlers = new ConcurrentHashMap<>();

    public MapperInvocationHandler(Class mapperClass) {
        this.mapperClass = mapperClass;
        // Entity type is the generic argument of the mapper interface, and it is registered before
        // any call is handled.
        this.entityClass = ClassUtils.getInterfaceGenericType(mapperClass);

        // 注册实体类
        KmsUtil.registerEntity(entityClass);
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        // toString, hashCode and equals are answered from the proxy identity; other Object
        // methods fall through to the Provider lookup.
        if (Objects.equals(method.getDeclaringClass(), Object.class)) {
            if ("toString".equals(method.getName())){
                return mapperClass.getName() + "@" + Integer.toHexString(System.identityHashCode(proxy));
            }
            if ("hashCode".equals(method.getName())){
                return System.identityHashCode(proxy);
            }
            if ("equals".equals(method.getName())){
                return proxy == args[0];
            }
        }

        // Handlers are cached per Method for this mapper only, since each one holds this mapper's
        // entity class.
        ProviderHandler providerHandler = providerHandlers.get(method);
        if (Objects.isNull(providerHandler)) {
            synchronized (providerHandlers){
                providerHandler = providerHandlers.get(method);
                if (Objects.isNull(providerHandler)) {
                    // A method without Provider makes provider null here and fails with
                    // NullPointerException.
                    Provider provider = method.getAnnotation(Provider.class);
                    Class<? extends ProviderHandler> type = provider.type();
                    ProviderHandler target = ClassUtils.newObject(type);
                    target.setEntityClass(entityClass);
                    target.setMapperClass(mapperClass);
                    providerHandlers.put(method, target);
                    providerHandler = target;
                }
            }
        }

        // The handler type must declare the same method, since the interface Method is invoked on
        // it directly; the handler's own exception is thrown as it is.
        return ReflectionUtils.invokeMethod(method, providerHandler, args);
    }
}
