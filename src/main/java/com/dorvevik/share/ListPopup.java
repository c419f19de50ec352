/*
 * A single-list popup of ConditionBean.OtEntity choices that shows each type name.
 * selectedPosition marks the highlighted row, starting at the first item. A tap reports the item
 * to the listener and records its position, and updateItems swaps the list on the same adapter.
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

import com.dorvevik.Base.BaseListAdapter;
import com.dorvevik.Base.BasePopupWindow;
import com.dorvevik.Bean.ConditionBean;
import com.dorvevik.R;

import java.util.List;

import org.xutils.view.annotation.ViewInject;

public class ListPopup extends BasePopupWindow {

    private List<ConditionBean.OtEntity> items;

    @ViewInject(R.id.pop_listview)
    private ListView lv;


    private OnItemSelectListener listener;
    private Context context;
    private ItemAdapter adapter;
    /**
     * An index, not an entity, so after updateItems the same row number stays highlighted in the
     * new list.
     */
    private int selectedPosition = 0;

    public void setListener(OnItemSelectListener listener) {
        this.listener = listener;
    }

    public interface OnItemSelectListener {
        void onItemSelected(ConditionBean.OtEntity bean);
    }

    public ListPopup(Context context, List<ConditionBean.OtEntity> items) {
        super(LayoutInflater.from(context).inflate(R.layout.pop_all_house_listview, null),
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        this.context = context;
        this.items = items;
        adapter = new ItemAdapter(this.context, items);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Reads from items, which updateItems replaces, so taps resolve against the
                // current list. setListener must come first, because listener is called without a
                // check.
                listener.onItemSelected(ListPopup.this.items.get(position));
                // Recorded after the listener runs. Nothing redraws here, so the highlight follows
                // it only when getView next runs.
                selectedPosition = position;
            }
        });
    }

    @Override
    public void initView() {

    }

    public void updateItems(List<ConditionBean.OtEntity> items) {
        this.items = items;
        adapter.setData(this.items);
    }

    private class ItemAdapter extends BaseListAdapter<ConditionBean.OtEntity> {

        public ItemAdapter(Context context, List<ConditionBean.OtEntity> list) {
            super(context, list);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = inflater.inflate(R.layout.item_textview_kk, null);
            TextView textView = (TextView) view.findViewById(R.id.item_textview_kk_01);
            ConditionBean.OtEntity bean = list.get(position);
            textView.setText(bean.getTypeName());
            // Only the row at selectedPosition is styled; every other row keeps the layout's
            // default look, because each view is freshly inflated.
            if (position == selectedPosition) {
                view.setBackgroundColor(context.getResources().getColor(R.color.colorAMYJblue));
                textView.setTextColor(context.getResources().getColor(R.color.colorBlack));
            }
            return view;
        }
    }
}
