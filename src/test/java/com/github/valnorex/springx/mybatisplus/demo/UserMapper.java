/*
 * Mapper interface for User on the orm data source, obtained through MapperFactory.
 */
package com.github.valnorex.springx.mybatisplus.demo;

import com.github.valnorex.springx.mybatisplus.annotation.DataSource;
import com.github.valnorex.springx.mybatisplus.mapper.BaseMapper;

@DataSource(name = "orm")
public interface UserMapper extends BaseMapper<User> {
}
