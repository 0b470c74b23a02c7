/*
 * Exercises the DAO, repository and active-record styles against SQLite tables reached through the
 * "orm" data source. Before each test, fill empties orm_user and saves five users, so the
 * assertions can rely on the ids and ages of that fixed set. The where helper wraps a single and()
 * group in a Condition, and params pairs up named values for ${...} placeholders in raw where
 * clauses. JUnit builds a new test instance for each test, so userDao, repository and users start
 * fresh each time.
 */
package com.github.valnorex.springx.mybatisplus;

import com.github.valnorex.springx.mybatisplus.demo.Note;
import com.github.valnorex.springx.mybatisplus.demo.User;
import com.github.valnorex.springx.mybatisplus.demo.UserDao;
import com.github.valnorex.springx.mybatisplus.demo.UserMapper;
import com.github.valnorex.springx.mybatisplus.demo.UserRepository;
import com.github.valnorex.springx.mybatisplus.dto.Condition;
import com.github.valnorex.springx.mybatisplus.dto.Hints;
import com.github.valnorex.springx.mybatisplus.dto.QueryCondition;
import com.github.valnorex.springx.mybatisplus.exception.DatabaseException;
import com.github.valnorex.springx.mybatisplus.mapper.MapperFactory;
import com.github.valnorex.springx.mybatisplus.page.PageHelper;
import com.github.valnorex.springx.mybatisplus.page.PageList;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * BaseDao, BaseRepository and Model on SQLite, over the named data source "orm".
 */
class EntityCrudTest {

    private final UserDao userDao = new UserDao();
    private final UserRepository repository = new UserRepository();
    /**
     * Reassigned by fill before each test; saveAll sets the ids on these objects, and the tests
     * read them back from this list.
     */
    private List<User> users;

    @BeforeEach
    void fill() {
        // deleteAll runs first so counts come only from the five users below; eve's null age
        // drives the null checks and puts her first in ascending age sorts.
        userDao.deleteAll();
        users = Arrays.asList(new User("ann", 30), new User("bob", 40), new User("cid", 50),
                new User("dan", 60), new User("eve", null));
        // saveAll returns the number of rows written and fills each entity's id.
        assertEquals(5, userDao.saveAll(users));
    }

    private static List<String> names(List<User> list) {
        return list.stream().map(User::getUserName).collect(Collectors.toList());
    }

    @Test
    void crudThroughDaoRepositoryAndModel() {
        User fay = new User("fay", 70);
        assertEquals(1, userDao.save(fay));
        // The key is expected to follow on from the last saved user: eve's id plus one.
        assertEquals(users.get(4).getId() + 1, fay.getId());
        assertEquals("bob", userDao.findByPrimaryKey(users.get(1).getId()).getUserName());

        fay.setAge(71);
        // The repository and the DAO work on the same table, so the repository lookup on the next
        // line sees the age written here.
        assertEquals(1, repository.updateByPrimaryKey(fay));
        assertEquals(71, repository.findOneByProperty(User::getUserName, "fay").getAge());
        assertEquals(6, repository.findAll().size());
        assertEquals(1, repository.deleteByPrimaryKey(fay.getId()));
        assertNull(userDao.findByPrimaryKey(fay.getId()));

        // Note is an active record: save, update and delete are called on the entity itself, and
        // save fills its id.
        Note note = new Note();
        note.setTitle("hello");
        assertEquals(1, note.save());
        assertNotNull(note.getId());
        note.setTitle("bye");
        assertEquals(1, note.updateByPrimaryKey());
        Note probe = new Note();
        probe.setTitle("bye");
        // The probe carries only a title, so findOne matches on that non-null field; the ordering
        // hint fixes which row comes first if several match.
        assertEquals(note.getId(), probe.findOne(Hints.orderBy(Note::getTitle)).getId());
        // queryListMap keys the rows by the title property, so the single note gives the key set
        // {"bye"}, even though its column is named heading.
        assertEquals(Collections.singleton("bye"), repository.queryListMap("select * from orm_note", Note::getTitle, Note.class).keySet());
        assertEquals(1, note.deleteByPrimaryKey(note.getId()));

        // A proxy from MapperFactory must still answer equals: it is equal to itself and not to
        // another object.
        UserMapper mapper = MapperFactory.getMapper(UserMapper.class);
        assertTrue(mapper.equals(mapper));
        assertFalse(mapper.equals(repository));
    }

