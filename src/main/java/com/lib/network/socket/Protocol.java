/*
 * Defines the wire constants and the nested types that the socket code builds and parses. Nested
 * classes in an interface are implicitly public and static, and its fields are public static
 * final. SYNCPK packs and unpacks the 4-byte request and answer packet through ByteUtil's
 * little-endian helpers, which FrameHeader also uses for its 44-byte header. DVRPC keeps one
 * camera connection's login parameters, channel status slots and stream state; its volatile fields
 * let a stream thread see flags that another thread sets. VERSION_INFO, BBUPDATE, BBSEARCHLIST and
 * BBSETUP are plain holders filled from the camera's answers and read back when requests are
 * built.
 */
package com.lib.network.socket;

/**
 * The camera protocol: constants, packets and the structures exchanged with the camera.
 *
 * Wire layout (little-endian, written and read through {@link ByteUtil} and the classes here):
 * - SYNCPK: 4 bytes, func (unsigned 16 bits) and param (signed 16 bits); it fits the 4-byte buffer
 *   that ManagerSocket also reads it into. A session starts with the camera's SYNCPK
 *   (func = session number); the app answers SYNCPK(2, login code). Each later request is a
 *   SYNCPK(func, value) that the camera answers with a SYNCPK whose param is the result (&lt; 0: refused).
 * - String: int byte length, then the bytes (ManagerSocket.sendString). Text answers: int size, then text.
 * - Recording list entry: int 49, then 49 ASCII bytes "ffffffff,eeeeeeee,YYYY,yyyy,MM,mm,DD,dd,HH,000,MM"
 *   (fid; eid = event * 10 + channel count; start and end year, month, day; start hour; reserved; start minute).
 * - Stream: per frame int frame index, the 44-byte {@link FrameHeader.CFS_FRAME}, the frame data;
 *   {@link #STREAM_END} ends the file, {@link #STREAM_PAUSED} answers "PLAY 0".
 */
public interface Protocol {

    /** TCP port of the camera; its address is the joined Wi-Fi network's gateway. */
    int CAMERA_PORT = 9250;

    /** Stream value after the last frame of a file. */
    int STREAM_END = -1;
    /** Stream value answering a pause ("PLAY 0"). */
    int STREAM_PAUSED = -20;

    /**
     * Request and answer packet, immutable once built. A round trip through getByte and the byte
     * constructor gives back the same func and param when func fits 16 unsigned bits and param
     * fits 16 signed bits.
     */
    class SYNCPK {
        /**
         * Parsed values range from 0 to 65535.
         */
        private final int func;
        private final int param;

        /**
         * Values are kept as given; getByte cuts them to 16 bits only when it writes them.
         */
        public SYNCPK(int func, int param) {
            this.func = func;
            this.param = param;
        }

        /**
         * Needs at least 4 bytes. For example, {0x02, 0x00, 0xFF, 0xFF} gives func 2 and param -1.
         */
        public SYNCPK(byte[] data) {
            // The mask undoes the sign that byte2short gives, so bytes FF FF yield func 65535
            // rather than -1.
            this.func = ByteUtil.byte2short(data, 0) & 0xFFFF;
            this.param = ByteUtil.byte2short(data, 2);
        }

        /**
         * Equals the length that getByte writes and the byte constructor reads.
         */
        public static int getSize() {
            return 4;
        }

        public byte[] getByte() {
            // Writes the low byte of each field first, and the casts keep only the low 16 bits.
            // For example, SYNCPK(2, 300) gives {2, 0, 44, 1}, because 300 is 0x012C.
            return new byte[]{(byte) func, (byte) (func >> 8), (byte) param, (byte) (param >> 8)};
        }

        public int getFunc() {
            return func;
        }

        public int getParam() {
            return param;
        }
    }

    /**
     * Four-part firmware version. The no-argument constructor leaves all parts at 0, and the
     * setters fill them one by one.
     */
    class VERSION_INFO {
        private int major;
        private int minor;
        private int patch;
        private int ext;

        public VERSION_INFO() {
        }

        public VERSION_INFO(int major, int minor, int patch, int ext) {
            this.major = major;
            this.minor = minor;
            this.patch = patch;
            this.ext = ext;
        }

        public int getMajor() { return major; }
        public void setMajor(int major) { this.major = major; }
        public int getMinor() { return minor; }
        public void setMinor(int minor) { this.minor = minor; }
        public int getPatch() { return patch; }
        public void setPatch(int patch) { this.patch = patch; }
        public int getExt() { return ext; }
        public void setExt(int ext) { this.ext = ext; }
    }

