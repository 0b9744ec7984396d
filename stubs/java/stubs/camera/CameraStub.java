package stubs.camera;

import com.lib.network.socket.FrameHeader;
import com.lib.network.socket.Protocol;
import com.lib.network.socket.Protocol.ByteUtil;
import com.lib.network.socket.Protocol.SYNCPK;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the dashcam, which is a device and is not rebuilt here: a TCP server on
 * 127.0.0.1:{@link Protocol#CAMERA_PORT} that answers each exchange ManagerSocket starts, in the
 * wire layout of {@link Protocol}, from the files of a data folder. What the app writes
 * (settings, config, ADAS guide line, password, firmware, record state) is kept in memory and
 * answered back; the files are only read.
 *
 * Usage from a test:
 *   CameraStub camera = CameraStub.start(new File("stubs/camera"));  // stops an earlier one
 *   ... camera.setting("volume"), camera.deviceInfo("adas_guide_line"), camera.password(),
 *       camera.firmware(), camera.setDeviceInfo("support_obd", "0"), camera.setLoginResult(-30) ...
 *   camera.stop();
 * Start command: java -cp &lt;classes&gt; stubs.camera.CameraStub [data folder, default stubs/camera]
 *
 * Data folder:
 *   device.txt      device info, key=value lines (connect and list logins); ADAS_Guide_Line updates it
 *   settings.txt    settings, key=value lines (connectsetup, bb_GetConfig); setsetup and bb_SetConfig update them
 *   password.txt    the password that the setup and password logins check ("1619" is the factory one)
 *   events.txt      pending event notices, one per line; EVENT_NOTIFY takes the first
 *   recordings.txt  one recording per line, newest first: fid,event,channels,start yyyyMMddHHmm,end yyyyMMdd,fps
 *                   (event as BBRecList: 0 normal, 1 impact, 2 parking, 3 manual, 4 locker, 5-7 Wi-Fi)
 *   recordings/FID/chN.txt  frames of channel N, one line per frame (the line is the frame data)
 *   obd/reset_count.txt, obd/value.txt, obd/statistics.txt, obd/diagnosis.txt, obd/menu_TYPE.txt
 * List pages hold 3 entries; filter "E" lists events (1-4) only, anything else all.
 */
public class CameraStub {
    private static final int PAGE = 3;
    private static CameraStub running;

    private final File dir;
    private final ServerSocket server;
    private final List<Socket> clients = Collections.synchronizedList(new ArrayList<Socket>());
    private final Map<String, String> device;
    private final Map<String, String> settings;
    private final Map<String, String> obdChoices = new LinkedHashMap<>();
    private final Deque<String> events;
    private final List<String[]> recordings = new ArrayList<>();
    private String password;
    private int loginResult;
    private boolean recording = true;
    private int frameRate = -1;
    private String systemTime;
    private String firmwareRequest;
    private byte[] firmware;
    private byte[] firmwareText;
    private int sessions;

    private CameraStub(File dir) throws IOException {
        this.dir = dir;
        device = readKeys("device.txt");
        settings = readKeys("settings.txt");
        password = read("password.txt").trim();
        events = new ArrayDeque<>(lines(read("events.txt")));
        for (String line : lines(read("recordings.txt")))
            recordings.add(line.split(","));
        server = new ServerSocket();
        server.setReuseAddress(true);
        // another process's stand-in may hold the port for a while (parallel test runs)
        for (long end = System.currentTimeMillis() + 120000; ; ) {
            try {
                server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), Protocol.CAMERA_PORT));
                break;
            } catch (IOException e) {
                if (System.currentTimeMillis() > end)
                    throw e;
                try {
                    Thread.sleep(200);
                } catch (InterruptedException ie) {
                    throw e;
                }
            }
        }
        Thread accept = new Thread(this::acceptLoop, "camera-stub");
        accept.setDaemon(true);
        accept.start();
    }

    public static synchronized CameraStub start(File dataDir) throws IOException {
        if (running != null)
            running.stop();
        running = new CameraStub(dataDir);
        return running;
    }

    public void stop() {
        try {
            server.close();
        } catch (IOException ignored) {
        }
        synchronized (clients) {
            for (Socket s : clients)
                close(s);
        }
    }

    public static void main(String[] args) throws Exception {
        start(new File(args.length > 0 ? args[0] : "stubs/camera"));
        System.out.println("camera stand-in on 127.0.0.1:" + Protocol.CAMERA_PORT);
        Thread.currentThread().join();
    }

    public synchronized String deviceInfo(String key) { return device.get(key); }
    public synchronized void setDeviceInfo(String key, String value) { if (value == null) device.remove(key); else device.put(key, value); }
    public synchronized String setting(String key) { return settings.get(key); }
    public synchronized String password() { return password; }
    /** Result code every login answers from now on (0 accepts; e.g. -30, -50, -70, -80 refuse). */
    public synchronized void setLoginResult(int code) { loginResult = code; }
    public synchronized boolean isRecording() { return recording; }
    public synchronized int frameRate() { return frameRate; }
    public synchronized String systemTime() { return systemTime; }
    public synchronized String firmwareRequest() { return firmwareRequest; }
    public synchronized byte[] firmware() { return firmware; }
    public synchronized byte[] firmwareText() { return firmwareText; }
    public synchronized String obdChoice(String key) { return obdChoices.get(key); }

    private void acceptLoop() {
        while (!server.isClosed()) {
            try {
                final Socket s = server.accept();
                clients.add(s);
                Thread t = new Thread(() -> new Session(s).run(), "camera-stub-session");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private String read(String name) throws IOException {
        File f = new File(dir, name);
        return f.exists() ? new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8) : "";
    }

    private static List<String> lines(String text) {
        List<String> out = new ArrayList<>();
        for (String line : text.split("\n")) {
            line = line.trim();
            if (line.length() > 0 && !line.startsWith("#"))
                out.add(line);
        }
        return out;
    }

    private Map<String, String> readKeys(String name) throws IOException {
        Map<String, String> map = new LinkedHashMap<>();
        putKeys(map, read(name));
        return map;
    }

    /** Puts the key=value lines of text into map; false when a line has no '='. */
    private static boolean putKeys(Map<String, String> map, String text) {
        boolean ok = true;
        for (String line : lines(text)) {
            int eq = line.indexOf('=');
            if (eq < 0)
                ok = false;
            else
                map.put(line.substring(0, eq), line.substring(eq + 1));
        }
        return ok;
    }

    private static String text(Map<String, String> map) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : map.entrySet())
            sb.append(e.getKey()).append('=').append(e.getValue()).append('\n');
        return sb.toString();
    }

    private static void close(Socket s) {
        try {
            s.close();
        } catch (IOException ignored) {
        }
    }

    /** One connection: the hello, the login the app names, then its requests and the stream. */
    private class Session {
        private final Socket socket;
        private DataInputStream in;
        private OutputStream out;
        private int id;
        // stream state, guarded by this session
        private String[] rec;
        private List<String> frames = new ArrayList<>();
        private int channel;
        private int pos;
        private boolean playing;
        private boolean backup;
        private boolean closed;

        Session(Socket socket) {
            this.socket = socket;
        }

        void run() {
            try {
                in = new DataInputStream(socket.getInputStream());
                out = socket.getOutputStream();
                synchronized (CameraStub.this) {
                    id = ++sessions & 0x7FFF;
                }
                write(new SYNCPK(id, 0).getByte());
                int[] first = readPk();
                if (first[0] == 2 && login(first[1])) {
                    Thread streamer = new Thread(this::streamLoop, "camera-stub-stream");
                    streamer.setDaemon(true);
                    streamer.start();
                    while (true)
                        request(readPk());
                }
            } catch (IOException | RuntimeException e) {
                // connection closed by the app, or input the camera does not understand
            } finally {
                synchronized (this) {
                    closed = true;
                    notifyAll();
                }
                clients.remove(socket);
                close(socket);
            }
        }

        /** @return true when the session goes on with requests */
        private boolean login(int code) throws IOException {
            int result;
            synchronized (CameraStub.this) {
                result = loginResult;
            }
            switch (code) {
                case 0x013B: // app connect: device info, then the frame rate
                case 0x0133: // registration list: device info, frame rate, init data
                    readString();
                    readString();
                    if (!answer(result))
                        return false;
                    String info;
                    synchronized (CameraStub.this) {
                        info = text(device);
                    }
                    sendText(info);
                    readInt();
                    if (version(info, code == 0x0133) >= 1000300) {
                        int rate = readInt();
                        synchronized (CameraStub.this) {
                            frameRate = rate;
                        }
                    }
                    if (code == 0x0133) {
                        sendText("");
                        readInt();
                    }
                    return true;
                case 309: // settings with the user's password
                case 313: // settings, fixed login of newer firmware
                    String user = readString();
                    String pw = readString();
                    if (!answer(!user.equals("admin") || code == 309 && !pw.equals(password()) ? -50 : result))
                        return false;
                    synchronized (CameraStub.this) {
                        info = text(settings);
                    }
                    sendText(info);
                    readInt();
                    return true;
                case 308: // password change login: current or factory password
                    readString();
                    pw = readString();
                    return answer(pw.equals(password()) || pw.equals("1619") ? result : -50);
                case 314: // initial password login
                    readString();
                    return answer(readString().equals("000000") ? result : -50);
                case 317: // connection check
                    return answer(result);
                case 306: // firmware update
                    return answer(result) && update();
                case 0x0141: // event notice: the app echoes the hello's number
                    if (readPk()[1] != id)
                        return false;
                    String event;
                    synchronized (CameraStub.this) {
                        event = events.poll();
                    }
                    writeInt(event == null ? 0 : 1);
                    if (event != null)
                        sendText(event);
                    return false;
                default:
                    return false;
            }
        }

        private boolean answer(int result) throws IOException {
            write(new SYNCPK(2, result).getByte());
            return result >= 0;
        }

        private boolean update() throws IOException {
            Map<String, String> req = new LinkedHashMap<>();
            String text = readString();
            putKeys(req, text);
            if (!String.valueOf(req.get("model")).equals(deviceInfo("model"))) {
                writeInt(-10);
                return false;
            }
            writeInt(0);
            byte[] fw = new byte[readInt()];
            in.readFully(fw);
            writeInt(fw.length);
            byte[] txt = new byte[readInt()];
            in.readFully(txt);
            synchronized (CameraStub.this) { // kept before the last answer, so the app's return finds it
                firmwareRequest = text;
                firmware = fw;
                firmwareText = txt;
            }
            writeInt(txt.length);
            readPk(); // the app's 310
            return false;
        }

        private void request(int[] pk) throws IOException {
            int func = pk[0];
            if (func == 2)
                return; // the app's response code after a request (310, 311)
            if (func == 0x0131) { // play control, answered in the stream
                play(readString());
                return;
            }
            synchronized (this) {
                playing = false;
            }
            String arg;
            switch (func) {
                case 0x010D: // ping
                    write(new SYNCPK(func, 0).getByte());
                    readString();
                    write(new byte[]{1});
                    break;
                case 0x012C: // password, or the phone's time
                    write(new SYNCPK(func, 0).getByte());
                    arg = readString();
                    synchronized (CameraStub.this) {
                        if (arg.startsWith("systemtime="))
                            systemTime = arg.substring(11);
                        else
                            password = arg;
                    }
                    writeInt(0);
                    break;
                case 0x012D: // config get
                    write(new SYNCPK(func, 0).getByte());
                    readString();
                    synchronized (CameraStub.this) {
                        arg = text(settings);
                    }
                    sendText(arg);
                    break;
                case 0x012E: // settings ("key=value" lines) or config ("GOTO n", "RESUME n")
                    write(new SYNCPK(func, 0).getByte());
                    arg = readString();
                    synchronized (CameraStub.this) {
                        putKeys(settings, arg.replaceAll("(?m)^(GOTO|RESUME) ", "$1="));
                    }
                    writeInt(arg.getBytes(StandardCharsets.UTF_8).length);
                    break;
                case 0x012F:
                    write(new SYNCPK(func, 0).getByte());
                    list(readString().split(","));
                    break;
                case 0x0130:
                    write(new SYNCPK(func, 0).getByte());
                    select(readString().split(","));
                    break;
                case 0x0138: // recording while the app plays back
                case 0x013E: // manual record
                    write(new SYNCPK(func, 0).getByte());
                    arg = readString();
                    synchronized (CameraStub.this) {
                        recording = arg.equals("rec_start");
                    }
                    writeInt(0);
                    break;
                case 0x0142: // ADAS guide line, as device info keys
                    write(new SYNCPK(func, 0).getByte());
                    arg = readString();
                    boolean ok;
                    synchronized (CameraStub.this) {
                        ok = putKeys(device, arg);
                    }
                    writeInt(ok ? 0 : -1);
                    break;
                case 0x0190:
                    write(new SYNCPK(func, 0).getByte());
                    writeInt(Integer.parseInt(read("obd/reset_count.txt").trim()));
                    break;
                case 0x0191: // menu list of type pk[1]; a "key=value" command is a choice
                    write(new SYNCPK(func, 0).getByte());
                    arg = readString();
                    synchronized (CameraStub.this) {
                        putKeys(obdChoices, arg);
                    }
                    sendText(read("obd/menu_" + pk[1] + ".txt").trim());
                    break;
                case 0x0193:
                case 0x0194:
                case 0x0195:
                    write(new SYNCPK(func, 0).getByte());
                    readString();
                    sendText(read(func == 0x0193 ? "obd/value.txt" : func == 0x0194 ? "obd/statistics.txt" : "obd/diagnosis.txt").trim());
                    break;
                default:
                    write(new SYNCPK(func, -1).getByte());
            }
        }

        /** args: fid, eid, "R", 100 (first page) or 101 (from fid on), event filter[, storage] */
        private void list(String[] args) throws IOException {
            List<String[]> shown = new ArrayList<>();
            for (String[] r : recordings) {
                int event = Integer.parseInt(r[1]);
                if (!args[4].equals("E") || (event >= 1 && event <= 4))
                    shown.add(r);
            }
            int from = 0;
            int count = PAGE;
            if (!args[0].equals("-1")) {
                from = shown.size();
                for (int i = 0; i < shown.size(); i++)
                    if (shown.get(i)[0].equals(args[0]))
                        from = i;
                count = PAGE + 1;
            }
            List<String[]> page = shown.subList(Math.min(from, shown.size()), Math.min(from + count, shown.size()));
            synchronized (this) {
                writeInt(page.size());
                for (String[] r : page) {
                    String s = r[3];
                    String entry = String.format(Locale.US, "%08d,%08d,%s,%s,%s,%s,%s,%s,%s,000,%s",
                            Integer.parseInt(r[0]), Integer.parseInt(r[1]) * 10 + Integer.parseInt(r[2]),
                            s.substring(0, 4), r[4].substring(0, 4), s.substring(4, 6), r[4].substring(4, 6),
                            s.substring(6, 8), r[4].substring(6, 8), s.substring(8, 10), s.substring(10, 12));
                    writeInt(entry.length());
                    out.write(entry.getBytes(StandardCharsets.US_ASCII));
                }
                out.flush();
            }
        }

        /** args: fid, eid, event filter[, storage]; answers the frame count, -1 when unknown */
        private void select(String[] args) throws IOException {
            String[] found = null;
            for (String[] r : recordings)
                if (r[0].equals(String.valueOf(Integer.parseInt(args[0]))))
                    found = r;
            synchronized (this) {
                rec = found;
                pos = 0;
                frames = found == null ? new ArrayList<String>() : frames(0);
                writeInt(found == null ? -1 : frames.size());
            }
        }

        private List<String> frames(int ch) throws IOException {
            File f = new File(dir, "recordings/" + rec[0] + "/ch" + ch + ".txt");
            if (f.exists())
                return lines(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
            return ch == 0 ? new ArrayList<String>() : frames(0);
        }

        /** "GOTO n", "PLAY 0|1|2" (pause, play, backup), "CH c" (c = channel + 1) */
        private synchronized void play(String cmd) throws IOException {
            boolean pause = false;
            for (String line : lines(cmd)) {
                String[] p = line.split(" ");
                int v = Integer.parseInt(p[1]);
                if (p[0].equals("GOTO")) {
                    pos = v;
                } else if (p[0].equals("CH")) {
                    channel = v - 1;
                } else if (p[0].equals("PLAY")) {
                    pause = v == 0;
                    backup = v == 2;
                }
            }
            if (rec != null)
                frames = frames(channel);
            playing = !pause && rec != null;
            if (pause)
                writeInt(Protocol.STREAM_PAUSED);
            notifyAll();
        }

        private void streamLoop() {
            try {
                while (true) {
                    long delay;
                    synchronized (this) {
                        while (!playing && !closed)
                            wait();
                        if (closed)
                            return;
                        if (pos >= frames.size()) {
                            writeInt(Protocol.STREAM_END);
                            playing = false;
                            continue;
                        }
                        byte[] data = frames.get(pos).getBytes(StandardCharsets.UTF_8);
                        int ch = new File(dir, "recordings/" + rec[0] + "/ch" + channel + ".txt").exists() ? channel : 0;
                        out.write(ByteUtil.int2byte(pos, 0));
                        out.write(new FrameHeader.CFS_FRAME(pos == 0 ? 0 : 1, data.length, ch).getByte());
                        out.write(data);
                        out.flush();
                        pos++;
                        // a backup goes at link speed, a millisecond a frame; play at the file's frame rate
                        delay = backup ? 1 : 1000 / Integer.parseInt(rec[5]);
                    }
                    Thread.sleep(delay);
                }
            } catch (IOException | InterruptedException e) {
                close(socket);
            }
        }

        private int[] readPk() throws IOException {
            byte[] b = new byte[SYNCPK.getSize()];
            in.readFully(b);
            SYNCPK pk = new SYNCPK(b);
            return new int[]{pk.getFunc(), pk.getParam()};
        }

        private int readInt() throws IOException {
            byte[] b = new byte[4];
            in.readFully(b);
            return ByteUtil.byte2int(b, 0);
        }

        private String readString() throws IOException {
            byte[] b = new byte[readInt()];
            in.readFully(b);
            return new String(b, StandardCharsets.UTF_8);
        }

        private synchronized void write(byte[] b) throws IOException {
            out.write(b);
            out.flush();
        }

        private synchronized void writeInt(int v) throws IOException {
            write(ByteUtil.int2byte(v, 0));
        }

        private synchronized void sendText(String text) throws IOException {
            byte[] b = text.getBytes(StandardCharsets.UTF_8);
            out.write(ByteUtil.int2byte(b.length, 0));
            write(b);
        }

        /** "ver" as a number that orders versions (1.0.3 gives 1000300); without it, as the app assumes. */
        private int version(String info, boolean list) {
            Map<String, String> map = new LinkedHashMap<>();
            putKeys(map, info);
            String[] v = String.valueOf(map.get("ver")).split("\\.");
            if (v.length < 3)
                return list ? 1000300 : 0;
            return Integer.parseInt(v[0]) * 1000000 + Integer.parseInt(v[1]) * 10000 + Integer.parseInt(v[2]) * 100;
        }
    }
}
