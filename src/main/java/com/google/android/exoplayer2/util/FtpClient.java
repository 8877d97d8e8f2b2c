/*
 * Holds one FTP server's settings in a process-wide instance and two separate sessions: one for
 * downloading whole files to disk and one for listing folders and streaming files. create must run
 * before getInstance returns anything, and reset clears the instance. Sessions open lazily through
 * connect, which builds a connected client with createClient and then logs in. When an operation
 * fails, its session is logged out and set to null so the next call reconnects.
 */
package com.google.android.exoplayer2.util;

import android.content.Context;
import android.os.Handler;

import com.google.android.exoplayer2.bean.LocalVideo;
import com.google.android.exoplayer2.prefs.LocalVideoDao;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.net.PrintCommandListener;
import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPClientConfig;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;
import org.apache.commons.net.io.Util;

public final class FtpClient {
    /**
     * Null until create runs and again after reset.
     */
    private static FtpClient instance;
    public static boolean debug = false;

    private int port = 21;
    private String server = "";
    private String username = "";
    private String password = "";

    private Context context;
    /**
     * A null field means there is no logged-in session for that role.
     */
    private FTPClient downloadClient;
    private FTPClient viewClient;
    private FTPClientConfig clientConfig;

    private FtpClient(Context context, String server, int port, String username, String password) {
        this.context = context;
        this.port = port;
        this.server = server;
        this.password = password;
        this.username = username;
        Logger.debug("ftpServer=" + server + ", ftpPort=" + port + ", username=" + username);
    }

    public static synchronized FtpClient getInstance() {
        return instance;
    }

    public static void reset() {
        instance = null;
    }

    /**
     * Only the first call builds the instance. Later calls ignore their arguments and return the
     * existing one, so switching servers needs reset first.
     */
    public static synchronized FtpClient create(Context context, String server, int port, String username, String password) {
        if (instance == null) {
            instance = new FtpClient(context, server, port, username, password);
        }
        return instance;
    }