    /** Status of one camera channel. */
    class CH_STAT {
    }

    /** Connection of one camera: address and login, stream state and channel selection. */
    class DVRPC {
        /**
         * Final fields, so each DVRPC keeps the same Param, NscpObj and status array for its whole
         * life, and callers may hold the objects the getters return.
         */
        private final Param param = new Param();
        private final NscpObj nscpObj = new NscpObj();
        /**
         * Four status slots, indexes 0 to 3, one per camera channel.
         */
        private final CH_STAT[] ch_stat = {new CH_STAT(), new CH_STAT(), new CH_STAT(), new CH_STAT()};

        public Param getParam() {
            return param;
        }

        public NscpObj getNscpObj() {
            return nscpObj;
        }

        public CH_STAT[] getCh_stat() {
            return ch_stat;
        }

        /**
         * Address, port, user and password, kept as strings exactly as set; nothing here checks or
         * converts them.
         */
        public static class Param {
            private String ipaddr;
            private String port;
            private String userid;
            private String passwd;

            public String getIpaddr() { return ipaddr; }
            public void setIpaddr(String ipaddr) { this.ipaddr = ipaddr; }
            public String getPort() { return port; }
            public void setPort(String port) { this.port = port; }
            public String getUserid() { return userid; }
            public void setUserid(String userid) { this.userid = userid; }
            public String getPasswd() { return passwd; }
            public void setPasswd(String passwd) { this.passwd = passwd; }
        }

        /** Stream state; the selected channel is kept as its flag (channel id n gives 1 &lt;&lt; n: 1, 2, 4, 8). */
        public static class NscpObj {
            private int stat;
            /**
             * Volatile, so a stream loop on another thread sees a change set here without a lock.
             */
            private volatile boolean runPbStream;
            private boolean resetVideoChannelSel;
            /**
             * Starts at 1, the flag of channel 0; volatile for the same cross-thread reads.
             */
            private volatile int videoChFlags = 1;

            public int getStat() { return stat; }
            public void setStat(int stat) { this.stat = stat; }
            public boolean isRunPbStream() { return runPbStream; }
            public void setRunPbStream(boolean runPbStream) { this.runPbStream = runPbStream; }
            public boolean isResetVideoChannelSel() { return resetVideoChannelSel; }
            public void setResetVideoChannelSel(boolean reset) { this.resetVideoChannelSel = reset; }
            public int getVideoChFlags() { return videoChFlags; }
            /**
             * Takes any mask as given, so several channel bits can be set at once, unlike
             * setSelectedChId.
             */
            public void setVideoChFlags(int videoChFlags) { this.videoChFlags = videoChFlags; }

            public void setSelectedChId(int chid) {
                // Replaces the mask with the single bit of chid, clearing any earlier selection;
                // for example, chid 2 gives 4.
                videoChFlags = 1 << chid;
            }
        }
    }

    /** Firmware update request: version, file name and model. */
    class BBUPDATE {
        /**
         * Plain strings that stay null until set.
         */
        private String version;
        private String filename;
        private String model;

        public String getVersion() { return version; }
        public void setVersion(String version) { this.version = version; }
        public String getFilename() { return filename; }
        public void setFilename(String filename) { this.filename = filename; }
        public String getModel() { return model; }
        public void setModel(String model) { this.model = model; }
    }

    /** Device information read at registration (list login). */
    class BBSEARCHLIST {
        /**
         * Strings stay null until set, while flags default to false and numbers to 0.
         */
        private String model;
        private String fwPrefix;
        private int changepwd;
        private int language;
        private int support_obd;
        private boolean supportEventService;
        private boolean support_50fps;
        private boolean support_adas;
        private boolean support_adas_guide;
        private boolean support_audio_rec_always_off;
        private boolean support_cloud;
        private boolean support_fps_ja;
        private boolean support_impact_10;
        private boolean support_inside;
        private boolean support_left_right;
        private boolean support_nightvision;
        private boolean support_no_rear;
        private boolean support_oem_mirror;
        private boolean support_osd_speed_onoff;
        private boolean support_parking_fps;
        private boolean support_parking_off_1m;
        private boolean not_support_event_rec_5sec;
        private VERSION_INFO ver = new VERSION_INFO(0, 0, 0, 0);

