/*
 * Lets the user find a residential community by name, choose one, then pick a floor-plan layout
 * from it, and returns the choice to the caller. Typing triggers searchCommunity, whose results
 * fill the community ListView. Tapping a community loads its layouts through loadHuxingLayouts
 * into the grid, and the room-count tabs filter that grid locally from huxingList without another
 * request. Both result paths put "CommunityName" and "LayoutId" in the intent, with "-1" as the
 * LayoutId when Enter finds no community. hideAllViews, showCommunityList and showHuxingGrid
 * switch which of the list, grid and tab row is visible, and selectedTab remembers which tab
 * carries the highlighted style.
 */
package com.dorvevik.Activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvevik.Base.BaseActivity;
import com.dorvevik.Base.BaseApp;
import com.dorvevik.Base.BaseListAdapter;
import com.dorvevik.Bean.CommunityBean;
import com.dorvevik.Bean.HuxingImagBean;
import com.dorvevik.R;
import com.dorvevik.Utils.DialogUtils;
import com.dorvevik.Utils.TimeCodeGenerator;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 找我的房产小区导航
 */
public class FindMyHoseActivity extends BaseActivity {

    /**
     * Last text seen by the TextWatcher; the search callback compares its own term with it to drop
     * stale answers, and the Enter key searches with it.
     */
    private String keyword;

    @ViewInject(R.id.iv_find_my_hose_search_clearnout)
    private ImageView clearButton;
    @ViewInject(R.id.bt_find_my_hose_search)
    private TextView searchButton;

    /**
     * The tab view currently styled as selected; its style is reset to normal before another tab
     * is highlighted.
     */
    private TextView selectedTab;

    @ViewInject(R.id.findmyhouse_jushi0)
    private TextView roomAllView;// 全部
    @ViewInject(R.id.findmyhouse_jushi1)
    private TextView room1View;// 1居
    @ViewInject(R.id.findmyhouse_jushi2)
    private TextView room2View;// 2居
    @ViewInject(R.id.findmyhouse_jushi3)
    private TextView room3View;// 3居
    @ViewInject(R.id.findmyhouse_jushi4)
    private TextView room4View;// 4居
    @ViewInject(R.id.findmyhouse_huxing_grview)
    private GridView huxingGrid;

    @ViewInject(R.id.lv_findmyhouse_xiaoqu_name)
    private ListView communityList;
    /**
     * The same list instance is passed to communityAdapter and refilled in place by each search.
     */
    private List<CommunityBean> communities;

    @ViewInject(R.id.et_find_my_hose_search)
    private EditText searchEdit;

    @ViewInject(R.id.lly_find_my_hose_jushisum)
    private LinearLayout sumLayout;// 居室 —— 全部 1居 2居 3居 4居

    @ViewInject(R.id.lly_find_my_hose_search)
    private LinearLayout searchLayout;

    // grid
    private HuxingImagAdapter huxingAdapter;
    /**
     * Unfiltered layouts of the chosen community, shared with huxingAdapter; the all tab rebinds
     * it directly and the other tabs build filtered copies from it.
     */
    private List<HuxingImagBean> huxingList;
    // list
    private CommunityAdapter communityAdapter;

    /**
     * Set to false just before the box is filled with a tapped community's name, so that
     * programmatic change does not start a new search; the watcher sets it back to true on that
     * change.
     */
    private boolean searchOnTextChange = true;

    @Event({R.id.bt_find_my_hose_search})
    private void OnOtherClick(View view) {
        switch (view.getId()) {
            case R.id.bt_find_my_hose_search:
                finish();
                break;
        }
    }

