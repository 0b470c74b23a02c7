package com.github.valnorex.springx.mybatisplus;

import com.github.valnorex.springx.mybatisplus.annotation.DataSource;
import com.github.valnorex.springx.mybatisplus.dao.BaseDao;
import com.github.valnorex.springx.mybatisplus.dao.CommonDao;
import com.github.valnorex.springx.mybatisplus.demo.Gadget;
import com.github.valnorex.springx.mybatisplus.mapper.BaseMapper;
import com.github.valnorex.springx.mybatisplus.repository.BaseRepository;
import org.junit.jupiter.api.Test;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * O4 on SQLite: the table of an @AutoTable entity is created, then altered, on first use of a mapper.
 */
class AutoTableTest {

    private static final String DB = "target/orm-ddl.db";

    @DataSource(name = DB, sqlite = true)
    static class GadgetDao extends BaseDao<Gadget> {
    }

    @DataSource(name = DB, sqlite = true)
    interface GadgetMapper extends BaseMapper<Gadget> {
    }

    static class GadgetRepository extends BaseRepository<Gadget, GadgetMapper> {
    }

    @Test
    void createsThenAltersTheTable() {
        new File(DB).delete();
        autoTable(CommonDao.sqlite(DB), new GadgetDao(), new GadgetRepository(), Arrays.asList("id", "code", "note", "size"));
    }

    /**
     * first creates the table; second, a mapper used after size was dropped and legacy added, alters it
     */
    static void autoTable(CommonDao dao, BaseMapper<Gadget> first, BaseMapper<Gadget> second, List<String> columnsAfterAlter) {
        assertFalse(dao.hasTable("orm_gadget"));
        assertEquals(0, first.count());
        assertEquals(Arrays.asList("id", "code", "size", "note"), dao.queryTableColumnNames("orm_gadget"));
        List<String> unique = indexNames(dao.queryTableIndexs("orm_gadget", true));
        assertTrue(unique.stream().anyMatch(name -> name.matches("uniq_.*code")), unique.toString());
        assertTrue(indexNames(dao.queryTableIndexs("orm_gadget")).contains("idx_gadget_id_code"));

        dao.execute("alter table orm_gadget drop column size");
        dao.execute("alter table orm_gadget add column legacy varchar(20)");
        assertEquals(0, second.count());
        assertEquals(columnsAfterAlter, dao.queryTableColumnNames("orm_gadget"));
    }

    private static List<String> indexNames(List<Map<String, Object>> indexes) {
        return indexes.stream().map(index -> String.valueOf(index.get("INDEX_NAME"))).collect(Collectors.toList());
    }
}
