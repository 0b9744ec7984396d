package stubs.ftp;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;

import java.io.File;

/**
 * Stand-in for the maker's FTP server (files.vendor.example, port 21): Apache FtpServer serving a
 * folder read-only to the anonymous user. stubs/ftp/ holds the data (BlackBox/App_Version,
 * BlackBox/Model_IMG/&lt;brand&gt;, BlackBox/Firmware/&lt;model&gt;); stubs/ftp/hosts points the host
 * name at 127.0.0.1 through -Djdk.net.hosts.file.
 * main([folder]) serves the folder (default stubs/ftp) until the process ends.
 */
public class VendorFtpServer {
    public static final int PORT = 21;

    private static FtpServer server;

    public static synchronized void start(File root) throws FtpException {
        stop();
        FtpServerFactory serverFactory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        listener.setPort(PORT);
        serverFactory.addListener("default", listener.createListener());

        BaseUser anonymous = new BaseUser();
        anonymous.setName("anonymous");
        anonymous.setHomeDirectory(root.getAbsolutePath());
        serverFactory.getUserManager().save(anonymous);

        server = serverFactory.createServer();
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    public static void main(String[] args) throws Exception {
        start(new File(args.length > 0 ? args[0] : "stubs/ftp"));
        System.out.println("FTP stand-in on 127.0.0.1:" + PORT);
    }
}