    @Event({R.id.findmyhouse_jushi0, R.id.findmyhouse_jushi1, R.id.findmyhouse_jushi2, R.id.findmyhouse_jushi3, R.id.findmyhouse_jushi4, R.id.iv_find_my_hose_search_clearnout})
    private void OnClick(View view) {

        // The previous tab is restyled as normal first; the tapped tab then gets the selected
        // style and becomes selectedTab at the end of the method.
        selectedTab.setBackground(getResources().getDrawable(R.drawable.shape_backgr_all_house_f2_normal));
        selectedTab.setTextColor(getResources().getColor(R.color.main_textcolor_66));

        Drawable background = getResources().getDrawable(R.drawable.shape_backgr_all_house_f2_selected);

        switch (view.getId()) {
            case R.id.findmyhouse_jushi0:
                roomAllView.setBackground(background);
                roomAllView.setTextColor(getResources().getColor(R.color.colorBlack));
                // The all tab rebinds the full huxingList instead of filtering it.
                huxingAdapter.setData(huxingList);
                huxingGrid.setSelection(0);
                break;
            case R.id.findmyhouse_jushi1:
                room1View.setBackground(background);
                room1View.setTextColor(getResources().getColor(R.color.colorBlack));
                filterByRoomSum("1");
                break;
            case R.id.findmyhouse_jushi2:
                room2View.setBackground(background);
                room2View.setTextColor(getResources().getColor(R.color.colorBlack));
                filterByRoomSum("2");
                break;
            case R.id.findmyhouse_jushi3:
                room3View.setBackground(background);
                room3View.setTextColor(getResources().getColor(R.color.colorBlack));
                filterByRoomSum("3");
                break;
            case R.id.findmyhouse_jushi4:
                room4View.setBackground(background);
                room4View.setTextColor(getResources().getColor(R.color.colorBlack));
                filterByRoomSum("4");
                break;
        }
        selectedTab = (TextView) view;
    }

