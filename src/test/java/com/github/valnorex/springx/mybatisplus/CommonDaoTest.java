/*
 * Exercises CommonDao's raw SQL API on a SQLite file. rawSql drops and recreates a table, then
 * inserts rows through ${name} templates filled from maps or beans, through positional ?
 * parameters, through batch calls and through insertBatch. It deletes one row, then checks scalar,
 * bean, list and map queries, table metadata lookups, and paging set through PageHelper. The table
 * name and id column type are parameters, so the same steps can run on another database.
 */
package com.github.valnorex.springx.mybatisplus;

import com.github.valnorex.springx.mybatisplus.dao.CommonDao;
import com.github.valnorex.springx.mybatisplus.datasource.DbType;
import com.github.valnorex.springx.mybatisplus.page.PageHelper;
import com.github.valnorex.springx.mybatisplus.page.PageList;
import lombok.Data;
import lombok.NoArgsConstructor;
import org.apache.commons.dbutils.handlers.ScalarHandler;
import org.junit.jupiter.api.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Raw SQL through CommonDao on SQLite. Shared with the MySQL test through {@link #rawSql}.
 */
class CommonDaoTest {

    /**
     * Query rows are mapped onto these fields, with column user_name going to userName.
     */
    @Data
    @NoArgsConstructor
    public static class Person {
        private Long id;
        private String userName;
        private Integer age;

        Person(String userName, Integer age) {
            this.userName = userName;
            this.age = age;
        }
    }

    @Test
    void rawSqlOnSqlite() {
        CommonDao dao = CommonDao.sqlite("target/orm-raw.db");
        assertEquals(DbType.SQLite, dao.getDbType());
        rawSql(dao, "orm_person", "integer primary key autoincrement");
    }

    static void rawSql(CommonDao dao, String table, String idType) {
        dao.execute("drop table if exists " + table);
        dao.execute("create table " + table + " (id " + idType + ", user_name varchar(50), age int)");
        // The ${name} placeholders are filled from a map's keys or, for a Person, from its
        // properties.
        String insert = "insert into " + table + "(user_name, age) values(${userName}, ${age})";
        Map<String, Object> ann = new HashMap<>();
        ann.put("userName", "ann");
        ann.put("age", 30);
        // insert returns the generated key: 1 for ann and 2 for bob in the newly created table.
        assertEquals(1L, ((Number) dao.insert(insert, ann)).longValue());
        assertEquals(2L, ((Number) dao.insert(insert, new Person("bob", 40))).longValue());
        assertEquals(1, dao.update("insert into " + table + "(user_name, age) values(?, ?)", "cid", 50));
        // The update above added cid as id 3 and this insert adds id 4, so the key minus one is 3.
        assertEquals(3L, ((Number) dao.insert("insert into " + table + "(user_name, age) values(?, ?)",
                new ScalarHandler<>(), "cid", 50)).longValue() - 1);
        // batch returns one update count per row (dan 5, eve 6), and insertBatch then adds fay 7
        // and gus 8.
        assertEquals(2, dao.batch("insert into " + table + "(user_name, age) values(?, ?)",
                new Object[][]{{"dan", 60}, {"eve", 70}}).length);
        dao.insertBatch(insert, Arrays.asList(new Person("fay", 80), new Person("gus", 90)));
        // Removing id 4 leaves seven rows: ann, bob, cid, dan, eve, fay and gus.
        assertEquals(1, dao.execute("delete from " + table + " where id = ?", 4));

        assertEquals(7L, dao.query("select count(*) from " + table, Long.class));
        Person bob = dao.query("select * from " + table + " where user_name = ${name}", Person.class,
                Collections.singletonMap("name", "bob"));
        assertEquals(40, bob.getAge());
        assertEquals(2L, bob.getId());
        // Ages over 70 are fay at 80 and gus at 90, in id order.
        assertEquals(Arrays.asList("fay", "gus"), dao.queryList("select user_name from " + table + " where age > ? order by id",
                String.class, 70));
        assertEquals(Arrays.asList(60, 70), dao.queryList("select age from " + table + " where age between ${a} and ${b} order by age",
                Integer.class, params("a", 60, "b", 70)));
        assertEquals("ann", dao.queryMap("select user_name from " + table + " where id = 1").get("user_name"));
        assertEquals("ann", dao.queryCamelMap("select user_name from " + table + " where id = ${id}", params("id", 1)).get("userName"));
        assertEquals(50, dao.queryCamelListMap("select * from " + table + " where user_name = ${n}", params("n", "cid"))
                .get(0).get("age"));
        // Ages below 55 are ann 30, bob 40 and cid 50, which makes three rows.
        assertEquals(3, dao.queryListMap("select * from " + table + " where age < ${max}", params("max", 55)).size());
        // The map is keyed by the values of the quoted user_name column.
        Map<String, Person> byName = dao.queryListMap("select * from " + table, "`user_name`", Person.class);
        assertEquals(90, byName.get("gus").getAge());
        // With no key column given, the map is keyed by the id as text, and eve has id 6.
        assertEquals("eve", dao.queryListMap("select * from " + table + " where age = ?", Person.class, 70).get("6").getUserName());

        assertTrue(dao.queryTableNames().contains(table));
        assertTrue(dao.hasTable(table));
        assertFalse(dao.hasTable(table + "_none"));
        assertEquals(Arrays.asList("id", "user_name", "age"), dao.queryTableColumnNames(table));

        // Page 2 of size 3 over the seven rows ordered by id holds rows 4 to 6 (dan, eve and fay),
        // and the total still counts all seven.
        PageHelper.setPage(2, 3);
        try {
            PageList<Person> page = (PageList<Person>) dao.queryList("select * from " + table + " order by id", Person.class);
            assertEquals(Arrays.asList("dan", "eve", "fay"), Arrays.asList(page.get(0).getUserName(),
                    page.get(1).getUserName(), page.get(2).getUserName()));
            assertEquals(7, page.getTotal());
            assertEquals(2, page.getPageNum());
            assertEquals(3, page.getPageSize());
            // the count covers the whole query, whatever "from" the select list holds
            List<Map<String, Object>> rows = dao.queryListMap("select age as valid_from, user_name from " + table + " where age > ?", 75);
            assertEquals(2L, ((PageList<?>) rows).getTotal());
        } finally {
            // Runs in finally so that later queries are not paged even when an assertion fails.
            PageHelper.clearPage();
        }
    }

    /**
     * Pairs alternate key then value, so an even argument count is expected.
     */
    static Map<String, Object> params(Object... pairs) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }
}
