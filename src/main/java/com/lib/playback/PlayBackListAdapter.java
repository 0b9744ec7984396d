/*
 * Supplies one list row per PlayBackListItem held in arSrc. An entry whose fid and eid are both -1
 * is drawn as a separate "more" row; other entries show their date-time and event name. For
 * OEM_IROAD the row layout passed to the constructor is used. Other OEMs use fixed layouts, color
 * the event text by matching the event name against string resources, and give each row a selector
 * background. The list is kept by reference and getArSrc hands the same list back.
 */
package com.lib.playback;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lib.global.DataManager;
import com.lib.global.OEM;
import com.lib.global.OEMID;
import com.ixderia.gnet.R;

import java.util.ArrayList;

public class PlayBackListAdapter extends BaseAdapter {
    LayoutInflater Inflater;
    ArrayList<PlayBackListItem> arSrc;
    int layout;
    Context adaptercontext;
    int select_item;

    DataManager dataManager = DataManager.getInstance();


    public PlayBackListAdapter(Context context, int alayout, ArrayList<PlayBackListItem> aarSrc) {
        adaptercontext = context;
        Inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        arSrc = aarSrc;
        layout = alayout;

        select_item = 0;
    }

    public ArrayList<PlayBackListItem> getArSrc() { return arSrc; }

    public int getCount() {
        return arSrc.size() ;
    }

    /**
     * Concatenates the two fields with no separator, so a date-time of "10:00" and an event of
     * "Impact" give "10:00Impact".
     */
    public String getItem(int position) {
        return arSrc.get(position).Info_datetime + arSrc.get(position).Info_eventname;
    }

    public long getItemId(int position) {
        // The row id is simply the position, so ids shift when entries are inserted or removed.
        return position ;
    }

    /**
     * convertView is never reused; every call inflates a fresh row, which lets "more" rows and
     * normal rows share the list without type checks.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;

        if (OEM.getOEM() == OEMID.OEM_IROAD ) {
            // Both ids set to -1 marks the entry that stands for the "more" row, which carries no
            // date or event text.
            if (arSrc.get(position).fid == -1 && arSrc.get(position).eid == -1) {
                view = Inflater.inflate(R.layout.iroad_listview_more, parent, false);
            }else{
                view = Inflater.inflate(layout, parent, false);
                TextView dateText = (TextView)view.findViewById(R.id.menu_title);
                TextView eventText = (TextView)view.findViewById(R.id.menu_subtitle);
                dateText.setText(arSrc.get(position).Info_datetime);
                eventText.setText(arSrc.get(position).Info_eventname);
            }
        }else {
            if (arSrc.get(position).fid == -1 && arSrc.get(position).eid == -1) {
                view = Inflater.inflate(R.layout.listview_playbacklist_more, parent, false);
            }else{
                view = Inflater.inflate(R.layout.listview_playbacklist, parent, false);
                TextView dateText = (TextView)view.findViewById(R.id.txt_date);
                dateText.setText(arSrc.get(position).Info_datetime);
                TextView eventText = (TextView)view.findViewById(R.id.txt_event);

                eventText.setText((arSrc.get(position).Info_eventname));

                // Matching is case-insensitive against localized strings; the normal event and the
                // three Wi-Fi events are drawn white.
                if (arSrc.get(position).Info_eventname.equalsIgnoreCase(view.getContext().getString(R.string.Event_Normal))
                || arSrc.get(position).Info_eventname.equalsIgnoreCase(view.getContext().getString(R.string.Event_WifiStart))
                || arSrc.get(position).Info_eventname.equalsIgnoreCase(view.getContext().getString(R.string.Event_WifiConnection))
                || arSrc.get(position).Info_eventname.equalsIgnoreCase(view.getContext().getString(R.string.Event_WifiEnd))) {
                    eventText.setTextColor(Color.WHITE);
                } else if (arSrc.get(position).Info_eventname.equalsIgnoreCase(view.getContext().getString(R.string.Event_Impact))) {

                    eventText.setTextColor(view.getContext().getResources().getColor(R.color.color_FF2F2F));
                } else if (arSrc.get(position).Info_eventname.equalsIgnoreCase(view.getContext().getString(R.string.manual_record))) {
                    eventText.setTextColor(view.getContext().getResources().getColor(R.color.color_29DFFF));
                } else if (arSrc.get(position).Info_eventname.equalsIgnoreCase(view.getContext().getString(R.string.locker_record))) {
                    eventText.setTextColor(view.getContext().getResources().getColor(R.color.color_AAAAAA));
                } else {
                    // Any event name matching none of the strings above, including an empty one,
                    // gets this default color.
                    eventText.setTextColor(view.getContext().getResources().getColor(R.color.color_00F3AC));

                }
            }

            // Applied to both "more" rows and normal rows, and only in the non-IROAD branch.
            view.setBackground(view.getContext().getResources().getDrawable(R.drawable.listview_selector_4));   // 배경 root 색상 변경
        }
        return view;
    }
}
