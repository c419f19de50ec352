/*
 * Feeds banner images to a ViewPager that appears endless: it reports Integer.MAX_VALUE pages and
 * maps each page position onto the banner list by modulo. Each page inflates an image view loaded
 * with Picasso, and a tap opens a web page, a panorama view of a parsed scheme, or a product page,
 * depending on the banner's type. setBanners swaps the list, and because getItemPosition returns
 * POSITION_NONE, the pager rebuilds every page.
 */
package com.dorvevik.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dorvevik.Activity.DanPinShowActivity;
import com.dorvevik.Activity.QuanjingByX5Activity;
import com.dorvevik.Activity.WebviewActivity;
import com.dorvevik.Bean.BannerBean;
import com.dorvevik.Bean.DanpinBean;
import com.dorvevik.Bean.FanganBean;
import com.dorvevik.R;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Banner适配器
 */
public class BannerPagerAdapter extends PagerAdapter {
    private List<BannerBean> banners;//Banner的数据
    private Context context;
    private LayoutInflater inflater;

    public BannerPagerAdapter(List<BannerBean> banners, Context context) {
        this.banners = banners;
        this.context = context;
        inflater=LayoutInflater.from(context);
    }

    public void setBanners(List<BannerBean> banners){
        this.banners = banners;
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        return Integer.MAX_VALUE;//设置成最大，使用户看不到边界
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }


    //Banner的ViewPager Item View
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A new page view is inflated for every position and destroyItem removes it again, so
        // nothing is recycled.
        View view = inflater.inflate(R.layout.item_banner_imageview, null);
        final ImageView imageView = (ImageView) view.findViewById(R.id.viewpager_item_img);
        //划分无限循环
        if ((null != banners) && (banners.size() != 0)) {
            // The banner index is position modulo list size: with 3 banners, position 7 shows
            // banner 1.
            Picasso.with(context).load(banners.get(position % banners.size()).getImg()).into(imageView);
            //设置一个光标，即小白点的位置
            view.setTag(position % banners.size());
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Gson gson = new Gson();
                    // The banner is looked up again at click time, so it comes from whatever list
                    // setBanners last stored.
                    final BannerBean bannerBean = banners.get(position % banners.size());
                    // Type 0 only logs. Type 1 opens the web view with title, link and share data.
                    // Types 2 and 3 parse the info field as JSON into a scheme or product bean and
                    // open its page only when parsing gives a non-null result. Other numbers do
                    // nothing.
                    switch (Integer.valueOf(bannerBean.getType())) {
                        case 0:
                            com.apkfuns.logutils.LogUtils.d("不跳转");
                            break;
                        case 1:
                            WebviewActivity.startWebviewActivity(context, bannerBean.getTitle(), bannerBean.getUrl(), bannerBean.getTitle(),bannerBean.getBannerName(), bannerBean.getShareUrl(), bannerBean.getShareImg());
                            break;
                        case 2:
                            FanganBean fanganBean = gson.fromJson(bannerBean.getInfo(), FanganBean.class);
                            if (fanganBean != null) {
                                QuanjingByX5Activity.startQuanJingX5Activity(context,fanganBean);
                            }

                            break;
                        case 3:
                            DanpinBean danpinBean = gson.fromJson(bannerBean.getInfo(), DanpinBean.class);
                            if (danpinBean != null) {
                                DanPinShowActivity.startDanPinShowActivity(context,danpinBean);
                            }
                            break;
                    }

                }
            });
        }
        ((ViewPager) container).addView(view);
        // Returning the view itself is what lets isViewFromObject match pages by identity.
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE marks every existing page as stale, so after notifyDataSetChanged all
        // pages are destroyed and instantiated again with the new banners.
        return POSITION_NONE;
    }
}
