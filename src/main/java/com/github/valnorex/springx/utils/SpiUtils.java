/*
 * Loads and instantiates every provider registered for a service type through ServiceLoader,
 * collecting them in discovery order.
 */
package com.github.valnorex.springx.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.ServiceLoader;

/**
 * 通过 META-INF/services 查找服务实现
 */
public class SpiUtils {

    public static <T> List<T> findServices(Class<T> serviceType) {
        List<T> services = new ArrayList<>();
        ServiceLoader.load(serviceType).forEach(services::add);
        return services;
    }
}
