/*
 * Holds plain records passed between lists and screens: BBListInfo for a registered camera and
 * FirmwareInfo for a firmware file. BBListInfo is Serializable. Its transient ver is written by
 * custom writeObject and readObject as four ints after the default fields. Fields are public and
 * also reached through plain getters and setters, which store the given values and arrays as they
 * are.
 */
package com.lib.global;

import com.lib.network.socket.Protocol;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Data records shared by lists and screens.
 */
public class ArrayAdapters {

    /**
     * A registered camera: its name (the camera's Wi-Fi name), nickname, password, model and the
     * device info its login reports. Saved with DataManager.saveInstanceData.
     */
    public static class BBListInfo implements Serializable {
        /**
         * A fixed value lets saved lists keep loading after compatible field changes; a different
         * value makes Java serialization reject the saved data.
         */
        private static final long serialVersionUID = 1L;

        /**
         * The camera's Wi-Fi name, set once by the constructor.
         */
        public String bbName;
        /**
         * Starts as an empty string, not null.
         */
        public String bbNickname = "";
        public String bbPassword;
        /** Model name; also the name of the model picture files. */
        public String dvrName;
        /** Firmware version as the camera reports it, "a.b.c.d". */
        public String version;
        /** Firmware version read at registration, compared by the login. */
        public transient Protocol.VERSION_INFO ver = new Protocol.VERSION_INFO(0, 0, 0, 0);
        /**
         * Set true by MainActivity.onConnected after a successful connect, then saved.
         */
        public boolean connect_history;
        /**
         * Matched by NewFirmware as "prefix_version.ext". While null, openFtp and getFileVersion
         * return null, so no firmware is checked or offered.
         */
        public String fwPrefix;
        /**
         * Starts at -1 rather than 0 until setLanguage stores a value.
         */
        public int language = -1;
        /**
         * Starts at -1 rather than 0 until setSupport_obd stores a value.
         */
        public int support_obd = -1;
        public int support_parking_off;
        public int use_mile;
        public int resolution;
        public String total_resolution;
        /**
         * Two-element arrays by default; their setters replace the reference with the caller's
         * array.
         */
        public int[] adas_guide_line = new int[2];
        public int[] adas_linepos = new int[2];
        /**
         * All of these start false until their setters run.
         */
        public boolean supportNotifyService,
                support_adas,
                support_adas_guide,
                support_cloud,
                support_no_rear,
                support_fps_ja,
                support_50fps,
                support_parking_off_1m,
                not_support_event_rec_5sec,
                support_osd_speed_onoff,
                support_left_right,
                support_audio_rec_always_off,
                support_oem_mirror,
                support_parking_fps,
                support_nightvision,
                support_impact_10,
                support_inside;

        /**
         * Leaves version null and ver at four zeros until the login fills them.
         */
        public BBListInfo(String bbName, String dvrName, String bbPassword) {
            this.bbName = bbName;
            this.dvrName = dvrName;
            this.bbPassword = bbPassword;
        }

        public String getNickName() {
            return bbNickname;
        }

        public void setNickName(String nickName) {
            this.bbNickname = nickName;
        }

        public String getDvrName() {
            return dvrName;
        }

        public boolean isConnect_history() {
            return connect_history;
        }

        public void setConnect_history(boolean connect_history) {
            this.connect_history = connect_history;
        }

        public String getVersion() {
            return version;
        }

        public void setVersion(String version) {
            this.version = version;
        }

        public void initVersion() {
            // NewFirmware.toVersion parses this to four zeros, whereas a null version makes
            // findNewest return -1.
            version = "0.0.0.0";
        }

        public void setVer(int major, int minor, int patch, int ext) {
            // Builds a new VERSION_INFO instead of changing the existing one.
            ver = new Protocol.VERSION_INFO(major, minor, patch, ext);
        }

        public void setFWPreFix(String fwPrefix) {
            this.fwPrefix = fwPrefix;
        }

        public void setLanguage(int language) {
            this.language = language;
        }

        public void setSupport_obd(int support_obd) {
            this.support_obd = support_obd;
        }

        public void setSupport_parking_off(int support_parking_off) {
            this.support_parking_off = support_parking_off;
        }

