package com.lib.network.socket;

import com.lib.global.DataManager;

/**
 * The camera's frame stream, at the same camera address and login as ManagerSocket. The frames
 * it receives wait in DataManager's frame queue.
 */
public class StreamSocket extends SocketClient {
    private final Protocol.DVRPC dvrPC = new Protocol.DVRPC();

    public StreamSocket(String ipaddr, String port, String userid, String passwd) {
        dvrPC.getParam().setIpaddr(ipaddr);
        dvrPC.getParam().setPort(port);
        dvrPC.getParam().setUserid(userid);
        dvrPC.getParam().setPasswd(passwd);
    }

    /** Empties the frames received so far. */
    public void clearrecvframe() {
        DataManager.getInstance().getEncodeData().clear();
    }
}