        public String getModel() { return model; }
        public void setModel(String model) { this.model = model; }
        public String getFWPreFix() { return fwPrefix; }
        public void setFWPreFix(String fwPrefix) { this.fwPrefix = fwPrefix; }
        public int getChangepwd() { return changepwd; }
        public void setChangepwd(int changepwd) { this.changepwd = changepwd; }
        public int getLanguage() { return language; }
        public void setLanguage(int language) { this.language = language; }
        public int getSupport_obd() { return support_obd; }
        public void setSupport_obd(int support_obd) { this.support_obd = support_obd; }
        public boolean isSupportEventService() { return supportEventService; }
        public void setSupportEventService(boolean supportEventService) { this.supportEventService = supportEventService; }
        public boolean isSupport_50fps() { return support_50fps; }
        public void setSupport_50fps(boolean support_50fps) { this.support_50fps = support_50fps; }
        public boolean isSupport_adas() { return support_adas; }
        public void setSupport_adas(boolean support_adas) { this.support_adas = support_adas; }
        public boolean isSupport_adas_guide() { return support_adas_guide; }
        public void setSupport_adas_guide(boolean support_adas_guide) { this.support_adas_guide = support_adas_guide; }
        public boolean isSupport_audio_rec_always_off() { return support_audio_rec_always_off; }
        public void setSupport_audio_rec_always_off(boolean support_audio_rec_always_off) { this.support_audio_rec_always_off = support_audio_rec_always_off; }
        public boolean isSupport_cloud() { return support_cloud; }
        public void setSupport_cloud(boolean support_cloud) { this.support_cloud = support_cloud; }
        public boolean isSupport_fps_ja() { return support_fps_ja; }
        public void setSupport_fps_ja(boolean support_fps_ja) { this.support_fps_ja = support_fps_ja; }
        public boolean isSupport_impact_10() { return support_impact_10; }
        public void setSupport_impact_10(boolean support_impact_10) { this.support_impact_10 = support_impact_10; }
        public boolean isSupport_inside() { return support_inside; }
        public void setSupport_inside(boolean support_inside) { this.support_inside = support_inside; }
        public boolean isSupport_left_right() { return support_left_right; }
        public void setSupport_left_right(boolean support_left_right) { this.support_left_right = support_left_right; }
        public boolean isSupport_nightvision() { return support_nightvision; }
        public void setSupport_nightvision(boolean support_nightvision) { this.support_nightvision = support_nightvision; }
        public boolean isSupport_no_rear() { return support_no_rear; }
        public void setSupport_no_rear(boolean support_no_rear) { this.support_no_rear = support_no_rear; }
        public boolean isSupport_oem_mirror() { return support_oem_mirror; }
        public void setSupport_oem_mirror(boolean support_oem_mirror) { this.support_oem_mirror = support_oem_mirror; }
        public boolean isSupport_osd_speed_onoff() { return support_osd_speed_onoff; }
        public void setSupport_osd_speed_onoff(boolean support_osd_speed_onoff) { this.support_osd_speed_onoff = support_osd_speed_onoff; }
        public boolean isSupport_parking_fps() { return support_parking_fps; }
        public void setSupport_parking_fps(boolean support_parking_fps) { this.support_parking_fps = support_parking_fps; }
        public boolean isSupport_parking_off_1m() { return support_parking_off_1m; }
        public void setSupport_parking_off_1m(boolean support_parking_off_1m) { this.support_parking_off_1m = support_parking_off_1m; }
        public boolean isNot_support_event_rec_5sec() { return not_support_event_rec_5sec; }
        public void setNot_support_event_rec_5sec(boolean not_support_event_rec_5sec) { this.not_support_event_rec_5sec = not_support_event_rec_5sec; }
        public VERSION_INFO getVer() { return ver; }

        /**
         * Builds a new VERSION_INFO instead of changing the current one, so an object taken from
         * an earlier getVer keeps its old parts.
         */
        public void setVer(int v1, int v2, int v3, int v4) {
            ver = new VERSION_INFO(v1, v2, v3, v4);
        }
    }

