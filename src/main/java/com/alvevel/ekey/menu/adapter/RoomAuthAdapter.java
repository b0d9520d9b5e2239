/*
 * Shows room authorizations as list rows: hotel name, a "building-room" label, and begin and end
 * times when present. Taps on a row's image button go back through the TransportData callback.
 * setList swaps in the backing list and asks the list view to redraw. getView reuses recycled rows
 * through a ViewHolder kept in each row's tag, so every bind must reset each field it touches.
 */
package com.alvevel.ekey.menu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alvevel.ekey.R;
import com.alvevel.ekey.menu.data.RespRoomAuthorization;
import com.alvevel.ekey.myinterface.TransportData;
import com.alvevel.ekey.tools.DataUtils;

import java.util.ArrayList;
import java.util.List;

public class RoomAuthAdapter extends BaseAdapter {

    /**
     * Starts empty so getCount returns 0 until setList is called; setList keeps the caller's list
     * itself rather than a copy.
     */
    private List<RespRoomAuthorization> list = new ArrayList<>();

    private Context context;
    private TransportData transportData;

    public RoomAuthAdapter(Context context, TransportData iface) {
        this.context = context;
        this.transportData=iface;
    }
    public void setList(List<RespRoomAuthorization> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder h;
        if (view == null) {
            LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            view = layoutInflater.inflate(R.layout.room_auth_item, viewGroup, false);
            h = new ViewHolder();

            h.tv_btime =  view.findViewById(R.id.room_auth_btime);
            h.tv_hotelname =  view.findViewById(R.id.room_auth_hotelname);
            h.tv_roomname =  view.findViewById(R.id.room_auth_roomname);
            h.tv_etime =  view.findViewById(R.id.room_auth_etime);
            h.ib =  view.findViewById(R.id.room_auth_ib);
            view.setTag(h);
        } else {
            h = (ViewHolder) view.getTag();
        }
        // Set on every bind, not only at inflate, because a recycled row's button must report the
        // position it now shows.
        h.ib.setOnClickListener(new myclick(position));
        RespRoomAuthorization roomAuthorization=list.get(position);
        h.tv_hotelname.setText(roomAuthorization.getHotelName());

        // Room shown as "building-room" only when both parts are known
        if(roomAuthorization.getBuildingName()!=null&&roomAuthorization.getRoomName()!=null) {
            h.tv_roomname.setText(roomAuthorization.getBuildingName()+"-"+roomAuthorization.getRoomName());
        }else{
            // Cleared so a recycled row does not keep the previous item's room label.
            h.tv_roomname.setText("");

        }

        // Both times are hidden first and shown only when non-null, so a reused row never shows
        // stale times; e.g. an item with only a begin time shows just the begin line.
        h.tv_btime.setVisibility(View.GONE);
        h.tv_etime.setVisibility(View.GONE);
        if(roomAuthorization.getBeginTime()!=null){
            h.tv_btime.setVisibility(View.VISIBLE);
            h.tv_btime.setText(context.getResources().getString(R.string.begintime)+":"+ DataUtils.getDatetimeMMCommonStr(roomAuthorization.getBeginTime()));
        }
        if(roomAuthorization.getEndTime()!=null){
            h.tv_etime.setVisibility(View.VISIBLE);
            h.tv_etime.setText(context.getResources().getString(R.string.endtime)+":"+DataUtils.getDatetimeMMCommonStr(roomAuthorization.getEndTime()));
        }

        return view;
    }

    /**
     * Holds the row's views, looked up once when a row is inflated, so rebinding skips
     * findViewById.
     */
    class ViewHolder {
        TextView tv_hotelname,tv_roomname,tv_btime,tv_etime;
        ImageButton ib;
    }
    // Reports a click on the item's button to the listener with the item position
    private class myclick implements View.OnClickListener {
        int pos;
        public myclick(int pos) {
            this.pos=pos;
        }
        @Override
        public void onClick(View view) {
            // Sends type code 1 with the row position and no object; the receiver must map the
            // position back into its own list.
            transportData.senddata(1,pos,null);
        }
    }

}
