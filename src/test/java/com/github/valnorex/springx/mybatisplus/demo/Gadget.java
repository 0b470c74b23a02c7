/*
 * Entity for the MySQL auto-table test: orm_gadget with utf8mb4, a table comment, a unique index
 * on code and a named index on id and code, with dropColumn set. The test expects its Long create
 * and update times to get no current_timestamp default.
 */
package com.github.valnorex.springx.mybatisplus.demo;

import com.github.valnorex.springx.mybatisplus.annotation.AutoTable;
import com.github.valnorex.springx.mybatisplus.annotation.CreateTime;
import com.github.valnorex.springx.mybatisplus.annotation.UpdateTime;
import lombok.Data;

import javax.persistence.Column;
import javax.persistence.Id;
import javax.persistence.Index;

@Data
@AutoTable(name = "orm_gadget", charset = "utf8mb4", comment = "gadgets", dropColumn = true,
        indexes = {@Index(columnList = "code", unique = true), @Index(name = "idx_gadget_id_code", columnList = "id, code")})
public class Gadget {
    @Id
    private Integer id;
    private String code;
    @Column(nullable = false)
    private int size;
    private String note;
    @CreateTime
    private Long madeAt;
    @UpdateTime
    private Long touchedAt;
}
