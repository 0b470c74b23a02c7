/*
 * Checks the rules declared on entity fields: generated keys, create and update times filled on
 * save and update, enums stored by name, booleans, dates, and a @Secret phone kept as cipher text
 * but matched by its plain value. fieldRules holds the shared steps and returns the saved account,
 * so the MySQL test can run them with its own mapper and data source. autoIdStrategies covers the
 * generated Long key on Ticket and the 32-character key on Token.
 */
package com.github.valnorex.springx.mybatisplus;

import com.github.valnorex.springx.mybatisplus.annotation.DataSource;
import com.github.valnorex.springx.mybatisplus.dao.BaseDao;
import com.github.valnorex.springx.mybatisplus.dao.CommonDao;
import com.github.valnorex.springx.mybatisplus.demo.Account;
import com.github.valnorex.springx.mybatisplus.demo.Ticket;
import com.github.valnorex.springx.mybatisplus.demo.Token;
import com.github.valnorex.springx.mybatisplus.dto.Condition;
import com.github.valnorex.springx.mybatisplus.dto.Hints;
import com.github.valnorex.springx.mybatisplus.mapper.BaseMapper;
import org.junit.jupiter.api.Test;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Generated keys, filled times, enums, booleans, dates and encrypted columns on SQLite.
 */
class FieldRulesTest {

    @DataSource(name = "orm")
    static class AccountDao extends BaseDao<Account> {
    }

    @Test
    void fieldRulesOnSqlite() throws Exception {
        CommonDao dao = new CommonDao("orm");
        Account account = fieldRules(dao, new AccountDao());
        // On SQLite the birthday column reads back as text in this exact format.
        assertEquals("2000-01-02 03:04:05", dao.queryMap("select birthday from orm_account where id = ?", account.getId())
                .get("birthday"));
    }

    @Test
    void autoIdStrategies() {
        Ticket first = new Ticket();
        Ticket second = new Ticket();
        first.setName("a");
        second.setName("b");
        assertEquals(2, first.saveAll(Arrays.asList(first, second)));
        // Keys from this generator grow from one save to the next and lie above 1L << 40, which is
        // 1099511627776.
        assertTrue(second.getId() > first.getId() && first.getId() > 1L << 40, first.getId() + " " + second.getId());
        assertEquals("b", first.findByPrimaryKey(second.getId()).getName());

        // Dropped first so the table is created fresh, because Token's table is not altered once
        // it exists.
        new CommonDao("orm").execute("drop table if exists orm_token");
        Token token = new Token();
        token.setId("given");
        token.save();
        // With overwrite set, the id "given" is replaced by 32 lowercase hex characters.
        assertTrue(token.getId().matches("[0-9a-f]{32}"), token.getId());
    }

    /**
     * Saves and reads an Account; the phone is stored encrypted and found by its plain value.
     */
    static Account fieldRules(CommonDao dao, BaseMapper<Account> accounts) throws Exception {
        // Called with null to empty the table before the checks.
        accounts.delete(null);
        Date birthday = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2000-01-02 03:04:05");
        Account account = new Account();
        account.setStatus(Account.Status.DONE);
        account.setActive(true);
        account.setBirthday(birthday);
        account.setPhone("13800138000");
        assertEquals(1, accounts.save(account));
        // The String @AutoId default gives a 36-character hyphenated key, unlike Token's 32
        // characters.
        assertTrue(account.getId().matches("[0-9a-f-]{36}"), account.getId());
        assertNotNull(account.getCreateTime());
        assertNotNull(account.getUpdateTime());

        Account read = accounts.findByPrimaryKey(account.getId());
        assertEquals(Account.Status.DONE, read.getStatus());
        assertTrue(read.getActive());
        assertEquals(birthday, read.getBirthday());
        assertEquals("13800138000", read.getPhone());
        // Times are compared in whole seconds: for example, 12:00:00.789 and 12:00:00.000 both
        // divide down to the same second.
        assertEquals(account.getCreateTime().getTime() / 1000, read.getCreateTime().getTime() / 1000);

        Map<String, Object> row = dao.queryMap("select status, phone from orm_account where id = ?", account.getId());
        assertEquals("DONE", row.get("status"));
        String cipher = String.valueOf(row.get("phone"));
        // The raw column must hold something other than the plain phone.
        assertNotEquals("13800138000", cipher);
        Condition<Account> byPhone = new Condition<>(Account.class);
        // The condition takes the plain value and must still find the row whose column holds
        // cipher text.
        byPhone.and().andEqual(Account::getPhone, "13800138000");
        assertEquals(account.getId(), accounts.findOne(byPhone).getId());
        // A second and() group on the same condition adds enum equality and In, date equality and
        // a between up to now; the same row must still match.
        byPhone.and().andEqual(Account::getStatus, Account.Status.DONE).andIn(Account::getStatus, Arrays.asList(Account.Status.DONE))
                .andEqual(Account::getBirthday, birthday).andBetween(Account::getBirthday, birthday, new Date());
        assertEquals(account.getId(), accounts.findOne(byPhone).getId());

        read.setPhone("13900139000");
        read.setStatus(Account.Status.NEW);
        // updateTime is nulled and every column is written, yet a new update time is expected to
        // be filled in.
        read.setUpdateTime(null);
        Hints<Account> allColumns = new Hints<Account>().ignoreNullValue(false);
        assertEquals(1, accounts.updateByPrimaryKeyHints(read, allColumns));
        assertNotNull(read.getUpdateTime());
        Account probe = new Account();
        probe.setPhone("13900139000");
        probe.setStatus(Account.Status.NEW);
        probe.setBirthday(birthday);
        // An entity probe with the new plain phone, enum and date finds the updated row.
        assertEquals(Account.Status.NEW, accounts.findOne(probe).getStatus());
        // A changed phone must give a different cipher text in the column.
        assertNotEquals(cipher, dao.queryMap("select phone from orm_account where id = ?", account.getId()).get("phone"));

        Account other = new Account();
        // other is saved with only nulls set; the batch below then writes DONE to it.
        accounts.save(other);
        other.setStatus(Account.Status.DONE);
        read.setUpdateTime(null);
        // Both rows are counted, and the batch fills read's update time again after it was nulled.
        assertEquals(2, accounts.updateBatchByPrimaryKey(Arrays.asList(read, other), allColumns));
        assertNotNull(read.getUpdateTime());
        assertEquals("DONE", dao.query("select status from orm_account where id = ?", String.class, other.getId()));
        return account;
    }
}
