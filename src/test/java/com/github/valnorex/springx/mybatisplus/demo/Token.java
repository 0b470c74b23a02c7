package com.github.valnorex.springx.mybatisplus.demo;

import com.github.valnorex.springx.mybatisplus.annotation.AutoId;
import com.github.valnorex.springx.mybatisplus.annotation.AutoTable;
import com.github.valnorex.springx.mybatisplus.annotation.DataSource;
import com.github.valnorex.springx.mybatisplus.entity.Model;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 32 character key that replaces any key already set; its table is created but never altered
 */
@Data
@EqualsAndHashCode(callSuper = false)
@DataSource(name = "orm")
@AutoTable(name = "orm_token", addColumn = false)
public class Token extends Model<Token> {
    /**
     * overwrite makes the generated 32 lowercase hex characters replace any id already set.
     */
    @AutoId(value = AutoId.Strategy.uuid32, overwrite = true)
    private String id;
    private String name;
}
