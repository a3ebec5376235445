/*
 * Holds one FTP server's connection settings as strings and an int mode, both for servers saved
 * through ServerStore and for the one handed to the activity on connect. Fields never set keep
 * user anonymous, port "21", utf-8 and mode 1, the passive mode, and toString builds the text of
 * the server's list row.
 */
package com.jaltero.ftp;

/**
 * Ftp服务器信息
 *
 */
public final class FtpServerInfo {
    // 主机地址
    private String host;
    // 别名
    private String alias;
    // 用户名和密码
    private String user = "anonymous";
    /**
     * These defaults last only while no setter is called, and the add dialog always sets user and
     * password, even to empty strings.
     */
    private String password = "password";
    // 连接端口号
    private String port = "21";
    // 编码方式
    private String encoding = "utf-8";
    // 是否是被动模式
    private int mode = 1;
    // 共享的地址
    private String remoteDir = "/";
    /** The server's directory at login, the root of the file list's URLs; null until listed. */
    private String rootDir;

    /**
     * 获取主机地址
     */
    public final String getHost() {
        return host;
    }

    /**
     * 设置主机地址
     */
    public final void setHost(String host) {
        this.host = host;
    }

    /**
     * 获取别名
     */
    public final String getAlias() {
        return alias;
    }

    /**
     * 设置别名
     */
    public final void setAlias(String alias) {
        this.alias = alias;
    }

    /**
     * 获取用户名
     */
    public final String getUser() {
        return user;
    }

    /**
     * 设置用户名
     */
    public final void setUser(String user) {
        this.user = user;
    }

    /**
     * 获取密码
     */
    public final String getPassword() {
        return password;
    }

    /**
     * 设置密码
     */
    public final void setPassword(String password) {
        this.password = password;
    }

    /**
     * 获取端口号
     */
    public final String getPort() {
        return port;
    }

    /**
     * 设置端口号
     */
    public final void setPort(String port) {
        // The value is not checked to be numeric, and the add dialog stores "21" when its port
        // field is blank.
        this.port = port;
    }

    /**
     * 获取编码方式
     */
    public final String getEncoding() {
        return encoding;
    }

    /**
     * 设置编码方式
     */
    public final void setEncoding(String encoding) {
        this.encoding = encoding;
    }

    /**
     * 获取传输模式
     */
    public final int getMode() {
        return mode;
    }

    /**
     * 设置传输模式
     */
    public final void setMode(int mode) {
        // The add dialog stores 1 when its passive checkbox is ticked and 0 otherwise.
        this.mode = mode;
    }

    /**
     * 设置ftp共享目录
     */
    public final void setRemoteDir(String remoteDir) {
        this.remoteDir = remoteDir;
    }

    /**
     * 获取ftp的共享目录
     */
    public final String getRemoteDir() {
        return remoteDir;
    }

    public final String getRootDir() {
        return rootDir;
    }

    public final void setRootDir(String rootDir) {
        this.rootDir = rootDir;
    }

    @Override
    public final String toString() {

        if (alias == null || alias.length() <= 0) {
            return "[FTP]" + host + ((user != null && user.length() > 0) ? "-" +user : "");
        } else {
            return "[FTP]" + alias + ((user != null && user.length() > 0) ? "-" +user : "");
        }
    }
}
