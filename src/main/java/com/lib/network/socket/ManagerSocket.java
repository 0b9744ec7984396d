/*
 * Implements the client side of a binary request and response protocol with a recording device
 * over the inherited socket. Each public connect method opens a connection, runs one login
 * variant, then a transfer step: it either reads key=value text into BBListInfo, BBSETUP,
 * BBSEARCHLIST and DataManager, or uploads a firmware file. Requests are SYNCPK packets and
 * strings carry a 4-byte length prefix, so each method has to read exactly the replies it triggers
 * or later reads lose their framing. After connecting, recordings are listed into arbrl, one is
 * picked with bb_SetRecSelect, and PlayBackStreamThread streams it into DataManager queues while
 * steering the device with PLAY and GOTO commands. Fields such as changeDateTime, user_pause,
 * pause_thread and mframe_index are shared between the setters and that thread.
 */
package com.lib.network.socket;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import com.lib.global.ArrayAdapters;
import com.lib.global.DataManager;
import com.lib.global.DataManagerStructure;
import com.lib.global.Globals;
import com.lib.global.LOGS;
import com.lib.global.OEM;
import com.lib.global.OEMID;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Queue;
import java.util.concurrent.BlockingQueue;

/**
 * Relies on SocketClient for connection, disconnection, inputStream, outputStream, recvBinary,
 * recvBinaryEx, recvText, sendBinary, sendText and the parser fields str, key and cont. All
 * methods share that one stream and parser state. Only sendPingCommand and the pause accessors
 * take a lock, so logins, list requests and the playback loop on one instance all exchange packets
 * in a single ordered byte stream.
 */
public class ManagerSocket extends SocketClient implements Protocol, Globals {
    private final String CLASS_NAME = "ManagerSocket.class";
    private final int FRAME_BLOCK = 30;
    /**
     * Playback thread of the current session. playback_start creates it only when it is null;
     * playback_stop asks it to stop, waits for a bounded time and then drops the reference, so a
     * later start builds a new thread.
     */
    private PlayBackStreamThread pbthread;
    /**
     * Process-wide DataManager taken once at construction. Parsed settings, the version, the rear
     * camera count and the playback queues are all written there, so other components read what
     * this class stores.
     */
    private DataManager dataManager = DataManager.getInstance();
    /**
     * Last frame number reported by the device. The thread sets it from each non-negative frame
     * reply and resets it to 0 at stream start and after a file reload. When the device signals
     * the end of the file it becomes mtotal_frame, or mtotal_frame - 1 in backup mode. user_pause
     * 3 seeks back to it.
     */
    private int mframe_index;
    /**
     * Frame count of the selected recording as returned by bb_SelectRecList. Seek percentages are
     * scaled against it, and it is written into every queued frame header.
     */
    private int mtotal_frame;
    /**
     * Event filter appended to each record-list request. String concatenation turns a null value
     * into the text null, so while it is unset the requests carry that word.
     */
    private String normal_event;
    private boolean isSaving;
    private boolean savingStart;
    /**
     * Shared receive buffer for SYNCPK replies and 4-byte values. getsetup, transfer,
     * transferlist, transferpass and transferupdate replace it with a 4-byte array, so its length
     * afterwards depends on which of those methods have already run on this instance.
     */
    private byte[] recvData = new byte[8012];

    /**
     * Size in bytes of the firmware file most recently opened by transferupdate.
     */
    private int total_byte;

    /**
     * Set through setFileChange. When a seek request arrives with this flag set, the thread pauses
     * the device and, once the pause reply comes back, reloads the record list for the current
     * bbfid and bbeid instead of seeking.
     */
    private boolean file_change;
    /**
     * Set to 1 by playback_start; otherwise it changes only through set_is_playback.
     */
    private int is_playback = 0;
    /**
     * Pending seek request. set_frame_index raises it, and the thread raises it itself after a
     * failed 4-byte read. While it is set, received video frames are dropped instead of queued.
     * The thread clears it once it has issued the seek or the file reload.
     */
    private boolean changeDateTime = false;
    /**
     * Seek position as a percentage of mtotal_frame, written by set_frame_index and read only when
     * the thread handles the seek.
     */
    private int changeTime;
    /**
     * Backup mode for the next seek. The thread then sends GOTO with PLAY 2 instead of PLAY 1 and
     * clears this flag; when the file ends while it is set, avi_dialog_popup is raised.
     */
    private boolean backup = false;
    /**
     * Record entries filled by bb_GetFirstRecList and extended by bb_GetNextRecList. The bb_GetRec
     * accessors index into it, and the next-page request is built from its last entry.
     */
    ArrayList<BBRecList> arbrl = new ArrayList<BBRecList>();

    /**
     * File and event ids of the recording chosen with bb_SetRecSelect; bb_SelectRecList sends them
     * to open that recording, both at playback start and on a file change.
     */
    private int bbfid, bbeid;
    /**
     * Channel count stored with the selection; the two-argument bb_SetRecSelect resets it to 1.
     */
    private int bbmaxch;

    private boolean RecStart = false;

    /**
     * Parks the playback loop without reading from the socket. The thread sets it at the end of a
     * file or after a backup finishes, recording the queue size in stop_queuesize, and clears it
     * once the queue holds more than that. set_playstop writes it directly.
     */
    boolean pause_thread;
    /**
     * Command for the playback loop: 0 pause, 1 resume, 3 seek to the current frame and play, 4
     * clear only. 2 means no command is pending, and the loop resets the value to 2 after acting
     * on any of the others.
     */
    int user_pause;
    /**
     * True when the resolution text of the last pair parsed by getsetup's general videomode branch
     * contains D1.
     */
    private boolean is_D1;

    /**
     * Value of the multi_storage key from the last transfer call that reported it; a transfer
     * without that key leaves the earlier value in place.
     */
    private String multi_storage = null;
    /**
     * Storage selector appended to the list and selection requests, only when it is not null.
     */
    private String selected_storage = null;

    /**
     * One-shot request from savePause. The loop turns it into a pause that waits in wait_recv_end
     * 2, then clears it.
     */
    private boolean savePause;
    /**
     * Stop request raised by threadStop. The loop then clears the NSCP run flag and leaves; run
     * resets this field to false when it starts.
     */
    boolean stop_thread;
    /**
     * One-shot request from clearLiveQueue. The loop empties AllencodeDataInfos at the start of
     * its next pass.
     */
    private boolean queue_reset;
    /**
     * Checked together with stop_thread to end the playback loop; run resets it to false when it
     * starts.
     */
    private boolean saveStop;
    /**
     * Queue size recorded when the loop parks on pause_thread; the park ends once the queue holds
     * more entries than this.
     */
    private int stop_queuesize;
    /**
     * Raised by the thread when a file ends in backup mode or while backup was requested.
     * setAviDialog lowers it and getAviDialog reads it.
     */
    private boolean avi_dialog_popup;

    /**
     * True while PlayBackStreamThread.run is executing, including its cleanup; playback_stop polls
     * it to wait for the loop to finish.
     */
    boolean threadRunning;

    /**
     * Connection parameters and session state passed to connection(). The playback thread uses its
     * NSCP object for the run flag, the status and the video channel flags.
     */
    private Protocol.DVRPC dvrPC;

    /**
     * Wraps an existing DVRPC, so its parameters and NSCP state are shared with whoever created
     * that object.
     */
    public ManagerSocket(Protocol.DVRPC dvrPC) {
        this.dvrPC = dvrPC;
    }

    /**
     * Builds a new DVRPC and stores the address, port, user id and password in its parameter
     * object for later connection() calls.
     */
    public ManagerSocket(String ipaddr, String port, String userid, String passwd) {
        dvrPC = new Protocol.DVRPC();
        dvrPC.getParam().setIpaddr(ipaddr);
        dvrPC.getParam().setPort(port);
        dvrPC.getParam().setUserid(userid);
        dvrPC.getParam().setPasswd(passwd);
    }

    public boolean getIsSaving() {
        return isSaving;
    }

    public void setIsSaving(boolean isSaving) {
        this.isSaving = isSaving;
    }

    public boolean getSavingStart() {
        return savingStart;
    }

    public void setSavingStart(boolean savingStart) {
        this.savingStart = savingStart;
    }

    public String getMulti_storage() {
        return multi_storage;
    }

    public void setMulti_storage(String multi_storage) {
        this.multi_storage = multi_storage;
    }

    public String getSelected_storage() {
        return selected_storage;
    }

    public void setSelected_storage(String selected_storage) {
        this.selected_storage = selected_storage;
    }

    public PlayBackStreamThread getPlayBackThread() {
        return pbthread;
    }

    /**
     * Requests a pause of the device stream. Unlike set_playpause(0), the loop also resets
     * wait_recv_end and pause_st for this request, so PLAY 0 is always sent on its next pass.
     */
    public void savePause() {
        savePause = true;
    }

    /**
     * Only raises queue_reset; the clearing itself happens in the playback loop at the start of
     * its next pass.
     */
    public void clearLiveQueue() {
        queue_reset = true;
    }

    /**
     * Lowers avi_dialog_popup; the thread raises it again when a backup playback reaches the end
     * of the file.
     */
    public void setAviDialog() {
        avi_dialog_popup = false;
    }

    public boolean getAviDialog() {
        return avi_dialog_popup;
    }

    /**
     * Used with set_frame_index. Setting it before a seek makes the thread reload the record list
     * for the current bbfid and bbeid instead of seeking within the open file.
     */
    public void setFileChange(boolean file_change) {
        this.file_change = file_change;
    }

    public int get_is_playback() {
        return is_playback;
    }

    public void set_is_playback(int is_playback) {
        this.is_playback = is_playback;
    }

    /**
     * True while a seek or reload request is still pending in the playback thread.
     */
    public boolean get_chagetime() {
        return changeDateTime;
    }

    /**
     * Writes pause_thread directly. True parks the loop on its next pass; false lets it continue.
     */
    public void set_playstop(boolean stop) {
        pause_thread = stop;
    }

    public boolean get_playstop() {
        return pause_thread;
    }

    /**
     * The loop acts on 0, 1, 3 and 4. Any other value is treated as playing, with queue flow
     * control applied.
     */
    public synchronized void set_playpause(int pause) {
        user_pause = pause;
    }

    public synchronized int get_playpause() {
        return user_pause;
    }

    /**
     * The value is appended after the list arguments in bb_GetFirstRecList, bb_GetNextRecList and
     * bb_SelectRecList.
     */
    public void setGetListEvent(String event) {
        normal_event = event;
    }

    public String getGetListEvent() {
        return normal_event;
    }

    public void setRecStart(boolean start) {
        RecStart = start;
    }

    public boolean getRecStart() {
        return RecStart;
    }

    /**
     * Connects, logs in and receives the device information.
     * On a -50 login result the initial password login is performed and the login is retried once.
     *
     * @return 0 on success, -1 socket error, -2 login receive error, -4 login error, -5 transfer error,
     * -6 no input stream, -30 / -50 / -80 device login results
     */
    public int connect(ArrayAdapters.BBListInfo bbinfo) {
        int connect_return = 0;
        int loginValue = 0;
        int transferValue = 0;

        // Connection, login and transfer have to run in this order on the same socket, because
        // each step reads the reply that the previous step triggered.
        connect_return = connection(this.dvrPC, 0);
        if (connect_return < 0) {
            LOGS.e(CLASS_NAME, "connect return -1");
            return -1;
        }

        if (inputStream != null) {
            loginValue = login();
            if (loginValue < 0) {
                LOGS.e(CLASS_NAME, "connect return -4 (loginValue : " + Integer.toString(loginValue) + ")");

                if (loginValue == -3) return -2;

                if (loginValue == -30) return -30;

                // On -50 the code closes this connection, runs connectpassEx on a connection of
                // its own, closes that one too, then opens a fresh connection and repeats login()
                // once. A failure on the second attempt is returned without another retry.
                if (loginValue == -50) {
                    disconnection();
                    int connect_pass_val = connectpassEx();
                    disconnection();
                    if (connect_pass_val < 0)
                        return -50;

                    connect_return = connection(this.dvrPC, 0);
                    if (connect_return < 0) {
                        LOGS.e(CLASS_NAME, "connect return -1");
                        return -1;
                    }

                    if (inputStream != null) {
                        loginValue = login();
                        if (loginValue < 0) {
                            if (loginValue == -3) return -2;

                            if (loginValue == -30) return -30;

                            if (loginValue == -50)
                                return -50;
                            if (loginValue == -80)
                                return -80;
                            return -4;
                        }
                    } else
                        return -6;

                } else if (loginValue == -80) {
                    return -80;
                } else {
                    return -4;
                }
            }
        } else {
            return -6;
        }

        // transfer parses the device info into bbinfo and DataManager and acknowledges it; any
        // negative result from it is collapsed into -5.
        transferValue = transfer(bbinfo);
        if (transferValue < 0) {
            LOGS.e(CLASS_NAME, "connect return -5 (transferValue : " + Integer.toString(transferValue) + ")");
            return -5;
        }
        // Status 2 is set only after a complete connect; every earlier return leaves the NSCP
        // status as it was.
        dvrPC.getNscpObj().setStat(2);
        return 0;
    }

    /**
     * Firmware update.
     * @param bbupdate update information (file name, model, version)
     * @param bbinfo connection information
     * @param context context used to locate the download folder
     * @param handler receives the upload progress
     */
    public int connectupdate(Protocol.BBUPDATE bbupdate, ArrayAdapters.BBListInfo bbinfo, Context context, Handler handler) {

        // The update flow uses loginupdate and transferupdate instead of login and transfer. A
        // missing input stream here gives -2, not the -6 used by the other connect methods.
        int connect_return = connection(this.dvrPC, 0);
        if (connect_return < 0) {
            LOGS.e(CLASS_NAME, "connect return -1");
            return -1;
        }

        if (inputStream != null) {
            int loginValue = loginupdate(bbinfo);
            if (loginValue < 0) {
                LOGS.e(CLASS_NAME, "connect return -4 (loginValue : " + Integer.toString(loginValue) + ")");
                return -4;
            }
        } else
            return -2;

        int transferValue = transferupdate(bbupdate, context, handler);
        if (transferValue < 0) {
            LOGS.e(CLASS_NAME, "connect return -5 (transferValue : " + Integer.toString(transferValue) + ")");
            // Device status -10, -20 and -30 from the header reply all surface here as -30; every
            // other transfer failure becomes -5.
            if (transferValue == -30)
                return -30;
            return -5;
        }

        return 0;
    }

    /**
     * Update login: reads the greeting SYNCPK, answers with response code 306 and reads the result
     * packet. Result params -30, -50 and -80 are passed through as they are; otherwise a failed
     * result read gives -3 and success gives 0. No id or password is sent on this path.
     */
    private int loginupdate(ArrayAdapters.BBListInfo bbinfo) {
        int recvValue = 0;
        int sendValue = 0;
        recvValue = recvBinary(recvData, SYNCPK.getSize(), true);
        if (recvValue < 0) {
            LOGS.e(CLASS_NAME, "login return -1 (" + Integer.toString(recvValue) + ")");
            return -1;
        }

        sendValue = sendResponseCode(306);
        if (sendValue < 0) {
            LOGS.e(CLASS_NAME, "login return -1");
            return -2;
        }

        recvValue = recvBinary(recvData, SYNCPK.getSize(), true);

        SYNCPK res = new SYNCPK(recvData);

        if (res.getParam() == -30)
            return -30;
        else if (res.getParam() == -50)
            return -50;
        else if (res.getParam() == -80)
            return -80;

        if (recvValue < 0) {
            LOGS.e(CLASS_NAME, "login return -3");
            return -3;
        }
        return 0;
    }

    /**
     * Sends the firmware file and its description file.
     */
    private int transferupdate(Protocol.BBUPDATE bbupdate, Context context, Handler handler) {
        int recvValue = 0;
        int sendValue = 0;
        int data_size = 0;
        int uploaded = 0;
        int int_status = 0;
        InputStream stream = null;

        // From here on recvData is a 4-byte buffer, which is enough for the status and the echoed
        // sizes this method reads.
        recvData = new byte[4];
        // The header text has three newline-separated key=value lines, for version, file name and
        // model. It is answered with a 4-byte status, and a negative status stops the upload
        // before any file is opened.
        this.sendString("version=" + bbupdate.getVersion() + "\nfilename=" + bbupdate.getFilename() + "\nmodel=" + bbupdate.getModel());
        recvValue = recvBinary(recvData, 4, true);
        if (recvValue < 0) {
            return -1;
        }
        int_status = ByteUtil.byte2int(recvData, 0);

        // -10, -20 and -30 are folded into -30 so connectupdate can report them apart from other
        // failures; any other negative status gives -2.
        if (int_status < 0) {
            if (int_status == -10 || int_status == -20 || int_status == -30)
                return -30;
            return -2;
        }

        LOGS.d(CLASS_NAME, "[" + new Throwable().getStackTrace()[0].getLineNumber() + "] " + OEM.getAppAbsolutePath() + bbupdate.getFilename());
        ArrayAdapters.FirmwareInfo fwinfo = new ArrayAdapters.FirmwareInfo(null, 0);
        try {

            // On API level 29 and above the files are read from the app-specific Downloads
            // directory returned by Context.getExternalFilesDir; older levels use
            // OEM.getAppAbsolutePath. The .txt file below uses the same choice.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).toString() + "/" + bbupdate.getFilename());
                stream = new FileInputStream(file);
                // The length is cast to int and later sent as a 4-byte value, so only sizes up to
                // Integer.MAX_VALUE are represented correctly.
                data_size = (int) file.length();
            } else {
                File file = new File(OEM.getAppAbsolutePath() + bbupdate.getFilename());
                stream = new FileInputStream(file);
                data_size = (int) file.length();
            }

        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
            return -3;
        }

        total_byte = data_size;

