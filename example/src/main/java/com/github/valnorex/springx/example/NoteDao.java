package com.github.valnorex.springx.example;

import com.github.valnorex.springx.mybatisplus.annotation.DataSource;
import com.github.valnorex.springx.mybatisplus.dao.BaseDao;
import com.github.valnorex.springx.web.annotation.Repository;

/**
 * 笔记存在当前目录的 SQLite 文件 example.db 中
 */
@Repository
@DataSource(name = "example.db", sqlite = true)
public class NoteDao extends BaseDao<Note> {
}
