package com.lib.network.socket;

import java.util.Locale;

/**
 * One recording of the camera's list. eid carries the event (eid / 10: 0 normal, 1 impact,
 * 2 parking, 3 manual, 4 locker, 5 Wi-Fi start, 6 Wi-Fi connection, 7 Wi-Fi end) and the
 * channel count (eid % 10).
 */
public class BBRecList {
    private final int fid;
    private final int eid;
    private final int s_year, e_year, s_month, e_month, s_day, e_day, s_hour, s_min;

    public BBRecList(int fid, int eid, int s_year, int e_year, int s_month, int e_month, int s_day, int e_day, int s_hour) {
        this(fid, eid, s_year, e_year, s_month, e_month, s_day, e_day, s_hour, 0);
    }

    public BBRecList(int fid, int eid, int s_year, int e_year, int s_month, int e_month, int s_day, int e_day, int s_hour, int s_min) {
        this.fid = fid;
        this.eid = eid;
        this.s_year = s_year;
        this.e_year = e_year;
        this.s_month = s_month;
        this.e_month = e_month;
        this.s_day = s_day;
        this.e_day = e_day;
        this.s_hour = s_hour;
        this.s_min = s_min;
    }

    public int getFid() {
        return fid;
    }

    public int getEid() {
        return eid;
    }

    public int getEvent() {
        return eid / 10;
    }

    public int getMaxch() {
        return eid % 10;
    }

    /** Display text, e.g. "2023-12-01 15:30". */
    public String getData() {
        return String.format(Locale.US, "%04d-%02d-%02d %02d:%02d", s_year, s_month, s_day, s_hour, s_min);
    }

    /** Start as "yyyyMMddHHmm", for saved file names. */
    public String getDate() {
        return String.format(Locale.US, "%04d%02d%02d%02d%02d", s_year, s_month, s_day, s_hour, s_min);
    }

    /** File name "yyyyMMdd_HHmm": exactly one '_', as the callers split it. */
    public String getAviFileName() {
        return String.format(Locale.US, "%04d%02d%02d_%02d%02d", s_year, s_month, s_day, s_hour, s_min);
    }
}
