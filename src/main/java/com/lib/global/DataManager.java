/*
 * Holds one process-wide DataManager that screens, sockets and stream threads share.
 * getInstance(Context) builds it from the application context, which reads the registered cameras
 * and the selected index back from private storage. getInstance() returns the same object, or
 * makes one with no context and an empty list when none exists yet. getManagerSocket and
 * getStreamSocket cache one socket pair for the selected camera at the Wi-Fi gateway and rebuild
 * both when either changes. The frame, location and OBD queues are the same objects on every call,
 * so producers and consumers meet through them; the many flags and values are plain fields that
 * one part of the app sets and another reads.
 */
package com.lib.global;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;

import com.ixderia.gnet.GL2JNIView;
import com.lib.network.socket.ManagerSocket;
import com.lib.network.socket.Protocol;
import com.lib.network.socket.StreamSocket;
import com.lib.network.wifi.WifiDataStruct;
import com.lib.playback.PlayBackListItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * App-wide state: the registered cameras and the selected one, the sockets of the connected
 * camera, the playback queues and flags, and the values the camera last reported.
 * Registered cameras are kept in the app's private file BB_FILE.
 */
public class DataManager {
    /**
     * Tag that LOGS receives for this class's error and debug lines.
     */
    private static final String CLASS_NAME = "DataManager";
    /**
     * File name under getFilesDir(); saveInstanceData writes it and the constructor reads it, and
     * both must keep the same order of values.
     */
    private static final String BB_FILE = "bb_list.dat";
    /**
     * Assigned only inside the synchronized getInstance methods.
     */
    private static DataManager instance;

    /**
     * The application context, because the getInstance methods pass only that or null;
     * getCameraAddress reads the Wi-Fi service through it, so it needs a non-null value.
     */
    private Context context;

    /**
     * loadInstanceData replaces this list with the one read from BB_FILE, and getInstance(Context)
     * on a new application swaps in a fresh object's list, so a reference taken earlier can point
     * to an old list.
     */
    private ArrayList<ArrayAdapters.BBListInfo> bbLists = new ArrayList<>();
    /**
     * Index into bbLists; loadInstanceData resets it to 0 when it is past the list's end, and
     * getSelectedInfo gives null for any index past the end.
     */
    private int selectBB = 0;
    private ArrayList<WifiDataStruct> wifiDataStructArrayList = new ArrayList<>();
    private ArrayList<PlayBackListItem> arbbList = new ArrayList<>();
    /**
     * Chosen entry of arbbList; starts at -1, which is not a list index.
     */
    private int selectList = -1;

    /**
     * The cached pair; only the synchronized getManagerSocket and getStreamSocket read and replace
     * it.
     */
    private ManagerSocket managerSocket;
    private StreamSocket streamSocket;
    /** Camera and address the current sockets were made for. */
    private ArrayAdapters.BBListInfo socketBB;
    /**
     * Dotted gateway address the cached sockets were made for; each getManagerSocket call compares
     * it with a fresh lookup.
     */
    private String socketAddress;

    /**
     * There is no setter for the queues, so every caller works on the same queue until
     * getInstance(Context) copies in a fresh object's queues.
     */
    private Queue<DataManagerStructure.EncodeDataInfo> encodeData = new LinkedBlockingQueue<>();
    private BlockingQueue<DataManagerStructure.EncodeDataAllInfo> allEncodeData = new LinkedBlockingQueue<>();
    /**
     * LinkedBlockingQueue lets one thread fill these while another drains them without outside
     * locks.
     */
    private BlockingQueue<DataManagerStructure.Location> locationData = new LinkedBlockingQueue<>();
    private BlockingQueue<DataManagerStructure.OBD_DATA> obdData = new LinkedBlockingQueue<>();

    private GL2JNIView gl2JNIView;
    private Handler updatePlayBackHandler;

    private boolean connected;
    private boolean network_connect;
    private boolean playback_play;
    private boolean auto_disconnect;
    private boolean backup_parkingmode;
    private boolean skip_frame_4k;
    private boolean recordingMode;
    private boolean recordingFile;
    private boolean recordingHigh;
    private boolean recordingStop;
    private String recordingPath;
    private String playBackTitle;
    private int playChannel;

    private int deviceWidth;
    private int deviceHeight;

