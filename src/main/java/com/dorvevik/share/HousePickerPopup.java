/*
 * Presents a two-level picker: a list of areas and, beside it, the communities of the chosen area.
 * bindData fills both lists and wires their clicks. An area tap reports the area, resets the
 * community choice and loads that area's Ot list into the second list. A community tap reports it
 * and moves the highlight by restyling row views directly. areaSelected, commSelected and
 * selectedCommunity hold the highlight state that the two adapters read.
 */
package com.dorvevik.share;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvevik.Base.BaseApp;
import com.dorvevik.Base.BaseListAdapter;
import com.dorvevik.Base.BasePopupWindow;
import com.dorvevik.Bean.HomePositionBean;
import com.dorvevik.R;

import java.util.ArrayList;
import java.util.List;

public class HousePickerPopup extends BasePopupWindow {


    public void setListener(OnPickListener listener) {
        this.listener = listener;
    }

    public OnPickListener listener;
    private List<HomePositionBean> areaList;
    private List<HomePositionBean.OtEntity> commList;
    private Context context;
    /**
     * Starts at 0, so the first area is highlighted before any tap; commSelected uses -1 to mean
     * no community row.
     */
    private int areaSelected = 0;
    private int commSelected = -1;
    private ListView lv_area;
    private ListView lv_comm;
    private AreaAdapter areaAdapter;
    private CommunityAdapter commAdapter;
    /**
     * Kept across area taps except when the first area is picked; CommunityAdapter highlights the
     * row equal to it.
     */
    private HomePositionBean.OtEntity selectedCommunity;

    /**
     * Height is 60 percent of BaseApp.screenHeight, truncated to int; a 1920 pixel screen gives
     * 1152.
     */
    public HousePickerPopup(Context context) {
        super(LayoutInflater.from(context).inflate(R.layout.pop_all_house_findmyhouse, null)
                , RelativeLayout.LayoutParams.MATCH_PARENT,
                (int) (BaseApp.screenHeight * 0.6));
        this.context = context;
    }

    public static interface OnPickListener {
        void onAreaSelected(HomePositionBean bean);

        void onCommunitySelected(HomePositionBean.OtEntity bean);
    }

    @Override
    public void initView() {
        lv_area = (ListView) findViewById(R.id.pop_findmyhouse_quname);
        lv_comm = (ListView) findViewById(R.id.pop_findmyhouse_xiaoqu);
    }

    /**
     * Needs lv_area and lv_comm, which initView sets, and a listener, which both click handlers
     * call without a null check. The community list starts empty and fills on the first area tap.
     */
    public void bindData(List<HomePositionBean> areaList) {
        this.areaList = areaList;
        commList = new ArrayList<>();

        commAdapter = new CommunityAdapter(context, commList);
        lv_comm.setAdapter(commAdapter);

        areaAdapter = new AreaAdapter(context, areaList);
        lv_area.setAdapter(areaAdapter);
        lv_area.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                listener.onAreaSelected(areaList.get(position));
                // Picking the first area clears selectedCommunity, so CommunityAdapter highlights no community.
                if (position==0){
                    selectedCommunity =null;
                }
                commSelected=-1;
                // Redraws only when the area changes, so the old row loses its adapter styling;
                // tapping the current area again skips the redraw.
                if (areaSelected != position) {
                    areaAdapter.setData(areaList);
                }
                view.setBackgroundColor(context.getResources().getColor(R.color.main_tianchong));
                ((TextView) view.findViewById(R.id.item_textview_kk_01)).
                        setTextColor(context.getResources().getColor(R.color.colorAMYJblue));
                // commList is replaced, not cleared, so the community click handler reads the new
                // area's list from then on.
                commList = areaList.get(position).getOt();
                commAdapter.setData(commList);
                areaSelected = position;
            }
        });
        lv_comm.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                listener.onCommunitySelected(commList.get(position));
                if (commSelected != -1 && commSelected != position) {
                    // child views are indexed from the first visible row
                    View selectedView = lv_comm.getChildAt(commSelected - lv_comm.getFirstVisiblePosition());
                    if (selectedView != null) {
                        selectedView.setBackgroundColor(context.getResources().getColor(R.color.colorWhite));
                        ((TextView) selectedView.findViewById(R.id.item_textview_kk_01)).
                                setTextColor(context.getResources().getColor(R.color.main_textcolor_66));
                    }
                }
                view.setBackgroundColor(context.getResources().getColor(R.color.main_tianchong));
                ((TextView) view.findViewById(R.id.item_textview_kk_01)).
                        setTextColor(context.getResources().getColor(R.color.colorAMYJblue));
                // The stored position and entity let the next tap undo this styling and let
                // CommunityAdapter restore it on a redraw.
                commSelected = position;
                selectedCommunity = commList.get(position);
            }
        });

        areaAdapter.setData(areaList);

    }

    private class AreaAdapter extends BaseListAdapter<HomePositionBean> {

        public AreaAdapter(Context context, List<HomePositionBean> list) {
            super(context, list);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = inflater.inflate(R.layout.item_textview_kk, null);
            TextView textView = (TextView) view.findViewById(R.id.item_textview_kk_01);
            HomePositionBean bean = list.get(position);
            textView.setText(bean.getAreaName());
            if (areaSelected == position) {
                view.setBackgroundColor(HousePickerPopup.this.context.getResources().getColor(R.color.colorAMYJblue));
                textView.setTextColor(HousePickerPopup.this.context.getResources().getColor(R.color.colorBlack));

            }
            return view;
        }
    }

    private class CommunityAdapter extends BaseListAdapter<HomePositionBean.OtEntity> {

        public CommunityAdapter(Context context, List<HomePositionBean.OtEntity> list) {
            super(context, list);

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = inflater.inflate(R.layout.item_textview_kk, null);
            TextView textView = (TextView) view.findViewById(R.id.item_textview_kk_01);
            HomePositionBean.OtEntity bean = list.get(position);
            textView.setText(bean.getCommunityName());
            if (selectedCommunity != null) {
                if (selectedCommunity.equals(bean)) {
                    view.setBackgroundColor(HousePickerPopup.this.context.getResources().getColor(R.color.colorAMYJblue));
                    textView.setTextColor(HousePickerPopup.this.context.getResources().getColor(R.color.colorBlack));
                }

            }
            return view;
        }
    }
}
