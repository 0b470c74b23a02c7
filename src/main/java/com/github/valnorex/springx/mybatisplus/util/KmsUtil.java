/*
 * Keeps a registry of @Secret fields per entity class and passes encryption and decryption through
 * to AesUtils. isSecretClass triggers registerEntity lazily, and isSecretField answers by map
 * lookup, so it only sees classes registered earlier.
 */
package com.github.valnorex.springx.mybatisplus.util;

import com.github.valnorex.springx.mybatisplus.annotation.Secret;
import com.github.valnorex.springx.utils.AesUtils;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class KmsUtil {

    private static final Map<String, Field> secretFields = new HashMap<>();
    private static final Map<Class<?>, Boolean> registerClasses = new HashMap<>();

    public static synchronized void registerEntity(Class<?> entityClass) {
        if (registerClasses.containsKey(entityClass)) {
            return;
        }
        List<Field> allFields = EntityUtil.getAllFields(entityClass);
        for (Field field : allFields) {
            if (field.isAnnotationPresent(Secret.class)) {
                String columnName = EntityUtil.getColumnName(field, false);
                secretFields.put(String.format("%s@%s", entityClass.getName(), columnName), field);
                secretFields.put(String.format("%s@%s", entityClass.getName(), field.getName()), field);
                secretFields.put(String.format("%s@%s", entityClass.getName(), EntityUtil.wrapColumnName(columnName)), field);
                registerClasses.put(entityClass, Boolean.TRUE);
            }
        }
    }

    public static boolean isSecretClass(Class<?> entityClass) {
        Boolean result = registerClasses.get(entityClass);
        if (Objects.isNull(result)) {
            registerEntity(entityClass);
            result = registerClasses.get(entityClass);
        }
        return Objects.equals(result, Boolean.TRUE);
    }

    public static boolean isSecretField(Class<?> entityClass, String fieldOrColumnName) {
        return secretFields.containsKey(String.format("%s@%s", entityClass.getName(), fieldOrColumnName));
    }

    public static Object decrypt(String cipherText) {
        return AesUtils.decrypt(cipherText);
    }

    public static Object encrypt(String plainText) {
        return AesUtils.encrypt(plainText);
    }


}
