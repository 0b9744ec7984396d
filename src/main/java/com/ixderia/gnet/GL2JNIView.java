package com.ixderia.gnet;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;

import com.lib.global.ArrayAdapters;
import com.lib.global.DataManager;
import com.lib.global.DataManagerStructure;
import com.lib.global.LOGS;
import com.lib.global.OEM;
import com.lib.global.Utill;
import com.lib.playback.MediaScanner;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The project's video view for playback and live.
 * STAND-IN: the native GL/JNI decoder and renderer behind this view are not rebuilt. "Decoding" keeps
 * the frame's bytes and "drawing" paints a black picture with the frame's channel and index.
 * Everything else is real: frames are taken from DataManager's queue, their index and total are
 * kept, the playback screen's handler is told about the first frame and touches, screenshots are
 * PNGs of this view, and saved clips hold the frames the camera sent.
 */
public class GL2JNIView extends View {
    private static final String TAG = "GL2JNIView";
    private static final int FRAME_AUDIO = 2;

    private final Context mContext;
    private final Paint mPaint = new Paint();
    private final Object mFrameLock = new Object();
    private Thread mRenderThread;

    private volatile boolean mPause;
    private volatile boolean mNoDraw;
    private volatile boolean mLive;
    private volatile boolean mSmallView;
    private volatile boolean mUIUpdate;
    private volatile boolean mDetached;
    private volatile int mChannel;
    private volatile int mFrameIndex;
    private volatile int mTotalFrame;

    /** Last decoded picture (stand-in: the frame's bytes) and the header it came with. */
    private byte[] mFrame;
    private int mFrameChannel = -1;
    private int mDrawnIndex;

    private int mViewX, mViewY;

    private OutputStream mRecordStream;
    private int mRecordFrames;
    /** Set by the backup stream's first frame; frames queued before it belong to the played stream. */
    private boolean mRecordStarted;

    public GL2JNIView(Context context) {
        super(context);
        mContext = context;
        mPaint.setColor(Color.WHITE);
        mPaint.setTextSize(32);
    }

    /** Resets the decoder: no picture until the next frame, which tells the screen to refresh. */
    public synchronized void init_view() {
        mFrame = null;
        mFrameChannel = -1;
        mDrawnIndex = 0;
        mUIUpdate = true;
        postInvalidate();
    }

    /** Drops queued frames and the picture; the frame counters start over. */
    public void clear() {
        DataManager.getInstance().getAllEncodeData().clear();
        mFrameIndex = 0;
        mTotalFrame = 0;
        init_view();
    }

    /** true: live stream; false: playback of a recording. */
    public void setPlayMode(boolean live) {
        mLive = live;
    }

    /** Drawing again after a pause: like the first frame, the next one tells the screen to refresh. */
    public void setPause(boolean pause) {
        mPause = pause;
        if (!pause) {
            mUIUpdate = true;
            callDraw();
        }
    }

    /** While set, no frame is taken from the queue, so the picture stays as it is. */
    public void setNo_draw(boolean noDraw) {
        mNoDraw = noDraw;
        if (!noDraw) callDraw();
    }

    /** Another channel is another stream: the decoder starts over. */
    public void setChannel(int channel) {
        if (channel != mChannel) init_view();
        mChannel = channel;
    }

    public void set_small_view(boolean small) {
        mSmallView = small;
    }

    /** The next frame drawn tells the playback screen to refresh its controls. */
    public void setUIUpdate() {
        mUIUpdate = true;
    }

    /** Where the picture goes; the stand-in draws at its corner and ignores the size. */
    public void setViewRect(int x, int y, int width, int height) {
        mViewX = x;
        mViewY = y;
        postInvalidate();
    }

    public int getFrameindex() {
        return mFrameIndex;
    }

    public int getTotalFrame() {
        return mTotalFrame;
    }

