/*
 * Fills a list of design schemes. Each row shows a cover image, name, details, an optional 720
 * badge, the designer's head image and a like count, and rows are reused through a holder kept in
 * the view tag. Images load asynchronously with Picasso, and tapping the head opens the designer's
 * page in the app's web view.
 */
package com.dorvevik.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvevik.Activity.WebviewActivity;
import com.dorvevik.Bean.FanganBean;
import com.dorvevik.R;
import com.dorvevik.Views.RoundImageView;
import com.squareup.picasso.Picasso;

import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 *方案页适配器
 */

public class FanganAdapter extends com.dorvevik.Base.BaseListAdapter<FanganBean> {
    public FanganAdapter(Context context, List<FanganBean> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final FanganHolder holder;
        if (convertView == null) {
            holder = new FanganHolder();
            // Inflated without a parent, so the layout root's parameters are not applied; later
            // binds reuse this view and take its holder from the tag.
            convertView = inflater.inflate(R.layout.item_main_fangan_listview, null);
            x.view().inject(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (FanganHolder) convertView.getTag();
        }
        final FanganBean fangan = list.get(position);
        // The badge shows only when newImg, after trimming, is neither empty nor "0". Every other
        // case hides it, so recycled rows never keep an old badge.
        if (!TextUtils.isEmpty(fangan.getNewImg())){
            String url= fangan.getNewImg().trim().toString();
            if (!url.equals("0")&&!TextUtils.isEmpty(url)) {
                holder.is720View.setVisibility(View.VISIBLE);
                Picasso.with(context).load(url).into(holder.is720View);
            } else {
                holder.is720View.setVisibility(View.GONE);
            }

        }else{
            holder.is720View.setVisibility(View.GONE);
        }
        holder.nameView.setText(fangan.getPlName());
        holder.detailView.setText(fangan.getPlTitle());
        //使用第三方框架Picasso异步加载图片
        Picasso.with(context).load(fangan.getImg()).into(holder.imageView);
        // The designer image is loaded only when its URL is non-empty; otherwise the default head shows.
        if (!fangan.getDesignerImg().equals("")) {
            // Placeholder and error both use the default head, so a slow or failed load never
            // leaves another scheme's designer showing.
            Picasso.with(context).load(fangan.getDesignerImg()).placeholder(R.mipmap.iv_head_default).error(R.mipmap.iv_head_default).into(holder.designerHeadView);
        } else {
            // Cancelling any pending load for this recycled view stops a previous row's designer
            // image from later replacing the default head.
            Picasso.with(context).cancelRequest(holder.designerHeadView);
            holder.designerHeadView.setImageResource(R.mipmap.iv_head_default);
        }
        //点赞
        if (fangan.getFavouriteSum()!=null&&!fangan.getFavouriteSum().equals("0")){
            // A null or "0" count shows nothing; otherwise the count is followed by a space, so 12
            // shows as "12 ".
            holder.favouriteView.setText(fangan.getFavouriteSum()+" ");
        }else {
            holder.favouriteView.setText("");
        }

        //每个方案Item的设计师头像的点击事件
        holder.designerHeadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is replaced on every bind and captures this row's scheme, so a
                // recycled head opens the right designer page.
                WebviewActivity.startWebviewActivity(context, "设计师主页", fangan.getDesignerUrl());
            }
        });
        return convertView;
    }

    public class FanganHolder {
        @ViewInject(R.id.fangan_item_is720)
        private ImageView is720View;
        @ViewInject(R.id.tv_fangan_item_projectname)
        private TextView nameView;
        @ViewInject(R.id.tv_fangan_item_details)
        private TextView detailView;
        @ViewInject(R.id.iv_fanan_img)
        private ImageView imageView;
        @ViewInject(R.id.item_fangan_designer_head)
        private RoundImageView designerHeadView;
        @ViewInject(R.id.fangan_item_favourite)
        private TextView favouriteView;
    }
}
