/*
 * Active-record entity in orm_ticket on the orm data source whose Long id is generated on save;
 * the test expects keys above 2^40 that grow with each save.
 */
package com.github.valnorex.springx.mybatisplus.demo;

import com.github.valnorex.springx.mybatisplus.annotation.AutoId;
import com.github.valnorex.springx.mybatisplus.annotation.AutoTable;
import com.github.valnorex.springx.mybatisplus.annotation.DataSource;
import com.github.valnorex.springx.mybatisplus.entity.Model;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Long key from the snowflake generator
 */
@Data
@EqualsAndHashCode(callSuper = false)
@DataSource(name = "orm")
@AutoTable(name = "orm_ticket")
public class Ticket extends Model<Ticket> {
    @AutoId
    private Long id;
    private String name;
}
