package com.lib.global;

import com.lib.network.socket.FrameHeader;

/**
 * Items of the frame, location and OBD queues that DataManager holds for the playback stream.
 */
public class DataManagerStructure {

    /** Item of the single-channel frame queue, which the stream only clears. */
    public static class EncodeDataInfo {
    }

    /** One received video frame: its header and its encoded bytes. */
    public static class EncodeDataAllInfo {
        private final FrameHeader.CFS_FRAME header;
        private final byte[] data;

        public EncodeDataAllInfo(FrameHeader.CFS_FRAME header, byte[] data) {
            this.header = header;
            this.data = data;
        }

        public FrameHeader.CFS_FRAME getHeader() {
            return header;
        }

        public byte[] getData() {
            return data;
        }
    }

    /** GPS position of a frame, in degrees. */
    public static class Location {
        public final double lat;
        public final double lon;

        public Location(double lat, double lon) {
            this.lat = lat;
            this.lon = lon;
        }
    }

    /**
     * OBD record of the stream: data_type 1 carries PID values (rpm, speed, temp, maf, d_long,
     * tick, keepalive), any other type the trouble codes (dtcs, items, values after clear).
     */
    public static class OBD_DATA {
        public final char data_type;
        public final float rpm, speed, temp, maf;
        public final int d_long, tick, keepalive;
        public final char dtcs, item1, item2, item3;
        public final int tick_after_clear;
        public final float distance_after_clear;
        public final int errorcode;

        public OBD_DATA(char data_type, float rpm, float speed, float temp, float maf, int d_long, int tick,
                        int keepalive, char dtcs, char item1, char item2, char item3, int tick_after_clear,
                        float distance_after_clear, int errorcode) {
            this.data_type = data_type;
            this.rpm = rpm;
            this.speed = speed;
            this.temp = temp;
            this.maf = maf;
            this.d_long = d_long;
            this.tick = tick;
            this.keepalive = keepalive;
            this.dtcs = dtcs;
            this.item1 = item1;
            this.item2 = item2;
            this.item3 = item3;
            this.tick_after_clear = tick_after_clear;
            this.distance_after_clear = distance_after_clear;
            this.errorcode = errorcode;
        }
    }
}
