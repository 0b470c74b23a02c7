/*
 * DAO for User bound to the orm data source, with no methods of its own.
 */
package com.github.valnorex.springx.mybatisplus.demo;

import com.github.valnorex.springx.mybatisplus.annotation.DataSource;
import com.github.valnorex.springx.mybatisplus.dao.BaseDao;

@DataSource(name = "orm")
public class UserDao extends BaseDao<User> {
}
