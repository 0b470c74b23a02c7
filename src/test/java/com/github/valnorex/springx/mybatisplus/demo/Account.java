/*
 * Entity for the field-rule tests, stored in orm_account: a generated String key, an enum status,
 * a boolean, a date, a @Secret phone, and create and update times that the tests expect to be
 * filled in.
 */
package com.github.valnorex.springx.mybatisplus.demo;

import com.github.valnorex.springx.mybatisplus.annotation.AutoId;
import com.github.valnorex.springx.mybatisplus.annotation.AutoTable;
import com.github.valnorex.springx.mybatisplus.annotation.CreateTime;
import com.github.valnorex.springx.mybatisplus.annotation.Secret;
import com.github.valnorex.springx.mybatisplus.annotation.UpdateTime;
import lombok.Data;

import java.util.Date;

@Data
@AutoTable(name = "orm_account")
public class Account {
    @AutoId
    private String id;
    private Status status;
    private Boolean active;
    private Date birthday;
    @Secret
    private String phone;
    @CreateTime
    private Date createTime;
    @UpdateTime
    private Date updateTime;

    public enum Status { NEW, DONE }
}