        // Announces the byte count before the data, so the device knows how much to read; after
        // the last block it echoes the count it actually received.
        sendValue = sendBinary(ByteUtil.int2byte(data_size, 0));
        if (sendValue < 0) {
            LOGS.e(CLASS_NAME, "transfer return -2");
            try {
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return -4;
        }

        // Full 1024-byte blocks are sent while at least 1024 bytes remain, then one smaller block
        // for the rest. A 2500-byte file goes out as 1024, 1024 and 452 bytes, with progress 1024,
        // 2048 and 2500. A 2048-byte file leaves the loop after its second full block and sends no
        // remainder block.
        byte[] block = new byte[1024];
        int cur_block = data_size;
        try {
            while (true) {
                if (cur_block - 1024 >= 0) {
                    cur_block -= 1024;
                    stream.read(block, 0, 1024);

                    int_status = sendBinary(block);

                    if (int_status < 0) return -5;
                    uploaded += 1024;

                    // Progress goes to the caller's Handler with arg1 as the total and arg2 as the
                    // bytes sent so far; each message is delayed by 100 ms.
                    Message work_handle = handler.obtainMessage();
                    work_handle.arg1 = data_size;
                    work_handle.arg2 = uploaded;
                    handler.sendMessageDelayed(work_handle, 100);

                    // continue sends the next block; when cur_block reaches exactly 0, control
                    // falls through to the close and break below.
                    if (cur_block != 0) continue;
                } else {
                    // Remainder path, where cur_block lies between 0 and 1023. For an empty file
                    // it is 0, so a zero-length block is sent and the final progress message
                    // reports 0 of 0.
                    byte[] vb = new byte[cur_block];
                    stream.read(vb, 0, cur_block);
                    int_status = sendBinary(vb);
                    if (int_status < 0) return -6;

                    Message work_handle = handler.obtainMessage();
                    work_handle.arg1 = data_size;
                    work_handle.arg2 = data_size;
                    handler.sendMessageDelayed(work_handle, 100);
                }

                LOGS.d("STREAM", "ARM file SendBinary Done");
                // The stream is closed again in finally; a second close on a FileInputStream has
                // no further effect.
                stream.close();
                break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return -7;
        } finally {
            try {
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // The device echoes the number of firmware bytes it received. Any value other than
        // data_size makes the code send response code 311 and fail with -11.
        recvValue = recvBinary(recvData, 4, true);
        if (recvValue < 0) {
            return -8;
        }
        int_status = ByteUtil.byte2int(recvData, 0);

        if (int_status < 0) {
            return -9;
        }

        if (data_size != int_status) {
            sendValue = sendResponseCode(311);
            if (sendValue < 0)
                return -10;

            return -11;
        }

        // Second phase: the file named after the firmware with .txt appended is read whole into
        // memory and framed as a 4-byte size followed by its bytes.
        InputStream txtstream = null;
        int txt_size = 0;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                LOGS.d(CLASS_NAME, "[" + new Throwable().getStackTrace()[0].getLineNumber() + "] " + OEM.getAppAbsolutePath() + bbupdate.getFilename() + ".txt");
                File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).toString() + "/" + bbupdate.getFilename() + ".txt");
                txtstream = new FileInputStream(file);
                txt_size = (int) file.length();

            } else {
                LOGS.d(CLASS_NAME, "[" + new Throwable().getStackTrace()[0].getLineNumber() + "] " + OEM.getAppAbsolutePath() + bbupdate.getFilename() + ".txt");
                File file = new File(OEM.getAppAbsolutePath() + bbupdate.getFilename() + ".txt");
                txtstream = new FileInputStream(file);
                txt_size = (int) file.length();
            }

            byte[] txt_data = new byte[txt_size];
            txtstream.read(txt_data, 0, txt_size);

            int_status = sendBinary(ByteUtil.int2byte(txt_size, 0));
            if (int_status < 0) {
                LOGS.e(CLASS_NAME, "transfer return -2");
                return -14;
            }
            int_status = sendBinary(txt_data);
            if (int_status < 0) {
                LOGS.e(CLASS_NAME, "transfer return -2");
                return -15;
            }
            txtstream.close();

        } catch (IOException e) {
            e.printStackTrace();
            return -16;
        } finally {
            try {
                if (txtstream != null)
                    txtstream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        LOGS.d("STREAM", "ARM_txt file SendBinary Done");

        // The .txt transfer is confirmed the same way: the echoed count has to equal txt_size, or
        // 311 is sent and -20 returned.
        recvValue = recvBinary(recvData, 4, true);
        if (recvValue < 0) {
            return -17;
        }
        int_status = ByteUtil.byte2int(recvData, 0);

        if (int_status < 0) {
            return -18;
        }

        if (txt_size != int_status) {
            sendValue = sendResponseCode(311);
            if (sendValue < 0)
                return -19;

            return -20;
        }

        // Response code 310 closes a successful upload, after both files have been confirmed.
        sendValue = sendResponseCode(310);
        if (sendValue < 0)
            return -21;

        return 0;
    }

    public String make_update_version(String ver) {

        int v1, v2, v3, v4, idx, prev_idx;
        v1 = 0;
        v2 = 0;
        v3 = 0;
        v4 = 0;

        if (ver != null && ver.length() > 0) {
            prev_idx = 0;
            idx = ver.indexOf('.', prev_idx);
            v1 = Integer.parseInt(ver.substring(prev_idx, idx));
            prev_idx = idx + 1;
            idx = ver.indexOf('.', prev_idx);
            v2 = Integer.parseInt(ver.substring(prev_idx, idx));
            prev_idx = idx + 1;
            idx = ver.indexOf('.', prev_idx);
            v3 = Integer.parseInt(ver.substring(prev_idx, idx));
            prev_idx = idx + 1;
            v4 = Integer.parseInt(ver.substring(prev_idx));
        }

        String str = "";

        if (v1 > 9)
            str += v1 + ".";
        else
            str += "0" + v1 + ".";

        if (v2 > 9)
            str += v2 + ".";
        else
            str += "0" + v2 + ".";

        if (v3 > 9)
            str += v3 + ".";
        else
            str += "0" + v3 + ".";

        if (v4 > 9)
            str += v4;
        else
            str += "0" + v4;

        return str;

    }

    /*
     Connection used by camera discovery: list login, then the initial password login.
     */
    public int connect_register(BBSEARCHLIST bbSearchInfo) {
        int connect_return = 0;
        int loginValue = 0;
        int passValue = 0;

        connect_return = connection(this.dvrPC, 0);
        if (connect_return < 0) {
            LOGS.e(CLASS_NAME, "connect return -1");
            return -1;
        }

        if (inputStream != null) {
            // loginlist results -30, -70 and -80 become 1, 2 and 3, which keeps them apart from
            // the negative transport and login errors.
            loginValue = loginlist();
            if (loginValue < 0) {
                LOGS.e(CLASS_NAME, "connect return -4 (loginValue : " + Integer.toString(loginValue) + ")");

                if (loginValue == -30) {
                    return 1;
                }

                if (loginValue == -70) {
                    return 2;
                }

                if (loginValue == -80) {
                    return 3;
                }

                return -4;
            }
        } else {
            return -2;
        }

        // After a successful list login this session is closed and connectpassEx logs in with the
        // initial password on a connection of its own. Its result, 0 or a negative code, is
        // returned once that connection has been closed too.
        disconnection();

        passValue = connectpassEx();

        disconnection();

        return passValue;
    }

    /**
     * Discovery query: connects, logs in with loginlist, reads the device description through
     * transferlist into bbSearchInfo, then disconnects. Returns 1, 2 or 3 for the mapped login
     * results, 1 also when transferlist reports accept_client 1, 0 on success, and -1, -2, -4 or
     * -5 on failures.
     */
    public int connectlist(BBSEARCHLIST bbSearchInfo) {
        int connect_return = 0;
        int loginValue = 0;
        int transferValue = 0;

        connect_return = connection(this.dvrPC, 0);
        if (connect_return < 0) {
            LOGS.e(CLASS_NAME, "connect return -1");
            return -1;
        }

        if (inputStream != null) {
            loginValue = loginlist();
            if (loginValue < 0) {
                // Unlike connect, this method closes the connection on each return after it was
                // opened.
                disconnection();
                LOGS.e(CLASS_NAME, "connect return -4 (loginValue : " + Integer.toString(loginValue) + ")");

                if (loginValue == -30) {
                    return 1;
                }

                if (loginValue == -70) {
                    return 2;
                }

                if (loginValue == -80) {
                    return 3;
                }

                return -4;
            }
        } else {
            disconnection();
            return -2;
        }

        transferValue = transferlist(bbSearchInfo);

        disconnection();

        if (transferValue == 1) {
            return 1;
        } else if (transferValue < 0) {
            LOGS.e(CLASS_NAME, "connect return -5 (transferValue : " + transferValue + ")");
            return -5;
        }

        return 0;
    }

    /**
     * Opens a session for reading the setup. loginsetup picks the login by firmware version, then
     * getsetup parses the setup text into a new BBSETUP stored in DataManager. -30, -50 and -80
     * pass through, other login failures give -4, a missing input stream -6 and any getsetup
     * failure -5. The socket stays open afterwards.
     */
    public int connectsetup(ArrayAdapters.BBListInfo bbinfo) {
        int connect_return = 0;
        int loginValue = 0;
        int passValue = 0;

        connect_return = connection(this.dvrPC, 0);
        if (connect_return < 0) {
            LOGS.e(CLASS_NAME, "connect return -1");
            return -1;
        }

        if (inputStream != null) {
            loginValue = loginsetup(bbinfo.bbPassword, bbinfo.ver);
            if (loginValue < 0) {
                LOGS.e(CLASS_NAME, "connect return -4 (loginValue : " + Integer.toString(loginValue) + ")");

                if (loginValue == -30) {
                    return -30;
                }

                if (loginValue == -50) {
                    return -50;
                }

                if (loginValue == -80) {
                    return -80;
                }

                return -4;
            }
        } else {
            return -6;
        }

        passValue = getsetup(bbinfo);

        if (passValue < 0) {
            LOGS.e(CLASS_NAME, "connect return -5 (passValue : " + Integer.toString(passValue) + ")");
            return -5;
        }

        return 0;
    }

    /**
     * Version-dependent setup login. Firmware at or above 1.2.0, by compVersion, which ignores the
     * fourth part, gets response code 313 with a fixed id and the initial password; older firmware
     * gets 309 with the stored bbPassword. The reply is read as a SYNCPK, and its param -30, -50
     * or -80 is returned as it is.
     */
    private int loginsetup(String password, VERSION_INFO _ver) {
        int recvValue = 0;
        int sendValue = 0;
        recvValue = recvBinary(recvData, SYNCPK.getSize(), true);
        if (recvValue < 0) {
            LOGS.e(CLASS_NAME, "login return -1 (" + Integer.toString(recvValue) + ")");
            return -1;
        }
        VERSION_INFO ver1_2 = new VERSION_INFO(1, 2, 0, 0);

        if (compVersion(_ver, ver1_2)) {
            sendValue = sendResponseCode(313);
            if (sendValue < 0) {
                LOGS.e(CLASS_NAME, "login return -1");
                return -2;
            }
            this.sendString("admin");
            this.sendString("000000");
        } else {
            sendValue = sendResponseCode(309);
            if (sendValue < 0) {
                LOGS.e(CLASS_NAME, "login return -1");
                return -2;
            }
            this.sendString("admin");
            this.sendString(password);
        }
        recvValue = recvBinary(recvData, SYNCPK.getSize(), true);

        SYNCPK res = new SYNCPK(recvData);

        if (res.getParam() == -30)
            return -30;
        else if (res.getParam() == -50)
            return -50;
        else if (res.getParam() == -80)
            return -80;

        if (recvValue < 0) {
            LOGS.e(CLASS_NAME, "login return -3");
            return -3;
        }
        return 0;
    }

    /**
     * Reads the device setup as one text block: a 4-byte length, then that many bytes of key=value
     * entries. Each known key is copied into a fresh BBSETUP, some with value mapping. The result
     * replaces the setup in DataManager, and the length is echoed as the acknowledgement. Returns
     * -1 on a failed read or empty text, -3 for a non-positive length and -2 when the echo fails.
     */
    private int getsetup(ArrayAdapters.BBListInfo bbinfo) {
        BBSETUP bbSetup = new BBSETUP();
        int recvValue = 0;
        int sendValue = 0;
        int data_size = 0;

        recvData = new byte[4];

        recvValue = recvBinary(recvData, 4, true);
        if (recvValue < 0) {
            LOGS.e(CLASS_NAME, "transfer return -1");
            return -1;
        }
        data_size = ByteUtil.byte2int(recvData, 0);

        // A zero or negative length is rejected before recvText, so no empty or negative read is
        // attempted.
        if (data_size <= 0) {
            return -3;
        }
        str = recvText(data_size);

        if (str != null && str.length() > 0) {

            boolean is_bBuzzerValue = false;
            int val_maxch = 0;
            // The frame-rate tables are reset before parsing, so a videomode entry fills them from
            // scratch.
            bbSetup.init_resolutionframe();
            // Each pass uses key and cont as set by splitKey and tests them against every known
            // key; unknown keys are passed over. The loop ends when str is null or empty or
            // splitKey returns a negative value. Integer.parseInt throws NumberFormatException on
            // a non-numeric value for any numeric key, which ends the method.
            while (true) {
                if (str == null)
                    break;
                if (str.length() <= 0)
                    break;

                if (splitKey() < 0)
                    break;

                if (key.equalsIgnoreCase("osd_speed_onoff")) {
                    bbSetup.setOsd_speed_onoff(Integer.parseInt(cont));
                }

                if (key.equalsIgnoreCase("ch0_resolution")) {
                    bbSetup.set_resolution(0, Integer.parseInt(cont));
                }
                if (key.equalsIgnoreCase("ch1_resolution")) {
                    bbSetup.set_resolution(1, Integer.parseInt(cont));
                }
                if (key.equalsIgnoreCase("ch2_resolution")) {
                    bbSetup.set_resolution(2, Integer.parseInt(cont));
                }
                if (key.equalsIgnoreCase("ch3_resolution")) {
                    bbSetup.set_resolution(3, Integer.parseInt(cont));
                }
                if (key.equalsIgnoreCase("ch0_normal_frame")) {
                    bbSetup.set_normal_frame(0, Integer.parseInt(cont));
                }
                if (key.equalsIgnoreCase("ch1_normal_frame")) {
                    bbSetup.set_normal_frame(1, Integer.parseInt(cont));
                }
                if (key.equalsIgnoreCase("ch2_normal_frame")) {
                    bbSetup.set_normal_frame(2, Integer.parseInt(cont));
                }
                if (key.equalsIgnoreCase("ch3_normal_frame")) {
                    bbSetup.set_normal_frame(3, Integer.parseInt(cont));
                }
                if (key.equalsIgnoreCase("ch0_event_frame")) {
                    bbSetup.set_event_frame(0, Integer.parseInt(cont));
                }
                if (key.equalsIgnoreCase("ch1_event_frame")) {
                    bbSetup.set_event_frame(1, Integer.parseInt(cont));
                }
                if (key.equalsIgnoreCase("ch2_event_frame")) {
                    bbSetup.set_event_frame(2, Integer.parseInt(cont));
                }
                if (key.equalsIgnoreCase("ch3_event_frame")) {
                    bbSetup.set_event_frame(3, Integer.parseInt(cont));
                }
                if (key.equalsIgnoreCase("ch0_adjust_brightness")) {
                    bbSetup.set_brightness(0, Integer.parseInt(cont));
                }
                if (key.equalsIgnoreCase("ch1_adjust_brightness")) {
                    bbSetup.set_brightness(1, Integer.parseInt(cont));
                }
                if (key.equalsIgnoreCase("ch2_adjust_brightness")) {
                    bbSetup.set_brightness(2, Integer.parseInt(cont));
                }
                if (key.equalsIgnoreCase("ch3_adjust_brightness")) {
                    bbSetup.set_brightness(3, Integer.parseInt(cont));
                }
                if (key.equalsIgnoreCase("parking_frame")) {
                    bbSetup.set_parking_frame(Integer.parseInt(cont));
                }
                if (key.equalsIgnoreCase("audio_input")) {
                    bbSetup.set_audio_input(Integer.parseInt(cont));
                }
                if (key.equalsIgnoreCase("recycle")) {
                    bbSetup.set_recycle(Integer.parseInt(cont));
                }
                if (key.equalsIgnoreCase("use_event_buzzer")) {
                    is_bBuzzerValue = true;
                    bbSetup.set_buzzer(Integer.parseInt(cont));
                }
                if (key.equalsIgnoreCase("gmt")) {
                    bbSetup.set_gmt(Integer.parseInt(cont));
                }

                if (key.equalsIgnoreCase("gmt_new")) {
                    bbSetup.set_gmtNew(Integer.parseInt(cont));
                }

                if (key.equalsIgnoreCase("summertime_idx")) {
                    bbSetup.set_gmtSummertimeIDX(Integer.parseInt(cont));
                }

                if (key.equalsIgnoreCase("auto_reboot")) {
                    bbSetup.set_auto_reboot(cont);
                }
                if (key.equalsIgnoreCase("speaker")) {
                    bbSetup.set_speaker(Integer.parseInt(cont));
                }
                if (key.equalsIgnoreCase("event_filter_emergency")) {
                    bbSetup.set_eventfilter_emergency(Integer.parseInt(cont));
                }
                if (key.equalsIgnoreCase("event_filter_impact")) {
                    bbSetup.set_eventfilter_impact(Integer.parseInt(cont));
                }
                if (key.equalsIgnoreCase("event_filter_parking")) {
                    bbSetup.set_eventfilter_parking(Integer.parseInt(cont));
                }
                if (key.equalsIgnoreCase("event_filter_motion")) {
                    bbSetup.set_eventfilter_motion(Integer.parseInt(cont));
                }
                if (key.equalsIgnoreCase("post_alarm")) {
                    bbSetup.set_post_alarm(Integer.parseInt(cont));
                }
                if (key.equalsIgnoreCase("parking_sensitivity")) {
                    // the device orders the sensitivity levels the other way round
                    int parking_sensitivity = Integer.parseInt(cont);
                    // 0 becomes 2, 2 becomes 0, and 1 or any other value passes unchanged.
                    // setsetup applies the same swap, so a value read and written back reaches the
                    // device unchanged.
                    if (parking_sensitivity == 0) {
                        parking_sensitivity = 2;
                    } else if (parking_sensitivity == 2) {
                        parking_sensitivity = 0;
                    }

                    bbSetup.set_parking_sensitivity(parking_sensitivity);
                }

                if (key.equalsIgnoreCase("gsensor_sensitivity")) {
                    int gsensor_sensitivity = Integer.parseInt(cont);
                    // The same 0 and 2 swap applies to the G-sensor level only when the device did
                    // not report support_impact_10; with that support the value is kept as sent,
                    // and setsetup checks the same flag.
                    if (!bbinfo.support_impact_10) {
                        if (gsensor_sensitivity == 0) {
                            gsensor_sensitivity = 2;
                        } else if (gsensor_sensitivity == 2) {
                            gsensor_sensitivity = 0;
                        }
                    }
                    bbSetup.set_gsensor_sensitivity(gsensor_sensitivity);
                }
                if (key.equalsIgnoreCase("event_capacity")) {
                    bbSetup.set_event_capacity(Integer.parseInt(cont));

                    // For the two OEM ids checked here the capacity is normalised: negative
                    // becomes 0, 10 becomes 20 and anything above 50 is capped, so 60 is stored as
                    // 50. Other values such as 30 are kept.
                    if (OEM.getOEM() == OEMID.OEM_iDRIVE || OEM.getOEM() == OEMID.OEM_GNET) {
                        if (bbSetup.get_event_capacity() < 0)
                            bbSetup.set_event_capacity(0);
                        else if (bbSetup.get_event_capacity() == 10)
                            bbSetup.set_event_capacity(20);
                        else if (bbSetup.get_event_capacity() > 50)
                            bbSetup.set_event_capacity(50);
                    }
                }
                if (key.equalsIgnoreCase("car_info")) {
                    bbSetup.set_car_info(cont);
                }
                if (key.equalsIgnoreCase("driver_info")) {
                    bbSetup.set_driver_info(cont);
                }
                if (key.equalsIgnoreCase("serial_info")) {
                    bbSetup.set_serial_info(cont);
                }
                if (key.equalsIgnoreCase("user_time_set")) {
                    bbSetup.set_user_time_set(cont);
                }

                if (key.equalsIgnoreCase("sleep_voltage")) {
                    // For the OEM id checked here the sleep voltage is capped at 2, so 4 is stored
                    // as 2; other builds keep the device value.
                    if (OEM.getOEM() == OEMID.OEM_AMEX)
                        bbSetup.set_sleep_voltage(
                                Math.min(Integer.parseInt(cont), 2)
                        );
                    else
                        bbSetup.set_sleep_voltage(Integer.parseInt(cont));
                }

                if (key.equalsIgnoreCase("wakeup_voltage")) {
                    // Same cap of 2 for the wakeup voltage in that build.
                    if (OEM.getOEM() == OEMID.OEM_AMEX)
                        bbSetup.set_wakeup_voltage(
                                Math.min(Integer.parseInt(cont), 2));
                    else
                        bbSetup.set_wakeup_voltage(Integer.parseInt(cont));
                }
                if (key.equalsIgnoreCase("use_lbp")) {
                    bbSetup.set_use_lbp(Integer.parseInt(cont));
                }
                // max_ch only takes effect in the OEM branch below: for that OEM 1 becomes 0, 2
                // becomes 1 and any other value 0. In other builds the rear camera count comes
                // from the videomode entry instead.
                if (key.equalsIgnoreCase("max_ch")) {
                    val_maxch = Integer.parseInt(cont);

                    if (OEM.getOEM() == OEMID.OEM_IROAD){
                        if (val_maxch==1 || val_maxch==2)
                            val_maxch -= 1;
                        else
                            val_maxch = 0;
                    }
                }
                // The version text is stored both in bbinfo and in DataManager.
                if (key.equalsIgnoreCase("ver")) {
                    bbinfo.setVersion(cont);
                    this.dataManager.setVersion(cont);
                }
                if (key.equalsIgnoreCase("use_summertime")) {
                    bbSetup.set_use_summertime(Integer.parseInt(cont));
                }

                // Only the presence of fwprefix is recorded; its value is not stored.
                if (key.equalsIgnoreCase("fwprefix")) {
                    bbSetup.setIsFwprefix(true);

                }

                if (key.equalsIgnoreCase("use_adas"))
                    bbSetup.setUse_adas(Integer.parseInt(cont));

                if (key.equalsIgnoreCase("use_adas_ldws"))
                    bbSetup.setUse_adas_ldws(Integer.parseInt(cont));

                if (key.equalsIgnoreCase("use_adas_fvsa"))
                    bbSetup.setUse_adas_fvsa(Integer.parseInt(cont));

                if (key.equalsIgnoreCase("use_adas_cw"))
                    bbSetup.setUse_adas_cw(Integer.parseInt(cont));

                if (key.equalsIgnoreCase("adas_ldw_sense"))
                    bbSetup.setAdas_ldw_sense(Integer.parseInt(cont));

                if (key.equalsIgnoreCase("adas_fcw_sense"))
                    bbSetup.setAdas_fcw_sense(Integer.parseInt(cont));

                if (key.equalsIgnoreCase("adas_ldSpeed"))
                    bbSetup.setAdas_ldSpeed(Integer.parseInt(cont));

                if (key.equalsIgnoreCase("use_mile"))
                    bbSetup.setUse_mile(Integer.parseInt(cont));

                if (key.equalsIgnoreCase("use_nightvision"))
                    bbSetup.setUse_nightvision(Integer.parseInt(cont));

                if (key.equalsIgnoreCase("use_mirror"))
                    bbSetup.setUse_mirror(Integer.parseInt(cont));

                if (key.equalsIgnoreCase("use_mirror2"))
                    bbSetup.setUse_mirror2(Integer.parseInt(cont));

                if (key.equalsIgnoreCase("volume"))
                    bbSetup.set_volume(Integer.parseInt(cont));

                if (key.equalsIgnoreCase("voice_guidance"))
                    bbSetup.set_voice_guidance(Integer.parseInt(cont));

                if (key.equalsIgnoreCase("security_led"))
                    bbSetup.set_security_led(Integer.parseInt(cont));

                if (key.equalsIgnoreCase("high_temperature_shutdown"))
                    bbSetup.set_high_temperature_shutdown(Integer.parseInt(cont));

                // auto_off is capped at 3 in every build, so 5 is stored as 3.
                if (key.equalsIgnoreCase("auto_off"))
                    bbSetup.set_auto_off(Math.min(Integer.parseInt(cont), 3));

                if (key.equalsIgnoreCase("use_hdmitvout"))
                    bbSetup.set_use_hdmitvout(Integer.parseInt(cont));

                if (key.equalsIgnoreCase("use_mirrorflip0"))
                    bbSetup.set_use_mirrorflip0(Integer.parseInt(cont));

                if (key.equalsIgnoreCase("use_mirrorflip1"))
                    bbSetup.set_use_mirrorflip1(Integer.parseInt(cont));

                if (key.equalsIgnoreCase("use_mirrorflip2"))
                    bbSetup.set_use_mirrorflip2(Integer.parseInt(cont));

                if (key.equalsIgnoreCase("use_mirrorflip3"))
                    bbSetup.set_use_mirrorflip3(Integer.parseInt(cont));

                if (key.equalsIgnoreCase("safedrive"))
                    bbSetup.set_safedrive(Integer.parseInt(cont));

                // In the build whose OEM id is checked here, videomode is parsed with fixed
                // nesting: at most two comma groups, and up to three modes per group. Each mode is
                // split at '@' into resolution and frame text and passed to set_resolutionframe
                // with channel 0 or 1.
                if (OEM.getOEM() == OEMID.OEM_IROAD) {
                    if (key.equalsIgnoreCase("videomode")) {
                        // e.g. "640x480@10:640x320@6,640x480@10:640x320@6" : ',' separates the cameras, ':' the modes
                        String res = null;
                        String frame = null;
                        String next = cont;
                        int resstart;
                        int resend;

                        // With a comma, next0 holds the first group and next1 everything after the
                        // first comma; for 1280x720@15:640x360@5,1280x720@15 that is
                        // 1280x720@15:640x360@5 and 1280x720@15.
                        int splitidx = next.indexOf(',');
                        if (splitidx >= 0) {

                            String next0, next1;
                            next0 = next.substring(0, splitidx);
                            next1 = next.substring(splitidx + 1, next.length());

                            resend = next0.indexOf(':');
                            if (resend >= 0) {

                                String next00 = next0.substring(0, resend);
                                String next01 = next0.substring(resend + 1, next0.length());

                                // A mode without '@' makes indexOf return -1, and substring(0, -1)
                                // then throws, so each mode in this branch has to carry '@'.
                                resstart = next00.indexOf('@');
                                res = next00.substring(0, resstart);
                                frame = next00.substring(resstart + 1, next00.length());
                                bbSetup.set_resolutionframe(0, res, frame);

                                resend = next01.indexOf(':');
                                if (resend >= 0) {
                                    String next010 = next01.substring(0, resend);
                                    resstart = next010.indexOf('@');
                                    res = next010.substring(0, resstart);
                                    frame = next010.substring(resstart + 1, next010.length());
                                    bbSetup.set_resolutionframe(0, res, frame);

                                    next = next01.substring(resend + 1, next01.length());
                                    resend = next.indexOf(':');
                                    if (resend >= 0) {
                                        String next011 = next.substring(0, resend);
                                        resstart = next011.indexOf('@');
                                        res = next011.substring(0, resstart);
                                        frame = next011.substring(resstart + 1, next011.length());
                                        bbSetup.set_resolutionframe(0, res, frame);
                                    } else {
                                        resstart = next.indexOf('@');
                                        res = next.substring(0, resstart);
                                        frame = next.substring(resstart + 1, next.length());
                                        bbSetup.set_resolutionframe(0, res, frame);
                                    }
                                } else {
                                    resstart = next01.indexOf('@');
                                    res = next01.substring(0, resstart);
                                    frame = next01.substring(resstart + 1, next01.length());
                                    bbSetup.set_resolutionframe(0, res, frame);
                                }
                            } else {
                                resstart = next0.indexOf('@');
                                res = next0.substring(0, resstart);
                                frame = next0.substring(resstart + 1, next0.length());
                                bbSetup.set_resolutionframe(0, res, frame);
                            }

                            // The second group is parsed the same way with channel 1.
                            resend = next1.indexOf(':');
                            if (resend >= 0) {
                                String next10 = next1.substring(0, resend);
                                resstart = next10.indexOf('@');
                                res = next10.substring(0, resstart);
                                frame = next10.substring(resstart + 1, next10.length());
                                bbSetup.set_resolutionframe(1, res, frame);

                                next = next1.substring(resend + 1, next1.length());
                                resend = next.indexOf(':');
                                if (resend >= 0) {
                                    String next11 = next.substring(0, resend);
                                    resstart = next11.indexOf('@');
                                    res = next11.substring(0, resstart);
                                    frame = next11.substring(resstart + 1, next11.length());
                                    bbSetup.set_resolutionframe(1, res, frame);

                                    next = next.substring(resend + 1, next.length());
                                    resend = next.indexOf(':');
                                    if (resend >= 0) {
                                        String next111 = next.substring(0, resend);
                                        resstart = next111.indexOf('@');
                                        res = next111.substring(0, resstart);
                                        frame = next111.substring(resstart + 1, next111.length());
                                        bbSetup.set_resolutionframe(1, res, frame);
                                    } else {
                                        resstart = next.indexOf('@');
                                        res = next.substring(0, resstart);
                                        frame = next.substring(resstart + 1, next.length());
                                        bbSetup.set_resolutionframe(1, res, frame);
                                    }
                                } else {
                                    resstart = next.indexOf('@');
                                    res = next.substring(0, resstart);
                                    frame = next.substring(resstart + 1, next.length());
                                    bbSetup.set_resolutionframe(1, res, frame);
                                }
                            } else {
                                resstart = next1.indexOf('@');
                                res = next1.substring(0, resstart);
                                frame = next1.substring(resstart + 1, next1.length());
                                bbSetup.set_resolutionframe(1, res, frame);
                            }

                        } else {
                            // Without a comma every mode belongs to channel 0.
                            resend = next.indexOf(':');
                            if (resend >= 0) {
                                String next0 = next.substring(0, resend);

                                String next1 = next.substring(resend + 1, next.length());

                                resstart = next0.indexOf('@');
                                res = next0.substring(0, resstart);
                                frame = next0.substring(resstart + 1, next0.length());
                                bbSetup.set_resolutionframe(0, res, frame);

                                resend = next1.indexOf(':');
                                if (resend >= 0) {
                                    String next10 = next1.substring(0, resend);
                                    resstart = next10.indexOf('@');
                                    res = next10.substring(0, resstart);
                                    frame = next10.substring(resstart + 1, next10.length());
                                    bbSetup.set_resolutionframe(0, res, frame);

                                    next = next1.substring(resend + 1, next1.length());
                                    resend = next.indexOf(':');
                                    if (resend >= 0) {
                                        String next11 = next.substring(0, resend);
                                        resstart = next11.indexOf('@');
                                        res = next11.substring(0, resstart);
                                        frame = next11.substring(resstart + 1, next11.length());
                                        bbSetup.set_resolutionframe(0, res, frame);
                                    } else {
                                        resstart = next.indexOf('@');
                                        res = next.substring(0, resstart);
                                        frame = next.substring(resstart + 1, next.length());
                                        bbSetup.set_resolutionframe(0, res, frame);
                                    }
                                } else {
                                    resstart = next1.indexOf('@');
                                    res = next1.substring(0, resstart);
                                    frame = next1.substring(resstart + 1, next1.length());
                                    bbSetup.set_resolutionframe(0, res, frame);
                                }
                            } else {
                                resstart = next.indexOf('@');
                                res = next.substring(0, resstart);
                                frame = next.substring(resstart + 1, next.length());
                                bbSetup.set_resolutionframe(0, res, frame);
                            }
                        }
                    }
                    // Runs after every key in this build, not only after videomode, and uses the
                    // max_ch value seen so far, which is 0 until max_ch appears.
                    this.dataManager.set_rear_camera(val_maxch);
                } else if (key.equalsIgnoreCase("videomode")) {
                    // General parser: walks the text one resolution@frame pair at a time. The
                    // frame ends at the nearer of the next ':' or ','; a ',' moves to the next
                    // channel, and the last pair runs to the end. For 1080@30:720@30,720@30 it
                    // stores 1080/30 and 720/30 on channel 0 and 720/30 on channel 1, then passes
                    // CH_num + 1 = 2.
                    int CH_num = 0;
                    String res = null;
                    int resstart = 0;
                    String frame = null;
                    String next = cont;

                    while (next.contains("@")) {

                        LOGS.d("VIDEOSTRING", next);
                        resstart = next.indexOf('@');
                        res = next.substring(0, resstart);

                        // The separator positions decide both where the frame text ends and where
                        // the remaining text starts.
                        int next_res = next.indexOf(':');
                        int next_ch = next.indexOf(',');

                        int next_split = resstart;

                        LOGS.d("VIDEOSTRING", "nextres/nextCH/end : " + next_res + " / " + next_ch + " / " + next_split);

                        if ((next_ch == -1) && (next_res == -1)) {
                            frame = next.substring(resstart + 1, next.length());
                        } else if ((next_ch != -1) && (next_res == -1)) {
                            frame = next.substring(resstart + 1, next_ch);
                            next_split = next_ch;
                        } else if ((next_ch == -1) && (next_res != -1)) {
                            frame = next.substring(resstart + 1, next_res);
                            next_split = next_res;
                        } else if ((next_ch != -1) && (next_res != -1)) {
                            int min = Math.min(next_ch, next_res);
                            frame = next.substring(resstart + 1, min);
                            next_split = min;
                        } else {
                            LOGS.e("VIDEOSTRING", "????? " + next_ch + " / " + next_res);
                            break;
                        }

                        bbSetup.set_resolutionframe(CH_num, res, frame);
                        // After the last pair next_split is still the '@' position, so next
                        // becomes the bare frame text, which has no '@' and ends the loop.
                        next = next.substring(next_split + 1, next.length());

                        // a ',' separator starts the next camera channel
                        if (next_ch != -1 && next_split == next_ch) {
                            CH_num++;
                        }
                        // Each pass overwrites is_D1, so only the last parsed pair decides it.
                        if (res.contains("D1")) {
                            is_D1 = true;
                        } else {
                            is_D1 = false;
                        }
                    }

                    // Channels are counted from zero, so one comma group passes 1 and two groups
                    // pass 2.
                    this.dataManager.set_rear_camera(CH_num + 1);

                    // Debug output only; it reads six channel slots of the frame tables from
                    // bbSetup.
                    for (int idx = 0; idx < 6; idx++) {
                        LOGS.v("CAM INFO", "CH" + idx);
                        LOGS.v("CAM INFO", "3K = " +  bbSetup.get_3Kframe(idx));
                        LOGS.v("CAM INFO", "1440p = " +  bbSetup.get_1440Pframe(idx));
                        LOGS.v("CAM INFO", "1080p = " +  bbSetup.get_1080Pframe(idx));
                        LOGS.v("CAM INFO", "720p = " +  bbSetup.get_720Pframe(idx));
                        LOGS.v("CAM INFO", "480p = " +  bbSetup.get_480Pframe(idx));
                        LOGS.v("CAM INFO", "450p = " +  bbSetup.get_450Pframe(idx));
                    }
                }
                if (key.equalsIgnoreCase("use_cloud"))
                    bbSetup.set_use_cloud(Integer.parseInt(cont));

                if (key.equalsIgnoreCase("use_cloud_ssid_1"))
                    bbSetup.set_cloud_ssid1(cont);

                if (key.equalsIgnoreCase("use_cloud_pw_1"))
                    bbSetup.set_cloud_ssid_pwd1(cont);

                if (key.equalsIgnoreCase("use_cloud_ssid_2"))
                    bbSetup.set_cloud_ssid2(cont);

                if (key.equalsIgnoreCase("use_cloud_pw_2"))
                    bbSetup.set_cloud_ssid_pwd2(cont);

                if (key.equalsIgnoreCase("use_cloud_ssid_3"))
                    bbSetup.set_cloud_ssid3(cont);

                if (key.equalsIgnoreCase("use_cloud_pw_3"))
                    bbSetup.set_cloud_ssid_pwd3(cont);

                if (key.equalsIgnoreCase("parking_off"))
                    bbSetup.setParking_off(Integer.parseInt(cont));

                if (key.equalsIgnoreCase("use_winter_lbp"))
                    bbSetup.setUse_winter_lbp(Integer.parseInt(cont));

                if (key.equalsIgnoreCase("use_ssid"))
                    bbSetup.setUse_ssid(Integer.parseInt(cont));

            }

            // -1 marks the buzzer as not reported; setsetup then leaves use_event_buzzer out of
            // the text it sends back.
            if (!is_bBuzzerValue) {
                bbSetup.set_buzzer(-1);
            }

            // The new setup replaces the previous one in DataManager before the acknowledgement is
            // sent, so it is stored even when the echo fails.
            DataManager.getInstance().setBBSetup(bbSetup);

            // Echoing the received length is the acknowledgement for the setup block.
            sendValue = sendBinary(ByteUtil.int2byte(data_size, 0));
            if (sendValue < 0) {
                LOGS.e(CLASS_NAME, "transfer return -2");
                return -2;
            }
            return 0;

        } else {
            return -1;
        }
    }


    /**
     * Writes a BBSETUP back to the device as newline-separated key=value text. nVersion 1 sends
     * channel 0 settings only; any other value sends channels 0 to 3 plus the mirror flip and HDMI
     * out keys. Values that getsetup mapped on the way in are mapped back first. Returns -1, -3 or
     * -4 for the failing step.
     */
    public int setsetup(BBSETUP bbSetup, int nVersion) {
        String setup = null;

        // Reverses the parking sensitivity swap done in getsetup: 0 and 2 trade places, and 1
        // stays.
        int nOriginalParkingSensitivity = bbSetup.get_parking_sensitivity();
        if (nOriginalParkingSensitivity == 0) {
            nOriginalParkingSensitivity = 2;
        } else if (nOriginalParkingSensitivity == 2) {
            nOriginalParkingSensitivity = 0;
        }

        int nOriginalGSensorSensitivity = bbSetup.get_gsensor_sensitivity();

        // support_impact_10 comes from the currently selected entry of DataManager's list, so
        // getSelectBB has to index a valid entry or get throws.
        int selected_Idx = DataManager.getInstance().getSelectBB();

        ArrayAdapters.BBListInfo info = DataManager.getInstance().getBbLists().get(selected_Idx);

        if(!info.support_impact_10) {
            if (nOriginalGSensorSensitivity == 0) {
                nOriginalGSensorSensitivity = 2;
            } else if (nOriginalGSensorSensitivity == 2) {
                nOriginalGSensorSensitivity = 0;
            }
        }

        if(nVersion == 1){
            setup =
                    "ch0_resolution="+bbSetup.get_resolution(0)
                    +"\nch0_normal_frame="+bbSetup.get_normal_frame(0)
                    +"\nch0_event_frame="+bbSetup.get_event_frame(0)
                    +"\nch0_adjust_brightness="+bbSetup.get_brightness(0)
                    +"\nparking_frame="+bbSetup.get_parking_frame()
                    +"\naudio_input="+bbSetup.get_audio_input()
                    +"\nrecycle="+bbSetup.get_recycle()
                    +"\ngmt_new="+bbSetup.get_gmtNew()
                    +"\nsummertime_idx=" + bbSetup.get_gmtSummertimeIDX()
                    +"\ngmt="+bbSetup.get_gmt()
                    +"\nauto_reboot="+bbSetup.get_auto_reboot()
                    +"\nspeaker="+bbSetup.get_speaker()
                    +"\nevent_filter_emergency="+bbSetup.get_eventfilter_emergency()
                    +"\nevent_filter_impact="+bbSetup.get_eventfilter_impact()
                    +"\nevent_filter_parking="+bbSetup.get_eventfilter_parking()
                    +"\nevent_filter_motion="+bbSetup.get_eventfilter_motion()
                    +"\npost_alarm="+bbSetup.get_post_alarm()
                    +"\nparking_sensitivity="+nOriginalParkingSensitivity
                    +"\ngsensor_sensitivity="+nOriginalGSensorSensitivity
                    +"\nevent_capacity="+bbSetup.get_event_capacity()
                    +"\ncar_info="+bbSetup.get_car_info()
                    +"\ndriver_info="+bbSetup.get_driver_info()
                    +"\nserial_info="+bbSetup.get_serial_info()
                    +"\nuser_time_set="+bbSetup.get_user_time_set()
                    +"\nuse_summertime="+bbSetup.get_use_summertime()
                    +"\nsleep_voltage="+bbSetup.get_sleep_voltage()
                    +"\nwakeup_voltage="+bbSetup.get_wakeup_voltage()
                    +"\nuse_lbp="+bbSetup.get_use_lbp()
                    +"\nuse_adas="+bbSetup.getUse_adas()
                    +"\nuse_adas_ldws="+bbSetup.getUse_adas_ldws()
                    +"\nuse_adas_fvsa="+bbSetup.getUse_adas_fvsa()
                    +"\nuse_adas_cw="+bbSetup.getUse_adas_cw()
                    +"\nadas_ldw_sense="+bbSetup.getAdas_ldw_sense()
                    +"\nadas_fcw_sense="+bbSetup.getAdas_fcw_sense()
                    +"\nadas_ldSpeed="+bbSetup.getAdas_ldSpeed()
                    +"\nuse_mile="+bbSetup.getUse_mile()
                    +"\nuse_nightvision="+bbSetup.getUse_nightvision()
                    +"\nuse_mirror="+bbSetup.getUse_mirror()
                    +"\nuse_mirror2="+bbSetup.getUse_mirror2()
                    +"\nvolume="+bbSetup.get_volume()
                    +"\nvoice_guidance="+bbSetup.get_voice_guidance()
                    +"\nsecurity_led="+bbSetup.get_security_led()
                    +"\nhigh_temperature_shutdown="+bbSetup.get_high_temperature_shutdown()
                    +"\nauto_off="+bbSetup.get_auto_off()
                    +"\nsafedrive="+bbSetup.get_safedrive()
                    +"\nuse_cloud="+bbSetup.get_use_cloud()
                    +"\nuse_cloud_ssid_1="+bbSetup.get_cloud_ssid1()
                    +"\nuse_cloud_pw_1="+bbSetup.get_cloud_ssid_pwd1()
                    +"\nuse_cloud_ssid_2="+bbSetup.get_cloud_ssid2()
                    +"\nuse_cloud_pw_2="+bbSetup.get_cloud_ssid_pwd2()
                    +"\nuse_cloud_ssid_3="+bbSetup.get_cloud_ssid3()
                    +"\nuse_cloud_pw_3="+bbSetup.get_cloud_ssid_pwd3()
                    +"\nact_format="+bbSetup.getAct_format()
                    +"\nparking_off="+bbSetup.getParking_off()
                    +"\nuse_winter_lbp="+bbSetup.getUse_winter_lbp()
                    +"\nuse_ssid="+bbSetup.getUse_ssid();
            // use_event_buzzer is sent only when getsetup found the key, since a missing key was
            // stored as -1.
            if(bbSetup.get_buzzer() >= 0){
                setup += "\nuse_event_buzzer="+bbSetup.get_buzzer();
            }
        }else {
            setup =
                    "ch0_resolution="+bbSetup.get_resolution(0)
                            +"\nch1_resolution="+bbSetup.get_resolution(1)
                            +"\nch2_resolution="+bbSetup.get_resolution(2)
                            +"\nch3_resolution="+bbSetup.get_resolution(3)
                            +"\nch0_normal_frame="+bbSetup.get_normal_frame(0)
                            +"\nch1_normal_frame="+bbSetup.get_normal_frame(1)
                            +"\nch2_normal_frame="+bbSetup.get_normal_frame(2)
                            +"\nch3_normal_frame="+bbSetup.get_normal_frame(3)
                            +"\nch0_event_frame="+bbSetup.get_event_frame(0)
                            +"\nch1_event_frame="+bbSetup.get_event_frame(1)
                            +"\nch2_event_frame="+bbSetup.get_event_frame(2)
                            +"\nch3_event_frame="+bbSetup.get_event_frame(3)
                            +"\nch0_adjust_brightness="+bbSetup.get_brightness(0)
                            +"\nch1_adjust_brightness="+bbSetup.get_brightness(1)
                            +"\nch2_adjust_brightness="+bbSetup.get_brightness(2)
                            +"\nch3_adjust_brightness="+bbSetup.get_brightness(3)
                            +"\nparking_frame="+bbSetup.get_parking_frame()
                            +"\nuse_mirrorflip0="+bbSetup.get_use_mirrorflip0()
                            +"\nuse_mirrorflip1="+bbSetup.get_use_mirrorflip1()
                            +"\nuse_mirrorflip2="+bbSetup.get_use_mirrorflip2()
                            +"\nuse_mirrorflip3="+bbSetup.get_use_mirrorflip3()
                            +"\nuse_mirror="+bbSetup.getUse_mirror()
                            +"\nuse_mirror2="+bbSetup.getUse_mirror2()
                            +"\naudio_input="+bbSetup.get_audio_input()
                            +"\nrecycle="+bbSetup.get_recycle()
                            +"\ngmt_new="+bbSetup.get_gmtNew()
                            +"\nsummertime_idx=" + bbSetup.get_gmtSummertimeIDX()
                            +"\ngmt="+bbSetup.get_gmt()
                            +"\nauto_reboot="+bbSetup.get_auto_reboot()
                            +"\nspeaker="+bbSetup.get_speaker()
                            +"\nevent_filter_emergency="+bbSetup.get_eventfilter_emergency()
                            +"\nevent_filter_impact="+bbSetup.get_eventfilter_impact()
                            +"\nevent_filter_parking="+bbSetup.get_eventfilter_parking()
                            +"\nevent_filter_motion="+bbSetup.get_eventfilter_motion()
                            +"\npost_alarm="+bbSetup.get_post_alarm()
                            +"\nparking_sensitivity="+nOriginalParkingSensitivity
                            +"\ngsensor_sensitivity="+nOriginalGSensorSensitivity
                            +"\nevent_capacity="+bbSetup.get_event_capacity()
                            +"\ncar_info="+bbSetup.get_car_info()
                            +"\ndriver_info="+bbSetup.get_driver_info()
                            +"\nserial_info="+bbSetup.get_serial_info()
                            +"\nuser_time_set="+bbSetup.get_user_time_set()
                            +"\nuse_summertime="+bbSetup.get_use_summertime()
                            +"\nsleep_voltage="+bbSetup.get_sleep_voltage()
                            +"\nwakeup_voltage="+bbSetup.get_wakeup_voltage()
                            +"\nuse_lbp="+bbSetup.get_use_lbp()
                            +"\nuse_adas="+bbSetup.getUse_adas()
                            +"\nuse_adas_ldws="+bbSetup.getUse_adas_ldws()
                            +"\nuse_adas_fvsa="+bbSetup.getUse_adas_fvsa()
                            +"\nuse_adas_cw="+bbSetup.getUse_adas_cw()
                            +"\nadas_ldw_sense="+bbSetup.getAdas_ldw_sense()
                            +"\nadas_fcw_sense="+bbSetup.getAdas_fcw_sense()
                            +"\nadas_ldSpeed="+bbSetup.getAdas_ldSpeed()
                            +"\nuse_mile="+bbSetup.getUse_mile()
                            +"\nuse_nightvision="+bbSetup.getUse_nightvision()
                            +"\nvolume="+bbSetup.get_volume()
                            +"\nvoice_guidance="+bbSetup.get_voice_guidance()
                            +"\nsecurity_led="+bbSetup.get_security_led()
                            +"\nhigh_temperature_shutdown="+bbSetup.get_high_temperature_shutdown()
                            +"\nauto_off="+bbSetup.get_auto_off()
                            +"\nuse_hdmitvout="+bbSetup.get_use_hdmitvout()
                            +"\nsafedrive="+bbSetup.get_safedrive()
                            +"\nuse_cloud="+bbSetup.get_use_cloud()
                            +"\nuse_cloud_ssid_1="+bbSetup.get_cloud_ssid1()
                            +"\nuse_cloud_pw_1="+bbSetup.get_cloud_ssid_pwd1()
                            +"\nuse_cloud_ssid_2="+bbSetup.get_cloud_ssid2()
                            +"\nuse_cloud_pw_2="+bbSetup.get_cloud_ssid_pwd2()
                            +"\nuse_cloud_ssid_3="+bbSetup.get_cloud_ssid3()
                            +"\nuse_cloud_pw_3="+bbSetup.get_cloud_ssid_pwd3()
                            +"\nact_format="+bbSetup.getAct_format()
                            +"\nparking_off="+bbSetup.getParking_off()
                            +"\nuse_winter_lbp="+bbSetup.getUse_winter_lbp()
                            +"\nuse_ssid="+bbSetup.getUse_ssid();
            if(bbSetup.get_buzzer() >= 0){
                setup += "\nuse_event_buzzer="+bbSetup.get_buzzer();
            }
        }

        // osd_speed_onoff is appended only when the selected device reported
        // support_osd_speed_onoff in its info.
        if(info.isSupport_osd_speed_onoff()){
            setup +=  "\nosd_speed_onoff="+bbSetup.getOsd_speed_onoff();
        }

        // sendRequest returns the param of the device's reply, so a negative device answer is
        // treated like a send failure.
        int sendRetValue = sendRequest(0x012E, 0);

        if (sendRetValue < 0) {
            return -1;
        }

        sendString(setup);

        LOGS.v("kkkk ", "[" + new Throwable().getStackTrace()[0].getLineNumber() + "] Send Setting");

        // The content of the 4-byte reply is not inspected; only a failed read counts as an error,
        // after which 310 closes the exchange.
        byte[] ack = new byte[4];

        int recvRetValue = recvBinary(ack, 4, true);

        if (recvRetValue < 0) {
            return -3;
        }
        int val_r = sendResponseCode(310);

        if (val_r < 0) {
            return -4;
        }
        return 0;
    }

    /**
     * Checks only that the device accepts the logincheck handshake, and leaves the connection
     * open. -30, -50 and -80 pass through, other login failures give -4 and a missing input stream
     * -6.
     */
    public int connectcheck(ArrayAdapters.BBListInfo bbinfo) {
        int connect_return = 0;
        int loginValue = 0;

        connect_return = connection(this.dvrPC, 0);
        if (connect_return < 0) {
            LOGS.e(CLASS_NAME, "connect return -1");
            return -1;
        }

        if (inputStream != null) {
            loginValue = logincheck(bbinfo.bbPassword, bbinfo.ver);
            if (loginValue < 0) {
                LOGS.e(CLASS_NAME, "connect return -4 (loginValue : " + Integer.toString(loginValue) + ")");

                if (loginValue == -30) {
                    return -30;
                }

                if (loginValue == -50) {
                    return -50;
                }

                if (loginValue == -80) {
                    return -80;
                }

                return -4;
            }
        } else {
            return -6;
        }

        return 0;
    }

    /**
     * Same handshake as loginupdate with response code 317: greeting, code, then a result packet
     * whose params -30, -50 and -80 are passed through.
     */
    private int logincheck(String password, VERSION_INFO _ver) {
        int recvValue = 0;
        int sendValue = 0;
        recvValue = recvBinary(recvData, SYNCPK.getSize(), true);
        if (recvValue < 0) {
            LOGS.e(CLASS_NAME, "login return -1 (" + Integer.toString(recvValue) + ")");
            return -1;
        }
        sendValue = sendResponseCode(317);
        if (sendValue < 0) {
            LOGS.e(CLASS_NAME, "login return -1");
            return -2;
        }

        recvValue = recvBinary(recvData, SYNCPK.getSize(), true);

        SYNCPK res = new SYNCPK(recvData);

        if (res.getParam() == -30)
            return -30;
        else if (res.getParam() == -50)
            return -50;
        else if (res.getParam() == -80)
            return -80;

        if (recvValue < 0) {
            LOGS.e(CLASS_NAME, "login return -3");
            return -3;
        }
        return 0;
    }

    /*
     Password change: logs in (mode 0 uses the factory password) and sends the new password.
     */
    public int connectpass(int mode, String curPassword, String newPassword) {
        int connect_return = 0;
        int loginValue = 0;
        int passValue = 0;

        connect_return = connection(this.dvrPC, 0);
        if (connect_return < 0) {
            LOGS.e(CLASS_NAME, "connect return -1");
            return -1;
        }

        if (inputStream != null) {
            // A failed final read in loginpass is reported as -3 and any other login failure as
            // -4. The new password is sent only after a login without error.
            loginValue = loginpass(mode, curPassword);
            if (loginValue < 0) {

                if (loginValue == -3) {
                    return -3;
                }
                LOGS.e(CLASS_NAME, "connect return -4 (loginValue : " + Integer.toString(loginValue) + ")");
                return -4;
            }
        } else {
            return -6;
        }

        passValue = changepass(newPassword);
        if (passValue < 0) {
            LOGS.e(CLASS_NAME, "connect return -5 (passValue : " + Integer.toString(passValue) + ")");
            return -5;
        }

        return 0;
    }

    /**
     * Sends request 0x012C followed by one length-prefixed string, then waits for a 4-byte reply
     * whose value is not checked. transfer also sends its systemtime= text through this request.
     */
    private int changepass(String newPassword) {
        int recvValue = 0;
        int sendValue = 0;

        sendValue = sendRequest(0x012C, 0);
        if (sendValue < 0)
            return -1;
        this.sendString(newPassword);

        recvValue = recvBinary(recvData, 4, true);
        if (recvValue < 0) {
            LOGS.e(CLASS_NAME, "login return -3");
            return -3;
        }

        return 0;
    }

    /**
     * Response code 308, then a fixed id and a password. Unlike the other logins the result param
     * is not examined, so only a failed read counts as failure (-3).
     */
    private int loginpass(int mode, String curPassword) {
        int recvValue = 0;
        int sendValue = 0;
        recvValue = recvBinary(recvData, SYNCPK.getSize(), true);
        if (recvValue < 0) {
            LOGS.e(CLASS_NAME, "login return -1 (" + Integer.toString(recvValue) + ")");
            return -1;
        }
        sendValue = sendResponseCode(308);
        if (sendValue < 0) {
            LOGS.e(CLASS_NAME, "login return -1");
            return -2;
        }
        String id;
        String pw;

        if (mode == 0) {
            pw = "1619";
        } else {
            pw = curPassword;
        }
        id = "admin";
        this.sendString(id);
        this.sendString(pw);
        recvValue = recvBinary(recvData, SYNCPK.getSize(), true);

        if (recvValue < 0) {
            LOGS.e(CLASS_NAME, "login return -3");
            return -3;
        }
        return 0;
    }

    /**
     * Reads a length-prefixed key=value block, applies maxch with the same OEM mapping as
     * transfer, stores it as the rear camera count and echoes the length. No frame rate or time is
     * sent here. Returns -1 on a failed read or empty text and -2 when the echo fails.
     */
    private int transferpass() {
        int recvValue = 0;
        int sendValue = 0;
        int data_size = 0;
        recvData = new byte[4];

        recvValue = recvBinary(recvData, 4, true);
        if (recvValue < 0) {
            LOGS.e(CLASS_NAME, "transfer return -1");
            return -1;
        }
        data_size = ByteUtil.byte2int(recvData, 0);
        str = recvText(data_size);
        int val_maxch = 0;
        if (str != null && str.length() > 0) {

            while (true) {
                if (str == null)
                    break;
                if (str.length() <= 0)
                    break;

                if (splitKey() < 0)
                    break;

                if (key.equalsIgnoreCase("maxch")) {
                    val_maxch = Integer.parseInt(cont);

                    if (OEM.getOEM() == OEMID.OEM_IROAD){
                        if (val_maxch==1 || val_maxch==2)
                            val_maxch -= 1;
                        else
                            val_maxch = 0;
                    }
                }

            }

            this.dataManager.set_rear_camera(val_maxch);

            sendValue = sendBinary(ByteUtil.int2byte(data_size, 0));
            if (sendValue < 0) {
                LOGS.e(CLASS_NAME, "transfer return -2");
                return -2;
            }

        } else
            return -1;

        return 0;
    }


    /**
     * Same as connectpass, but only logs in with the initial password.
     *
     * @return 0 on success, -1 ~ -6 on error
     */
    public int connectpassEx() {
        int connect_return = 0;
        int loginValue = 0;

        connect_return = connection(this.dvrPC, 0);
        if (connect_return < 0) {
            LOGS.e(CLASS_NAME, "connect return -1");
            return -1;
        }

        if (inputStream != null) {
            loginValue = loginpassEx();
            if (loginValue < 0) {
                // -3 is a failed result read inside loginpassEx; any other login error becomes -4.
                if (loginValue == -3) {
                    return -3;
                }
                LOGS.e(CLASS_NAME, "connect return -4 (loginValue : " + Integer.toString(loginValue) + ")");
                return -4;
            }
        } else {
            return -6;
        }

        return 0;
    }

    /**
     * Initial-password login: response code 314 with a fixed id and the initial password, then the
     * result is read with recvBinaryEx instead of recvBinary. Only the read outcome is checked,
     * not the result param.
     */
    private int loginpassEx() {
        int recvValue = 0;
        int sendValue = 0;
        recvValue = recvBinary(recvData, SYNCPK.getSize(), true);
        if (recvValue < 0) {
            LOGS.e(CLASS_NAME, "login return -1 (" + Integer.toString(recvValue) + ")");
            return -1;
        }
        sendValue = sendResponseCode(314);
        if (sendValue < 0) {
            LOGS.e(CLASS_NAME, "login return -1");
            return -2;
        }
        String id;

        id = "admin";

        String mPassWord_init = "000000";

        this.sendString(id);
        this.sendString(mPassWord_init);

        recvValue = recvBinaryEx(recvData, SYNCPK.getSize(), 20);

        if (recvValue < 0) {
            LOGS.e(CLASS_NAME, "login return -3");
            return -3;
        }
        return 0;
    }

    /**
     * Discovery login: response code 0x0133 with a fixed list id and the initial password. Result
     * params -30, -70 and -80 pass through. Here the failed read is checked before the params,
     * which is the reverse of the order in login and loginsetup.
     */
    private int loginlist() {
        int recvValue = 0;
        int sendValue = 0;
        recvValue = recvBinary(recvData, SYNCPK.getSize(), true);
        if (recvValue < 0) {
            LOGS.e(CLASS_NAME, "login return -1 (" + Integer.toString(recvValue) + ")");
            return -1;
        }
        sendValue = sendResponseCode(0x0133);
        if (sendValue < 0) {
            LOGS.e(CLASS_NAME, "login return -1");
            return -2;
        }
        String id;
        String pw;

        id = "TibetList";
        pw = "000000";

        this.sendString(id);
        this.sendString(pw);
        recvValue = recvBinary(recvData, SYNCPK.getSize(), true);
        if (recvValue < 0) {
            LOGS.e(CLASS_NAME, "login return -3");
            return -3;
        }

        SYNCPK res = new SYNCPK(recvData);

        if (res.getParam() == -30)
            return -30;
        else if (res.getParam() == -70)
            return -70;
        else if (res.getParam() == -80)
            return -80;

        return 0;
    }

    /**
     * Reads the discovery block and fills bbinfo with model, version, password-change flag,
     * firmware prefix and feature flags. After the block is acknowledged, firmware 1.0.3 or later
     * is sent a frame rate; then an init block is received and its length echoed. Returns 1 when
     * accept_client was 1, 0 otherwise, and -1 to -5 for the failing step.
     */
    private int transferlist(BBSEARCHLIST bbinfo) {
        int recvValue = 0;
        int sendValue = 0;
        int data_size = 0;
        recvData = new byte[4];

        recvValue = recvBinary(recvData, 4, true);
        if (recvValue < 0) {
            LOGS.e(CLASS_NAME, "transfer return -1");
            return -1;
        }
        data_size = ByteUtil.byte2int(recvData, 0);

        str = recvText(data_size);
        int val_maxch = 0;
        int val_fps = 0;
        int accept_client = 0;
        // Default used when no ver key is present; it sits at the 1.0.3 threshold, so such devices
        // are sent the frame rate.
        String fwversion = "1.0.3.0";

        if (str != null && str.length() > 0) {
            bbinfo.setSupportEventService(false);
            bbinfo.setSupport_adas(false);
            bbinfo.setSupport_adas_guide(false);
            bbinfo.setSupport_cloud(false);
            // Support flags are reset before parsing so that a key missing from this block reads
            // as unsupported; -1 marks OBD support and language as not reported.
            bbinfo.setSupport_obd(-1);
            bbinfo.setLanguage(-1);

            bbinfo.setSupport_no_rear(false);
            bbinfo.setSupport_impact_10(false);
            bbinfo.setSupport_fps_ja(false);
            bbinfo.setSupport_inside(false);

            bbinfo.setSupport_50fps(false);

            bbinfo.setSupport_parking_off_1m(false);
            bbinfo.setSupport_parking_fps(false);
            bbinfo.setSupport_oem_mirror(false);
            bbinfo.setSupport_osd_speed_onoff(false);
            bbinfo.setSupport_left_right(false);

            LOGS.d(CLASS_NAME, "[" + new Throwable().getStackTrace()[0].getLineNumber() + "] " + str);

            while (true) {
                if (str == null)
                    break;
                if (str.length() <= 0)
                    break;

                if (splitKey() < 0)
                    break;

                if (key.equalsIgnoreCase("model")) {
                    bbinfo.setModel(cont);
                }
                if (key.equalsIgnoreCase("ver")) {
                    fwversion = cont;
                }

                if (key.equalsIgnoreCase("maxch")) {
                    val_maxch = Integer.parseInt(cont);

                    if (OEM.getOEM() == OEMID.OEM_IROAD){
                        if (val_maxch==1 || val_maxch==2)
                            val_maxch -= 1;
                        else
                            val_maxch = 0;
                    }
                }
                if (key.equalsIgnoreCase("changepwd")) {
                    bbinfo.setChangepwd(Integer.parseInt(cont));
                }

                if (key.equalsIgnoreCase("accept_client")) {
                    accept_client = Integer.parseInt(cont);
                }

                if (key.equalsIgnoreCase("fwprefix")) {
                    bbinfo.setFWPreFix(cont);
                }

                if (key.equalsIgnoreCase("support_event_service")) {
                    bbinfo.setSupportEventService(true);
                }
                if (key.equalsIgnoreCase("language")) {
                    bbinfo.setLanguage(Integer.parseInt(cont));
                }

                if (key.equalsIgnoreCase("support_adas")) {
                    bbinfo.setSupport_adas(true);
                }

                if (key.equalsIgnoreCase("support_adas_guide")) {
                    bbinfo.setSupport_adas_guide(true);
                }

                if (key.equalsIgnoreCase("support_cloud")) {
                    bbinfo.setSupport_cloud(true);
                }

                if (key.equalsIgnoreCase("support_obd")) {
                    bbinfo.setSupport_obd(Integer.parseInt(cont));
                }

                if (key.equalsIgnoreCase("support_oem_mirror")) {
                    bbinfo.setSupport_oem_mirror(true);
                }

                if (key.equalsIgnoreCase("support_osd_speed_onoff")) {
                    bbinfo.setSupport_osd_speed_onoff(true);
                }
                if (key.equalsIgnoreCase("support_nightvision")) {
                    bbinfo.setSupport_nightvision(true);
                }
                if (key.equalsIgnoreCase("support_no_rear")) {
                    bbinfo.setSupport_no_rear(true);
                }
                if (key.equalsIgnoreCase("support_impact_10")) {
                    bbinfo.setSupport_impact_10(true);
                }
                if (key.equalsIgnoreCase("support_fps_29.5")) {
                    bbinfo.setSupport_fps_ja(true);
                }
                if (key.equalsIgnoreCase("support_inside")) {
                    bbinfo.setSupport_inside(true);
                }

                if (key.equalsIgnoreCase("support_50fps")) {
                    bbinfo.setSupport_50fps(true);
                }
                if (key.equalsIgnoreCase("support_parking_off_1m")) {
                    bbinfo.setSupport_parking_off_1m(true);
                }

                if (key.equalsIgnoreCase("not_support_event_rec_5sec")) {
                    int nNotSupport = Integer.parseInt(cont);
                    if (nNotSupport == 1) {
                        bbinfo.setNot_support_event_rec_5sec(true);
                    } else {
                        bbinfo.setNot_support_event_rec_5sec(false);
                    }

                }
                if (key.equalsIgnoreCase("support_left_right")) {
                    int support_left_right = Integer.parseInt(cont);
                    if (support_left_right == 1) {
                        bbinfo.setSupport_left_right(true);
                    } else {
                        bbinfo.setSupport_left_right(false);
                    }
                }
                if (key.equalsIgnoreCase("support_audio_rec_always_off")) {
                    int support_audio_rec_always_off = Integer.parseInt(cont);
                    if (support_audio_rec_always_off == 1) {
                        bbinfo.setSupport_audio_rec_always_off(true);
                    } else {
                        bbinfo.setSupport_audio_rec_always_off(false);
                    }
                }
                if (key.equalsIgnoreCase("support_parking_fps")) {
                    bbinfo.setSupport_parking_fps(true);
                }

                if (fwversion != null && fwversion.length() > 0) {
                    int idx = 0;
                    int prev_idx = 0;
                    int v1, v2, v3, v4;

                    idx = fwversion.indexOf('.', prev_idx);
                    v1 = Integer.parseInt(fwversion.substring(prev_idx, idx));
                    prev_idx = idx + 1;
                    idx = fwversion.indexOf('.', prev_idx);
                    v2 = Integer.parseInt(fwversion.substring(prev_idx, idx));
                    prev_idx = idx + 1;
                    idx = fwversion.indexOf('.', prev_idx);
                    v3 = Integer.parseInt(fwversion.substring(prev_idx, idx));
                    prev_idx = idx + 1;
                    v4 = Integer.parseInt(fwversion.substring(prev_idx));
                    bbinfo.setVer(v1, v2, v3, v4);

                    // firmware 1.0.3 and later expects the frame rate after the info acknowledge
                    if (v1 > 1 || (v1 == 1 && v2 > 0) || (v1 == 1 && v2 == 0 && v3 > 3) || (v1 == 1 && v2 == 0 && v3 == 3)) {
                        val_fps = 1;
                    } else {
                        val_fps = 0;
                    }
                }

            }

            this.dataManager.set_rear_camera(val_maxch);

            sendValue = sendBinary(ByteUtil.int2byte(data_size, 0));
            if (sendValue < 0) {
                LOGS.e(CLASS_NAME, "transfer return -2");
                return -2;
            }

            // Worked example of the cap for val_maxch 1: a stored rate of 3030 splits into 30 and
            // 30, is capped to 25 and 20, and goes out as 2520. With any other val_maxch the
            // stored value goes out unchanged.
            if (val_fps == 1) {
                // frame rate is encoded as hundreds and units, limited for single rear camera devices
                int frame;
                frame = dataManager.get_frame_rate();
                if (val_maxch == 1){
                    int frame1 = (frame/100);
                    int frame2 = (frame%100);

                    frame1 = frame1 > 25 ? 25 : frame1;
                    frame2 = frame2 > 20 ? 20 : frame2;

                    frame = frame1*100 + frame2;
                }
                sendValue = sendBinary(ByteUtil.int2byte(frame, 0));
                if (sendValue < 0) {
                    LOGS.e(CLASS_NAME, "transfer return -2");
                    return -2;
                }
            }

            recvValue = recvBinary(recvData, 4, true);
            if (recvValue < 0) {
                LOGS.e(CLASS_NAME, "transfer return -1");
                return -3;
            }

            // The length of the second block comes from the device and sizes the buffer directly;
            // its content is discarded after the length is echoed.
            data_size = ByteUtil.byte2int(recvData, 0);

            byte[] init_out = new byte[data_size];

            recvValue = recvBinary(init_out, data_size, true);
            if (recvValue < 0)
                return -4;

            sendValue = sendBinary(ByteUtil.int2byte(data_size, 0));
            if (sendValue < 0) {
                LOGS.e(CLASS_NAME, "transfer return -2");
                return -5;
            }

            if (accept_client == 1) {
                return 1;
            }

            return 0;

        } else
            return -1;
    }


    /**
     * Login used by connect: response code 0x013B with a fixed id and the initial password, then
     * the result packet. Params -30, -50 and -80 are returned before the read result is
     * considered, which is what lets connect run its -50 retry.
     */
    private int login() {
        int recvValue = 0;
        int sendValue = 0;
        recvValue = recvBinary(recvData, SYNCPK.getSize(), true);
        if (recvValue < 0) {
            LOGS.e(CLASS_NAME, "login return -1 (" + Integer.toString(recvValue) + ")");
            return -1;
        }
        sendValue = sendResponseCode(0x013B);
        if (sendValue < 0) {
            LOGS.e(CLASS_NAME, "login return -1");
            return -2;
        }
        String id = "admin";
        String pw = "000000";

        this.sendString(id);
        this.sendString(pw);

        recvValue = recvBinary(recvData, SYNCPK.getSize(), true);

        SYNCPK res = new SYNCPK(recvData);

        if (res.getParam() == -30)
            return -30;
        else if (res.getParam() == -50)
            return -50;
        else if (res.getParam() == -80)
            return -80;

        if (recvValue < 0) {
            LOGS.e(CLASS_NAME, "login return -3");
            return -3;
        }
        return 0;
    }

    /**
     * Opens its own connection and, without logging in, sends response code 0x0141 to ask for an
     * event. The func field of the device's SYNCPK is echoed back as a response code, then a
     * 4-byte count is read; a count below 1 returns null. Otherwise a 4-byte length and that many
     * bytes follow, returned as a string in the platform charset. Each failure also returns null.
     */
    public String EVENT_NOTIFY() {
        int connect_return = 0;

        String eventStr = null;

        connect_return = connection(this.dvrPC, 0);

        if (connect_return < 0) {
            LOGS.e(CLASS_NAME, "connect return -1");
            return null;
        }

        if (inputStream != null) {
            int sendValue = 0;

            byte[] tmpbyte = new byte[4];

            sendValue = sendResponseCode(0x0141);
            if (sendValue < 0) {
                LOGS.e(CLASS_NAME, "login return -1");
                return null;
            }

            int recvValue = recvBinary(recvData, SYNCPK.getSize(), true);

            // The device chooses the option code in its reply, and sending it back confirms that
            // option.
            if (recvValue >= 0) {
                SYNCPK res = new SYNCPK(recvData);
                int nOption = res.getFunc();

                sendValue = sendResponseCode(nOption);

                if (sendValue < 0) {
                    LOGS.e(CLASS_NAME, "transfer return -1");
                    return null;
                }

                recvBinary(tmpbyte, 4, true);
                if (ByteUtil.byte2int(tmpbyte, 0) < 1)
                    return null;

                if (recvBinary(tmpbyte, 4, true) < 0) {
                    LOGS.e(CLASS_NAME, "transfer return -1");
                    return null;
                }

                int data_size = ByteUtil.byte2int(tmpbyte, 0);

                // The buffer is one byte longer than the payload, and divideByteArray copies only
                // data_size bytes into the string.
                byte[] recvEvent = new byte[data_size + 1];
                recvValue = recvBinary(recvEvent, data_size, true);

                if (recvValue < 0) {
                    LOGS.e(CLASS_NAME, "transfer return -1");
                    return null;
                }

                eventStr = new String(ByteUtil.divideByteArray(recvEvent, 0, data_size));
                LOGS.i(CLASS_NAME, eventStr);
            }

            return eventStr;
        }

        LOGS.e(CLASS_NAME, "INPUTSTREAM NULL");
        return null;
    }


    /**
     * True when v1 is at or above v2 by major, then minor, then patch; the fourth field is not
     * compared. With v2 at 1.2.0, the versions 1.3.0, 2.0.0 and 1.2.0 give true, while 1.1.9 and
     * 0.9.9 give false.
     */
    public boolean compVersion(VERSION_INFO v1, VERSION_INFO v2) {

        if (v1.getMajor() > v2.getMajor())
            return true;

        if ((v1.getMajor() == v2.getMajor())) {
            if (v1.getMinor() > v2.getMinor())
                return true;
        } else {
            return false;
        }

        if ((v1.getMajor() == v2.getMajor()) && (v1.getMinor() == v2.getMinor())) {
            if (v1.getPatch() > v2.getPatch())
                return true;
        } else {
            return false;
        }

        if ((v1.getMajor() == v2.getMajor()) && (v1.getMinor() == v2.getMinor())) {
            if (v1.getPatch() == v2.getPatch())
                return true;
        } else {
            return false;
        }

        return false;
    }

    public Protocol.DVRPC getDvrPC() {
        return dvrPC;
    }

    /**
     * Reads the info block after login. Values go into local flags first and are written to bbinfo
     * and DataManager after the loop, so absent keys set their features to false, 0 or -1. The
     * length is then echoed, a frame rate is sent to firmware 1.0.3 or later, the phone time is
     * sent when fwprefix was present, and the rear camera count is stored. Returns 0, -1 or -2.
     */
    private int transfer(ArrayAdapters.BBListInfo bbinfo) {
        int recvValue = 0;
        int data_size = 0;
        recvData = new byte[4];
        recvValue = recvBinary(recvData, 4, true);
        if (recvValue < 0) {
            LOGS.e(CLASS_NAME, "transfer return -1");
            return -1;
        }
        data_size = ByteUtil.byte2int(recvData, 0);
        str = recvText(data_size);

        // Defaults to 1 here, unlike the 0 used in transferlist, so a device without maxch gets
        // the frame-rate cap below.
        int val_maxch = 1;
        int obd_value = -1;

        // Language starts at -1 and stays there unless the language key is present.
        bbinfo.setLanguage(-1);

        if (str != null && str.length() > 0) {
            // Collapses each pair of newlines into one before parsing; three newlines in a row
            // become two, because matches do not overlap.
            str = str.replaceAll("\n\n", "\n");
            LOGS.d(CLASS_NAME, "[" + new Throwable().getStackTrace()[0].getLineNumber() + "] " + str);
            String multi_storage = null;
            String ver_val = "0.0.0.0";
            String fwPrefix = null;
            int fw_flag = 0;
            boolean flag_supportevent = false;
            boolean flag_event_dir = false;
            boolean flag_adas = false;
            boolean flag_adas_guide = false;

            boolean flag_cloud = false;

            boolean flag_use_impact_10 = false;

            boolean flag_no_rear_camera = false;
            boolean flag_fps_ja = false;

            boolean flag_inside = false;

            boolean flag_50fps = false;

            boolean flag_parking_off_1m = false;

            boolean flag_osd_onoff = false;
            boolean flag_parking_fps = false;

            boolean flag_left_right = false;

            boolean flag_audio_rec_always_off = false;

            boolean flag_not_support_event_rec_5sec = false;

            boolean flag_oem_mirror = false;

            int manual_folder = 0;
            int locker_folder = 0;
            int support_format = 0;
            int parking_off = 0;
            int mile = 0;

            while (true) {
                if (str == null)
                    break;
                if (str.length() <= 0)
                    break;

                if (splitKey() < 0)
                    break;

                LOGS.d(CLASS_NAME, "[" + new Throwable().getStackTrace()[0].getLineNumber() + "] " + key);

                if (key.equalsIgnoreCase("ver")) {
                    ver_val = cont;
                }

                if (key.equalsIgnoreCase("maxch")) {
                    val_maxch = Integer.parseInt(cont);

                    if (OEM.getOEM() == OEMID.OEM_IROAD){
                        if (val_maxch==1 || val_maxch==2)
                            val_maxch -= 1;
                        else
                            val_maxch = 0;
                    }
                }
                // Any non-zero event_folder value enables the event directory, and DataManager
                // receives 1 or 0 accordingly.
                if (key.equalsIgnoreCase("event_folder")) {
                    int nValue = Integer.parseInt(cont);
                    if (nValue != 0)
                        flag_event_dir = true;
                    else
                        flag_event_dir = false;
                }
                if (key.equalsIgnoreCase("fwprefix")) {
                    fwPrefix = cont;
                    fw_flag = 1;
                }
                if (key.equalsIgnoreCase("support_event_service")) {
                    flag_supportevent = true;
                }

                if (key.equalsIgnoreCase("support_adas")) {
                    flag_adas = true;
                }

                if (key.equalsIgnoreCase("support_adas_guide")) {
                    flag_adas_guide = true;
                }

                // Unlike the other support flags, support_cloud is taken from its value, so
                // support_cloud=0 leaves it false.
                if (key.equalsIgnoreCase("support_cloud")) {
                    flag_cloud = Integer.parseInt(cont) != 0;
                }

                if (key.equalsIgnoreCase("support_obd")) {
                    obd_value = Integer.parseInt(cont);
                }

                if (key.equalsIgnoreCase("language")) {
                    bbinfo.setLanguage(Integer.parseInt(cont));
                }

                if (key.equalsIgnoreCase("support_nightvision")) {
                    bbinfo.setSupport_nightvision(true);
                }

                if (key.equalsIgnoreCase("support_no_rear")) {
                    flag_no_rear_camera = true;
                }

                if (key.equalsIgnoreCase("support_impact_10")) {
                    flag_use_impact_10 = true;
                }

                if (key.equalsIgnoreCase("support_oem_mirror")) {
                    flag_oem_mirror = true;
                }

                if (key.equalsIgnoreCase("support_osd_speed_onoff")) {
                    flag_osd_onoff = true;
                }

                if (key.equalsIgnoreCase("support_fps_29.1")) {
                    flag_fps_ja = true;
                }

                if (key.equalsIgnoreCase("support_inside")) {
                    flag_inside = true;
                }

                if (key.equalsIgnoreCase("support_50fps")) {
                    flag_50fps = true;
                }
                if (key.equalsIgnoreCase("support_parking_off_1m")) {
                    flag_parking_off_1m = true;
                }
                if (key.equalsIgnoreCase("support_left_right")) {
                    flag_left_right = true;
                }
                if (key.equalsIgnoreCase("support_audio_rec_always_off")) {
                    flag_audio_rec_always_off = true;
                }
                if (key.equalsIgnoreCase("support_parking_fps")) {
                    flag_parking_fps = true;
                }

                // adas_linepos holds x,y: 120,340 gives [120, 340]. A value without a comma is
                // skipped with continue, which only moves on to the next entry.
                if (key.equalsIgnoreCase("adas_linepos")) {
                    int idx = cont.indexOf(',');
                    if (idx < 0)
                        continue;

                    String val_x = cont.substring(0, idx);
                    String val_y = cont.substring(idx + 1, cont.length());

                    int linepos[] = new int[2];

                    linepos[0] = Integer.parseInt(val_x);
                    linepos[1] = Integer.parseInt(val_y);
                    LOGS.d(CLASS_NAME, "[" + new Throwable().getStackTrace()[0].getLineNumber() + "] " + linepos[0] + "/" + linepos[1]);
                    bbinfo.setAdas_linepos(linepos);
                }

                // adas_guide_line is split on commas and needs at least two numeric parts; with
                // fewer parts the array access throws ArrayIndexOutOfBoundsException.
                if (key.equalsIgnoreCase("adas_guide_line")) {
                    String[] split = cont.split(",");
                    String val_x = split[0];
                    String val_y = split[1];
                    int linepos[] = new int[2];
                    linepos[0] = Integer.parseInt(val_x);
                    linepos[1] = Integer.parseInt(val_y);
                    LOGS.d(CLASS_NAME, "[" + new Throwable().getStackTrace()[0].getLineNumber() + "] " + linepos[0] + "/" + linepos[1]);
                    bbinfo.setAdas_guide_line(linepos);
                }

                // videomode is stored whole. The resolution number is the text before '@' minus
                // its last character, so a value such as 1080P@30 gives 1080. Without '@', at_idx
                // is -1 and substring throws.
                if (key.equalsIgnoreCase("videomode")) {
                    bbinfo.setTotal_resolution(cont);

                    int at_idx = cont.indexOf("@");
                    String video_res = cont.substring(0, at_idx - 1);
                    LOGS.d(CLASS_NAME, "[" + new Throwable().getStackTrace()[0].getLineNumber() + "] " + "resolution" + Integer.parseInt(video_res));
                    bbinfo.setResolution(Integer.parseInt(video_res));

                }

                // Copied into the field only after the loop, and only when the key was present.
                if (key.equalsIgnoreCase("multi_storage")) {
                    multi_storage = cont;
                }

                if (key.equalsIgnoreCase("not_support_event_rec_5sec")) {
                    flag_not_support_event_rec_5sec = Integer.parseInt(cont) == 1;
                }

                if (key.equalsIgnoreCase("manual_folder")) {
                    manual_folder = Integer.parseInt(cont);
                }

                if (key.equalsIgnoreCase("locker_folder")) {
                    locker_folder = Integer.parseInt(cont);
                }

                if (key.equalsIgnoreCase("support_format")) {
                    support_format = Integer.parseInt(cont);
                }
                if (key.equalsIgnoreCase("support_parking_off")) {
                    parking_off = Integer.parseInt(cont);
                }
                if (key.equalsIgnoreCase("use_mile")) {
                    mile = Integer.parseInt(cont);
                }
            }
            dataManager.setSupport_format(support_format);

            if (flag_event_dir)
                dataManager.setEventFolder(1);
            else
                dataManager.setEventFolder(0);

            dataManager.setManual_folder(manual_folder);
            dataManager.setLocker_folder(locker_folder);

            // fwPrefix stays null when the key is absent, and that null is written to bbinfo.
            bbinfo.setFWPreFix(fwPrefix);
            bbinfo.setVersion(ver_val);

            // The version is stored in DataManager before the dataManager.compVersion(1, 0, 3)
            // call below.
            this.dataManager.setVersion(ver_val);

            if (multi_storage != null) {
                setMulti_storage(multi_storage);
            }

            bbinfo.setSupportNotifyService(flag_supportevent);
            bbinfo.setSupport_adas(flag_adas);
            bbinfo.setSupport_adas_guide(flag_adas_guide);
            bbinfo.setSupport_cloud(flag_cloud);
            bbinfo.setSupport_no_rear(flag_no_rear_camera);
            bbinfo.setSupport_impact_10(flag_use_impact_10);
            bbinfo.setSupport_fps_ja(flag_fps_ja);
            bbinfo.setSupport_inside(flag_inside);
            dataManager.set_no_rear(flag_no_rear_camera);
            bbinfo.setSupport_obd(obd_value);
            bbinfo.setSupport_50fps(flag_50fps);
            bbinfo.setSupport_parking_off_1m(flag_parking_off_1m);
            bbinfo.setNot_support_event_rec_5sec(flag_not_support_event_rec_5sec);
            bbinfo.setSupport_osd_speed_onoff(flag_osd_onoff);
            bbinfo.setSupport_left_right(flag_left_right);
            bbinfo.setSupport_audio_rec_always_off(flag_audio_rec_always_off);
            bbinfo.setSupport_oem_mirror(flag_oem_mirror);

            bbinfo.setSupport_parking_off(parking_off);
            bbinfo.setUse_mile(mile);
            bbinfo.setSupport_parking_fps(flag_parking_fps);
            boolean bSupport_ver103 = this.dataManager.compVersion(1, 0, 3);
            // The echoed length acknowledges the info block and goes out before the optional frame
            // rate.
            int sendValue = sendBinary(ByteUtil.int2byte(data_size, 0));

            if (sendValue < 0) {
                LOGS.e(CLASS_NAME, "transfer return -2");
                return -2;
            }
            if (bSupport_ver103) {
                // frame rate is encoded as hundreds and units, limited for single rear camera devices
                int frame;
                frame = dataManager.get_frame_rate();
                if (val_maxch == 1){
                    int frame1 = (frame/100);
                    int frame2 = (frame%100);

                    frame1 = frame1 > 25 ? 25 : frame1;
                    frame2 = frame2 > 20 ? 20 : frame2;

                    frame = frame1*100 + frame2;
                }

                LOGS.w(CLASS_NAME, "[" + new Throwable().getStackTrace()[0].getLineNumber() + "] " + "frame : " + frame);

                sendValue = sendBinary(ByteUtil.int2byte(frame, 0));
                if (sendValue < 0) {
                    LOGS.e(CLASS_NAME, "transfer return -2");
                    return -2;
                }
            }

            // fw_flag is 1 only when a fwprefix key was seen. The time is formatted in the phone's
            // default time zone as yyyy-MM-dd HH:mm:ss and sent through changepass's 0x012C
            // request; the result of that call is not checked.
            if (fw_flag == 1) {
                // devices reporting a firmware prefix get the phone time
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                changepass("systemtime=" + sdf.format(new Date()));
            }

            // Stored last, after the mapping applied while parsing; with the OEM mapping a
            // reported 2 arrives here as 1.
            this.dataManager.set_rear_camera(val_maxch);

            return 0;

        } else
            return -1;
    }

    // keep-alive check of the camera connection
    public int sendPingCommand() {
        // Holds the instance lock for the whole exchange: request 0x010D, an empty length-prefixed
        // string, then a 1-byte acknowledgement. The playback loop calls it after more than 300
        // idle sleeps of 100 ms.
        synchronized (this) {
            if (dvrPC == null) {
                LOGS.e(CLASS_NAME, "sendPingCommand return -1");
                return -1;
            }

            int sendValue = sendRequest(0x010D, 0);
            if (sendValue < 0) {
                LOGS.e(CLASS_NAME, "sendPingCommand return -2");
                return -2;
            }

            this.sendString("");
            int nValue = recvAck();
            if (nValue < 0) {
                LOGS.e(CLASS_NAME, "sendPingCommand return -3");
                return -3;
            }

            return 0;
        }
    }


    /**
     * Sends a SYNCPK with func and value, reads one SYNCPK back and returns the reply's param. -1
     * and -2 are send and receive failures, but a negative param from the device comes back the
     * same way, so callers in this class treat any negative value as failure.
     */
    private int sendRequest(int func, int value) {

        SYNCPK req = new SYNCPK(func, value);

        byte[] res_b = new byte[SYNCPK.getSize()];

        int recvValue = 0;
        int sendValue = 0;

        sendValue = sendBinary(req.getByte());

        if (sendValue < 0)
            return -1;

        recvValue = recvBinary(res_b, SYNCPK.getSize(), true);
        if (recvValue < 0)
            return -2;

        SYNCPK res = new SYNCPK(res_b);

        return res.getParam();
    }

    /**
     * Sends the request packet without reading a reply; returns 1 after a successful send and -1
     * otherwise.
     */
    private int sendRequestNoResponse(int func, int value) {

        SYNCPK req = new SYNCPK(func, value);

        int sendValue = 0;

        sendValue = sendBinary(req.getByte());

        if (sendValue < 0)
            return -1;

        return 1;
    }

    /**
     * Reads a single acknowledgement byte; its value is not examined.
     */
    private int recvAck() {
        int recvValue = 0;

        byte[] ack = new byte[1];

        recvValue = recvBinary(ack, 1, true);
        if (recvValue < 0) {
            LOGS.e(CLASS_NAME, "recvAck return -1");
            return -1;
        }
        return 0;
    }

    /**
     * Frames a string as a 4-byte length followed by its bytes in the platform default charset, so
     * the length counts bytes, not characters. Write errors are caught and printed and nothing is
     * returned, so a failure here only shows up in later reads.
     */
    public void sendString(String str) {
        try {
            outputStream.write(ByteUtil.int2byte(str.getBytes().length, 0));
            outputStream.write(str.getBytes());
            outputStream.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Response packets use func 2 with the code in the param field; the login methods pick their
     * handshake variant through this code.
     */
    public int sendResponseCode(int code) {
        SYNCPK res = new SYNCPK(2, code);
        if (sendBinary(res.getByte()) < 0) {
            LOGS.e(CLASS_NAME, "sendResponseCode return -1");
            return -1;
        }
        return 0;
    }

    /**
     * Sends a SYNCPK with func 0x0136 and param 0; only the send outcome is checked, and no reply
     * is read.
     */
    public int sendOKCode() {
        SYNCPK res = new SYNCPK(0x0136, 0);
        if (sendBinary(res.getByte()) < 0) {
            LOGS.e(CLASS_NAME, "sendResponseCode return -1");
            return -1;
        }
        return 0;
    }

    /**
     * Receives the selected recording and feeds DataManager's queues: video frames go to
     * AllencodeDataInfos with their frame index and the total, location frames (id 3) and OBD
     * frames (id 6) to their own queues. The loop also runs flow control, sending PLAY 0 above the
     * high queue level and PLAY 1 below the low one. It handles pause, resume, seek, backup and
     * file change requests raised through the outer fields.
     */
    public class PlayBackStreamThread extends Thread {

        /**
         * Channel flags read from the NSCP object when run starts and used for the first PLAY
         * command.
         */
        private int videoChFlag = 0;
        boolean next_i_frame;
        /**
         * This queue is only cleared before a seek; frames are queued in AllencodeDataInfos.
         */
        private Queue<DataManagerStructure.EncodeDataInfo> encodeDataInfos = dataManager.getEncodeData();
        private BlockingQueue<DataManagerStructure.EncodeDataAllInfo> AllencodeDataInfos = dataManager.getAllEncodeData();
        private BlockingQueue<DataManagerStructure.Location> locationInfo = dataManager.getLocationData();
        private BlockingQueue<DataManagerStructure.OBD_DATA> OBDInfo = dataManager.getOBDData();
        private Protocol.DVRPC dvrPC;
        Protocol.CH_STAT[] m_StatValues;
        String errCode;
        /**
         * 0 means no reply is awaited, 1 that a file-change pause was sent, 2 that a user pause
         * was sent, and 3 that backup playback is running. Values 1 to 3 make the loop turn the
         * next negative reply into -30 and handle it in the -30 branch.
         */
        int wait_recv_end;

        Handler loadingHandler;

        int skip = 0;
        /**
         * Only stored and returned by its accessors.
         */
        int channelCheckNumber = -1;

        public PlayBackStreamThread(Protocol.DVRPC tDvrPC) {
            dvrPC = tDvrPC;
            m_StatValues = dvrPC.getCh_stat();
        }

        public BlockingQueue<DataManagerStructure.Location> getLocationInfo(){
            return locationInfo;
        }
        public BlockingQueue<DataManagerStructure.OBD_DATA> getOBDInfo(){
            return OBDInfo;
        }

        /**
         * Sets the run flag and the channel reset flag before start(), so isThreadStarted is true
         * from this call on and the loop condition holds when run begins.
         */
        public void threadStart() {
            dvrPC.getNscpObj().setRunPbStream(true);
            dvrPC.getNscpObj().setResetVideoChannelSel(true);
            start();
        }

        public boolean isThreadStarted() {
            return dvrPC.getNscpObj().isRunPbStream();
        }

        /**
         * Only raises stop_thread; the loop clears the run flag on its next pass, so a thread
         * blocked in recvBinary notices the request after that read returns.
         */
        public void threadStop() {
            stop_thread = true;
        }

        public int getChannelCheckNumber() {
            return channelCheckNumber;
        }

        public void setChannelCheckNumber(int channelCheckNumber) {
            this.channelCheckNumber = channelCheckNumber;
        }

        public long get_tick_count() {
            return SystemClock.elapsedRealtime();
        }

        /**
         * Sends rec_stop through bb_SetStatus(true), opens the recording with bb_SelectRecList and
         * starts it with PLAY 1, then loops while the NSCP run flag is set. Each pass first
         * handles commands and flow control, then reads one 4-byte reply. A non-negative reply is
         * a frame index followed by a CFS_FRAME header and payload. Afterwards it sends rec_start,
         * drains the socket and clears threadRunning.
         */
        @Override
        public void run() {
            threadRunning = true;
            int recvValue = 0;

            FrameHeader.CFS_FRAME cfs_frame;

            // Starts from an empty frame queue, so it holds only frames of this playback.
            AllencodeDataInfos.clear();

            mframe_index = 0;

            next_i_frame = false;
            changeDateTime = false;
            pause_thread = false;
            videoChFlag = dvrPC.getNscpObj().getVideoChFlags();

            stop_thread = false;
            file_change = false;

            // 2 is the idle value that means no command is pending.
            user_pause = 2;
            wait_recv_end = 0;

            bb_SetStatus(true);
            queue_reset = false;
            saveStop = false;
            savePause = false;

            stop_queuesize = 0;

            // The two levels form a hysteresis: with, say, a high level of 300 and a low level of
            // 100, PLAY 0 goes out once the queue exceeds 300 and PLAY 1 once it falls below 100.
            int queue_highlevel = dataManager.get_queue_highlevel();
            int queue_lowlevel = dataManager.get_queue_lowlevel();

            // A non-positive count leaves mtotal_frame unchanged and sends no PLAY command before
            // the loop starts reading.
            int num = bb_SelectRecList();

            if (num > 0) {
                mtotal_frame = num;
                bb_SelectRecPlay(3, 30, videoChFlag, true);
            }

            LOGS.d("syd_STREAM", "New PB Stream");

            // channel flags the queued frames belong to
            int prev_ch = 1;
            // 1: paused because the queue was full, 2: pause answered, waiting until the queue drains
            int queue_full = 0;
            // "PLAY 0" has been sent to the device
            boolean pause_st = false;
            // idle loop counter, a ping is sent after about 30 seconds
            int idleCount = 0;

            while (dvrPC.getNscpObj().isRunPbStream()) {
                LOGS.d("syd_STREAM", "STREAM RUNNING");

                if (queue_reset) {
                    queue_reset = false;
                    AllencodeDataInfos.clear();
                }

                // Clearing the run flag and continuing ends the loop at its while test, so the
                // cleanup after the loop still runs.
                if (stop_thread || saveStop) {
                    LOGS.d("syd_STREAM", "saveStop : " + saveStop);
                    LOGS.d("syd_STREAM", "stop_thread : " + stop_thread);
                    LOGS.d("syd_STREAM", "stop");
                    dvrPC.getNscpObj().setRunPbStream(false);
                    continue;
                }

                LOGS.d("STREAM", "queue size = " + AllencodeDataInfos.size());

                // Forces the pause path: recvValue becomes STREAM_PAUSED, which the user_pause 0
                // branch below turns into -30, and pause_st is cleared so that PLAY 0 is sent.
                if (savePause) {
                    wait_recv_end = 0;
                    user_pause = 0;
                    savePause = false;
                    changeDateTime = false;
                    pause_st = false;
                    recvValue = STREAM_PAUSED;
                }

                // Commands and flow control are handled only when no reply is awaited; otherwise
                // the -30 branch below decides what happens.
                if (wait_recv_end == 0) {
                    if (pause_thread) {
                        LOGS.d("syd", "VIEW_FRAME_TEST backUp = " + backup);
                        LOGS.d("VIEW_FRAME_TEST", "stop_queuesize = " + stop_queuesize + " queue size = " + AllencodeDataInfos.size());
                        // The park ends when the queue grows past the size recorded when it began,
                        // or when set_playstop(false) clears the flag.
                        if (AllencodeDataInfos.size() > stop_queuesize) {
                            pause_thread = false;
                        }

                        try {
                            sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        if (idleCount++ > 300) {
                            sendPingCommand();
                            idleCount = 0;
                        }
                        continue;
                    }

                    // queue_full 2 means the overflow pause has been answered. The loop sleeps
                    // until the queue falls below the low level, resets the state to 0, and the
                    // next pass sends PLAY 1 because pause_st is still true.
                    if (queue_full == 2) {
                        if (AllencodeDataInfos.size() < queue_lowlevel) {
                            queue_full = 0;
                            continue;
                        }
                        try {
                            sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        if (idleCount++ > 300) {
                            sendPingCommand();
                            idleCount = 0;
                        }
                        continue;
                    }

                    // Pause: PLAY 0 is sent unless one is already active, and the reply is awaited
                    // in wait_recv_end 2. recvValue is set to -30 only for a pause from savePause;
                    // a pause from set_playpause(0) waits for the device's negative reply instead.
                    if (user_pause == 0) {
                        if (recvValue == STREAM_PAUSED)
                            recvValue = -30;

                        user_pause = 2;

                        if (!pause_st) {
                            bb_SelectRecPlay(2, 30, dvrPC.getNscpObj().getVideoChFlags(), true);
                            pause_st = true;
                        }

                        wait_recv_end = 2;
                        continue;
                    } else if (user_pause == 1) {
                        user_pause = 2;
                        bb_SelectRecPlay(3, 30, dvrPC.getNscpObj().getVideoChFlags(), true);
                        pause_st = false;
                    } else if (user_pause == 3) {
                        user_pause = 2;
                        bb_SelectRecPlay(1, mframe_index, dvrPC.getNscpObj().getVideoChFlags(), true);
                        bb_SelectRecPlay(3, 30, dvrPC.getNscpObj().getVideoChFlags(), true);
                        pause_st = false;
                    } else if (user_pause == 4) {
                        user_pause = 2;
                    } else {
                        // playing: pause the device while the queue is above the high level
                        Log.v("ksy", "AllencodeDataInfos.size() = " + AllencodeDataInfos.size());
                        if (AllencodeDataInfos.size() > queue_highlevel) {
                            if (!pause_st) {
                                bb_SelectRecPlay(2, 30, dvrPC.getNscpObj().getVideoChFlags(), true);
                                pause_st = true;
                                // queue_full 1 marks this pause as caused by overflow; the next
                                // negative reply moves it to 2.
                                queue_full = 1;
                            }
                        } else if (AllencodeDataInfos.size() < queue_lowlevel && pause_st) {
                            bb_SelectRecPlay(3, 30, dvrPC.getNscpObj().getVideoChFlags(), true);
                            pause_st = false;
                        }
                    }

                    // Seek or reload request raised by set_frame_index or by a failed read.
                    if (changeDateTime) {

                        LOGS.d("STREAM", "file change = " + file_change);
                        // With file_change set, the device is paused first and wait_recv_end 1
                        // makes the -30 branch reload the record list; the seek position itself is
                        // not used.
                        if (file_change) {
                            file_change = false;
                            changeDateTime = false;
                            wait_recv_end = 1;
                            if (!pause_st) {
                                bb_SelectRecPlay(2, 30, dvrPC.getNscpObj().getVideoChFlags(), true);
                                queue_full = 1;
                                pause_st = true;
                            }
                            idleCount = 0;
                            continue;
                        }

                        changeDateTime = false;
                        // A seek clears encodeDataInfos, and also AllencodeDataInfos when the
                        // channel flags differ from those of the last seek, so the queue does not
                        // mix frames of different channel sets.
                        encodeDataInfos.clear();
                        int chFlags = dvrPC.getNscpObj().getVideoChFlags();
                        if (prev_ch != chFlags) {
                            AllencodeDataInfos.clear();
                            prev_ch = chFlags;
                        }

                        // changeTime is a percentage of the whole file
                        int seekFrame = changeTime * mtotal_frame / 100;

                        // Example: 50 percent of 900 frames seeks to frame 450; 100 percent gives
                        // 900, which is clamped to the last frame, 899.
                        if (seekFrame >= mtotal_frame)
                            seekFrame = mtotal_frame - 1;

                        // Backup uses GOTO with PLAY 2 and sets wait_recv_end 3; a normal seek
                        // uses GOTO with PLAY 1 and awaits no reply.
                        if (backup) {
                            backup = false;
                            bb_SelectRecPlay(4, seekFrame, dvrPC.getNscpObj().getVideoChFlags(), true);
                            wait_recv_end = 3;
                        } else {
                            bb_SelectRecPlay(1, seekFrame, dvrPC.getNscpObj().getVideoChFlags(), true);
                        }
                    }
                } else if (recvValue == -30) {
                    // File change: reopens the record list with the current bbfid and bbeid,
                    // restarts at frame 0 and plays. A non-positive count leaves the device
                    // paused.
                    if (wait_recv_end == 1) {
                        wait_recv_end = 0;
                        num = bb_SelectRecList();

                        if (num > 0) {
                            mtotal_frame = num;
                            mframe_index = 0;
                            bb_SelectRecPlay(3, 30, dvrPC.getNscpObj().getVideoChFlags(), true);
                            pause_st = false;
                        }
                    } else if (wait_recv_end == 2) {
                        // A seek during a user pause: user_pause 4 lets the next pass fall through
                        // to the seek handling, and DataManager is told that playback resumes.
                        if (changeDateTime) {
                            wait_recv_end = 0;
                            user_pause = 4;
                            dataManager.set_playback_play(true);
                            continue;
                        }
                        // Stays paused, sleeping and pinging, until set_playpause(1) arrives; then
                        // PLAY 1 is sent.
                        if (user_pause != 1) {
                            try {
                                sleep(100);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            if (idleCount++ > 300) {
                                sendPingCommand();
                                idleCount = 0;
                            }
                            continue;
                        }
                        wait_recv_end = 0;
                        user_pause = 2;
                        bb_SelectRecPlay(3, 30, dvrPC.getNscpObj().getVideoChFlags(), true);
                        pause_st = false;
                    } else if (wait_recv_end == 3) {
                        wait_recv_end = 0;
                        stop_queuesize = AllencodeDataInfos.size();
                        LOGS.d("syd_pause", "wait_recv_end == 3 BackUp");
                        pause_thread = true;
                        continue;
                    }
                } else if (wait_recv_end == 3 && AllencodeDataInfos.size() > queue_highlevel) {
                    while (AllencodeDataInfos.size() > queue_lowlevel) {
                        try {
                            sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }

                idleCount = 0;

                if (!dvrPC.getNscpObj().isRunPbStream()) {
                    break;
                }
                LOGS.d("STREAM", "recvBytes");

                byte[] res_b = new byte[4];

                // A failed 4-byte read is followed by a 12-byte read whose content is discarded,
                // and changeDateTime forces a new seek to the last changeTime.
                if (recvBinary(res_b, 4, true) < 0) {
                    LOGS.d("STREAM", "recvBytes inside");
                    recvBinary(new byte[12], 12, true);
                    changeDateTime = true;
                    continue;
                }

                recvValue = ByteUtil.byte2int(res_b, 0);
                LOGS.v("ksy", "frame_res " + recvValue);

                // a negative value ends the current file or acknowledges a command
                if (recvValue < 0) {
                    // End of file, unless this is the device's pause reply. With no command
                    // pending the loop parks on pause_thread; in backup mode the index stops at
                    // the last frame and the dialog flag is raised.
                    if (recvValue != STREAM_PAUSED) {
                        if (user_pause == 2) {
                            stop_queuesize = AllencodeDataInfos.size();
                            LOGS.d("syd_pause", "user_pause == 2 자동 파일 끝");
                            pause_thread = true;
                        }
                        LOGS.d("syd_pause", "BackUp = " + backup);
                        if (backup) {
                            avi_dialog_popup = true;
                        }

                        if (wait_recv_end == 3) {
                            mframe_index = mtotal_frame - 1;
                            avi_dialog_popup = true;
                        } else {
                            mframe_index = mtotal_frame;
                        }
                    }

                    if (wait_recv_end != 0)
                        recvValue = -30;

                    // The overflow pause is now acknowledged, and the loop waits for the queue to
                    // drain.
                    if (queue_full == 1)
                        queue_full = 2;
                } else {

                    // A non-negative reply is the frame index; the CFS_FRAME header and a payload
                    // of the length it names follow.
                    mframe_index = recvValue;
                    byte[] header_b = new byte[FrameHeader.CFS_FRAME.SIZE];
                    if (recvBinary(header_b, FrameHeader.CFS_FRAME.SIZE, true) < 0)
                        continue;

                    cfs_frame = new FrameHeader.CFS_FRAME(header_b);
                    Log.v("ks", "frame frameID = " + cfs_frame.getframeframeid() + "  length = " + cfs_frame.getframelength() + "  ch = " + cfs_frame.getframechannel() + "  dvrPC.getNscpObj().getVideoChFlags() = " + dvrPC.getNscpObj().getVideoChFlags());

                    int frame_length = cfs_frame.getframelength();

                    // Lengths outside 1 to 200,000,000 are skipped without reading the payload.
                    if (frame_length > 200000000 || frame_length <= 0) {
                        continue;
                    }

                    byte[] data_b = new byte[frame_length];

                    if (recvBinary(data_b, frame_length, true) < 0) {
                        continue;
                    }

                    // Frame ids above 2 carry side data, not video, and are never queued as video
                    // frames.
                    if (cfs_frame.getframeframeid() > 2) {

                        switch (cfs_frame.getframeframeid()) {
                            case 3: {
                                // Location payload: longitude at offset 64 and latitude at offset
                                // 72, each an 8-byte double converted with nmea_ndeg2degree.
                                double lon = Protocol.ByteUtil.nmea_ndeg2degree(Protocol.ByteUtil.toDouble(Protocol.ByteUtil.divideByteArray(data_b, 64, 8)));
                                double lat = Protocol.ByteUtil.nmea_ndeg2degree(Protocol.ByteUtil.toDouble(Protocol.ByteUtil.divideByteArray(data_b, 72, 8)));

                                locationInfo.offer(new DataManagerStructure.Location(lat, lon));
                            }
                            break;

                            case 6: {
                                // The byte at offset 63 selects the OBD record kind. 1 is PID
                                // data: rpm, speed, temperature and MAF floats at offsets 0 to 15,
                                // then a short, an int and a short. Any other value is a DTC
                                // record. Fields a record kind does not carry are filled with -1
                                // or NUL.
                                char data_type = Protocol.ByteUtil.byteArrayToChar(Protocol.ByteUtil.divideByteArray(data_b, 63, 1));
                                if (data_type == 1) { // PID
                                    float rpm, speed, temp, maf;
                                    int d_long = 0;
                                    int tick = 0;
                                    int keepalive = -1;

                                    rpm = Protocol.ByteUtil.byteArrayToFloat(Protocol.ByteUtil.divideByteArray(data_b, 0, 4));
                                    speed = Protocol.ByteUtil.byteArrayToFloat(Protocol.ByteUtil.divideByteArray(data_b, 4, 4));
                                    temp = Protocol.ByteUtil.byteArrayToFloat(Protocol.ByteUtil.divideByteArray(data_b, 8, 4));
                                    maf = Protocol.ByteUtil.byteArrayToFloat(Protocol.ByteUtil.divideByteArray(data_b, 12, 4));

                                    d_long = Protocol.ByteUtil.byte2short(Protocol.ByteUtil.divideByteArray(data_b, 16, 2), 0);
                                    tick = Protocol.ByteUtil.byte2int(Protocol.ByteUtil.divideByteArray(data_b, 18, 4), 0);
                                    keepalive = Protocol.ByteUtil.byte2short(Protocol.ByteUtil.divideByteArray(data_b, 22, 2), 0);

                                    OBDInfo.offer(new DataManagerStructure.OBD_DATA(data_type, rpm, speed, temp, maf, d_long, tick, keepalive, '\0', '\0', '\0', '\0', -1, -1.0F, -1));
                                } else { // DTC
                                    char dtcs, item1, item2, item3;
                                    int tick_after_clear;
                                    float distance_after_clear;
                                    int errorcode;

                                    dtcs = Protocol.ByteUtil.byteArrayToChar(Protocol.ByteUtil.divideByteArray(data_b, 0, 1));
                                    item1 = Protocol.ByteUtil.byteArrayToChar(Protocol.ByteUtil.divideByteArray(data_b, 1, 1));
                                    item2 = Protocol.ByteUtil.byteArrayToChar(Protocol.ByteUtil.divideByteArray(data_b, 2, 1));
                                    item3 = Protocol.ByteUtil.byteArrayToChar(Protocol.ByteUtil.divideByteArray(data_b, 3, 1));

                                    tick_after_clear = Protocol.ByteUtil.byte2int(Protocol.ByteUtil.divideByteArray(data_b, 4, 4), 0);
                                    distance_after_clear = Protocol.ByteUtil.byteArrayToFloat(Protocol.ByteUtil.divideByteArray(data_b, 8, 4));
                                    errorcode = Protocol.ByteUtil.byte2short(Protocol.ByteUtil.divideByteArray(data_b, 12, 2), 0);
                                    OBDInfo.offer(new DataManagerStructure.OBD_DATA(data_type, -1.0F, -1.0F, -1.0F, -1.0F, -1, -1, -1, dtcs, item1, item2, item3, tick_after_clear, distance_after_clear, errorcode));
                                }
                                break;
                            }
                        }

                        continue;
                    }

                    // Frames that arrive while a seek is pending belong to the old position and
                    // are dropped.
                    if (changeDateTime) continue;

                    // Each queued header carries its own index and the total, so consumers get the
                    // position with every frame.
                    cfs_frame.setframeIdx(mframe_index);
                    cfs_frame.setTotalFrame(mtotal_frame);

                    LOGS.v("SOCKET FRAME TEST", "total = " + mtotal_frame + " frame idx = " + mframe_index);

                    AllencodeDataInfos.offer(new DataManagerStructure.EncodeDataAllInfo(cfs_frame, data_b));

                    // the first queued frame starts the renderer
                    if (AllencodeDataInfos.size() == 1) {
                        dataManager.callRender();
                    }
                }

            }

            // After the loop, rec_start is sent through bb_SetStatus(false), and the socket is
            // drained before threadRunning is cleared, so playback_stop's wait covers the drain.
            bb_SetStatus(false);

            clearInputStream();

            threadRunning = false;
        }


        /**
         * Reads up to 512 bytes of key=value text and returns the last errcode value found, 0 when
         * text arrives without errcode, and -1 when nothing arrives.
         */
        private int recvErrcode() {
            str = recvText(512);
            int val = 0;
            if (str != null && str.length() > 0) {
                while (str != null && str.length() > 0 && splitKey() >= 0) {
                    if (key.equalsIgnoreCase("errcode")) {
                        val = Integer.parseInt(cont);
                    }
                }
            } else
                return -1;

            return val;
        }

        private int clearInputStream() {
            // drains the input stream until it stays empty for five checks in a row
            int softerror = 0;
            int read = 0;
            try {
                do {
                    read = inputStream.available();

                    if (read == 0) {
                        softerror++;
                        sleep(100);
                    } else {
                        // Skipping the bytes reported by available() resets the quiet count, so
                        // steady traffic keeps the loop running; once the stream is quiet it
                        // returns after about 500 ms.
                        inputStream.skip(read);
                        softerror = 0;
                    }
                } while (read != 0 || softerror < 5);

                return 0;
            } catch (Exception e) {
                e.printStackTrace();
            }

            return -1;
        }

        /**
         * Sends the NUL-terminated subsession_teardown text through sendText and returns its
         * result.
         */
        private int cprocSubsessionTeardown() {
            return sendText("subsession_teardown\0");
        }

        /**
         * Same for streaming_stop, with any negative result mapped to -1.
         */
        private int cprocStreamingStop() {
            int sendResult = 0;

            sendResult = sendText("streaming_stop\0");
            if (sendResult < 0) return -1;

            return 0;
        }
    }

    /**
     * Asks the thread to stop and polls threadRunning up to 100 times at 30 ms, about three
     * seconds in all. The reference is dropped even when the wait runs out, so a later
     * playback_start builds a new thread. Always returns 0.
     */
    public int playback_stop() {
        if (pbthread != null) {
            pbthread.threadStop();
            int count = 100;
            while (count-- > 0) {
                if (threadRunning) {
                    try {
                        Thread.sleep(30);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else {
                    break;
                }

            }

            pbthread = null;

        }

        return 0;
    }

    /**
     * Marks playback as active and starts the thread, creating it with the current DVRPC when none
     * exists.
     */
    public int playback_start() {

        is_playback = 1;
        LOGS.d("syd", "pbThread = " + pbthread);
        if (pbthread == null) {
            pbthread = new PlayBackStreamThread(dvrPC);
        }

        pbthread.threadStart();
        LOGS.d("syd", "playback_start Thread Start");

        return 0;
    }

    /**
     * Reads the NSCP run flag, which threadStart sets and the loop clears when it stops.
     */
    public boolean isStarted() {
        if (pbthread == null) {
            return false;
        }
        return pbthread.isThreadStarted();
    }

    /**
     * Only updates NSCP state; the playback loop reads the channel state when it sends its next
     * command.
     */
    public int changeChannel(int chid) {
        dvrPC.getNscpObj().setResetVideoChannelSel(true);
        dvrPC.getNscpObj().setSelectedChId(chid);
        return 0;
    }

    /**
     * The loop reads getVideoChFlags for each later PLAY or GOTO command, and a seek clears the
     * queue when the flags differ from those of the last seek.
     */
    public int changeChannelFlags(int channelFlags) {
        dvrPC.getNscpObj().setResetVideoChannelSel(true);
        dvrPC.getNscpObj().setVideoChFlags(channelFlags);
        return 0;
    }

    /**
     * Requests the first page with request 0x012F and the text -1,-1,R,100, followed by the event
     * filter and, when set, the storage. The device answers with a count and one length-prefixed
     * record per entry. arbrl is cleared and refilled, and the count is returned; a count of 0 or
     * less is returned as it is with arbrl empty.
     */
    public int bb_GetFirstRecList() {

        arbrl.clear();

        int sendValue = sendRequest(0x012F, 0);
        if (sendValue < 0)
            return -9;

        String rgs = "-1,-1,R,100";

        rgs += "," + normal_event;
        if (selected_storage != null) {
            rgs += "," + selected_storage;
        }

        sendString(rgs);
        byte[] res_b = new byte[4];
        int recvValue = recvBinary(res_b, 4, true);
        if (recvValue < 0)
            return -10;

        int listsize = ByteUtil.byte2int(res_b, 0);
        if (listsize <= 0)
            return listsize;

        // Each record is preceded by its own 4-byte length, 46 or 49; any other length stops with
        // -12 and keeps the entries already added.
        for (int i = 0; i < listsize; i++) {
            recvValue = recvBinary(res_b, 4, true);
            if (recvValue < 0)
                return -11;

            recvValue = ByteUtil.byte2int(res_b, 0);

            // record entries are 46 bytes, or 49 bytes with the start minute
            if (recvValue != 46 && recvValue != 49)
                return -12;

            // Record layout: ASCII digit fields with one separator byte between them: file id at 0
            // to 7, event id at 9 to 16, start and end year at 18 and 23, months at 28 and 31,
            // days at 34 and 37, start hour at 40, and in the 49-byte form the start minute at 47.
            // A non-numeric field makes Integer.valueOf throw.
            if (recvValue == 46) {

                // The buffer is one byte larger than the record; only the record bytes are read
                // into it.
                res_b = new byte[47];

                recvValue = recvBinary(res_b, 46, true);

                if (recvValue < 0)
                    return -13;

                int fid = Integer.valueOf(new String(ByteUtil.divideByteArray(res_b, 0, 8)));
                int eid = Integer.valueOf(new String(ByteUtil.divideByteArray(res_b, 9, 8)));
                int s_year = Integer.valueOf(new String(ByteUtil.divideByteArray(res_b, 18, 4)));
                int e_year = Integer.valueOf(new String(ByteUtil.divideByteArray(res_b, 23, 4)));
                int s_month = Integer.valueOf(new String(ByteUtil.divideByteArray(res_b, 28, 2)));
                int e_month = Integer.valueOf(new String(ByteUtil.divideByteArray(res_b, 31, 2)));
                int s_day = Integer.valueOf(new String(ByteUtil.divideByteArray(res_b, 34, 2)));
                int e_day = Integer.valueOf(new String(ByteUtil.divideByteArray(res_b, 37, 2)));
                int s_hour = Integer.valueOf(new String(ByteUtil.divideByteArray(res_b, 40, 2)));

                BBRecList flist = new BBRecList(fid, eid, s_year, e_year, s_month,
                        e_month, s_day, e_day, s_hour);
                arbrl.add(flist);

            } else {

                res_b = new byte[50];

                recvValue = recvBinary(res_b, 49, true);

                if (recvValue < 0)
                    return -14;

                int fid = Integer.valueOf(new String(ByteUtil.divideByteArray(res_b, 0, 8)));
                int eid = Integer.valueOf(new String(ByteUtil.divideByteArray(res_b, 9, 8)));
                int s_year = Integer.valueOf(new String(ByteUtil.divideByteArray(res_b, 18, 4)));
                int e_year = Integer.valueOf(new String(ByteUtil.divideByteArray(res_b, 23, 4)));
                int s_month = Integer.valueOf(new String(ByteUtil.divideByteArray(res_b, 28, 2)));
                int e_month = Integer.valueOf(new String(ByteUtil.divideByteArray(res_b, 31, 2)));
                int s_day = Integer.valueOf(new String(ByteUtil.divideByteArray(res_b, 34, 2)));
                int e_day = Integer.valueOf(new String(ByteUtil.divideByteArray(res_b, 37, 2)));
                int s_hour = Integer.valueOf(new String(ByteUtil.divideByteArray(res_b, 40, 2)));
                int s_min = Integer.valueOf(new String(ByteUtil.divideByteArray(res_b, 47, 2)));

                BBRecList flist = new BBRecList(fid, eid, s_year, e_year, s_month,
                        e_month, s_day, e_day, s_hour, s_min);

                arbrl.add(flist);
            }
        }

        return listsize;

    }

    /**
     * Fetches the page after the last entry of arbrl; the request text starts with that entry's
     * fid and eid, followed by R,101. With an empty arbrl nothing is sent and 0 is returned.
     */
    public int bb_GetNextRecList() {
        int count = arbrl.size();
        if (count <= 0)
            return 0;
        int sendValue = sendRequest(0x012F, 0);
        if (sendValue < 0)
            return -9;

        BBRecList info = arbrl.get(count - 1);
        String rgs = info.getFid() + "," + info.getEid() + ",R,101";

        rgs += "," + getGetListEvent();
        if (getSelected_storage() != null) {
            rgs += "," + getSelected_storage();
        }

        sendString(rgs);

        byte[] res_b = new byte[4];
        int recvValue = recvBinary(res_b, 4, true);
        if (recvValue < 0)
            return -10;

        int listsize = ByteUtil.byte2int(res_b, 0);

        if (listsize <= 0)
            return listsize;

        // the first entry repeats the last entry of the previous list
        for (int i = 0; i < listsize; i++) {
            recvValue = recvBinary(res_b, 4, true);
            if (recvValue < 0)
                return -11;

            recvValue = ByteUtil.byte2int(res_b, 0);

            if (recvValue != 46 && recvValue != 49)
                return -12;

            if (recvValue == 46) {

                res_b = new byte[47];

                recvValue = recvBinary(res_b, 46, true);

                if (recvValue < 0)
                    return -13;

                int fid = Integer.valueOf(new String(ByteUtil.divideByteArray(res_b, 0, 8)));
                int eid = Integer.valueOf(new String(ByteUtil.divideByteArray(res_b, 9, 8)));
                int s_year = Integer.valueOf(new String(ByteUtil.divideByteArray(res_b, 18, 4)));
                int e_year = Integer.valueOf(new String(ByteUtil.divideByteArray(res_b, 23, 4)));
                int s_month = Integer.valueOf(new String(ByteUtil.divideByteArray(res_b, 28, 2)));
                int e_month = Integer.valueOf(new String(ByteUtil.divideByteArray(res_b, 31, 2)));
                int s_day = Integer.valueOf(new String(ByteUtil.divideByteArray(res_b, 34, 2)));
                int e_day = Integer.valueOf(new String(ByteUtil.divideByteArray(res_b, 37, 2)));
                int s_hour = Integer.valueOf(new String(ByteUtil.divideByteArray(res_b, 40, 2)));

                // The repeated entry is skipped: a page of 5 entries adds 4 and returns 4.
                if (i != 0) {
                    BBRecList flist = new BBRecList(fid, eid, s_year, e_year, s_month, e_month, s_day, e_day, s_hour);
                    arbrl.add(flist);
                }
            } else {

                res_b = new byte[50];

                recvValue = recvBinary(res_b, 49, true);

                if (recvValue < 0)
                    return -14;

                int fid = Integer.valueOf(new String(ByteUtil.divideByteArray(res_b, 0, 8)));
                int eid = Integer.valueOf(new String(ByteUtil.divideByteArray(res_b, 9, 8)));
                int s_year = Integer.valueOf(new String(ByteUtil.divideByteArray(res_b, 18, 4)));
                int e_year = Integer.valueOf(new String(ByteUtil.divideByteArray(res_b, 23, 4)));
                int s_month = Integer.valueOf(new String(ByteUtil.divideByteArray(res_b, 28, 2)));
                int e_month = Integer.valueOf(new String(ByteUtil.divideByteArray(res_b, 31, 2)));
                int s_day = Integer.valueOf(new String(ByteUtil.divideByteArray(res_b, 34, 2)));
                int e_day = Integer.valueOf(new String(ByteUtil.divideByteArray(res_b, 37, 2)));
                int s_hour = Integer.valueOf(new String(ByteUtil.divideByteArray(res_b, 40, 2)));
                int s_min = Integer.valueOf(new String(ByteUtil.divideByteArray(res_b, 47, 2)));

                if (i != 0) {
                    BBRecList flist = new BBRecList(fid, eid, s_year, e_year, s_month, e_month, s_day, e_day, s_hour, s_min);
                    arbrl.add(flist);
                }
            }
        }
        // A count of 1 means only the repeated entry came back, so 0 is returned.
        return listsize - 1;

    }

    /**
     * These accessors index arbrl directly; an index outside the list throws
     * IndexOutOfBoundsException.
     */
    public String bb_GetRecData(int idx) {
        return arbrl.get(idx).getData();
    }

    public String bb_GetAviFileName(int idx) {
        return arbrl.get(idx).getAviFileName();
    }

    public String bb_GetAviDate(int idx) {
        return arbrl.get(idx).getDate();
    }

    public int bb_GetRecEventId(int idx) {
        return arbrl.get(idx).getEvent();
    }

    public int bb_GetRecfid(int idx) {
        return arbrl.get(idx).getFid();
    }

    public int bb_GetReceid(int idx) {
        return arbrl.get(idx).getEid();
    }

    public int bb_GetRecmaxch(int idx) {
        return arbrl.get(idx).getMaxch();
    }

    /**
     * Selects the recording that bb_SelectRecList opens next; this form records one channel.
     */
    public void bb_SetRecSelect(int fid, int eid) {
        bbfid = fid;
        bbeid = eid;
        bbmaxch = 1;
    }

    public void bb_SetRecSelect(int fid, int eid, int maxch) {
        bbfid = fid;
        bbeid = eid;
        bbmaxch = maxch;
        Log.v("ksy", "bb_SetRecSelect fid = " + bbfid + "  eid = " + bbeid + "  maxch = " + bbmaxch);
    }

    public int bb_GetRecMaxCh() {
        return bbmaxch;
    }

    public int get_test() {

        return getInputstreamDataSize();
    }

    /**
     * Opens the selected recording with request 0x0130 and the text fid,eid,event, plus the
     * storage when set. The playback thread uses the 4-byte reply as the total frame count; -10
     * and -11 mark send and receive failures.
     */
    public int bb_SelectRecList() {

        int sendValue = sendRequest(0x0130, 0);
        if (sendValue < 0)
            return -10;

        String rgs = bbfid + "," + bbeid + ",";

        rgs += getGetListEvent();
        if (getSelected_storage() != null) {
            rgs += "," + getSelected_storage();
        }
        sendString(rgs);

        Log.v("ksy", "bb_SelectRecList " + rgs);
        byte[] res_b = new byte[4];
        int recvValue = recvBinary(res_b, 4, true);
        if (recvValue < 0)
            return -11;

        return ByteUtil.byte2int(res_b, 0);
    }

    /**
     * Sends a playback command. The 0x0131 request is retried up to five times, each failed send
     * followed by a 4-byte -1. Channel flag 4 goes out as 3 and 8 as 4. Type 1 is GOTO and PLAY 1,
     * 2 is PLAY 0, 3 is PLAY 1, 4 is GOTO and PLAY 2; other types return -11 after the request was
     * sent. With move true it returns 1 without reading, which is how the playback thread calls
     * it.
     */
    public int bb_SelectRecPlay(int type, int index, int chflags, boolean move) {
        int sendValue = 0;
        int retry = 5;
        while (retry-- > 0) {
            sendValue = sendRequestNoResponse(0x0131, 0);
            if (sendValue >= 0)
                break;
            sendBinary(ByteUtil.int2byte(-1, 0));
        }

        byte[] res_b = new byte[4];

        if (chflags == 4) {
            chflags = 3;
        } else if (chflags == 8) {
            chflags = 4;
        }

        String rgs;

        if (type == 1) { // move
            rgs = "GOTO " + index;
            rgs += "\nPLAY 1";
            rgs += "\nCH " + chflags;
        } else if (type == 2) { // pause
            rgs = "PLAY 0";
            rgs += "\nCH " + chflags;
        } else if (type == 3) { // play
            rgs = "PLAY 1";
            rgs += "\nCH " + chflags;
        } else if (type == 4) { // backup
            rgs = "GOTO " + index;
            rgs += "\nPLAY 2";
            rgs += "\nCH " + chflags;
        } else {
            return -11;
        }

        sendString(rgs);

        Log.v("ksy", "bb_SelectRecPlay " + rgs);

        if (move) {
            return 1;
        }

        int recvValue = recvBinary(res_b, 4, true);
        if (recvValue < 0)
            return -12;

        return ByteUtil.byte2int(res_b, 0);

    }

    /**
     * Request 0x012D with the text ConfigData. The reply is a size and that many bytes, which are
     * read and discarded; returns the size or -10, -12 or -13.
     */
    public int bb_GetConfig() {

        int sendValue = sendRequest(0x012D, 0);
        if (sendValue < 0)
            return -10;

        sendString("ConfigData");

        byte[] res_b = new byte[4];
        int recvValue = recvBinary(res_b, 4, true);
        if (recvValue < 0)
            return -12;

        int size = ByteUtil.byte2int(res_b, 0);
        byte[] config_b = new byte[size];
        recvValue = recvBinary(config_b, size, true);
        if (recvValue < 0)
            return -13;

        return size;

    }

    /**
     * Sends request 0x0138 with rec_stop when val is true and rec_start when false, then reads a
     * 4-byte reply without checking it. The playback thread calls it with true at start and false
     * at the end.
     */
    public void bb_SetStatus(boolean val) {
        int sendValue = sendRequest(0x0138, 0);
        if (sendValue < 0)
            return;

        String rgs;
        if (val) {
            rgs = "rec_stop";
        } else {
            rgs = "rec_start";
        }

        sendString(rgs);

        byte[] res_b = new byte[4];
        recvBinary(res_b, 4, true);
    }

    /**
     * Same texts as bb_SetStatus, sent under request 0x013E.
     */
    public void bb_SetRec(boolean val) {

        int sendValue = sendRequest(0x013E, 0);
        if (sendValue < 0)
            return;

        String rgs;
        if (val) {
            rgs = "rec_stop";
        } else {
            rgs = "rec_start";
        }

        sendString(rgs);

        byte[] res_b = new byte[4];
        int recvValue = recvBinary(res_b, 4, true);
        if (recvValue < 0)
            return;
    }

    /**
     * Request 0x012E with GOTO val for type 1 or RESUME val for type 2, returning the device's
     * 4-byte reply; other types return -11 after the request was sent.
     */
    public int bb_SetConfig(int type, int val) {

        int sendValue = sendRequest(0x012E, 0);
        if (sendValue < 0)
            return -10;

        String rgs;

        if (type == 1) { // file goto
            rgs = "GOTO " + val;
        } else if (type == 2) {
            rgs = "RESUME " + val;

        } else {
            return -11;
        }

        sendString(rgs);

        byte[] res_b = new byte[4];
        int recvValue = recvBinary(res_b, 4, true);
        if (recvValue < 0)
            return -12;

        return ByteUtil.byte2int(res_b, 0);

    }

    public int get_frame_index() {
        return mframe_index;
    }

    public int get_total_frame() {
        return mtotal_frame;
    }

    /**
     * Requests a seek to the given percentage of the file; backupMode selects the backup mode.
     */
    public void set_frame_index(int percent, boolean backupMode) {
        // Only records the request; the playback thread performs the seek on its next pass in
        // which no reply is awaited.
        changeDateTime = true;
        changeTime = percent;
        backup = backupMode;
    }


    public void reset_total_frame() {
        mtotal_frame = 0;
    }

    public void reset_frame_index() {
        mframe_index = 0;
    }

    public boolean is_D1() {
        return is_D1;
    }

    /**
     * Sends an ADAS guide-line setting string under request 0x0142; a negative device reply maps
     * to -1 and a failed receive to -2.
     */
    public int ADAS_Guide_Line(String setting) {

        int sendValue = sendRequest(0x0142, 0);
        if (sendValue < 0)
            return -1;

        sendString(setting);

        byte[] res_b = new byte[4];
        int recvValue = recvBinary(res_b, 4, true);
        if (recvValue < 0)
            return -2;

        int result = ByteUtil.byte2int(res_b, 0);
        if (result < 0)
            return -1;

        return 0;
    }

    /**
     * Request 0x0190, returning the 4-byte value the device sends back.
     */
    public int OBD_get_reset_count() {
        int sendValue = sendRequest(0x0190, 0);
        if (sendValue < 0)
            return -1;
        byte[] res_b = new byte[4];
        int recvValue = recvBinary(res_b, 4, true);
        if (recvValue < 0)
            return -2;
        return ByteUtil.byte2int(res_b, 0);
    }

    /**
     * Request 0x0191 with type as the parameter, then the command string; the answer is
     * length-prefixed text. For types below 9 a bare FAIL means failure. For type 9 a SUCCESS or
     * FAIL answer is stored as the single entry. Otherwise custom_splitKey splits the text and
     * each key is stored under an increasing index, and the number stored becomes the menu count.
     */
    public int OBD_get_setting_menu_list(int type, String command) {
        int sendValue = sendRequest(0x0191, type);
        if (sendValue < 0)
            return -1;

        sendString(command);

        byte[] res_b = new byte[4];
        int recvValue = recvBinary(res_b, 4, true);
        if (recvValue < 0)
            return -2;

        int result = ByteUtil.byte2int(res_b, 0);
        res_b = new byte[result];
        recvValue = recvBinary(res_b, result, true);
        str = new String(ByteUtil.divideByteArray(res_b, 0, result));

        if (str != null && str.length() > 0) {
            if (type < 9) {
                if (str.equalsIgnoreCase("FAIL"))
                    return -1;
            }
        } else
            return -1;


        int list_cnt = 0;
        while (true) {
            if (str == null)
                break;
            if (str.length() <= 0)
                break;

            // type 9 (diagnosis status) answers with a bare SUCCESS or FAIL
            if (type == 9) {
                if (str.equalsIgnoreCase("SUCCESS") || str.equalsIgnoreCase("FAIL")) {
                    dataManager.set_obd_menu(type, list_cnt, str);
                    list_cnt++;
                    break;
                }
            }

            if (custom_splitKey() < 0)
                break;

            dataManager.set_obd_menu(type, list_cnt, key);
            list_cnt++;
        }

        dataManager.set_obd_menu_count(type, list_cnt);

        return 0;
    }

    /**
     * Request 0x0193: the reply text is stored whole as OBD info, and only an empty reply counts
     * as failure.
     */
    public int OBD_get_value(String command) {
        int sendValue = sendRequest(0x0193, 0);
        if (sendValue < 0)
            return -1;

        sendString(command);

        byte[] res_b = new byte[4];
        int recvValue = recvBinary(res_b, 4, true);
        if (recvValue < 0)
            return -2;

        int result = ByteUtil.byte2int(res_b, 0);
        res_b = new byte[result];
        recvValue = recvBinary(res_b, result, true);
        str = new String(ByteUtil.divideByteArray(res_b, 0, result));

        if (str == null || str.length() <= 0)
            return -1;

        dataManager.set_obd_info(str);

        return 0;
    }

    /**
     * Request 0x0194: the text is stored as statistics unless it is empty or FAIL.
     */
    public int OBD_get_statistics(String command) {
        int sendValue = sendRequest(0x0194, 0);
        if (sendValue < 0)
            return -1;

        sendString(command);

        byte[] res_b = new byte[4];
        int recvValue = recvBinary(res_b, 4, true);
        if (recvValue < 0)
            return -2;

        int result = ByteUtil.byte2int(res_b, 0);
        res_b = new byte[result];
        recvValue = recvBinary(res_b, result, true);
        str = new String(ByteUtil.divideByteArray(res_b, 0, result));

        if (str != null && str.length() > 0) {
            if (str.equalsIgnoreCase("FAIL"))
                return -1;
        } else
            return -1;

        dataManager.set_obd_statistics(str);

        return 0;
    }

    /**
     * Request 0x0195: handled the same way, with the text stored as diagnosis data.
     */
    public int OBD_get_etc(String command) {
        int sendValue = sendRequest(0x0195, 0);
        if (sendValue < 0)
            return -1;

        sendString(command);

        byte[] res_b = new byte[4];
        int recvValue = recvBinary(res_b, 4, true);
        if (recvValue < 0)
            return -2;

        int result = ByteUtil.byte2int(res_b, 0);
        res_b = new byte[result];
        recvValue = recvBinary(res_b, result, true);
        str = new String(ByteUtil.divideByteArray(res_b, 0, result));

        if (str != null && str.length() > 0) {
            if (str.equalsIgnoreCase("FAIL"))
                return -1;
        } else
            return -1;

        dataManager.set_obd_diagnosis(str);

        return 0;
    }


    public void saveFinish() {
    }


}
