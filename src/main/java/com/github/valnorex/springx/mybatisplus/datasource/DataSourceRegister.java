/*
 * Callback through which SPI-found implementations add data sources to the manager's map.
 */
package com.github.valnorex.springx.mybatisplus.datasource;

import java.util.Map;

import javax.sql.DataSource;

public interface DataSourceRegister {

    void register(Map<String, DataSource> dataSourceMap);
}
