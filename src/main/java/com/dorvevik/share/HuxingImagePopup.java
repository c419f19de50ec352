/*
 * Full-screen popup listing layout images in a single-column grid. Each cell shows a name and a
 * picture that Picasso loads from the bean's image url. A tap passes the tapped bean to the
 * listener, and updateImages swaps the data on the same adapter.
 */
package com.dorvevik.share;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvevik.Base.BaseListAdapter;
import com.dorvevik.Base.BasePopupWindow;
import com.dorvevik.Bean.HuxingImagBean;
import com.dorvevik.R;
import com.squareup.picasso.Picasso;

import java.util.List;

import org.xutils.view.annotation.ViewInject;

public class HuxingImagePopup extends BasePopupWindow {

    @ViewInject(R.id.pop_huxing_grview)
    private GridView imgGridView;

    private List<HuxingImagBean> images;
    private OnImageSelectListener listener;
    private Context context;
    private ImageAdapter adapter;

    public void setListener(OnImageSelectListener listener) {
        this.listener = listener;
    }

    public interface OnImageSelectListener {
        void onImageSelected(HuxingImagBean bean);
    }

    public HuxingImagePopup(Context context, List<HuxingImagBean> images) {
        super(LayoutInflater.from(context).inflate(R.layout.pop_all_house_huxingimage_gridview, null), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        this.context = context;
        this.images = images;
        adapter = new ImageAdapter(context, images);
        // imgGridView is used right after super returns, so the base constructor must have bound
        // it. One column is forced here whatever the layout sets.
        imgGridView.setAdapter(adapter);
        imgGridView.setNumColumns(1);
        imgGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item comes from the adapter's getItem and is cast to HuxingImagBean. The
                // listener must be set before the first tap, since it is called without a check.
                listener.onImageSelected((HuxingImagBean) parent.getItemAtPosition(position));
            }
        });


    }

    @Override
    public void initView() {

    }

    public void updateImages(List<HuxingImagBean> images) {
        this.images = images;
        adapter.setData(this.images);
    }

    private class ImageAdapter extends BaseListAdapter<HuxingImagBean> {

        public ImageAdapter(Context context, List<HuxingImagBean> list) {
            super(context, list);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new view is built on each call and convertView is not reused, so each cell issues
            // its own Picasso load.
            View view = inflater.inflate(R.layout.item_imagview_kk, null);
            ImageView imageView = (ImageView) view.findViewById(R.id.item_imagview_kk_01);
            TextView textView = (TextView) view.findViewById(R.id.item_huxing_name);
            HuxingImagBean bean = list.get(position);
            textView.setText(bean.getLayoutName());
            Picasso.with(context)
                    .load(bean.getImg())
                    .into(imageView);
            return view;
        }
    }
}
