package com.lib.network.socket;

/** Headers of the camera's stream. */
public class FrameHeader {

    /**
     * The 44-byte header before each frame's data: frame id (0 I-frame, 1 P-frame, 2 audio,
     * 3 GPS, 6 OBD), data length and channel, then reserved bytes. The frame index and the
     * file's total frames are set on it by the app.
     */
    public static class CFS_FRAME {
        public static final int SIZE = 44;
        private final int frameid;
        private final int length;
        private final int channel;
        private int frameIdx;
        private int totalFrame;

        public CFS_FRAME(byte[] header) {
            frameid = Protocol.ByteUtil.byte2int(header, 0);
            length = Protocol.ByteUtil.byte2int(header, 4);
            channel = Protocol.ByteUtil.byte2int(header, 8);
        }

        public CFS_FRAME(int frameid, int length, int channel) {
            this.frameid = frameid;
            this.length = length;
            this.channel = channel;
        }

        public byte[] getByte() {
            byte[] b = new byte[SIZE];
            System.arraycopy(Protocol.ByteUtil.int2byte(frameid, 0), 0, b, 0, 4);
            System.arraycopy(Protocol.ByteUtil.int2byte(length, 0), 0, b, 4, 4);
            System.arraycopy(Protocol.ByteUtil.int2byte(channel, 0), 0, b, 8, 4);
            return b;
        }

        public int getframeframeid() {
            return frameid;
        }

        public int getframelength() {
            return length;
        }

        public int getframechannel() {
            return channel;
        }

        public int getframeIdx() {
            return frameIdx;
        }

        public void setframeIdx(int frameIdx) {
            this.frameIdx = frameIdx;
        }

        public int getTotalFrame() {
            return totalFrame;
        }

        public void setTotalFrame(int totalFrame) {
            this.totalFrame = totalFrame;
        }
    }
}
