/*
 * Contract for creating or updating a table from an entity class through CommonDao.
 */
package com.github.valnorex.springx.mybatisplus.ddl;

import com.github.valnorex.springx.mybatisplus.dao.CommonDao;

public interface DialectHandler {

    /**
     * 自动建表
     */
    void autoTable(CommonDao commonDao, Class<?> entityClass);
}
