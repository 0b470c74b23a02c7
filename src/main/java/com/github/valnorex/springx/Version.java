package com.github.valnorex.springx;

import com.github.valnorex.springx.log.Log;
import com.github.valnorex.springx.utils.FileUtils;
import com.github.valnorex.springx.utils.StringUtils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.function.Function;

import javax.swing.JOptionPane;

/**
 * 用于更新pom文件等的版本号
 */
public class Version {

    /**
     * Version string of this module; listed files named Version.java are rewritten when
     * updateVersion runs, so this literal can be updated too.
     */
    public static final String VERSION = "0.0.7";


    /**
     * Entry point for the version bump; the first argument of updateVersion is the text searched
     * for, the second its replacement.
     */
    public static void main(String[] args) {
        try {
            // Any IOException from reading or writing aborts the run unchecked; files written
            // before the failure keep their new content.
            updateVersion("0.0.7", "0.0.7");
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * 修改文件版本
     */
    private static void updateVersion(String version, String newVersion) throws IOException {
        // An empty path resolves against the working directory, so the scan root is wherever the
        // JVM was started.
        File workHome = new File("");
        // The second argument asks for a recursive scan; the function decides which files are
        // kept.
        List<String> filePaths = FileUtils.listFiles(workHome.getAbsolutePath(), true, new Function<File, Boolean>() {
            @Override
            public Boolean apply(File file) {
                // Separators are listed in both styles so build output, VCS and dist folders inside
                // the started folder are skipped on Windows and Unix alike.
                return file.isFile() &&
                        StringUtils.equalsAny(file.getName(), "pom.xml", "pom.ftl", "Version.java") &&
                        !StringUtils.containsAny(file.getAbsolutePath().substring(workHome.getAbsolutePath().length()),
                                "\\target\\", "\\.git\\", "\\dist\\",
                                "/target/", "/.git/", "/dist/");
            }
        });
        StringBuilder sb = new StringBuilder();
        sb.append("<html>");
        sb.append("<h3>").append("确定需要将 ").append(version).append(" 替换为 ").append(newVersion).append(" ？").append("</h3>");
        // Every matched path is shown, so the user sees exactly which files may be rewritten
        // before confirming.
        filePaths.forEach(filePath->sb.append("<p>").append(filePath).append("</p>"));
        sb.append("</html>");
        int answer = JOptionPane.showConfirmDialog(null, sb);
        // No, Cancel or closing the dialog leaves every file untouched.
        if (answer == JOptionPane.YES_OPTION) {
            for (String filePath : filePaths) {
                File file = new File(filePath);
                String fileContent = FileUtils.readFileToString(file, StandardCharsets.UTF_8);
                // Empty files are skipped without a log line.
                if (StringUtils.isEmpty(fileContent)) {
                    continue;
                }
                if (fileContent.contains(version)) {
                    // replace substitutes every literal occurrence, not only version tags, so any
                    // other text equal to the old version changes as well.
                    fileContent = fileContent.replace(version, newVersion);
                    FileUtils.writeByteArrayToFile(fileContent.getBytes(StandardCharsets.UTF_8), file);
                    Log.info("文件内容替换成功：{}", filePath);
                } else {
                    Log.info("文件内容无匹配内容：{}", filePath);
                }
            }
        }
    }

}
