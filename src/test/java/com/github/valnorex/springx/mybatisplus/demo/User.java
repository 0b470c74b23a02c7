/*
 * Entity in orm_user with a composite index on user_name and age; deleted is the flag set by
 * logical deletes, and the two-argument constructor leaves id and deleted null.
 */
package com.github.valnorex.springx.mybatisplus.demo;

import com.github.valnorex.springx.mybatisplus.annotation.AutoTable;
import com.github.valnorex.springx.mybatisplus.annotation.IsDeleted;
import lombok.Data;
import lombok.NoArgsConstructor;

import javax.persistence.Id;
import javax.persistence.Index;

@Data
@NoArgsConstructor
@AutoTable(name = "orm_user", indexes = @Index(columnList = "user_name, age"))
public class User {
    @Id
    private Integer id;
    private String userName;
    private Integer age;
    @IsDeleted
    private Boolean deleted;

    public User(String userName, Integer age) {
        this.userName = userName;
        this.age = age;
    }
}