    /** Camera settings, as read by getsetup and written by setsetup. */
    class BBSETUP {
        /**
         * set_resolutionframe searches these names in order, and each index here is a column of
         * resolutionframe, so adding or moving an entry shifts get_3Kframe through get_450Pframe.
         */
        private static final String[] RESOLUTIONS = {"3K", "1440", "1080", "720", "480", "450"};
        /**
         * Values for four channels, indexes 0 to 3. Any other index throws
         * ArrayIndexOutOfBoundsException in the getters and setters below.
         */
        private final int[] resolution = new int[4];
        private final int[] normal_frame = new int[4];
        private final int[] event_frame = new int[4];
        private final int[] brightness = new int[4];
        /**
         * Frame rate per row ch (0 to 5) and per resolution column; 0 marks a resolution the
         * camera did not report.
         */
        private final int[][] resolutionframe = new int[6][RESOLUTIONS.length];
        private int gmtSummertimeIDX;
        private boolean isFwprefix;
        private int osd_speed_onoff;
        private int parking_frame;
        private int audio_input;
        private int recycle;
        private int buzzer;
        private int gmt;
        private int gmtNew;
        private int speaker;
        private int eventfilter_emergency;
        private int eventfilter_impact;
        private int eventfilter_parking;
        private int eventfilter_motion;
        private int post_alarm;
        private int parking_sensitivity;
        private int gsensor_sensitivity;
        private int event_capacity;
        private int sleep_voltage;
        private int wakeup_voltage;
        private int use_lbp;
        private int use_summertime;
        private int use_adas;
        private int use_adas_ldws;
        private int use_adas_fvsa;
        private int use_adas_cw;
        private int adas_ldw_sense;
        private int adas_fcw_sense;
        private int adas_ldSpeed;
        private int use_mile;
        private int use_nightvision;
        private int use_mirror;
        private int use_mirror2;
        private int volume;
        private int voice_guidance;
        private int security_led;
        private int high_temperature_shutdown;
        private int auto_off;
        private int use_hdmitvout;
        private int use_mirrorflip0;
        private int use_mirrorflip1;
        private int use_mirrorflip2;
        private int use_mirrorflip3;
        private int safedrive;
        private int use_cloud;
        private int parking_off;
        private int use_winter_lbp;
        private int use_ssid;
        private int act_format;
        /**
         * The text settings start as empty strings rather than null.
         */
        private String auto_reboot = "";
        private String car_info = "";
        private String driver_info = "";
        private String serial_info = "";
        private String user_time_set = "";
        private String cloud_ssid1 = "";
        private String cloud_ssid2 = "";
        private String cloud_ssid3 = "";
        private String cloud_ssid_pwd1 = "";
        private String cloud_ssid_pwd2 = "";
        private String cloud_ssid_pwd3 = "";

