/*
 * Runs the shared checks of the SQLite tests against MariaDB or MySQL. mysql() builds a CommonDao
 * from system properties, and the mappers connect through the named data source "orm-mysql". The
 * tables are dropped once before all tests, so the recreated orm_user starts its auto-increment
 * keys at 1, which the id assertions in the CRUD test rely on.
 */
package com.github.valnorex.springx.mybatisplus;

import com.github.valnorex.springx.mybatisplus.annotation.DataSource;
import com.github.valnorex.springx.mybatisplus.dao.CommonDao;
import com.github.valnorex.springx.mybatisplus.datasource.DbType;
import com.github.valnorex.springx.mybatisplus.demo.Account;
import com.github.valnorex.springx.mybatisplus.demo.Gadget;
import com.github.valnorex.springx.mybatisplus.demo.User;
import com.github.valnorex.springx.mybatisplus.dto.Condition;
import com.github.valnorex.springx.mybatisplus.dto.Hints;
import com.github.valnorex.springx.mybatisplus.mapper.BaseMapper;
import com.github.valnorex.springx.mybatisplus.mapper.MapperFactory;
import com.github.valnorex.springx.mybatisplus.page.PageList;
import com.github.valnorex.springx.mybatisplus.repository.BaseRepository;
import com.github.valnorex.springx.utils.PropertiesUtils;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Raw SQL, entities, auto tables and field rules on MariaDB/MySQL, reached by CommonDao.mysql(...)
 * and by the named data source "orm-mysql"; the connection settings come from mysql-test.properties
 * or system properties.
 */
class MySqlTest {

    @DataSource(name = "orm-mysql")
    interface MyUserMapper extends BaseMapper<User> {
    }

    static class MyUserRepository extends BaseRepository<User, MyUserMapper> {
    }

    @DataSource(name = "orm-mysql")
    interface MyGadgetMapper extends BaseMapper<Gadget> {
    }

    /** A second mapper of the same entity checks the table again on its first use. */
    @DataSource(name = "orm-mysql")
    interface MyGadgetAlterMapper extends BaseMapper<Gadget> {
    }

    @DataSource(name = "orm-mysql")
    interface MyAccountMapper extends BaseMapper<Account> {
    }

    @BeforeAll
    static void settingsAndCleanTables() throws Exception {
        PropertiesUtils.loadClasspathProperties("mysql-test.properties")
                .forEach((key, value) -> System.setProperty((String) key, System.getProperty((String) key, (String) value)));
        for (String table : Arrays.asList("orm_person", "orm_user", "orm_gadget", "orm_account")) {
            mysql().execute("drop table if exists " + table);
        }
    }

    private static CommonDao mysql() {
        // Integer.getInteger returns null when orm.mysql.port is not set.
        return CommonDao.mysql(System.getProperty("orm.mysql.host"), Integer.getInteger("orm.mysql.port"),
                System.getProperty("orm.mysql.db"), System.getProperty("orm.mysql.user"), System.getProperty("orm.mysql.password"));
    }

    @Test
    void rawSql() {
        assertEquals(DbType.MySql, mysql().getDbType());
        // orm_person is created with MySQL's auto_increment key definition, which is passed to the
        // shared raw-SQL checks.
        CommonDaoTest.rawSql(mysql(), "orm_person", "bigint primary key auto_increment");
    }

    @Test
    void crudBatchKeysConditionsSortingAndPaging() {
        MyUserRepository users = new MyUserRepository();
        List<User> saved = Arrays.asList(new User("ann", 30), new User("bob", 40), new User("cid", 50), new User("dan", 60));
        // saveBatch fills the generated keys back into the list: 1 to 4 on the freshly created
        // table.
        assertEquals(4, users.saveBatch(saved));
        assertEquals(Arrays.asList(1, 2, 3, 4), saved.stream().map(User::getId).collect(Collectors.toList()));
        User eve = new User("eve", 70);
        assertEquals(1, users.save(eve));
        assertEquals(5, eve.getId());

        eve.setAge(71);
        assertEquals(1, users.updateByPrimaryKey(eve));
        assertEquals(71, users.findByPrimaryKey(5).getAge());
        Condition<User> condition = new Condition<>(User.class);
        // The and group keeps age over 30 and not cid: bob, dan and eve (71); the or group adds
        // ann. Descending by age this gives eve, dan, bob, ann, so page 2 of size 2 is bob and
        // ann, and the total is 4.
        condition.and().andGreaterThan(User::getAge, 30).andNotIn("userName", Arrays.asList("cid"));
        condition.or().andEqual("userName", "ann");
        PageList<User> page = users.findPageByConditionHints(condition, Hints.<User>setPage(2, 2).addDescSort(User::getAge));
        assertEquals(Arrays.asList("bob", "ann"), page.stream().map(User::getUserName).collect(Collectors.toList()));
        assertEquals(4, page.getTotal());
        // Removes dan and eve by name, leaving ann, bob and cid.
        assertEquals(2, users.delete(byName("dan", "eve")));
        assertEquals(3, users.count());
    }

    private static Condition<User> byName(String... names) {
        Condition<User> condition = new Condition<>(User.class);
        condition.and().andIn(User::getUserName, Arrays.asList(names));
        return condition;
    }

    @Test
    void autoTableWithIndexesCharsetCommentAndAlter() {
        CommonDao dao = mysql();
        // The second mapper lets the shared check run the table check again on its first use; the
        // list names the columns expected in orm_gadget.
        AutoTableTest.autoTable(dao, MapperFactory.getMapper(MyGadgetMapper.class),
                MapperFactory.getMapper(MyGadgetAlterMapper.class), Arrays.asList("id", "code", "size", "note", "made_at", "touched_at"));
        Map<String, Object> table = dao.queryMap("select table_comment, table_collation from information_schema.tables"
                + " where table_schema = database() and table_name = ?", "orm_gadget");
        assertEquals("gadgets表", table.get("table_comment"));
        // The collation must belong to the utf8mb4 charset declared on Gadget.
        assertTrue(String.valueOf(table.get("table_collation")).startsWith("utf8mb4"), table.toString());
        // the Long time columns take no current_timestamp default
        assertEquals(0, dao.query("select count(*) from information_schema.columns where table_schema = database()"
                + " and table_name = ? and column_default like ?", Long.class, "orm_gadget", "current%"));
    }

    @Test
    void fieldRules() throws Exception {
        // Runs the same field-rule steps as on SQLite, with the MySQL mapper.
        FieldRulesTest.fieldRules(mysql(), MapperFactory.getMapper(MyAccountMapper.class));
        // keys not auto-increment: the count is the rows saved
        assertEquals(2, MapperFactory.getMapper(MyAccountMapper.class).saveAll(Arrays.asList(new Account(), new Account())));
    }
}
