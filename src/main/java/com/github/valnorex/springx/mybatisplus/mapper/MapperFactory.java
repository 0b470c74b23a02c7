/*
 * Creates and caches one JDK dynamic proxy per mapper interface, keyed by the interface's fully
 * qualified name. Each proxy routes its calls to a MapperInvocationHandler built for that
 * interface. getMapper creates the proxy on first use, while findMapper only looks one up and
 * returns null if none has been created yet.
 */
package com.github.valnorex.springx.mybatisplus.mapper;

import com.github.valnorex.springx.log.Logger;
import com.github.valnorex.springx.log.LoggerFactory;

import java.lang.reflect.Proxy;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

public class MapperFactory {
    private static final Logger log = LoggerFactory.getLogger(MapperFactory.class);
    /**
     * Read outside the lock in getMapper and written under locks on different mapper classes, so
     * it is a concurrent map.
     */
    private static final Map<String, BaseMapper<?>> mappers = new ConcurrentHashMap<>();
    @SuppressWarnings("unchecked")
    public static <M extends BaseMapper<T>, T> M getMapper(Class<M> clazz) {
        // Defines the proxy in the interface's own class loader.
        return getMapper(clazz, clazz.getClassLoader());
    }

    @SuppressWarnings("unchecked")
    public static <M extends BaseMapper<T>, T> M getMapper(Class<M> clazz, ClassLoader classLoader) {
        BaseMapper<?> baseMapper = mappers.get(clazz.getName());
        if (Objects.nonNull(baseMapper)) {
            return (M) baseMapper;
        }
        // Double-checked creation: locking on the Class object serialises creation per interface,
        // and the second lookup keeps two threads that both missed the first read from building
        // two proxies.
        synchronized (clazz){
            baseMapper = mappers.get(clazz.getName());
            if (Objects.nonNull(baseMapper)) {
                return (M) baseMapper;
            }
            // Every proxy call goes to a handler built for this interface; constructing that
            // handler also registers the entity class with KmsUtil.
            baseMapper = (BaseMapper<T>) Proxy.newProxyInstance(classLoader, new Class[]{clazz},
                    new MapperInvocationHandler(clazz));
            mappers.put(clazz.getName(), baseMapper);
            log.debug("生成动态代理Mapper成功：{}", baseMapper);
            return (M)baseMapper;
        }

    }


    public static BaseMapper<?> findMapper(String mapperClassName) {
        return mappers.get(mapperClassName);
    }

    @SuppressWarnings("unchecked")
    public static <M extends BaseMapper<?>> M findMapper(Class<M> mapperClass) {
        return (M)mappers.get(mapperClass.getName());
    }
}
