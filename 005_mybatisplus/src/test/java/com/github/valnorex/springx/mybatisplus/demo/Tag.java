package com.github.valnorex.springx.mybatisplus.demo;

import com.github.valnorex.springx.mybatisplus.annotation.AutoTable;
import lombok.Data;

import javax.persistence.Id;

@Data
@AutoTable
public class Tag {
    @Id
    private Integer id;
    private String name;
}