    private int frame_rate;
    private int queue_highlevel;
    private int queue_lowlevel;
    private boolean os_1080p;

    /** Firmware version of the connected camera, "a.b.c.d". */
    private String version;
    private int rear_camera;
    private boolean no_rear;
    private int eventFolder;
    private int manual_folder;
    private int locker_folder;
    private int support_format;
    private String adas_guide;
    private Protocol.BBSETUP bbSetup;
    private Map<String, String> model_info_map = new HashMap<>();

    /**
     * Starts at -1 until setOBDResetCount is called.
     */
    private int obdResetCount = -1;
    private String obd_info;
    private String obd_statistics;
    private String obd_diagnosis;
    /**
     * Entries keyed by list type, then by entry index; set_obd_menu and get_obd_menu lock on this
     * map.
     */
    private Map<Integer, Map<Integer, String>> obd_menu = new HashMap<>();
    /**
     * Entry count per list type; get_obd_menu_count gives 0 for a type that was never set.
     */
    private Map<Integer, Integer> obd_menu_count = new HashMap<>();

    /**
     * Objects come only from the getInstance methods. With a null context nothing is loaded and
     * the list stays empty.
     */
    private DataManager(Context context) {
        this.context = context;
        if (context != null)
            loadInstanceData();
    }

    /**
     * Returns the singleton, reading the registered cameras back when the application is new.
     * A new application (a new process; under Robolectric each test) starts from fresh state in
     * the same object, so references that classes hold to it stay valid.
     */
    public static synchronized DataManager getInstance(Context context) {
        // Converting to the application context keeps a passed Activity from being held by the
        // singleton and gives one value to compare across calls.
        Context app = context.getApplicationContext();
        if (instance == null) {
            instance = new DataManager(app);
        } else if (instance.context != app) {
            DataManager fresh = new DataManager(app);
            try {
                // Copies every non-static field, context and the loaded list included, so the old
                // object ends up in the same state as a newly built one; static fields such as
                // instance are left alone.
                for (Field f : DataManager.class.getDeclaredFields()) {
                    if (!Modifier.isStatic(f.getModifiers())) {
                        f.setAccessible(true);
                        f.set(instance, f.get(fresh));
                    }
                }
            } catch (IllegalAccessException e) {
                // If a field cannot be written, the fresh object replaces the singleton instead,
                // and references to the old one no longer see new state.
                instance = fresh;
            }
        }
        return instance;
    }

    /**
     * Called before getInstance(Context), this makes an object with no context. A later
     * getInstance(Context) then refreshes its state, because null differs from any application
     * context.
     */
    public static synchronized DataManager getInstance() {
        if (instance == null)
            instance = new DataManager(null);
        return instance;
    }

    // ---- registered cameras

    public ArrayList<ArrayAdapters.BBListInfo> getBbLists() {
        return bbLists;
    }

    public int getSelectBB() {
        return selectBB;
    }

    public void setSelectBB(int selectBB) {
        this.selectBB = selectBB;
    }

    /** Writes the registered cameras and the selected index to the app's private storage. */
    public synchronized void saveInstanceData(Context context) {
        // Each call replaces the file. selectBB goes first and the list second, the order
        // loadInstanceData reads them in. Any failure, such as a list element that cannot be
        // serialized, is only logged.
        try (ObjectOutputStream out = new ObjectOutputStream(context.openFileOutput(BB_FILE, Context.MODE_PRIVATE))) {
            out.writeInt(selectBB);
            out.writeObject(bbLists);
        } catch (Exception e) {
            LOGS.e(CLASS_NAME, "saveInstanceData " + e);
        }
    }

