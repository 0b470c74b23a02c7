/*
 * Checks three ways a table's store is chosen: a data source looked up by name, a @DataSource with
 * a paths pattern on a mapper interface, and a @DataSource naming a SQLite file on a DAO. The
 * nested Tag is saved once through each of the last two. Each row is then read back with raw SQL
 * through CommonDao.sqlite on the file that save is expected to have written, so a row that lands
 * in the wrong database fails the lookup by id.
 */
package com.github.valnorex.springx.mybatisplus;

import com.github.valnorex.springx.mybatisplus.annotation.AutoTable;
import com.github.valnorex.springx.mybatisplus.annotation.DataSource;
import com.github.valnorex.springx.mybatisplus.dao.BaseDao;
import com.github.valnorex.springx.mybatisplus.dao.CommonDao;
import com.github.valnorex.springx.mybatisplus.datasource.DataSourceManager;
import com.github.valnorex.springx.mybatisplus.mapper.BaseMapper;
import com.github.valnorex.springx.mybatisplus.repository.BaseRepository;
import com.zaxxer.hikari.HikariDataSource;
import lombok.Data;
import org.junit.jupiter.api.Test;

import java.io.File;

import javax.persistence.Id;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Class-path data source files, @DataSource on a mapper interface and on a DAO.
 */
public class DataSourceTest {

    /** A nested entity; @AutoTable without a name gives the table "tag". */
    @Data
    @AutoTable
    public static class Tag {
        @Id
        private Integer id;
        private String name;
    }

    /**
     * The ${name} placeholder is expected to be filled with "other". The test later reads this
     * save from target/orm-other.db, so the settings in that properties file must point there.
     */
    @DataSource(name = "other", paths = "ds-other/${name}.properties")
    interface OtherTagMapper extends BaseMapper<Tag> {
    }

    static class OtherTagRepository extends BaseRepository<Tag, OtherTagMapper> {
    }

    /**
     * With sqlite = true the name serves as a file path, and the test checks that this file exists
     * after the first save.
     */
    @DataSource(name = "target/orm-file.db", sqlite = true)
    static class FileTagDao extends BaseDao<Tag> {
    }

    @Test
    void dataSourcesByNamePathsAndSqliteFile() {
        javax.sql.DataSource named = DataSourceManager.getDataSource("orm");
        // Repeated lookups by the same name must return the same HikariDataSource instance.
        assertSame(named, DataSourceManager.getDataSource("orm"));
        assertEquals("jdbc:sqlite:" + System.getProperty("user.dir") + "/target/orm-named.db",
                ((HikariDataSource) named).getJdbcUrl());
        assertTrue(new CommonDao("orm").getDbType().isSqlite());

        Tag tag = new Tag();
        tag.setName("other");
        new OtherTagRepository().save(tag);
        Tag fileTag = new Tag();
        fileTag.setName("file");
        new FileTagDao().save(fileTag);
        assertTrue(new File("target/orm-file.db").isFile());
        assertEquals("other", CommonDao.sqlite("target/orm-other.db")
                .query("select name from tag where id = ?", String.class, tag.getId()));
        assertEquals("file", CommonDao.sqlite("target/orm-file.db")
                .query("select name from tag where id = ?", String.class, fileTag.getId()));
    }
}
