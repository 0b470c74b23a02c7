/*
 * Active-record entity in orm_note on the orm data source; title maps to the heading column, so
 * raw SQL sees heading while finders use title.
 */
package com.github.valnorex.springx.mybatisplus.demo;

import com.github.valnorex.springx.mybatisplus.annotation.AutoTable;
import com.github.valnorex.springx.mybatisplus.annotation.DataSource;
import com.github.valnorex.springx.mybatisplus.entity.Model;
import lombok.Data;
import lombok.EqualsAndHashCode;

import javax.persistence.Column;
import javax.persistence.Id;

/**
 * Active record
 */
@Data
@EqualsAndHashCode(callSuper = false)
@DataSource(name = "orm")
@AutoTable(name = "orm_note")
public class Note extends Model<Note> {
    @Id
    private Long id;
    @Column(name = "heading")
    private String title;
}