    @SuppressWarnings("unchecked")
    private void loadInstanceData() {
        // A missing file means no camera was saved yet, so the defaults stay: an empty list and
        // index 0.
        File file = new File(context.getFilesDir(), BB_FILE);
        if (!file.isFile())
            return;
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            selectBB = in.readInt();
            // Unchecked cast: the file holds what saveInstanceData wrote. If reading fails after
            // readInt, selectBB keeps the value read while bbLists stays as it was.
            bbLists = (ArrayList<ArrayAdapters.BBListInfo>) in.readObject();
        } catch (Exception e) {
            LOGS.e(CLASS_NAME, "loadInstanceData " + e);
        }
        // Clamps an index that does not fit the list, including one read beside a list that failed
        // to load; for example, 2 with an empty list becomes 0.
        if (selectBB >= bbLists.size())
            selectBB = 0;
    }

    public ArrayList<WifiDataStruct> getWifiDataStructArrayList() {
        return wifiDataStructArrayList;
    }

    // ---- sockets of the selected camera

    /**
     * The camera's address: the gateway of the joined Wi-Fi network, as dotted IPv4.
     */
    public String getCameraAddress() {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // DhcpInfo.gateway holds the address's first octet in its lowest byte.
        int gw = wifiManager.getDhcpInfo().gateway;
        // Takes the bytes from low to high, so gateway 0x0101A8C0 gives 192.168.1.1. The & 0xff
        // drops the sign bits that >> carries down from the top byte.
        return (gw & 0xff) + "." + ((gw >> 8) & 0xff) + "." + ((gw >> 16) & 0xff) + "." + ((gw >> 24) & 0xff);
    }

    private ArrayAdapters.BBListInfo getSelectedInfo() {
        // Null when no camera is registered or selectBB is past the end.
        return selectBB < bbLists.size() ? bbLists.get(selectBB) : null;
    }

    private boolean socketsStale() {
        // Compares the camera object by identity, so replacing an entry with an equal copy still
        // counts as a change. The gateway is looked up anew on every call.
        return socketBB != getSelectedInfo() || !getCameraAddress().equals(socketAddress);
    }

    /**
     * The command socket of the selected camera, made anew when none exists or the selected
     * camera or the network's gateway changed.
     */
    public synchronized ManagerSocket getManagerSocket() {
        // Because of short-circuiting, socketsStale and its gateway lookup run only when a socket
        // already exists.
        if (managerSocket == null || socketsStale()) {
            socketBB = getSelectedInfo();
            socketAddress = getCameraAddress();
            // The port is passed as text, and the password comes from the selected camera.
            managerSocket = new ManagerSocket(socketAddress, String.valueOf(Protocol.CAMERA_PORT),
                    "admin", socketBB == null ? "" : socketBB.bbPassword);
            // Dropping the stream socket makes getStreamSocket build one for the same camera and
            // address as this new command socket.
            streamSocket = null;
        }
        return managerSocket;
    }

    /** The stream socket of the same camera as getManagerSocket(). */
    public synchronized StreamSocket getStreamSocket() {
        // Called first to refresh socketBB and socketAddress and to clear a stream socket left
        // from an earlier camera.
        getManagerSocket();
        if (streamSocket == null) {
            streamSocket = new StreamSocket(socketAddress, String.valueOf(Protocol.CAMERA_PORT),
                    "admin", socketBB == null ? "" : socketBB.bbPassword);
        }
        return streamSocket;
    }

    public boolean isConnected() {
        return connected;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    public boolean isNetwork_connect() {
        return network_connect;
    }

    public void setNetwork_connect(boolean network_connect) {
        this.network_connect = network_connect;
    }

    // ---- recordings list and playback

    public ArrayList<PlayBackListItem> getarbbList() {
        return arbbList;
    }

    public int getSelectList() {
        return selectList;
    }

    public void setSelectList(int selectList) {
        this.selectList = selectList;
    }

    public Queue<DataManagerStructure.EncodeDataInfo> getEncodeData() {
        return encodeData;
    }

    public BlockingQueue<DataManagerStructure.EncodeDataAllInfo> getAllEncodeData() {
        return allEncodeData;
    }

    public BlockingQueue<DataManagerStructure.Location> getLocationData() {
        return locationData;
    }

    public BlockingQueue<DataManagerStructure.OBD_DATA> getOBDData() {
        return obdData;
    }

    public void setGL2JNIView(GL2JNIView view) {
        this.gl2JNIView = view;
    }

    /** Called from the stream thread when the first frame is queued: draws on the main thread. */
    public void callRender() {
        // Reading the field once into a local keeps a concurrent setGL2JNIView(null) from turning
        // the posted call into a null dereference.
        final GL2JNIView view = gl2JNIView;
        if (view != null)
            new Handler(Looper.getMainLooper()).post(view::callDraw);
    }

    public Handler getUpdatePlayBackHandler() {
        return updatePlayBackHandler;
    }

    public void setUpdatePlayBackHandler(Handler handler) {
        this.updatePlayBackHandler = handler;
    }

    public boolean is_playback_play() {
        return playback_play;
    }

    public void set_playback_play(boolean play) {
        this.playback_play = play;
    }

    public int getPlayChannel() {
        return playChannel;
    }

    public void setPlayChannel(int playChannel) {
        this.playChannel = playChannel;
    }

    public String getPlayBackTitle() {
        return playBackTitle;
    }

    public void setPlayBackTitle(String playBackTitle) {
        this.playBackTitle = playBackTitle;
    }

    public boolean get_auto_disconnect() {
        return auto_disconnect;
    }

    public void set_auto_disconnect(boolean auto_disconnect) {
        this.auto_disconnect = auto_disconnect;
    }

    public boolean get_backup_parkingmode() {
        return backup_parkingmode;
    }

    public void set_backup_parkingmode(boolean backup_parkingmode) {
        this.backup_parkingmode = backup_parkingmode;
    }

    public boolean get_skip_fram_4k() {
        return skip_frame_4k;
    }

    public void set_skip_fram_4k(boolean skip) {
        this.skip_frame_4k = skip;
    }

    /**
     * Saving a clip: recording says whether frames are being written, path is the file and high
     * the quality chosen.
     */
    public void setRecordingMode(boolean recording, String path, boolean high) {
        this.recordingMode = recording;
        this.recordingPath = path;
        this.recordingHigh = high;
    }

    public boolean getRecordingMode() {
        return recordingMode;
    }

    /** true while the saved clip's file is written out and closed, after its last frame came. */
    public boolean getRecordingFile() {
        return recordingFile;
    }

    public void setRecordingFile(boolean recordingFile) {
        this.recordingFile = recordingFile;
    }

    public String getRecordingPath() {
        return recordingPath;
    }

    public boolean getRecordingHigh() {
        return recordingHigh;
    }

    public boolean getRecordingStop() {
        return recordingStop;
    }

    public void setRecordingStop(boolean recordingStop) {
        this.recordingStop = recordingStop;
    }

    // ---- screen and device capacity

    public int getDeviceWidth() {
        return deviceWidth;
    }

    public void setDeviceWidth(int deviceWidth) {
        this.deviceWidth = deviceWidth;
    }

    public int getDeviceHeight() {
        return deviceHeight;
    }

    public void setDeviceHeight(int deviceHeight) {
        this.deviceHeight = deviceHeight;
    }

    /** Frames per second asked of the camera, as front * 100 + rear. */
    public int get_frame_rate() {
        return frame_rate;
    }

    public void set_frame_rate(int frame_rate) {
        // Encoded as front * 100 + rear; for example, 3015 means 30 front and 15 rear.
        this.frame_rate = frame_rate;
    }

    /** Frame queue sizes at which the stream pauses (high) and resumes (low) the camera. */
    public void set_queue_level(int high, int low) {
        this.queue_highlevel = high;
        this.queue_lowlevel = low;
    }

    public int get_queue_highlevel() {
        return queue_highlevel;
    }

    public int get_queue_lowlevel() {
        return queue_lowlevel;
    }

    /** Whether this phone decodes 1080p: OS level 4, four cores and NEON. */
    public void set_os_1080p(int os_ver, int cpu_cores, boolean supportNeon) {
        // All three conditions must hold. For example, OS level 5 with 8 cores and NEON gives
        // true, while 4 cores without NEON gives false.
        this.os_1080p = os_ver >= 4 && cpu_cores >= 4 && supportNeon;
    }

    public boolean get_os_1080p() {
        return os_1080p;
    }

    // ---- values the connected camera reported

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void initVersion() {
        // With this value, compVersion(0, 0, 0) is true and any request with a positive part is
        // false.
        version = "0.0.0.0";
    }

    /** True when the camera's firmware version is major.minor.patch or later. */
    public boolean compVersion(int major, int minor, int patch) {
        // When no version is known yet, every request counts as unmet.
        if (version == null)
            return false;
        // Splits on dots; the fourth part of a.b.c.d is never compared.
        String[] v = version.split("\\.");
        int[] want = {major, minor, patch};
        for (int i = 0; i < want.length; i++) {
            // Missing parts count as 0, so "1.2" meets 1.2.0. A part that is not a number throws
            // NumberFormatException to the caller.
            int have = i < v.length ? Integer.parseInt(v[i].trim()) : 0;
            if (have != want[i])
                return have > want[i];
        }
        // All three parts are equal, so the same version counts as meeting the request.
        return true;
    }

    public int get_rear_camera() {
        return rear_camera;
    }

    public void set_rear_camera(int rear_camera) {
        this.rear_camera = rear_camera;
    }

    public boolean get_no_rear() {
        return no_rear;
    }

    public void set_no_rear(boolean no_rear) {
        this.no_rear = no_rear;
    }

    public int getEventFolder() {
        return eventFolder;
    }

    public void setEventFolder(int eventFolder) {
        this.eventFolder = eventFolder;
    }

    public int getManual_folder() {
        return manual_folder;
    }

    public void setManual_folder(int manual_folder) {
        this.manual_folder = manual_folder;
    }

    public int getLocker_folder() {
        return locker_folder;
    }

    public void setLocker_folder(int locker_folder) {
        this.locker_folder = locker_folder;
    }

    public int getSupport_format() {
        return support_format;
    }

    public void setSupport_format(int support_format) {
        this.support_format = support_format;
    }

    /** ADAS guide point "x,y" chosen on the guide screen, to be sent to the camera. */
    public String get_adas_guide() {
        return adas_guide;
    }

    /**
     * Keeps the point as the selected camera's adas_guide_line and sends it to the camera as its
     * device info key, off the main thread.
     */
    public void set_adas_guide(String adas_guide) {
        this.adas_guide = adas_guide;
        // Expects "x,y" with two integers; the point is stored on the camera entry before anything
        // is sent.
        String[] xy = adas_guide.split(",");
        // Needs a selected camera, because getSelectedInfo() gives null when none is registered.
        getSelectedInfo().setAdas_guide_line(new int[]{Integer.parseInt(xy[0]), Integer.parseInt(xy[1])});
        // Fetched on the calling thread, so the synchronized socket lookup and any rebuild happen
        // before the background send.
        final ManagerSocket socket = getManagerSocket();
        // Only the camera's reply is logged; nothing waits for it or passes a result back to the
        // caller.
        new Thread(() -> LOGS.d(CLASS_NAME, "ADAS_Guide_Line " + socket.ADAS_Guide_Line("adas_guide_line=" + adas_guide))).start();
    }

    public Protocol.BBSETUP getBBSetup() {
        return bbSetup;
    }

    public void setBBSetup(Protocol.BBSETUP bbSetup) {
        this.bbSetup = bbSetup;
    }

    public Map<String, String> getModel_info_map() {
        return model_info_map;
    }

    public void setModel_info_map(Map<String, String> model_info_map) {
        this.model_info_map = model_info_map;
    }

    // ---- OBD

    public int getOBDResetCount() {
        return obdResetCount;
    }

    public void setOBDResetCount(int obdResetCount) {
        this.obdResetCount = obdResetCount;
    }

    /** Entry idx of the OBD settings menu list of the given type. */
    public void set_obd_menu(int type, int idx, String item) {
        // Creates the inner map the first time a type is used; a repeated idx overwrites the
        // earlier entry.
        synchronized (obd_menu) {
            if (!obd_menu.containsKey(type))
                obd_menu.put(type, new HashMap<>());
            obd_menu.get(type).put(idx, item);
        }
    }

    public String get_obd_menu(int type, int idx) {
        synchronized (obd_menu) {
            Map<Integer, String> list = obd_menu.get(type);
            // Null for an unknown type or index.
            return list == null ? null : list.get(idx);
        }
    }

    public void set_obd_menu_count(int type, int count) {
        obd_menu_count.put(type, count);
    }

    public int get_obd_menu_count(int type) {
        Integer count = obd_menu_count.get(type);
        return count == null ? 0 : count;
    }

    public String get_obd_info() {
        return obd_info;
    }

    public void set_obd_info(String obd_info) {
        this.obd_info = obd_info;
    }

    public String get_obd_statistics() {
        return obd_statistics;
    }

    public void set_obd_statistics(String obd_statistics) {
        this.obd_statistics = obd_statistics;
    }

    public String get_obd_diagnosis() {
        return obd_diagnosis;
    }

    public void set_obd_diagnosis(String obd_diagnosis) {
        this.obd_diagnosis = obd_diagnosis;
    }
}
