/*
 * Fetches sort options from "Plugin/PxList/<code>" when the view is set up, shows them as a list,
 * highlights the tapped row and passes the chosen OtEntity to an OnSortSelectedListener. The
 * listener comes from setOnSortListener or from a host Activity that implements the interface, and
 * onDetach clears it.
 */
package com.dorvevik.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvevik.Base.BaseApp;
import com.dorvevik.Base.BaseFragment;
import com.dorvevik.Base.BaseListAdapter;
import com.dorvevik.Bean.ConditionBean.OtEntity;
import com.dorvevik.R;
import com.dorvevik.Utils.TimeCodeGenerator;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.fragment_pai_xu)
public class SortFragment extends BaseFragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Copied from the arguments in onCreate. They stay null when no arguments were set.
     */
    private String sortParam1;
    private String sortParam2;

    @ViewInject(R.id.pop_listview)
    private ListView listView;

    private SortAdapter adapter;
    private List<OtEntity> conditions = new ArrayList<>();
    private OnSortSelectedListener listener;
    /**
     * Index of the highlighted row. It starts at 0, so the first option is highlighted before any
     * tap.
     */
    private int selectedPosition = 0;

    /**
     * onAttach replaces this listener when the host Activity implements the interface, and
     * onDetach clears it. A listener set here therefore lasts only if it is set after attach.
     */
    public void setOnSortListener(OnSortSelectedListener listener){
        this.listener = listener;
    }

    public static SortFragment newInstance(String param1, String param2) {
        SortFragment fragment = new SortFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            sortParam1 = getArguments().getString(ARG_PARAM1);
            sortParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    protected void initView() {
        loadSortList();
    }

    /**
     * 请求排序列表
     */
    private void loadSortList() {
        RequestParams params = new RequestParams(BaseApp.getInstance().getApiUrl()+"Plugin/PxList/" + TimeCodeGenerator.generateCode());
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                com.apkfuns.logutils.LogUtils.json(result);
                parseSortList(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(x.app(), getString(R.string.net_erro), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {
                Toast.makeText(x.app(), "cancelled", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * 解析排序列表
     * @param result
     */
    private void parseSortList(String result) {
        // The parsed list replaces conditions. The adapter and click handler are created only for
        // a non-empty result, so an empty or null reply leaves the list view without an adapter.
        conditions = gson.fromJson(result, new TypeToken<ArrayList<OtEntity>>(){}.getType());
        if(conditions != null && conditions.size() > 0){
            adapter = new SortAdapter(context,conditions);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Stores the position before notifying, so the redraw paints the new highlight
                    // before the listener is called.
                    selectedPosition = position;
                    adapter.notifyDataSetChanged();
                    if(listener != null){
                        listener.onFragmentPaiXuClick(conditions.get(position));
                    }
                }
            });
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnSortSelectedListener) {
            listener = (OnSortSelectedListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    private class SortAdapter extends BaseListAdapter<OtEntity> {

        public SortAdapter(Context context, List<OtEntity> list) {
            super(context, list);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a new row on every call and ignores convertView.
            convertView = inflater.inflate(R.layout.item_textview_kk, null);
            TextView tv_specialty_selected_condition_item_textview = ((TextView) convertView
                    .findViewById(R.id.item_textview_kk_01));

            tv_specialty_selected_condition_item_textview.setText(list.get(position).getTypeName());

            // Colours are set only on the row at selectedPosition; other rows are left with the
            // layout's defaults.
            if(position == selectedPosition){
                convertView.setBackgroundColor(context.getResources().getColor(R.color.colorAMYJblue));
                tv_specialty_selected_condition_item_textview.setTextColor(context.getResources().getColor(R.color.colorBlack));
            }
            return convertView;
        }
    }

    /**
     * Implemented by whatever receives the chosen sort option, either a host Activity or an object
     * passed to setOnSortListener.
     */
    public interface OnSortSelectedListener {
        void onFragmentPaiXuClick(OtEntity item);
    }
}