    @Test
    void conditionsByPropertyNameAndMethodReference() {
        assertEquals(1, userDao.countByCondition(where(q -> q.andEqual(User::getAge, 40))));
        // Two groups: the and() group keeps 30 < age <= 50, which is bob and cid; the or() group
        // adds names starting with e and having a null age, which is eve.
        Condition<User> c = new Condition<>(User.class);
        c.and().andGreaterThan("age", 30).andLessThanEqual(User::getAge, 50);
        c.or().andLike(User::getUserName, "e%").andIsNull("age");
        assertEquals(Arrays.asList("bob", "cid", "eve"), names(userDao.findAllByCondition(c)));

        // ann (30) and dan (60) pass every test. bob fails the name check, and cid and eve are
        // excluded by the list. eve also fails age >= 30 because her age is null.
        assertEquals(Arrays.asList("ann", "dan"), names(userDao.findAllByCondition(where(q -> q
                .andNotEqual("userName", "bob").andGreaterThanEqual(User::getAge, 30).andLessThan("age", 70)
                .andNotIn(User::getUserName, Arrays.asList("cid", "eve"))))));
        // orIsNull joins with OR inside the group, giving bob and dan by name plus eve by her null
        // age.
        assertEquals(Arrays.asList("bob", "dan", "eve"), names(userDao.findAllByCondition(where(q -> q
                .andIn("userName", Arrays.asList("bob", "dan")).orIsNull(User::getAge)))));
        assertEquals(4, userDao.countByCondition(where(q -> q.andIsNotNull(User::getAge))));
        assertEquals(Arrays.asList("bob", "cid"), names(userDao.findAllByCondition(where(q -> q
                .andBetween(User::getAge, 35, 55)))));
        assertTrue(repository.existByCondition(where(q -> q.orEqual("userName", "ann"))));
        // Matching by entity ignores null fields, as findAllByEntity below shows; no stored ann
        // has age 99, so this is false.
        assertFalse(repository.existByEntity(new User("ann", 99)));
    }

    @Test
    void findersWithWhereEntityAndHints() {
        // findAllByWhere takes a bare clause whose ? placeholders are bound in order; the ages
        // above 40 are 50 and 60.
        assertEquals(Arrays.asList("cid", "dan"), names(userDao.findAllByWhere("age > ? order by age", 40)));
        // The repository form takes ${...} placeholders filled from the map, and it accepts a
        // leading where. dan is the only user over 40 not named cid.
        assertEquals(Arrays.asList("dan"), names(repository.findAllByWhere("where age > ${min} and user_name <> ${name}",
                params("min", 40, "name", "cid"))));
        assertEquals(Arrays.asList("bob"), names(userDao.findAllByEntity(new User("bob", null))));

        // A descending sort with a count of 2 gives the two highest ages, 60 then 50.
        assertEquals(Arrays.asList("dan", "cid"), names(userDao.findAllHints(Hints.<User>orderDescBy(User::getAge, 2))));
        // Ascending by age puts eve, whose age is null, first on SQLite, then ann at 30.
        assertEquals(Arrays.asList("eve", "ann"), names(userDao.findAllHints(new Hints<User>().addSort("age").limit(2))));
        // limit(1, 2) skips one row and takes two: descending names eve, dan, cid, bob, ann give
        // dan and cid.
        assertEquals(Arrays.asList("dan", "cid"), names(userDao.findAllHints(new Hints<User>().addDescSort("user_name").limit(1, 2))));
        // A sort text that is more than a column name is refused with IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> userDao.findAllHints(Hints.orderBy("age; drop table x")));
        // Only userName is selected, so age stays null on the returned object whichever row comes
        // first.
        User onlyName = userDao.findAllHints(new Hints<User>().appendSelectPropertyNames(User::getUserName).limit(1)).get(0);
        assertNotNull(onlyName.getUserName());
        assertNull(onlyName.getAge());

        // findLastOne returns the last of the matches: dan among the four users with an age.
        assertEquals("dan", userDao.findLastOne(where(q -> q.andIsNotNull("age"))).getUserName());
        assertEquals("eve", userDao.findLastOneByProperty(User::getUserName, "eve").getUserName());
        assertEquals("ann", userDao.findOne(where(q -> q.andLessThan("age", 100))).getUserName());
        assertEquals("cid", userDao.findSingle(where(q -> q.andEqual("age", 50))).getUserName());
        // findSingle throws DatabaseException when more than one row matches; here age > 40 gives
        // cid and dan.
        assertThrows(DatabaseException.class, () -> userDao.findSingle(where(q -> q.andGreaterThan("age", 40))));
        assertEquals(Arrays.asList(40, 50), userDao.findColumnByCondition(where(q -> q.andBetween("age", 40, 50)),
                Integer.class, new Hints<User>().appendSelectPropertyNames(User::getAge)));
        // Only dan's age exceeds 50, so a single key comes back.
        List<Integer> ids = userDao.findPrimaryKeys(where(q -> q.andGreaterThan("age", 50)), Hints.orderBy("id"));
        assertEquals(Collections.singletonList(users.get(3).getId()), ids);
        assertEquals(1, userDao.findPrimaryKeys(new User("ann", null), new Hints<>()).size());
        assertEquals(Arrays.asList("bob"), userDao.findColumn(new User("bob", null), String.class,
                new Hints<User>().appendSelectPropertyNames(User::getUserName)));
    }

