/*
 * Shows brand coupon images, one Picasso-loaded image per row, reusing row views through a holder
 * kept in the view tag. Row height is fixed from the screen width when a row view is first
 * created.
 */
package com.dorvevik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dorvevik.Base.BaseApp;
import com.dorvevik.Bean.BrandQuanBean;
import com.dorvevik.R;
import com.squareup.picasso.Picasso;

import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class BrandQuanAdapter extends com.dorvevik.Base.BaseListAdapter<BrandQuanBean> {
    public BrandQuanAdapter(Context context, List<BrandQuanBean> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageHolder holder;
        if (convertView==null){
            holder=new ImageHolder();
            convertView=LayoutInflater.from(context).inflate(R.layout.item_only_image_view,parent,false);
            x.view().inject(holder,convertView);
            //根据屏幕大小设置View的高度
            ViewGroup.LayoutParams layoutParams = convertView.getLayoutParams();
            // Height is a quarter of the screen width less eight times the parent's top padding:
            // with a 1080-pixel screen and padding 10, (1080 - 80) / 4 = 250. It is set only on
            // fresh inflation, and recycled rows keep it.
            layoutParams.height=(BaseApp.screenWidth-8*parent.getPaddingTop())/4;
            convertView.setLayoutParams(layoutParams);
            convertView.setTag(holder);
        }else{
            holder= (ImageHolder) convertView.getTag();
        }
        BrandQuanBean bean = list.get(position);
        // fit() scales the image to the view's measured size, which the fixed height above
        // determines.
        Picasso.with(context).load(bean.getImg()).fit().into(holder.imageView);

        return convertView;
    }


    class ImageHolder{
        @ViewInject(R.id.item_only_image_view_iv)
        private ImageView imageView;
    }
}