    /**
     * Starts the render loop if it is not running. It takes queued frames as they come (the
     * camera sends them at the recording's pace) while neither paused nor held.
     */
    public synchronized void callDraw() {
        if (mRenderThread != null && mRenderThread.isAlive()) return;
        mRenderThread = new Thread("GL2JNIRender") {
            @Override
            public void run() {
                renderLoop();
            }
        };
        mRenderThread.start();
    }

    /** Ends after about 5 s without work or when the view leaves its window; callDraw restarts it. */
    private void renderLoop() {
        BlockingQueue<DataManagerStructure.EncodeDataAllInfo> queue = DataManager.getInstance().getAllEncodeData();
        int idle = 0;
        while (idle < 50 && !mDetached) {
            if (mPause || mNoDraw) {
                idle++;
                sleepMs(100);
                continue;
            }
            // taking and writing one frame is one step, so save_finish keeps the frames in order
            synchronized (mFrameLock) {
                DataManagerStructure.EncodeDataAllInfo info;
                try {
                    info = queue.poll(100, TimeUnit.MILLISECONDS);
                } catch (InterruptedException e) {
                    return;
                }
                if (info == null) {
                    idle++;
                    continue;
                }
                onFrame(info);
            }
            idle = 0;
        }
    }

    private void onFrame(DataManagerStructure.EncodeDataAllInfo info) {
        if (!mLive) {
            mFrameIndex = info.getHeader().getframeIdx();
            mTotalFrame = info.getHeader().getTotalFrame();
        }
        if (DataManager.getInstance().getRecordingMode()) {
            writeRecord(info);
        }
        if (info.getHeader().getframeframeid() == FRAME_AUDIO) return;
        synchronized (this) {
            // stand-in decode
            mFrame = info.getData();
            mFrameChannel = info.getHeader().getframechannel();
            mDrawnIndex = info.getHeader().getframeIdx();
        }
        postInvalidate();
        if (mUIUpdate) {
            mUIUpdate = false;
            sendUpdate(0);
        }
    }

    private void sendUpdate(int arg1) {
        Handler handler = DataManager.getInstance().getUpdatePlayBackHandler();
        if (handler != null) {
            Message msg = handler.obtainMessage();
            msg.arg1 = arg1;
            handler.sendMessage(msg);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mDetached = false;
    }

    @Override
    protected void onDetachedFromWindow() {
        mDetached = true;
        super.onDetachedFromWindow();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            sendUpdate(1);
        }
        return true;
    }

    /**
     * Stand-in draw: black, with the shown frame's channel and index at the top left of the
     * picture, which is the view rect in the small view and the whole view in full screen.
     */
    @Override
    protected synchronized void onDraw(Canvas canvas) {
        canvas.drawColor(Color.BLACK);
        if (mFrame != null) {
            int left = mSmallView ? mViewX : 0;
            int top = mSmallView ? mViewY : 0;
            canvas.drawText("CH " + mFrameChannel + "  #" + mDrawnIndex, left + 16, top + 48, mPaint);
        }
    }

