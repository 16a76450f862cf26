/*
 * Shows a match's live text feed, one row per string in the array. Each entry is split on "_":
 * field 1 fills the time view, and fields 3 and 2 follow "场上比分", joined by a comma. For example
 * "x_12_1_0" shows "12" and "场上比分0,1". An entry with fewer than four fields throws
 * ArrayIndexOutOfBoundsException in initView.
 */
package com.app.skzq.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.app.skzq.R;

public class MatchDetailLiveAdapter extends BaseAdapter {

    private String[] array;
    private Context context;
    private StringBuilder builder;

    public MatchDetailLiveAdapter(String[] array, Context context) {
        builder = new StringBuilder();
        this.array = array;
        this.context = context;
    }

    public MatchDetailLiveAdapter() {
    }

    @Override
    public int getCount() {
        return array.length;
    }

    @Override
    public Object getItem(int i) {
        return array[i];
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder = null;
        if(view==null){
            view= LayoutInflater.from(context).inflate(R.layout.item_matchdetail_live,null);
            holder=new ViewHolder(view);
            view.setTag(holder);
        }else{
            holder=(ViewHolder)view.getTag();
        }
        holder.initView(array[i]);
        return view;
    }

    private class ViewHolder{

        private TextView time_tv,content_tv;

        public ViewHolder(View view) {
            time_tv=(TextView)view.findViewById(R.id.itemMatchDetailLive_time_tv);//时间
            content_tv=(TextView)view.findViewById(R.id.itemMatchDetailLive_content_tv);//直播文字
        }


        private void initView(String str){
            String[] strings = str.split("_");
            time_tv.setText(strings[1]);
            // builder is shared by every row holder, so it is emptied before each row is built;
            // without this, text from earlier rows would pile up.
            builder.setLength(0);
            builder.append("场上比分");
            builder.append(strings[3]);
            builder.append(",");
            builder.append(strings[2]);
            content_tv.setText(builder.toString());
        }
    }
}