    /**
     * Keeps layouts whose room count equals roomSum exactly as a string, e.g. "2" matches only "2".
     * huxingList is never changed, so each tab filters the full set again.
     */
    private void filterByRoomSum(String roomSum) {
        List<HuxingImagBean> filterList = new ArrayList<>();
        for (HuxingImagBean bean : huxingList) {
            String sum = bean.getRoomSum();
            if (sum.equals(roomSum)) {
                filterList.add(bean);
            }
        }
        huxingAdapter.setData(filterList);
        huxingGrid.setSelection(0);
        // The selection and the two scroll calls return the grid to its top after its data
        // changes.
        huxingGrid.smoothScrollToPosition(0,0);
        huxingGrid.smoothScrollToPosition(0);
        // An empty filter still rebinds the grid, leaving it blank, and a toast says no layout has
        // that room count.
        if (filterList == null || filterList.isEmpty()) {
            Toast.makeText(FindMyHoseActivity.this, "暂无该居室户型", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected int getLayoutId() {
        this.getSupportActionBar().hide();
        return R.layout.activity_find_my_hose;
    }

    @Override
    protected void initViews() {
        // 隐藏
        hideAllViews();
        // 设置默认选中
        selectedTab = roomAllView;

        // list
        communities = new ArrayList<>();
        // The adapter and communities share one list, so searchCommunity can refill it in place.
        communityAdapter = new CommunityAdapter(this, communities);
        communityList.setAdapter(communityAdapter);

        // grid
        huxingList = new ArrayList<>();
        huxingAdapter = new HuxingImagAdapter(this, huxingList);
        huxingGrid.setAdapter(huxingAdapter);

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                com.apkfuns.logutils.LogUtils.d("beforeTextChanged:" + s);

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                com.apkfuns.logutils.LogUtils.d("onTextChanged:" + s);
                // keyword follows every change, including the programmatic one after a community
                // tap, so afterward it holds that community's name.
                keyword = s.toString();
                if (!TextUtils.isEmpty(keyword)) {
                    // When searchOnTextChange is false the change came from onItemClick; the
                    // search is skipped once and the flag reset, and the clear button's visibility
                    // is left unchanged on that path.
                    if (searchOnTextChange) {
                        searchCommunity(keyword, false);
                        clearButton.setVisibility(View.VISIBLE);
                    } else {
                        searchOnTextChange = true;
                    }
                }else {
                    clearButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                com.apkfuns.logutils.LogUtils.d("afterTextChanged:" + s);


            }
        });
        // Clearing the text also runs the watcher's empty branch, which hides the clear button;
        // this listener also hides the list, grid and tab row.
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchEdit.setText("");
                hideAllViews();
            }
        });
        searchEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only ACTION_DOWN counts, so one Enter press searches once rather than on both
                // down and up. Passing true makes an empty result return the typed text as the
                // community with LayoutId "-1"; returning false leaves the key to default
                // handling.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    searchCommunity(keyword, true);
                }
                return false;
            }
        });
    }

    // 搜索小区名称
    private void searchCommunity(final String searchedKeyword, final boolean isNullBack) {
        // The time code forms the last path segment, and the keyword travels as a query parameter.
        RequestParams requestParams = new RequestParams(BaseApp.getInstance().getApiUrl() + "C/FindCommunity" + "/" + TimeCodeGenerator.generateCode());
        requestParams.addQueryStringParameter("KeyWord", searchedKeyword);
        x.http().get(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                com.apkfuns.logutils.LogUtils.json(result);
                // An answer to an earlier text than the box holds now is stale.
                if (!TextUtils.equals(searchedKeyword, keyword)) return;
                List<CommunityBean> communityBeans = gson.fromJson(result, new TypeToken<ArrayList<CommunityBean>>() {
                }.getType());
                // Non-empty results replace the list contents in place, the adapter is given the
                // same list, and the list view is shown.
                if (communityBeans != null && !communityBeans.isEmpty()) {
                    communities.clear();
                    communities.addAll(communityBeans);
                    communityAdapter.setData(communities);
                    showCommunityList();
                } else {
                    // With no match the list data is cleared and every area hidden; only the Enter
                    // path, where isNullBack is true, then finishes with the typed text as the
                    // result.
                    communities.clear();
                    hideAllViews();
                    if (isNullBack) {
                        Intent intent = new Intent();
                        intent.putExtra("CommunityName", searchedKeyword);// 指定小区名称字段（当点查询时候，且列表为空时，返回的那个key值）
                        intent.putExtra("LayoutId","-1");
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                // Errors are only logged; the views stay as they were.
                com.apkfuns.logutils.LogUtils.d("GetNetXiaoQuNameList:" + throwable.getMessage());
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {
                Toast.makeText(x.app(), "cancelled", Toast.LENGTH_LONG).show();

            }

            @Override
            public void onFinished() {

            }
        });
    }

    // 根据小区名称获取户型
    private void loadHuxingLayouts(String name) {
        // The loading dialog shown here is dismissed in onFinished, which runs once the request
        // ends.
        DialogUtils.showLoading(this);
        RequestParams requestParams = new RequestParams(BaseApp.getInstance().getApiUrl() + "C/LayoutList" + "/" + TimeCodeGenerator.generateCode());
        requestParams.addBodyParameter("CommunityName", name);
        // RoomSum is always sent as "0"; filtering by room count happens locally in
        // filterByRoomSum.
        requestParams.addBodyParameter("RoomSum", "" + 0);
        x.http().get(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                com.apkfuns.logutils.LogUtils.json(result);
                List<HuxingImagBean> resultData = gson.fromJson(result, new TypeToken<ArrayList<HuxingImagBean>>() {
                }.getType());
                // An empty response empties the grid that onItemClick already made visible.
                if (resultData == null || resultData.isEmpty()) {
                    huxingList.clear();
                    huxingAdapter.setData(huxingList);
                    return;
                }
                huxingList.clear();
                huxingList.addAll(resultData);
                huxingAdapter.setData(huxingList);
                showHuxingGrid();
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                com.apkfuns.logutils.LogUtils.d(throwable.getMessage());
                // On failure the grid is emptied so layouts of a previously chosen community do
                // not stay on screen.
                huxingList.clear();
                huxingAdapter.setData(huxingList);
                Toast.makeText(x.app(), throwable.getMessage(), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {

            }

            @Override
            public void onFinished() {
                DialogUtils.dismissLoading();
            }
        });
    }

    // 隐藏所有的区域
    private void hideAllViews() {
        // Hides the grid, the community list and the room tab row; the search box stays visible.
        huxingGrid.setVisibility(View.GONE);
        communityList.setVisibility(View.GONE);
        sumLayout.setVisibility(View.GONE);
    }

    // 显示小区列表listview
    private void showCommunityList() {
        huxingGrid.setVisibility(View.GONE);
        communityList.setVisibility(View.VISIBLE);
        sumLayout.setVisibility(View.GONE);
    }

    // 显示户型图片gridview
    private void showHuxingGrid() {
        sumLayout.setVisibility(View.VISIBLE);
        huxingGrid.setVisibility(View.VISIBLE);
        communityList.setVisibility(View.GONE);
    }

    /**
     * huxing grid adapter
     */
    private class HuxingImagAdapter extends BaseListAdapter<HuxingImagBean> {

        public HuxingImagAdapter(Context context, List list) {
            super(context, list);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each cell is inflated fresh, and Picasso loads the bean's image URL into its
            // ImageView.
            convertView = inflater.inflate(R.layout.item_imagview_kk, null);
            ImageView ivhuxing = (ImageView) convertView.findViewById(R.id.item_imagview_kk_01);
            TextView tvhuxing = (TextView) convertView.findViewById(R.id.item_huxing_name);
            HuxingImagBean huxingBean = list.get(position);
            tvhuxing.setText(huxingBean.getLayoutName());
            Picasso.with(context).load(huxingBean.getImg()).into(ivhuxing);
            return convertView;
        }
    }

    /**
     * xiaoqu list adapter
     */
    class CommunityAdapter extends BaseListAdapter<CommunityBean> {
        public CommunityAdapter(Context context, List list) {
            super(context, list);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            convertView = inflater.inflate(R.layout.item_textview_kk, null);
            TextView tvBuildingName = (TextView) convertView.findViewById(R.id.item_textview_kk_01);
            CommunityBean bean = list.get(position);
            tvBuildingName.setText(bean.getCommunityName());
            return convertView;
        }
    }

    /**
     * 户型列表item点击事件
     */
    @Event(type = AdapterView.OnItemClickListener.class, value = {R.id.findmyhouse_huxing_grview})
    private void onHxItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The instanceof check guards the cast; the result carries the layout's own community name
        // and id.
        Object obj = parent.getAdapter().getItem(position);
        if (obj instanceof HuxingImagBean) {
            HuxingImagBean bean = (HuxingImagBean) obj;
            Intent intent = new Intent();
            intent.putExtra("CommunityName", bean.getCommunityName());// 指定小区名称字段
            intent.putExtra("LayoutId", bean.getLayoutId());
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Event(type = AdapterView.OnItemClickListener.class, value = {R.id.lv_findmyhouse_xiaoqu_name})
    private void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Choosing a community resets the tab highlight to the all tab, matching the unfiltered
        // grid that loadHuxingLayouts will fill.
        selectedTab.setBackground(getResources().getDrawable(R.drawable.shape_backgr_all_house_f2_normal));
        selectedTab.setTextColor(getResources().getColor(R.color.main_textcolor_66));
        Drawable background = getResources().getDrawable(R.drawable.shape_backgr_all_house_f2_selected);
        roomAllView.setBackground(background);
        roomAllView.setTextColor(getResources().getColor(R.color.colorBlack));
        selectedTab = roomAllView;

        // The soft keyboard is hidden using the window token of the currently focused view.
        inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        Object object = parent.getAdapter().getItem(position);
        if (object instanceof CommunityBean) {
            CommunityBean bean = (CommunityBean) object;
            // The load starts before the box text changes; searchOnTextChange is cleared right
            // before setText so the watcher call it triggers skips the community search.
            // showHuxingGrid shows the grid before the response arrives.
            loadHuxingLayouts(bean.getCommunityName());
            searchOnTextChange = false;
            searchEdit.setText(bean.getCommunityName());
            showHuxingGrid();
        }
    }
}