    /**
     * Writes a PNG of this view into DCIM/folder, named after the recording's date and event.
     */
    public String screenshotRecode(String folder, String avi_date, String avi_title) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, getWidth()), Math.max(1, getHeight()), Bitmap.Config.ARGB_8888);
        draw(new Canvas(bitmap));
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), folder);
        dir.mkdirs();
        File file = new File(dir, fileName(avi_date, avi_title) + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            LOGS.e(TAG, "screenshot failed " + e);
            return null;
        }
        MediaScanner.newInstance(mContext).mediaScanning(file.getPath());
        return file.getPath();
    }

    /** Saves the current recording on Android 10 and later: into the app's own folder first. */
    public void save_video_Q(ArrayAdapters.BBListInfo info, int channel, boolean high) {
        startSave(new File(mContext.getExternalFilesDir(Environment.DIRECTORY_DCIM), folderOf(info)), channel, high);
    }

    /** Saves the current recording before Android 10: straight into DCIM. */
    public void save_video_P(ArrayAdapters.BBListInfo info, int channel, boolean high) {
        startSave(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), folderOf(info)), channel, high);
    }

    private String folderOf(ArrayAdapters.BBListInfo info) {
        return OEM.getOEMName() + "/" + (info.bbNickname.length() == 0 ? info.bbName : info.bbNickname);
    }

    private void startSave(File dir, int channel, boolean high) {
        dir.mkdirs();
        int pos = DataManager.getInstance().getSelectList();
        String name = fileName(DataManager.getInstance().getManagerSocket().bb_GetAviDate(pos),
                Utill.getEventText(mContext, pos)) + "_CH" + (channel + 1) + (high ? "_H" : "_L") + ".avi";
        File file = new File(dir, name);
        synchronized (this) {
            try {
                mRecordStream = new FileOutputStream(file);
            } catch (IOException e) {
                LOGS.e(TAG, "save failed " + e);
                return;
            }
            mRecordFrames = 0;
            mRecordStarted = false;
        }
        DataManager.getInstance().setRecordingMode(true, file.getPath(), high);
        // backup mode: the camera sends the whole file from its start
        DataManager.getInstance().getManagerSocket().set_frame_index(0, true);
        callDraw();
    }

    /** High quality keeps every frame the camera sent; low leaves out the sound. */
    private synchronized void writeRecord(DataManagerStructure.EncodeDataAllInfo info) {
        if (mRecordStream == null) return;
        if (!mRecordStarted && info.getHeader().getframeIdx() != 0) return;
        mRecordStarted = true;
        if (!DataManager.getInstance().getRecordingHigh() && info.getHeader().getframeframeid() == FRAME_AUDIO) return;
        try {
            mRecordStream.write(info.getData());
            mRecordFrames++;
        } catch (IOException e) {
            LOGS.e(TAG, "write failed " + e);
        }
    }

    /** Writes the frames still queued, then closes the saved file. */
    public void save_finish() {
        DataManager.getInstance().setRecordingFile(true);
        DataManagerStructure.EncodeDataAllInfo info;
        BlockingQueue<DataManagerStructure.EncodeDataAllInfo> queue = DataManager.getInstance().getAllEncodeData();
        synchronized (mFrameLock) {
            while ((info = queue.poll()) != null) {
                writeRecord(info);
            }
        }
        synchronized (this) {
            if (mRecordStream != null) {
                try {
                    mRecordStream.close();
                } catch (IOException e) {
                    LOGS.e(TAG, "close failed " + e);
                }
                mRecordStream = null;
            }
        }
        String path = DataManager.getInstance().getRecordingPath();
        DataManager.getInstance().setRecordingMode(false, path, false);
        DataManager.getInstance().setRecordingFile(false);
        LOGS.d(TAG, "saved " + mRecordFrames + " frames to " + path);
    }

    /** Copies a saved clip into the shared video collection (DCIM) and removes the app's copy. */
    public void saveRecode_Q(String path) {
        File file = new File(path);
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.DISPLAY_NAME, file.getName());
        values.put(MediaStore.Video.Media.MIME_TYPE, "video/avi");
        values.put(MediaStore.Video.Media.RELATIVE_PATH, OEM.getDCIMPath() + file.getParentFile().getName());
        Uri uri = mContext.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        if (uri == null) return;
        try (InputStream in = new FileInputStream(file);
             OutputStream out = mContext.getContentResolver().openOutputStream(uri)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
            file.delete();
        } catch (IOException e) {
            LOGS.e(TAG, "media store copy failed " + e);
        }
    }

    private static String fileName(String date, String title) {
        return (date + "_" + title).replaceAll("[^A-Za-z0-9_\\-]", "");
    }

    private static void sleepMs(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException ignored) {
        }
    }
}
