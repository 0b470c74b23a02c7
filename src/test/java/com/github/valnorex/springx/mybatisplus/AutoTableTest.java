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
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The table of an @AutoTable entity is created, then altered, on first use of a mapper (SQLite).
 */
class AutoTableTest {

    /**
     * One file shared by the DAO, the mapper and CommonDao, so all three see the same table.
     */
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
        // Deleted first so the first mapper use has to create the table.
        new File(DB).delete();
        // On SQLite, the re-added columns come after the kept ones, and legacy is gone.
        autoTable(CommonDao.sqlite(DB), new GadgetDao(), new GadgetRepository(), Arrays.asList("id", "code", "note", "size", "made_at", "touched_at"));
    }

    /**
     * first creates the table and saves a row; second, a mapper used after the not null size and the time columns were
     * dropped and legacy added, alters it and saves with the time columns filled
     */
    static void autoTable(CommonDao dao, BaseMapper<Gadget> first, BaseMapper<Gadget> second, List<String> columnsAfterAlter) {
        // The table must not exist until the first mapper call below creates it.
        assertFalse(dao.hasTable("orm_gadget"));
        assertEquals(0, first.count());
        // At creation, size comes before note; after the alter, the re-added size follows note.
        assertEquals(Arrays.asList("id", "code", "size", "note", "made_at", "touched_at"), dao.queryTableColumnNames("orm_gadget"));
        List<String> unique = indexNames(dao.queryTableIndexs("orm_gadget", true));
        // The unique index name starts with "uniq_" and ends with "code".
        assertTrue(unique.stream().anyMatch(name -> name.matches("uniq_.*code")), unique.toString());
        assertTrue(indexNames(dao.queryTableIndexs("orm_gadget")).contains("idx_gadget_id_code"));

        assertEquals(1, first.save(new Gadget())); // SQLite checks an added column's default only on a table with rows
        dao.execute("alter table orm_gadget drop column size");
        dao.execute("alter table orm_gadget drop column made_at");
        dao.execute("alter table orm_gadget drop column touched_at");
        dao.execute("alter table orm_gadget add column legacy varchar(20)");
        // This first use of the second mapper is what alters the table.
        assertEquals(1, second.count());
        assertEquals(columnsAfterAlter, dao.queryTableColumnNames("orm_gadget"));
        Gadget gadget = new Gadget();
        assertEquals(1, second.save(gadget));
        // The re-added time column is filled on save.
        assertNotNull(second.findByPrimaryKey(gadget.getId()).getMadeAt());
    }

    /**
     * Missing INDEX_NAME entries become "null" rather than failing.
     */
    private static List<String> indexNames(List<Map<String, Object>> indexes) {
        return indexes.stream().map(index -> String.valueOf(index.get("INDEX_NAME"))).collect(Collectors.toList());
    }
}
