/*
 * Uploads one local file to a fixed FTP server in binary passive mode and reports the outcome as a
 * string. Every path through upload closes the input stream and disconnects the client in the
 * finally block.
 */
package com.zalrilio.hquc.log;

import com.zalrilio.hquc.utils.Logger;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/** 把日志文件传到日志 FTP 服务器 */
public class FtpUploader {

    private static final String HOST = "log.example";
    private static final int PORT = 21;
    private static final String USER = "hquclog";
    private static final String PASSWORD = "hquc2668";

    /** 上传 dir + fileName，成功返回 "1"，失败返回 "0" 或错误信息 */
    public static String upload(String dir, String fileName) {
        FTPClient ftp = new FTPClient();
        InputStream in = null;
        try {
            ftp.connect(HOST, PORT);
            // The connect reply must be a 2xx completion; any other reply returns "0" before login
            // is attempted.
            if (!FTPReply.isPositiveCompletion(ftp.getReplyCode())) {
                return "0";
            }
            if (!ftp.login(USER, PASSWORD)) {
                return "0";
            }
            // Binary mode stops line-ending translation of the file bytes. Passive mode has the
            // client open the data connection, and both settings must be in place before
            // storeFile.
            ftp.setFileType(FTP.BINARY_FILE_TYPE);
            ftp.enterLocalPassiveMode();
            in = new FileInputStream(dir + fileName);
            boolean stored = ftp.storeFile(fileName, in);
            ftp.logout();
            return stored ? "1" : "0";
        } catch (IOException e) {
            Logger.error("FtpUploader", e);
            // A failure that carries a message returns that message instead of "0"; only "1" means
            // the file was stored.
            return e.getMessage() != null ? e.getMessage() : "0";
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    Logger.error("FtpUploader", e);
                }
            }
            if (ftp.isConnected()) {
                try {
                    ftp.disconnect();
                } catch (IOException e) {
                    Logger.error("FtpUploader", e);
                }
            }
        }
    }
}
