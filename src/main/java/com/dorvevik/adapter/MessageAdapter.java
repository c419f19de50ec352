/*
 * Fills message-list rows. getView reuses a recycled row or inflates item_message, xUtils injects
 * the views into a MessageHolder stored as the row's tag, and the MessageBean at that position
 * supplies the title, time, info text, icon image and read marker.
 */
package com.dorvevik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvevik.Base.BaseListAdapter;
import com.dorvevik.Bean.MessageBean;
import com.dorvevik.R;
import com.squareup.picasso.Picasso;

import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class MessageAdapter extends BaseListAdapter<MessageBean> {
    public MessageAdapter(Context context, List objects) {
        super(context, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MessageHolder holder;
        if (convertView == null) {
            holder = new MessageHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_message, null);
            x.view().inject(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (MessageHolder) convertView.getTag();
        }
        MessageBean messageBean = list.get(position);
        holder.title.setText(messageBean.getTitle());
        holder.date.setText(messageBean.getAddTime());
        holder.content.setText(messageBean.getInfo());
        // Picasso loads the icon asynchronously, and on a reused ImageView it replaces any load
        // still pending for the row's old position.
        Picasso.with(context).load(messageBean.getImg()).into(holder.icon);

        // A read value of "0" shows the marker and "1" hides it. getRead() must not be null,
        // because equals is called on it.
        if (messageBean.getRead().equals("0")) {
            holder.readFlag.setVisibility(View.VISIBLE);
        } else if (messageBean.getRead().equals("1")) {
            holder.readFlag.setVisibility(View.GONE);
        }
        return convertView;
    }

    class MessageHolder {
        @ViewInject(R.id.iv_item_message_list_icon)
        private ImageView icon;
        @ViewInject(R.id.iv_item_message_list_title)
        private TextView title;
        @ViewInject(R.id.iv_item_message_list_date)
        private TextView date;
        @ViewInject(R.id.iv_item_message_list_content)
        private TextView content;
        @ViewInject(R.id.item_message_isreaded)
        private ImageView readFlag;
    }
}