        /**
         * None of the accessors checks ranges, so each keeps whatever value was parsed or chosen.
         */
        public int getOsd_speed_onoff() { return osd_speed_onoff; }
        public void setOsd_speed_onoff(int osd_speed_onoff) { this.osd_speed_onoff = osd_speed_onoff; }
        public int get_parking_frame() { return parking_frame; }
        public void set_parking_frame(int parking_frame) { this.parking_frame = parking_frame; }
        public int get_audio_input() { return audio_input; }
        public void set_audio_input(int audio_input) { this.audio_input = audio_input; }
        public int get_recycle() { return recycle; }
        public void set_recycle(int recycle) { this.recycle = recycle; }
        public int get_buzzer() { return buzzer; }
        public void set_buzzer(int buzzer) { this.buzzer = buzzer; }
        public int get_gmt() { return gmt; }
        public void set_gmt(int gmt) { this.gmt = gmt; }
        public int get_gmtNew() { return gmtNew; }
        public void set_gmtNew(int gmtNew) { this.gmtNew = gmtNew; }
        public int get_speaker() { return speaker; }
        public void set_speaker(int speaker) { this.speaker = speaker; }
        public int get_eventfilter_emergency() { return eventfilter_emergency; }
        public void set_eventfilter_emergency(int eventfilter_emergency) { this.eventfilter_emergency = eventfilter_emergency; }
        public int get_eventfilter_impact() { return eventfilter_impact; }
        public void set_eventfilter_impact(int eventfilter_impact) { this.eventfilter_impact = eventfilter_impact; }
        public int get_eventfilter_parking() { return eventfilter_parking; }
        public void set_eventfilter_parking(int eventfilter_parking) { this.eventfilter_parking = eventfilter_parking; }
        public int get_eventfilter_motion() { return eventfilter_motion; }
        public void set_eventfilter_motion(int eventfilter_motion) { this.eventfilter_motion = eventfilter_motion; }
        public int get_post_alarm() { return post_alarm; }
        public void set_post_alarm(int post_alarm) { this.post_alarm = post_alarm; }
        public int get_parking_sensitivity() { return parking_sensitivity; }
        public void set_parking_sensitivity(int parking_sensitivity) { this.parking_sensitivity = parking_sensitivity; }
        public int get_gsensor_sensitivity() { return gsensor_sensitivity; }
        public void set_gsensor_sensitivity(int gsensor_sensitivity) { this.gsensor_sensitivity = gsensor_sensitivity; }
        public int get_event_capacity() { return event_capacity; }
        public void set_event_capacity(int event_capacity) { this.event_capacity = event_capacity; }
        public int get_sleep_voltage() { return sleep_voltage; }
        public void set_sleep_voltage(int sleep_voltage) { this.sleep_voltage = sleep_voltage; }
        public int get_wakeup_voltage() { return wakeup_voltage; }
        public void set_wakeup_voltage(int wakeup_voltage) { this.wakeup_voltage = wakeup_voltage; }
        public int get_use_lbp() { return use_lbp; }
        public void set_use_lbp(int use_lbp) { this.use_lbp = use_lbp; }
        public int get_use_summertime() { return use_summertime; }
        public void set_use_summertime(int use_summertime) { this.use_summertime = use_summertime; }
        public int getUse_adas() { return use_adas; }
        public void setUse_adas(int use_adas) { this.use_adas = use_adas; }
        public int getUse_adas_ldws() { return use_adas_ldws; }
        public void setUse_adas_ldws(int use_adas_ldws) { this.use_adas_ldws = use_adas_ldws; }
        public int getUse_adas_fvsa() { return use_adas_fvsa; }
        public void setUse_adas_fvsa(int use_adas_fvsa) { this.use_adas_fvsa = use_adas_fvsa; }
        public int getUse_adas_cw() { return use_adas_cw; }
        public void setUse_adas_cw(int use_adas_cw) { this.use_adas_cw = use_adas_cw; }
        public int getAdas_ldw_sense() { return adas_ldw_sense; }
        public void setAdas_ldw_sense(int adas_ldw_sense) { this.adas_ldw_sense = adas_ldw_sense; }
        public int getAdas_fcw_sense() { return adas_fcw_sense; }
        public void setAdas_fcw_sense(int adas_fcw_sense) { this.adas_fcw_sense = adas_fcw_sense; }
        public int getAdas_ldSpeed() { return adas_ldSpeed; }
        public void setAdas_ldSpeed(int adas_ldSpeed) { this.adas_ldSpeed = adas_ldSpeed; }
        public int getUse_mile() { return use_mile; }
        public void setUse_mile(int use_mile) { this.use_mile = use_mile; }
        public int getUse_nightvision() { return use_nightvision; }
        public void setUse_nightvision(int use_nightvision) { this.use_nightvision = use_nightvision; }
        public int getUse_mirror() { return use_mirror; }
        public void setUse_mirror(int use_mirror) { this.use_mirror = use_mirror; }
        public int getUse_mirror2() { return use_mirror2; }
        public void setUse_mirror2(int use_mirror2) { this.use_mirror2 = use_mirror2; }
        public int get_volume() { return volume; }
        public void set_volume(int volume) { this.volume = volume; }
        public int get_voice_guidance() { return voice_guidance; }
        public void set_voice_guidance(int voice_guidance) { this.voice_guidance = voice_guidance; }
        public int get_security_led() { return security_led; }
        public void set_security_led(int security_led) { this.security_led = security_led; }
        public int get_high_temperature_shutdown() { return high_temperature_shutdown; }
        public void set_high_temperature_shutdown(int high_temperature_shutdown) { this.high_temperature_shutdown = high_temperature_shutdown; }
        public int get_auto_off() { return auto_off; }
        public void set_auto_off(int auto_off) { this.auto_off = auto_off; }
        public int get_use_hdmitvout() { return use_hdmitvout; }
        public void set_use_hdmitvout(int use_hdmitvout) { this.use_hdmitvout = use_hdmitvout; }
        public int get_use_mirrorflip0() { return use_mirrorflip0; }
        public void set_use_mirrorflip0(int use_mirrorflip0) { this.use_mirrorflip0 = use_mirrorflip0; }
        public int get_use_mirrorflip1() { return use_mirrorflip1; }
        public void set_use_mirrorflip1(int use_mirrorflip1) { this.use_mirrorflip1 = use_mirrorflip1; }
        public int get_use_mirrorflip2() { return use_mirrorflip2; }
        public void set_use_mirrorflip2(int use_mirrorflip2) { this.use_mirrorflip2 = use_mirrorflip2; }
        public int get_use_mirrorflip3() { return use_mirrorflip3; }
        public void set_use_mirrorflip3(int use_mirrorflip3) { this.use_mirrorflip3 = use_mirrorflip3; }
        public int get_safedrive() { return safedrive; }
        public void set_safedrive(int safedrive) { this.safedrive = safedrive; }
        public int get_use_cloud() { return use_cloud; }
        public void set_use_cloud(int use_cloud) { this.use_cloud = use_cloud; }
        public int getParking_off() { return parking_off; }
        public void setParking_off(int parking_off) { this.parking_off = parking_off; }
        public int getUse_winter_lbp() { return use_winter_lbp; }
        public void setUse_winter_lbp(int use_winter_lbp) { this.use_winter_lbp = use_winter_lbp; }
        public int getUse_ssid() { return use_ssid; }
        public void setUse_ssid(int use_ssid) { this.use_ssid = use_ssid; }
        public int getAct_format() { return act_format; }
        public void setAct_format(int act_format) { this.act_format = act_format; }
        public String get_auto_reboot() { return auto_reboot; }
        public void set_auto_reboot(String auto_reboot) { this.auto_reboot = auto_reboot; }
        public String get_car_info() { return car_info; }
        public void set_car_info(String car_info) { this.car_info = car_info; }
        public String get_driver_info() { return driver_info; }
        public void set_driver_info(String driver_info) { this.driver_info = driver_info; }
        public String get_serial_info() { return serial_info; }
        public void set_serial_info(String serial_info) { this.serial_info = serial_info; }
        public String get_user_time_set() { return user_time_set; }
        public void set_user_time_set(String user_time_set) { this.user_time_set = user_time_set; }
        public String get_cloud_ssid1() { return cloud_ssid1; }
        public void set_cloud_ssid1(String cloud_ssid1) { this.cloud_ssid1 = cloud_ssid1; }
        public String get_cloud_ssid2() { return cloud_ssid2; }
        public void set_cloud_ssid2(String cloud_ssid2) { this.cloud_ssid2 = cloud_ssid2; }
        public String get_cloud_ssid3() { return cloud_ssid3; }
        public void set_cloud_ssid3(String cloud_ssid3) { this.cloud_ssid3 = cloud_ssid3; }
        public String get_cloud_ssid_pwd1() { return cloud_ssid_pwd1; }
        public void set_cloud_ssid_pwd1(String cloud_ssid_pwd1) { this.cloud_ssid_pwd1 = cloud_ssid_pwd1; }
        public String get_cloud_ssid_pwd2() { return cloud_ssid_pwd2; }
        public void set_cloud_ssid_pwd2(String cloud_ssid_pwd2) { this.cloud_ssid_pwd2 = cloud_ssid_pwd2; }
        public String get_cloud_ssid_pwd3() { return cloud_ssid_pwd3; }
        public void set_cloud_ssid_pwd3(String cloud_ssid_pwd3) { this.cloud_ssid_pwd3 = cloud_ssid_pwd3; }
        /**
         * ch selects channel 0 to 3. The arrays are final, so only their entries change.
         */
        public int get_resolution(int ch) { return resolution[ch]; }
        public void set_resolution(int ch, int value) { resolution[ch] = value; }
        public int get_normal_frame(int ch) { return normal_frame[ch]; }
        public void set_normal_frame(int ch, int value) { normal_frame[ch] = value; }
        public int get_event_frame(int ch) { return event_frame[ch]; }
        public void set_event_frame(int ch, int value) { event_frame[ch] = value; }
        public int get_brightness(int ch) { return brightness[ch]; }
        public void set_brightness(int ch, int value) { brightness[ch] = value; }
        public int get_gmtSummertimeIDX() { return gmtSummertimeIDX; }
        public void set_gmtSummertimeIDX(int idx) { gmtSummertimeIDX = idx; }
        public boolean isFwprefix() { return isFwprefix; }
        public void setIsFwprefix(boolean isFwprefix) { this.isFwprefix = isFwprefix; }

