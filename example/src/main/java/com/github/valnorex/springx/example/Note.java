/*
 * Note record saved to the note table; after a save through the controller, the test expects id
 * and createTime to be filled.
 */
package com.github.valnorex.springx.example;

import com.github.valnorex.springx.mybatisplus.annotation.AutoTable;
import com.github.valnorex.springx.mybatisplus.annotation.CreateTime;
import lombok.Data;

import java.util.Date;

import javax.persistence.Id;

/**
 * 笔记，表在第一次使用时创建
 */
@Data
@AutoTable(name = "note")
public class Note {
    @Id
    private Long id;
    private String text;
    @CreateTime
    private Date createTime;
}
