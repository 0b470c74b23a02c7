package com.github.valnorex.springx.function;

import java.io.Serializable;
import java.util.function.Function;

/**
 * 可序列化的函数，用于从方法引用（如 User::getName）中取得属性名
 */
@FunctionalInterface
public interface SerializableFunction<T> extends Function<T, Object>, Serializable {
}