        /** Clears the frame rates of every channel and resolution (0: not offered). */
        public void init_resolutionframe() {
            // Fills each row with 0, so rates from an earlier read do not remain for resolutions
            // that the next read leaves out.
            for (int[] ch : resolutionframe)
                java.util.Arrays.fill(ch, 0);
        }

        /** Keeps the frame rate that channel ch offers for the resolution named in res (e.g. "1920x1080", "3K"). */
        public void set_resolutionframe(int ch, String res, String frame) {
            // The first match wins, in RESOLUTIONS order. For "1920x1080", "3K" and "1440" do not
            // match but "1080" does, so the rate goes to column 2. A name that contains no entry
            // leaves the table unchanged.
            for (int i = 0; i < RESOLUTIONS.length; i++) {
                if (res.contains(RESOLUTIONS[i])) {
                    // frame is trimmed before parsing. Text that is not an integer throws
                    // NumberFormatException, and a ch past 5 throws
                    // ArrayIndexOutOfBoundsException.
                    resolutionframe[ch][i] = Integer.parseInt(frame.trim());
                    return;
                }
            }
        }

        /**
         * Columns follow RESOLUTIONS, from 0 for 3K to 5 for 450.
         */
        public int get_3Kframe(int ch) { return resolutionframe[ch][0]; }
        public int get_1440Pframe(int ch) { return resolutionframe[ch][1]; }
        public int get_1080Pframe(int ch) { return resolutionframe[ch][2]; }
        public int get_720Pframe(int ch) { return resolutionframe[ch][3]; }
        public int get_480Pframe(int ch) { return resolutionframe[ch][4]; }
        public int get_450Pframe(int ch) { return resolutionframe[ch][5]; }
    }

