/*
 * Repository for User rows, typed with UserMapper, with no extra methods.
 */
package com.github.valnorex.springx.mybatisplus.demo;

import com.github.valnorex.springx.mybatisplus.repository.BaseRepository;

public class UserRepository extends BaseRepository<User, UserMapper> {
}