    /**
     * Resumes a partial file: with 1000 bytes already on disk, the stream appends and the restart
     * offset is 1000, so the server sends only the rest. Otherwise the file is truncated, the
     * offset is 0, and a LocalVideo row is saved with the current time in milliseconds as text.
     * Returns false when no session can be opened or retrieveFile fails. Any throwable drops the
     * download session, and the stream is always closed.
     */
    public final boolean downloadVideo(String remoteFilePath, File localFile) {
        boolean suc = false;
        FileOutputStream output = null;
        Logger.debug("remoteFilePath=" + remoteFilePath);
        try {
            Logger.debug("downloadVideoFtpClient=" + downloadClient);
            if (downloadClient == null) {
                connect(true, null);
                Logger.debug("after connectAndLogin(true) downloadVideoFtpClient=" + downloadClient);
                if(downloadClient == null) {
                    return false;
                }
            }
            if(localFile.exists() && localFile.length() > 0) {
                Logger.debug("append true, localFile.length()=" + localFile.length());
                output = new FileOutputStream(localFile, true);// append
                downloadClient.setRestartOffset(localFile.length());

            } else {
                Logger.debug("setRestartOffset(0");
                output = new FileOutputStream(localFile, false);// cover
                downloadClient.setRestartOffset(0L);

                LocalVideo video = new LocalVideo(localFile.getName(), localFile.getAbsolutePath(), remoteFilePath, String.valueOf(System.currentTimeMillis()));
                List<LocalVideo> videos = new ArrayList<LocalVideo>();
                videos.add(video);
                new LocalVideoDao(context).saveVideos(videos);
            }
            Logger.debug("begin retrieveFile " + remoteFilePath);
            // Binary type and passive mode are set before each transfer.
            downloadClient.setFileType(FTP.BINARY_FILE_TYPE);
            downloadClient.enterLocalPassiveMode();
            suc = downloadClient.retrieveFile(remoteFilePath, output);//download

        } catch (Throwable t) {
            Logger.error(t.getMessage(), t);
            disconnect(true);
        } finally {
            if (output != null) {
                try {
                    output.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return suc;
    }

    public final FTPClient getViewClient() {
        return viewClient;
    }

    public final String getServer() {
        return server;
    }

    // 异常的话，返回null
    private FTPClient createClient() {
        FTPClient client = new FTPClient();
        try {
            // Applies a 10 second connect timeout, a 65536-byte buffer (1 << 16) and a 300 second
            // control keep-alive, then connects.
            client.setConnectTimeout(10000);
            client.setBufferSize(1 << 16);
            client.setControlKeepAliveTimeout(Duration.ofSeconds(300));
            client.setControlEncoding("UTF-8");
            client.setAutodetectUTF8(true);
            // Protocol commands are echoed to standard error only when Logger.debugEnabled is set.
            if (Logger.debugEnabled) {
                client.addProtocolCommandListener(new PrintCommandListener(new PrintWriter(System.err)));
            }
            // The config is rebuilt and stored in the field on every call.
            clientConfig = new FTPClientConfig();
            client.configure(clientConfig);
            //step 1: connect
            client.connect(server, port);
            int replyCode = client.getReplyCode();
            Logger.debug("Connecting to " + server + ":" + port + ", replyCode=" + replyCode);
            // A reply outside the positive-completion range means the server refused, so the
            // socket is closed and null is returned.
            if (!FTPReply.isPositiveCompletion(replyCode)) {
                client.disconnect();
                Logger.debug("FTP server refused connection.");
                client = null;
            }
        } catch (Throwable t) {
            Logger.error(t.getMessage(), t);
            disconnectClient(client);
            client = null;
        }
        return client;
    }

    /**
     * Connect to the server and login
     *
     * @param isDownload true: download client, false: view client
     * @return 1 on success, -2 if the server is not reachable, -3 if login failed, -4 on error
     */
    public final int connect(boolean isDownload, Handler handler) {
        // The handler, when given, receives the same code as its message what. On success it
        // receives what 1 with the server name as obj.
        int status = -4;
        FTPClient client = null;
        try {
            // Only the view session is closed before reconnecting; the download field is simply
            // replaced after login.
            if (!isDownload && viewClient != null) {
                disconnect(false);
            }

            client = createClient();
            //1. login
            if (client == null) {
                if (handler != null) {
                    handler.sendEmptyMessage(-2);
                }
                Logger.debug("!isFTPServerAvaliable");
                return -2;
            } else {
                boolean logSuc = client.login(username, password);
                //2. judge login
                if(!logSuc) {
                    disconnectClient(client);
                    if (handler != null) {
                        handler.sendEmptyMessage(-3);
                    }
                    Logger.debug("!logSuc");
                    return -3;
                }
                Logger.debug("loginedServersMap ftpServer=" + server);
                if (isDownload) {
                    this.downloadClient = client;
                } else {
                    this.viewClient = client;
                }
            }
        } catch (Throwable t) {
            Logger.warn(t.getMessage(), t);
            // A client that failed before it was kept is closed here.
            if (client != viewClient && client != downloadClient) {
                disconnectClient(client);
            }
            if (handler != null) {
                handler.sendEmptyMessage(-4);
            }
            return status;
        }
        if (handler != null) {
            handler.sendMessage(handler.obtainMessage(1, server));
        }
        status = 1;
        return status;

    }

    /**
     * Logout errors are only logged, and disconnect runs only if the socket is still open. Nulling
     * the field makes the next use reconnect.
     */
    private void disconnect(boolean isDownload) {
        FTPClient client;
        Logger.debug("disconnect isDownloadClient=" + isDownload);
        if (isDownload) {
            client = this.downloadClient;
        } else {
            client = this.viewClient;
        }
        if (client != null) {
            try {
                client.logout();
            } catch (Throwable t) {
                Logger.warn(t.getMessage(), t);
            }
            if (client.isConnected()) {
                try {
                    client.disconnect();
                } catch (Throwable t) {
                    Logger.warn(t.getMessage(), t);
                }
            }
            if (isDownload) {
                this.downloadClient = null;
            } else {
                this.viewClient = null;
            }
        }
    }

    /**
     * Same teardown for a client that is not stored in a field; null is ignored.
     */
    private static void disconnectClient(FTPClient client) {
        Logger.debug("disconnect client=" + client);
        if (client != null) {
            try {
                client.logout();
            } catch (Throwable t) {
                Logger.warn(t.getMessage(), t);
            }
            if (client.isConnected()) {
                try {
                    client.disconnect();
                } catch (Throwable t) {
                    Logger.warn(t.getMessage(), t);
                }
            }
        }
    }

    // Lists a remote folder with the view client; returns null on failure.
    public final FTPFile[] listFiles(String remoteFolderName) {
        FTPFile[] files = null;
        try {
            // Unlike openStream this does not connect, so with no view session the call fails
            // inside the try and null is returned.
            files = viewClient.listFiles(remoteFolderName);
        } catch (Throwable t) {
            Logger.error(t.getMessage(), t);
            disconnect(false);
        }
        return files;
    }

    /**
     * Connects the view session if needed and returns a stream starting at seekBytes, or null on
     * failure. Zero or negative offsets start at 0. Each returned stream must go through
     * closeStream before the view session issues another command.
     */
    public final InputStream openStream(long seekBytes, String remoteFileName) {
        InputStream in = null;
        try {
            Logger.debug("in viewVideoFtpClient=" + viewClient);
            if (viewClient == null) {
                int code = connect(false, null);
                Logger.debug("code=" + code);
            }
            Logger.debug("viewVideoFtpClient=" + viewClient + ", remoteFileName=" + remoteFileName);
            if (viewClient != null) {
                if (seekBytes > 0) {
                    viewClient.setRestartOffset(seekBytes);
                } else {
                    viewClient.setRestartOffset(0L);
                }
                viewClient.setFileType(FTP.BINARY_FILE_TYPE);
                viewClient.enterLocalPassiveMode();
                //下载文件, 返回的下载流
                in = viewClient.retrieveFileStream(remoteFileName);

            }
        } catch (Throwable t) {
            Logger.error(t.getMessage(), t);
            disconnect(false);
        }
        return in;
    }

    public final void closeStream(InputStream in) {
        try {
            Util.closeQuietly(in);
            Logger.debug("closeInputStream 111");
            // completePendingCommand reads the transfer's final reply, which the session needs
            // before its next command. Any failure here drops the view session.
            Logger.debug("completePendingCommand ok=" + viewClient.completePendingCommand());
        } catch (Throwable t) {
            Logger.error(t.getMessage(), t);
            disconnect(false);
        }
    }
}