    /** Byte order and field conversions of the wire (little-endian). */
    class ByteUtil {

        /** The int at offset off of b. */
        public static int byte2int(byte[] b, int off) {
            // The byte at off is the lowest. The & 0xFF keeps a byte such as 0x80 from spreading
            // its sign over the upper bits. For example, {0x2C, 0x01, 0, 0} gives 300.
            return (b[off] & 0xFF) | (b[off + 1] & 0xFF) << 8 | (b[off + 2] & 0xFF) << 16 | (b[off + 3] & 0xFF) << 24;
        }

        /** A new array holding value at offset off. */
        public static byte[] int2byte(int value, int off) {
            // The array has length off + 4, with the first off bytes left at 0. With off 0, the
            // value 300 gives {44, 1, 0, 0}.
            byte[] b = new byte[off + 4];
            b[off] = (byte) value;
            b[off + 1] = (byte) (value >> 8);
            b[off + 2] = (byte) (value >> 16);
            b[off + 3] = (byte) (value >> 24);
            return b;
        }

        public static short byte2short(byte[] b, int off) {
            // The short cast keeps the sign, so {0xFF, 0xFF} gives -1; a caller that wants 0 to
            // 65535 masks with 0xFFFF, as SYNCPK does.
            return (short) ((b[off] & 0xFF) | (b[off + 1] & 0xFF) << 8);
        }

        public static byte[] divideByteArray(byte[] b, int start, int len) {
            // Copies len bytes from start; System.arraycopy throws IndexOutOfBoundsException if
            // start + len runs past the end of b.
            byte[] part = new byte[len];
            System.arraycopy(b, start, part, 0, len);
            return part;
        }

        public static double toDouble(byte[] b) {
            long bits = 0;
            // Needs at least 8 bytes and reads only those. Starting at b[7] and shifting left puts
            // b[7] in the top byte and b[0] in the lowest, the same little-endian order as
            // byte2int.
            for (int i = 7; i >= 0; i--)
                bits = bits << 8 | (b[i] & 0xFF);
            return Double.longBitsToDouble(bits);
        }

        public static float byteArrayToFloat(byte[] b) {
            // Reads the first 4 bytes, little-endian, as the IEEE-754 bits of a float.
            return Float.intBitsToFloat(byte2int(b, 0));
        }

        public static char byteArrayToChar(byte[] b) {
            // Uses only b[0], which gives a char from 0 to 255.
            return (char) (b[0] & 0xFF);
        }

        /** NMEA dddmm.mmmm to decimal degrees. */
        public static double nmea_ndeg2degree(double val) {
            // The (int) cast drops the minutes, so 3730.5 gives 37 degrees plus 30.5 / 60, about
            // 37.5083. The cast truncates toward zero, so -3730.5 gives about -37.5083.
            double deg = (int) (val / 100);
            return deg + (val - deg * 100) / 60.0;
        }
    }
}
