package com.github.valnorex.springx.webdav;

import com.github.sardine.DavResource;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

/**
 * WebDAV客户端接口
 * 定义了与WebDAV服务器交互的所有操作
 */
public interface WebdavClient {

    /**
     * 获取文件内容
     * @param path 文件路径
     * @return 文件内容流
     */
    InputStream get(String path) throws IOException;

    /**
     * 获取文件内容并指定请求头
     * @param path 文件路径
     * @param headers 自定义请求头
     * @return 文件内容流
     */
    InputStream get(String path, Map<String, String> headers) throws IOException;

    /**
     * 上传文件
     * @param path 目标路径
     * @param content 文件内容
     */
    void put(String path, byte[] content) throws IOException;

    /**
     * 上传文件
     * @param path 目标路径
     * @param content 文件内容
     * @param contentType 内容类型
     */
    void put(String path, byte[] content, String contentType) throws IOException;

    /**
     * 上传文件
     * @param path 目标路径
     * @param content 文件内容流
     */
    void put(String path, InputStream content) throws IOException;

    /**
     * 上传文件
     * @param path 目标路径
     * @param content 文件内容流
     * @param contentType 内容类型
     */
    void put(String path, InputStream content, String contentType) throws IOException;

    /**
     * 上传文件
     * @param path 目标路径
     * @param content 文件内容流
     * @param headers 自定义请求头
     */
    void put(String path, InputStream content, Map<String, String> headers) throws IOException;

    /**
     * 上传文件
     * @param path 目标路径
     * @param file 本地文件
     */
    void put(String path, File file) throws IOException;

    /**
     * 上传文件
     * @param path 目标路径
     * @param file 本地文件
     * @param contentType 内容类型
     */
    void put(String path, File file, String contentType) throws IOException;

    /**
     * 删除文件或目录
     * @param path 目标路径
     */
    void delete(String path) throws IOException;

    /**
     * 列出目录内容
     * @param path 目录路径
     * @return 资源列表
     */
    List<DavResource> list(String path) throws IOException;

    /**
     * 搜索资源
     * @param path 搜索路径
     * @param query 搜索查询
     * @return 资源列表
     */
    List<DavResource> search(String path, String query) throws IOException;

    /**
     * 搜索资源
     * @param path 搜索路径
     * @param query 搜索查询
     * @param namespace 命名空间
     * @return 资源列表
     */
    List<DavResource> search(String path, String query, String namespace) throws IOException;

    /**
     * 移动或重命名文件/目录
     * @param source 源路径
     * @param target 目标路径
     */
    void move(String source, String target) throws IOException;

    /**
     * 移动或重命名文件/目录
     * @param source 源路径
     * @param target 目标路径
     * @param overwrite 是否覆盖已存在的目标
     */
    void move(String source, String target, boolean overwrite) throws IOException;

    /**
     * 复制文件/目录
     * @param source 源路径
     * @param target 目标路径
     */
    void copy(String source, String target) throws IOException;

    /**
     * 复制文件/目录
     * @param source 源路径
     * @param target 目标路径
     * @param overwrite 是否覆盖已存在的目标
     */
    void copy(String source, String target, boolean overwrite) throws IOException;

    /**
     * 创建目录
     * @param path 目录路径
     */
    void createDirectory(String path) throws IOException;

    /**
     * 检查资源是否存在
     * @param path 资源路径
     * @return 是否存在
     */
    boolean exists(String path) throws IOException;

    /**
     * 锁定资源
     * @param path 资源路径
     * @return 锁令牌
     */
    String lock(String path) throws IOException;

    /**
     * 解锁资源
     * @param path 资源路径
     * @param lockToken 锁令牌
     */
    void unlock(String path, String lockToken) throws IOException;

    /**
     * 关闭客户端，释放资源
     */
    void shutdown();
}
