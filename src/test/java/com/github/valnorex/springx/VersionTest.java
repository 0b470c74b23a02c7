/*
 * Runs VersionDriver in a separate JVM inside a temporary project tree twice, first answering the
 * dialog with No and then with Yes. It checks which files the dialog message lists and which files
 * get rewritten. Every file is stamped with an old modification time, so a rewrite shows up as a
 * changed time even when the text stays the same.
 */
package com.github.valnorex.springx;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;

import javax.swing.JOptionPane;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class VersionTest {

    /**
     * Any file the tool writes gets a new time, so comparing against this value detects rewrites
     * even without content changes.
     */
    private static final FileTime OLD = FileTime.fromMillis(1_000_000_000_000L);

    /**
     * The time is stamped last because writing the content sets it to now.
     */
    private static Path write(Path dir, String path, String content) throws Exception {
        Path file = dir.resolve(path);
        Files.createDirectories(file.getParent());
        Files.writeString(file, content);
        Files.setLastModifiedTime(file, OLD);
        return file;
    }

    @Test
    void listsTheProjectFilesAndRewritesThemOnlyOnYes(@TempDir Path dir) throws Exception {
        // started in a folder under dist: only such folders inside it are skipped
        dir = Files.createDirectories(dir.resolve("dist/proj"));
        Path pom = write(dir, "pom.xml", "<version>0.0.7</version>");
        Path version = write(dir, "app/src/Version.java", "String VERSION = \"0.0.7\";");
        Path template = write(dir, "app/pom.ftl", "<version>${version}</version>");
        Path built = write(dir, "app/target/pom.xml", "<version>0.0.7</version>");
        Path other = write(dir, "notes.txt", "0.0.7");

        String no = JvmProcess.run(dir.toFile(), VersionDriver.class, String.valueOf(JOptionPane.NO_OPTION));
        // Only the first "dialog: " line is used; orElse("") makes the following assertions fail
        // with the full output instead of throwing when no dialog was printed.
        String dialog = no.lines().filter(line -> line.startsWith("dialog: ")).findFirst().orElse("");
        for (Path listed : new Path[]{pom, version, template}) {
            assertTrue(dialog.contains(listed.toFile().getAbsolutePath()), no);
        }
        assertFalse(dialog.contains(built.toFile().getAbsolutePath()), no);
        assertFalse(dialog.contains(other.toFile().getAbsolutePath()), no);
        // Answering No must leave every file untouched, listed ones included.
        for (Path file : new Path[]{pom, version, template, built, other}) {
            assertEquals(OLD, Files.getLastModifiedTime(file));
        }

        String yes = JvmProcess.run(dir.toFile(), VersionDriver.class, String.valueOf(JOptionPane.YES_OPTION));
        assertTrue(yes.contains("文件内容替换成功：" + pom.toFile().getAbsolutePath()), yes);
        assertTrue(yes.contains("文件内容无匹配内容：" + template.toFile().getAbsolutePath()), yes);
        assertFalse(Files.getLastModifiedTime(pom).equals(OLD));
        assertFalse(Files.getLastModifiedTime(version).equals(OLD));
        // The pom text is unchanged while its time moved, so it was rewritten with identical text;
        // the template was reported as having no match and keeps its old time.
        assertEquals("<version>0.0.7</version>", Files.readString(pom));
        for (Path file : new Path[]{template, built, other}) {
            assertEquals(OLD, Files.getLastModifiedTime(file));
        }
    }
}
