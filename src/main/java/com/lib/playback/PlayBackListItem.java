/*
 * One recordings-list row: file and event ids, channel count, date and event texts, and a
 * selection flag set through setSelect. fid, eid and both texts are public, so code can change
 * them without going through the getters.
 */
package com.lib.playback;

/**
 * One row of the recordings list. fid and eid both -1 mark the "more" row.
 */
public class PlayBackListItem {
    public int fid;
    public int eid;
    public String Info_datetime;
    public String Info_eventname;
    private int maxch;
    private boolean select;

    public PlayBackListItem(int fid, int eid, int maxch, String datetime, String eventname) {
        this.fid = fid;
        this.eid = eid;
        this.maxch = maxch;
        Info_datetime = datetime;
        Info_eventname = eventname;
    }

    public int getFid() {
        return fid;
    }

    public int getEid() {
        return eid;
    }

    public int getMaxch() {
        return maxch;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