        public void setUse_mile(int use_mile) {
            this.use_mile = use_mile;
        }

        public int getResolution() {
            return resolution;
        }

        public void setResolution(int resolution) {
            this.resolution = resolution;
        }

        public void setTotal_resolution(String total_resolution) {
            this.total_resolution = total_resolution;
        }

        public int[] getAdas_guide_line() {
            // Returns the stored array itself, so writes by a caller change this record.
            return adas_guide_line;
        }

        public void setAdas_guide_line(int[] adas_guide_line) {
            this.adas_guide_line = adas_guide_line;
        }

        public int[] getAdas_linepos() {
            return adas_linepos;
        }

        public void setAdas_linepos(int[] adas_linepos) {
            this.adas_linepos = adas_linepos;
        }

        public boolean isSupport_left_right() {
            return support_left_right;
        }

        public boolean isSupport_osd_speed_onoff() {
            return support_osd_speed_onoff;
        }

        public void setSupportNotifyService(boolean supportNotifyService) {
            this.supportNotifyService = supportNotifyService;
        }

        public void setSupport_adas(boolean support_adas) {
            this.support_adas = support_adas;
        }

        public void setSupport_adas_guide(boolean support_adas_guide) {
            this.support_adas_guide = support_adas_guide;
        }

        public void setSupport_cloud(boolean support_cloud) {
            this.support_cloud = support_cloud;
        }

        public void setSupport_no_rear(boolean support_no_rear) {
            this.support_no_rear = support_no_rear;
        }

        public void setSupport_fps_ja(boolean support_fps_ja) {
            this.support_fps_ja = support_fps_ja;
        }

        public void setSupport_50fps(boolean support_50fps) {
            this.support_50fps = support_50fps;
        }

        public void setSupport_parking_off_1m(boolean support_parking_off_1m) {
            this.support_parking_off_1m = support_parking_off_1m;
        }

        public void setNot_support_event_rec_5sec(boolean not_support_event_rec_5sec) {
            this.not_support_event_rec_5sec = not_support_event_rec_5sec;
        }

        public void setSupport_osd_speed_onoff(boolean support_osd_speed_onoff) {
            this.support_osd_speed_onoff = support_osd_speed_onoff;
        }

        public void setSupport_left_right(boolean support_left_right) {
            this.support_left_right = support_left_right;
        }

        public void setSupport_audio_rec_always_off(boolean support_audio_rec_always_off) {
            this.support_audio_rec_always_off = support_audio_rec_always_off;
        }

        public void setSupport_oem_mirror(boolean support_oem_mirror) {
            this.support_oem_mirror = support_oem_mirror;
        }

        public void setSupport_parking_fps(boolean support_parking_fps) {
            this.support_parking_fps = support_parking_fps;
        }

        public void setSupport_nightvision(boolean support_nightvision) {
            this.support_nightvision = support_nightvision;
        }

        public void setSupport_impact_10(boolean support_impact_10) {
            this.support_impact_10 = support_impact_10;
        }

        public void setSupport_inside(boolean support_inside) {
            this.support_inside = support_inside;
        }
        // VERSION_INFO is the protocol's own type, so its four numbers are written by hand.
        private void writeObject(ObjectOutputStream out) throws IOException {
            // The four ints follow the default fields in the order major, minor, patch, ext, and
            // readObject must read them in that same order.
            out.defaultWriteObject();
            out.writeInt(ver.getMajor());
            out.writeInt(ver.getMinor());
            out.writeInt(ver.getPatch());
            out.writeInt(ver.getExt());
        }

        private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
            // Deserialization does not run the field initializer, so ver would stay null without
            // the rebuild below.
            in.defaultReadObject();
            // Java evaluates arguments left to right, so the four reads match the write order.
            ver = new Protocol.VERSION_INFO(in.readInt(), in.readInt(), in.readInt(), in.readInt());
        }
    }

    /**
     * A firmware file: its name and size in bytes.
     */
    public static class FirmwareInfo {
        public String fileName;
        /**
         * Held in an int, so sizes are limited to Integer.MAX_VALUE bytes.
         */
        public int fileSize;

        public FirmwareInfo(String fileName, int fileSize) {
            this.fileName = fileName;
            this.fileSize = fileSize;
        }
    }
}