    @Test
    void updatesDeletesAndLogicalDeletes() {
        User bob = users.get(1);
        bob.setAge(null);
        // Nulls are skipped on update by default, so bob keeps age 40 here; ignoreNullValue(false)
        // below writes the null.
        assertEquals(1, userDao.updateByPrimaryKey(bob));
        assertEquals(40, userDao.findByPrimaryKey(bob.getId()).getAge());
        assertEquals(1, userDao.updateByPrimaryKeyHints(bob, new Hints<>().ignoreNullValue(false)));
        assertNull(userDao.findByPrimaryKey(bob.getId()).getAge());

        User older = new User();
        older.setAge(99);
        // Only the non-null age of older is written, and only to the rows matched by the
        // condition: cid and dan.
        assertEquals(2, userDao.update(older, where(q -> q.andIn("userName", Arrays.asList("cid", "dan")))));
        users.get(0).setUserName("amy");
        users.get(2).setUserName("cat");
        // The batch writes each object's own values. cid's stored 99 is overwritten by the 50
        // still held in memory, so only dan keeps 99, and the next query yields amy and dan.
        assertEquals(3, userDao.updateBatchByPrimaryKey(users.subList(0, 3)));
        assertEquals(Arrays.asList("amy", "dan"), names(userDao.findAllByCondition(where(q -> q.andEqual("age", 99)
                .orEqual("userName", "amy")))));

        // A logical delete sets the deleted flag and keeps the row, so findByPrimaryKey still
        // returns amy, with deleted true.
        assertEquals(1, userDao.deleteLogicByPrimaryKey(users.get(0).getId()));
        assertTrue(userDao.findByPrimaryKey(users.get(0).getId()).getDeleted());
        // Only dan has age 99 now, so one row is flagged; together with amy, two rows are flagged.
        assertEquals(1, userDao.deleteByLogic(where(q -> q.andEqual("age", 99))));
        assertEquals(2, userDao.countByEntity(deletedUser()));

        // Physical deletes remove amy and bob by key and then cat by name, leaving dan and eve.
        assertEquals(2, userDao.deleteByPrimaryKeys(Arrays.asList(users.get(0).getId(), users.get(1).getId())));
        assertEquals(1, userDao.delete(where(q -> q.andEqual("userName", "cat"))));
        // count includes logically deleted rows: dan is flagged but still counted.
        assertEquals(2, userDao.count());
        // Both remaining rows are reported, dan included, although he was already flagged.
        assertEquals(2, userDao.deleteAllByLogic());
        assertEquals(2, userDao.countByEntity(deletedUser()));
    }

    @Test
    void pagedFindersGiveTotalAndPage() {
        // Ascending by age the order is eve (null), ann, bob, cid, dan, so page 2 of size 2 is bob
        // and cid; the total counts all five.
        PageList<User> page = userDao.findPageHints(Hints.<User>setPage(2, 2).addSort(User::getAge));
        assertEquals(Arrays.asList("bob", "cid"), names(page));
        assertEquals(5, page.getTotal());
        assertEquals(2, page.getPageNum());
        assertEquals(2, page.getPageSize());
        // The total counts every match (bob, cid and dan), not just the two rows on the page.
        assertEquals(3, userDao.findPageByConditionHints(where(q -> q.andGreaterThan("age", 30)), Hints.setPage(1, 2))
                .getTotal());
        // setPage here and clearPage in finally bracket the call. Page 3 of size 2 by id holds
        // only the fifth user, while the total still counts all five.
        PageHelper.setPage(3, 2);
        try {
            PageList<Integer> ids = userDao.findPagePrimaryKeys(new User(), Hints.orderBy("id"));
            assertEquals(Collections.singletonList(users.get(4).getId()), ids);
            assertEquals(5, ids.getTotal());
        } finally {
            PageHelper.clearPage();
        }
        // A paged finder with no page set is refused.
        assertThrows(IllegalArgumentException.class, () -> userDao.findPageHints(new Hints<>()));
    }

    private static User deletedUser() {
        User user = new User();
        user.setDeleted(true);
        return user;
    }

    /**
     * Takes alternating keys and values; an odd count fails on pairs[i + 1], and a non-String key
     * fails the cast.
     */
    private static Map<String, Object> params(Object... pairs) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    /**
     * Builds a Condition with one and() group filled by the given lambda.
     */
    private static Condition<User> where(Consumer<QueryCondition<User>> group) {
        Condition<User> condition = new Condition<>(User.class);
        group.accept(condition.and());
        return condition;
    }
}
