/*
 * Shows a paged, two-column product grid that the user narrows with filter chips, a sort panel, a
 * category panel and a keyword search. Startup runs initView, then loadConditions, then
 * onConditionsLoaded, then the first loadProducts(true); the grid adapter and scroll listener are
 * created only when the first product response arrives. The chosen filters are held in shared
 * fields: categoryId, subCategoryId, sortType, keyWord and selectedOptions. loadProducts turns all
 * of them into query parameters, and each filter change calls loadProducts(true), which restarts
 * at page 0. Scrolling pages in more products and slides the header menu away or back.
 */
package com.dorvevik.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.DefaultItemAnimator;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvevik.Activity.DanPinSearchActivity;
import com.dorvevik.Activity.DanPinShowActivity;
import com.dorvevik.Activity.MainActivity;
import com.dorvevik.Base.BaseApp;
import com.dorvevik.Base.BaseFragment;
import com.dorvevik.Bean.CategoryBean;
import com.dorvevik.Bean.ConditionBean;
import com.dorvevik.Bean.ConditionListBean;
import com.dorvevik.Bean.DanpinBean;
import com.dorvevik.R;
import com.dorvevik.Utils.DeviceUtils;
import com.dorvevik.Utils.TimeCodeGenerator;
import com.dorvevik.adapter.ConditionAdapter;
import com.dorvevik.adapter.DanpinAdapter;
import com.dorvevik.adapter.ScrollHideLoadMoreListener;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.common.util.KeyValue;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.fragment_danpin_rv)
public class ProductListFragment extends BaseFragment {

    /**
     * Request code sent with the search screen's Intent; onActivityResult acts only on results
     * that carry this same code.
     */
    private final static int SEARCH_REQUEST_CODE = 0x0bb9;

    @ViewInject(R.id.danpinlist_recyclerview)
    private RecyclerView recyclerView;

    /**
     * Adapter's backing list. It is cleared and refilled in place, never replaced, so the
     * DanpinAdapter built from it keeps seeing the current products.
     */
    private List<DanpinBean> danpinList;
    /**
     * Filter chips parsed from the ConditionList response, one TextView per entry.
     */
    private List<ConditionListBean> conditionListBeans;
    /**
     * Latest TypeList response; only its first element's Ot list is used.
     */
    private List<ConditionBean> conditionBeans;

    private DanpinAdapter danpinAdapter;

    @ViewInject(R.id.danpinlist_iv_title_clearnout)
    private ImageView clearKeywordButton;
    @ViewInject(R.id.danpinlist_tv_search)
    private TextView searchText;

    @ViewInject(R.id.pop_grview)
    private GridView conditionGrid;
    /**
     * Starts empty so the grid has an adapter before any options arrive; setItemsWithSelection
     * later fills the adapter with other lists.
     */
    private List<ConditionBean.OtEntity> conditionOptions;
    private ConditionAdapter conditionAdapter;
    /**
     * Placeholder option with id "0" that every chip starts with, so each chip's parameter is sent
     * as "0" until the user picks a real option.
     */
    private ConditionBean.OtEntity defaultOption;

    @ViewInject(R.id.danpinlist_rl_zonghepaixu_tv)
    private TextView comprehensiveSortText;
    @ViewInject(R.id.danpinlist_rl_type_tv)
    private TextView categoryText;

    @ViewInject(R.id.danpinlist_main_buttom_bg)
    private FrameLayout bottomBackground;
    @ViewInject(R.id.danpinlist_main_backgroud)
    private FrameLayout mainBackground;
    @ViewInject(R.id.danpinlist_paixuleibie_content_fragment)
    private FrameLayout contentFragmentContainer;

    @ViewInject(R.id.danpinlist_message_tip)
    private TextView messageTip;
    @ViewInject(R.id.danpinlist_buttom_content_zanwu_goods)
    private RelativeLayout emptyGoodsLayout;

    @ViewInject(R.id.danpinlist_pop_conditions)
    private LinearLayout conditionPanel;
    @ViewInject(R.id.danpinlist_hsv_condition_list_lly)
    private LinearLayout conditionListLayout;
    @ViewInject(R.id.danpinlist_main_content_menu)
    private LinearLayout menuLayout;

    /**
     * Top padding of the list while the menu is shown. Hiding moves the menu up 87 dp and drops
     * the padding to 40 dp; 127 - 87 = 40, so the first row follows the menu's bottom edge.
     */
    private final int showPaddingDp = 127;
    private final int hideOffsetDp = 87;
    private final int hidePaddingDp = 40;

    private boolean isInitialState = true;

    /**
     * Together with hasMore, gates onLoadMore so only one page request runs at a time and paging
     * stops after an empty page.
     */
    private boolean isLoading = false;
    private boolean hasMore = true;
    /**
     * Zero-based page sent as "Page"; reset to 0 for every new query, incremented by the load-more
     * callback and taken back when that page fails.
     */
    private int pageIndex = 0;

    /**
     * "0" is the value sent when nothing is chosen. The clear button and a search result of "0"
     * both put keyWord back to "0".
     */
    private String sortType = "0";
    private String categoryId = "0", subCategoryId = "0";
    private String keyWord = "0";

    /**
     * Maps each chip's value name to its chosen option; every entry becomes an extra query
     * parameter in loadProducts, named by the key and valued with the option's id.
     */
    private Map<String, ConditionBean.OtEntity> selectedOptions = new HashMap<>();
    /**
     * Option lists per chip value name, filled by onConditionTypesLoaded, so reopening a chip does
     * not fetch its options again.
     */
    private Map<String, List<ConditionBean.OtEntity>> cachedOptions = new HashMap<>();

    /**
     * Chip tapped last. Its tag is the ConditionListBean it was built from, and the grid click
     * handler uses that tag to know which filter to set.
     */
    private TextView selectedConditionView = null;

    /**
     * Un-highlights the previously tapped chip first. Tapping that same chip while the panel is
     * open closes the panel, so the chip works as a toggle. Any other tap highlights the chip and
     * opens its options, either from the cache or by requesting them.
     */
    private View.OnClickListener conditionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            TextView clickingView = (TextView) v;
            if (selectedConditionView != null) {
                selectedConditionView.setBackgroundResource(R.drawable.shape_backgr_all_house_f2_normal);
                selectedConditionView.setTextColor(getResources().getColor(R.color.main_textcolor_33));
                if (clickingView == selectedConditionView
                        && conditionPanel.getVisibility() == View.VISIBLE) {
                    hideConditionPanel();
                    return;
                }
            }
            clickingView.setTextColor(getResources().getColor(R.color.colorBlack));
            clickingView.setBackgroundResource(R.drawable.shape_backgr_all_house_f2_selected);
            selectedConditionView = clickingView;
            final ConditionListBean condition = (ConditionListBean) v.getTag();
            // An empty cached list counts as missing, so such a chip is fetched again on every
            // tap.
            if (cachedOptions.get(condition.getValueName()) != null
                    && cachedOptions.get(condition.getValueName()).size() > 0) {
                List<ConditionBean.OtEntity> options = cachedOptions.get(condition.getValueName());
                showConditionOptions(condition.getValueName(), options);
            } else {
                loadConditionTypes(condition);
            }
        }
    };
    /**
     * True while the header menu is slid away; read by showConditionOptions and by the short-list
     * check in onProductsLoaded.
     */
    private boolean isMenuHidden = false;
    /**
     * Used two ways: as the row cap for the option panel (18 or more options at 3 per row) and as
     * the item count under which a fresh list brings the menu back.
     */
    private final int gridRowThreshold = 6;

    /**
     * Fragment currently shown in the shared sort/category container; showFragment hides it when
     * it switches to the other one.
     */
    protected Fragment currentFragment;
    private SortFragment sortFragment = null;
    private CategoryFragment categoryFragment = null;

    /**
     * Only one of these is true while the container is open; each header uses its own flag to
     * decide whether a second tap closes the panel.
     */
    private boolean isSortPanelShown = false, isCategoryPanelShown = false;
    /**
     * Set when a main category is picked but no subcategory yet. hideSortPanels then applies that
     * category once the panel closes.
     */
    private boolean hasPendingCategoryName = false;
    private String selectedCategoryName;

    private ScrollHideLoadMoreListener scrollListener;

    /**
     * Runs in this order on purpose: the grid adapter exists before any panel can open, and
     * defaultOption exists before onConditionsLoaded seeds every chip with it.
     */
    @Override
    protected void initView() {

        setupConditionGrid();
        danpinList = new ArrayList<>();
        com.apkfuns.logutils.LogUtils.d("DanPinFragmentRv");
        defaultOption = new ConditionBean.OtEntity();
        defaultOption.setId("0");
        defaultOption.setTypeName("-1");

        loadConditions();

    }

    /**
     * Fetches the filter chips; the product list is only requested once they arrive, so if this
     * request fails no products load and the tap-to-retry tip shows instead.
     */
    private void loadConditions() {
        com.apkfuns.logutils.LogUtils.d("DanPinFragmentRv");

        // Each request gets a fresh code from TimeCodeGenerator appended to the path.
        RequestParams conditionsParams = new RequestParams(BaseApp.getInstance().getApiUrl() + "Plugin/ConditionList/" + TimeCodeGenerator.generateCode());
        conditionsParams.addQueryStringParameter("Flag", "2");
        x.http().get(conditionsParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                com.apkfuns.logutils.LogUtils.json(result);
                onConditionsLoaded(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(x.app(), getString(R.string.net_erro), Toast.LENGTH_LONG).show();
                // The tip view that takes the list's place is clickable, and onOtherClick reloads
                // the chips from it.
                showEmptyView();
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
     * Builds one 73 dp wide chip per condition. All chips share a single LayoutParams with 5 dp
     * margins on each side. Each chip's tag is its bean, and its filter starts at the placeholder
     * option. Products are requested only after every chip is added, so every chip's parameter is
     * in that first request.
     */
    private void onConditionsLoaded(String json) {
        Type listTypeConditionList = new TypeToken<ArrayList<ConditionListBean>>() {
        }.getType();
        conditionListBeans = GsonUtils.fromJson(json, listTypeConditionList);

        LinearLayout.LayoutParams optionParams = new LinearLayout.LayoutParams(DeviceUtils.dpToPx(context, 73), ViewGroup.LayoutParams.MATCH_PARENT);
        int margin = DeviceUtils.dpToPx(context, 5);
        optionParams.setMargins(margin, margin, margin, margin);
        for (ConditionListBean conditionListBean : conditionListBeans) {
            TextView optionText = new TextView(context);
            optionText.setText(conditionListBean.getConditionName());
            optionText.setTextSize(14);
            optionText.setGravity(Gravity.CENTER);
            optionText.setMaxLines(1);
            optionText.setBackgroundResource(R.drawable.shape_backgr_all_house_f2_normal);
            optionText.setTextColor(getResources().getColor(R.color.main_textcolor_33));
            optionText.setLayoutParams(optionParams);
            optionText.setTag(conditionListBean);
            optionText.setOnClickListener(conditionClickListener);
            selectedOptions.put(conditionListBean.getValueName(), defaultOption);
            conditionListLayout.addView(optionText, optionParams);
        }
        // First product load, made only after the chips so each chip's default appears as a
        // parameter.
        loadProducts(true);
    }

    /**
     * Builds the product query from every filter field. isNew restarts at page 0, and false
     * requests the page that onLoadMore already advanced to.
     */
    private void loadProducts(final boolean isNew) {
        if (isNew) {
            pageIndex = 0;
        }
        isLoading = true;
        // Every request re-opens paging; only an empty response sets this back to false.
        hasMore = true;
        RequestParams params = new RequestParams(BaseApp.getInstance().getApiUrl() + "C/ProductList/" + TimeCodeGenerator.generateCode());
        params.addQueryStringParameter("DlId", categoryId);
        params.addQueryStringParameter("XlId", subCategoryId);
        params.addQueryStringParameter("Px", sortType);
        params.addQueryStringParameter("KeyWord", keyWord);
        params.addQueryStringParameter("Page", "" + pageIndex);
        for (Map.Entry<String, ConditionBean.OtEntity> entry : selectedOptions.entrySet()) {
            params.addQueryStringParameter(entry.getKey(), entry.getValue().getId());
        }

        // Built only for the log line below; the request itself uses params.
        StringBuffer getParams = new StringBuffer();
        for (KeyValue keyValue : params.getQueryStringParams()) {
            getParams.append("&" + keyValue.key + "=" + keyValue.getValueStr());
        }

        com.apkfuns.logutils.LogUtils.d("获得数据getUri：" + params.getUri());
        com.apkfuns.logutils.LogUtils.d("获得参数：" + getParams.toString());
        params.setAsJsonContent(true);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                onProductsLoaded(isNew, result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(x.app(), getString(R.string.error_network_time_out), Toast.LENGTH_LONG).show();
                com.apkfuns.logutils.LogUtils.d(ex.toString());
                // A fresh query keeps page 0 as it is, because nothing was added to it.
                if (!isNew) {
                    pageIndex--;
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {
                Toast.makeText(x.app(), "cancelled", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFinished() {
                // Runs after success or error, so load-more is enabled again either way.
                isLoading = false;
            }
        });
    }

    /**
     * A fresh query empties the list and jumps to the top before the new items are added. An empty
     * page ends paging; a non-empty one is appended. If the list is empty as a whole, the tip
     * shows instead.
     */
    private void onProductsLoaded(boolean isNew, String json) {
        if (isNew) {
            danpinList.clear();
            recyclerView.scrollToPosition(0);
        }
        Type listType = new TypeToken<ArrayList<DanpinBean>>() {
        }.getType();
        List<DanpinBean> danpinListTem = GsonUtils.fromJson(json, listType);
        if (danpinListTem == null || danpinListTem.size() <= 0) {
            hasMore = false;
        } else {
            danpinList.addAll(danpinListTem);
            showProductList();
        }
        if (danpinList.size() <= 0) {
            showEmptyView();
        }
        // The first response creates the adapter and listeners; later responses only refresh the
        // shared list.
        if (danpinAdapter == null) {
            setupRecyclerView();
        } else {
            // A fresh result under 6 items may be too short to scroll, so the menu could not be
            // scrolled back. Example: with the menu hidden, a filter returning 3 products calls
            // onShow, which restores 127 dp padding and the menu.
            if (isMenuHidden && pageIndex == 0 && danpinList.size() < gridRowThreshold) {
                scrollListener.onShow();
            }
            danpinAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Two vertical columns. GAP_HANDLING_NONE stops the manager from moving items to fill gaps in
     * the staggered layout. Runs once, from the first product response.
     */
    private void setupRecyclerView() {
        danpinAdapter = new DanpinAdapter(danpinList, context);
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        staggeredGridLayoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        recyclerView.setAdapter(danpinAdapter);
        recyclerView.setLayoutManager(staggeredGridLayoutManager);

        // One listener for both paging and menu hiding. onLoadMore advances pageIndex before the
        // request, so a failed page is taken back in the error callback.
        scrollListener = new ScrollHideLoadMoreListener(true) {
            @Override
            public void onLoadMore() {
                if (!isLoading && hasMore) {
                    pageIndex++;
                    loadProducts(false);
                }
            }

            @Override
            public void onHide() {
                // Hides only with more than 4 items, so a short list keeps its menu. The menu
                // moves up 87 dp and the padding drops to 40 dp to match.
                if (danpinList.size() > 4) {
                    isMenuHidden = true;
                    scrollListener.setVisible(false);
                    recyclerView.setPadding(0, DeviceUtils.dpToPx(context, hidePaddingDp), 0, 0);
                    menuLayout.animate().translationY(-DeviceUtils.dpToPx(context, hideOffsetDp)).start();
                    ((MainActivity) getActivity()).onButtomMenuHide();
                }
            }

            @Override
            public void onShow() {
                // Puts back the state that onHide changed: visibility flag, 127 dp padding, zero
                // translation, and the activity's bottom menu.
                isMenuHidden = false;
                scrollListener.setVisible(true);
                recyclerView.setPadding(0, DeviceUtils.dpToPx(context, showPaddingDp), 0, 0);
                ((MainActivity) getActivity()).onButtomMenuShow();
                menuLayout.animate().translationY(0).start();
            }
        };
        recyclerView.addOnScrollListener(scrollListener);
        danpinAdapter.setOnItemClickListener(new DanpinAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, DanpinBean danpinBean) {
                DanPinShowActivity.startDanPinShowActivity(context, danpinBean);
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        });

        // Set after the adapter, so add and remove animations apply to later changes.
        recyclerView.setItemAnimator(new DefaultItemAnimator());
    }

    /**
     * Swaps the list and the tip; the two are never visible together.
     */
    private void showProductList() {
        messageTip.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
    }

    private void showEmptyView() {
        messageTip.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
    }

    private void setupConditionGrid() {
        conditionOptions = new ArrayList<>();
        conditionAdapter = new ConditionAdapter(context, conditionOptions);
        conditionGrid.setAdapter(conditionAdapter);
    }

    /**
     * Opens the option panel with the chip's current choice marked. With 18 or more options (size
     * / 3 >= 6, in integer division), the height is capped at 6 rows. The first item is measured
     * after the adapter holds the new list. Example: 20 options, item 40 px, spacing 10 px, top
     * padding 8 px gives (40+10)*6 + 8 + 10*3 = 338 px. Fewer options use WRAP_CONTENT.
     */
    private void showConditionOptions(String conditionName, List<ConditionBean.OtEntity> options) {
        ConditionBean.OtEntity selectedOption = new ConditionBean.OtEntity();
        conditionPanel.setVisibility(View.VISIBLE);
        mainBackground.setVisibility(View.VISIBLE);
        final float destination = 0;
        conditionPanel.animate().translationY(destination).start();
        selectedOption = selectedOptions.get(conditionName);
        ViewGroup.LayoutParams params = conditionPanel.getLayoutParams();
        if (options.size() / 3 >= gridRowThreshold) {
            conditionAdapter.setItemsWithSelection(options, selectedOption);
            View view = conditionAdapter.getView(0, null, conditionGrid);
            view.measure(0, 0);
            int gridOffset = conditionGrid.getPaddingTop() + conditionGrid.getVerticalSpacing() * 3;
            params.height = (view.getMeasuredHeight() + conditionGrid.getVerticalSpacing()) * gridRowThreshold + gridOffset;
        } else {
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        conditionPanel.setLayoutParams(params);
        conditionAdapter.setItemsWithSelection(options, selectedOption);
        // The lower dimming layer is shown only while the menu is hidden.
        if (isMenuHidden) {
            bottomBackground.setVisibility(View.VISIBLE);
        } else {
            bottomBackground.setVisibility(View.GONE);
        }
    }

    /**
     * Stores the tapped option as the selected chip's filter. Position 0 puts the chip's own name
     * back; any other position shows the option's name. The panel then closes and the list reloads
     * from page 0. With no chip selected, the tap is ignored.
     */
    @Event(type = AdapterView.OnItemClickListener.class, value = R.id.pop_grview)
    private void OnitemClick(AdapterView<?> parent, View view, int position, long id) {
        final ConditionBean.OtEntity option = (ConditionBean.OtEntity) parent.getAdapter().getItem(position);
        if (selectedConditionView != null) {
            ConditionListBean conditionListBean = (ConditionListBean) selectedConditionView.getTag();
            selectedOptions.put(conditionListBean.getValueName(), option);
            if (position == 0) {
                selectedConditionView.setText(conditionListBean.getConditionName());
            } else {
                selectedConditionView.setText(option.getTypeName());
            }
            hideConditionPanel();
            loadProducts(true);
        }
    }

    /**
     * Asks for the options of a single condition by its ConditionId. On failure only a toast
     * shows, the chip stays highlighted and nothing is cached.
     */
    private void loadConditionTypes(final ConditionListBean condition) {
        RequestParams conditionParams = new RequestParams(BaseApp.getInstance().getApiUrl() + "Plugin/TypeList/" + TimeCodeGenerator.generateCode());
        conditionParams.addQueryStringParameter("ConditionId", condition.getConditionId());
        conditionParams.addQueryStringParameter("Flag", "2");
        x.http().get(conditionParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                com.apkfuns.logutils.LogUtils.json("联网请求数据" + result);
                onConditionTypesLoaded(condition, result);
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
     * Only the first ConditionBean's Ot list is used and cached; it is shown only if its chip is
     * still the selected one. An empty response leaves the panel closed and the chip highlighted.
     */
    private void onConditionTypesLoaded(ConditionListBean condition, String json) {
        Type listType = new TypeToken<ArrayList<ConditionBean>>() {
        }.getType();
        conditionBeans = GsonUtils.fromJson(json, listType);
        if (conditionBeans.size() > 0) {
            // A condition named "颜色" only shows a toast; its options are neither cached nor shown.
            if (condition.getConditionName().equals("颜色")) {
                Toast.makeText(context, "颜色", Toast.LENGTH_SHORT).show();

            } else {
                List<ConditionBean.OtEntity> options = new ArrayList<>();
                options = conditionBeans.get(0).getOt();
                cachedOptions.put(condition.getValueName(), options);
                if (selectedConditionView.getTag() == condition) {
                    showConditionOptions(condition.getValueName(), options);
                }
            }
        }
    }

    /**
     * Slides the panel up by its own height, hides it together with both dimming layers, and
     * resets the chip's look. selectedConditionView is kept, so the next grid tap still knows
     * which chip it belongs to.
     */
    private void hideConditionPanel() {
        conditionPanel.animate().translationY(-conditionPanel.getHeight()).start();
        conditionPanel.setVisibility(View.GONE);
        mainBackground.setVisibility(View.GONE);
        bottomBackground.setVisibility(View.GONE);
        if (selectedConditionView != null) {
            selectedConditionView.setBackgroundResource(R.drawable.shape_backgr_all_house_f2_normal);
            selectedConditionView.setTextColor(getResources().getColor(R.color.main_textcolor_33));
        }
    }


    /**
     * Closes whichever of the sort or category panels is open and puts both headers back to the
     * grey text and plain arrow.
     */
    private void hideSortPanels() {
        isCategoryPanelShown = false;
        isSortPanelShown = false;
        mainBackground.setVisibility(View.GONE);
        final float destination = -contentFragmentContainer.getHeight();
        contentFragmentContainer.animate().translationY(destination).start();
        final Drawable arrow = getResources().getDrawable(R.mipmap.iv_arrow_little_normal);
        arrow.setBounds(0, 0, arrow.getMinimumWidth(), arrow.getMinimumHeight());
        categoryText.setTextColor(getResources().getColor(R.color.main_textcolor_66));
        comprehensiveSortText.setTextColor(getResources().getColor(R.color.main_textcolor_66));
        categoryText.setCompoundDrawables(null, null, arrow, null);
        comprehensiveSortText.setCompoundDrawables(null, null, arrow, null);

        // Applies a main category that was picked without a subcategory. categoryId was set when
        // it was picked, so here the first subcategory is selected, the label is set and
        // subCategoryId is reset to "0" before reloading.
        if (hasPendingCategoryName && categoryFragment != null) {
            hasPendingCategoryName = false;
            categoryFragment.selectFirstSubCategory();
            categoryText.setText(selectedCategoryName);
            subCategoryId = "0";
            loadProducts(true);
        }
    }


    /**
     * Covers search, both dimming layers, the keyword clear button and the retry tip.
     */
    @Event(value = {R.id.danpinlist_main_backgroud, R.id.danpinlist_search_lly,
            R.id.danpinlist_iv_title_clearnout, R.id.danpinlist_main_buttom_bg,
            R.id.danpinlist_message_tip})
    private void onOtherClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            case R.id.danpinlist_search_lly:
                intent = new Intent();
                intent.setClass(context, DanPinSearchActivity.class);
                // The current keyword, if any, goes to the search screen so it can show it there.
                String keyword = searchText.getText().toString().trim();
                if (!TextUtils.isEmpty(keyword)) {
                    intent.putExtra("KeyWord", keyword);
                }
                startActivityForResult(intent, SEARCH_REQUEST_CODE);
                break;
            case R.id.danpinlist_main_backgroud:
            case R.id.danpinlist_main_buttom_bg:
                hideConditionPanel();
                hideSortPanels();
                break;
            case R.id.danpinlist_iv_title_clearnout:
                clearKeywordButton.setVisibility(View.GONE);
                keyWord = "0";
                searchText.setText("");
                loadProducts(true);
                break;
            case R.id.danpinlist_message_tip:
                // Existing chips are removed first, because onConditionsLoaded only ever adds
                // chips.
                conditionListLayout.removeAllViews();
                loadConditions();
                break;
        }
    }

    // Receives the keyword and main category chosen in the search screen
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == SEARCH_REQUEST_CODE) {
                String keyWordS = data.getStringExtra("KeyWord");
                String dalei = data.getStringExtra("Dalei");
                // A returned main category is stored, but it only takes effect when a non-empty
                // keyword also comes back, since only that branch reloads.
                if (!TextUtils.isEmpty(dalei)) {
                    categoryId = dalei;
                }
                if (!TextUtils.isEmpty(keyWordS)) {
                    keyWord = keyWordS;
                    // The search screen can return "0", which the header treats as no keyword: the
                    // text and the clear button are hidden.
                    if (keyWordS.equals("0")) {
                        searchText.setText("");
                        clearKeywordButton.setVisibility(View.GONE);
                    } else {
                        searchText.setText(keyWord);
                        clearKeywordButton.setVisibility(View.VISIBLE);
                    }
                    loadProducts(true);
                }
            }

        }


    }

    /**
     * Closes the condition panel first so only one panel is open. Each panel fragment and its
     * listener are created on the first tap. Tapping the header of the panel that is already open
     * closes it; otherwise the container shows that fragment, and the header gets the blue arrow
     * and dark text.
     */
    @Event(value = {R.id.danpinlist_rl_zonghepaixu, R.id.danpinlist_rl_type})
    private void onCategroyPaixuClick(View view) {
        hideConditionPanel();
        final Drawable arrow = getResources().getDrawable(R.mipmap.iv_arrow_little_blue_select);
        arrow.setBounds(0, 0, arrow.getMinimumWidth(), arrow.getMinimumHeight());
        switch (view.getId()) {
            case R.id.danpinlist_rl_zonghepaixu:
                if (sortFragment == null) {
                    sortFragment = new SortFragment();
                    sortFragment.setOnSortListener(new SortFragment.OnSortSelectedListener() {
                        @Override
                        public void onFragmentPaiXuClick(ConditionBean.OtEntity sortListBean) {
                            comprehensiveSortText.setText(sortListBean.getTypeName());
                            sortType = sortListBean.getId();
                            hideSortPanels();
                            loadProducts(true);
                        }
                    });
                } else if (isSortPanelShown == true && contentFragmentContainer.getVisibility() == View.VISIBLE) {
                    hideSortPanels();
                    return;
                }
                contentFragmentContainer.setVisibility(View.VISIBLE);
                showFragment(R.id.danpinlist_paixuleibie_content_fragment, sortFragment);
                contentFragmentContainer.animate().translationY(0).start();
                mainBackground.setVisibility(View.VISIBLE);
                isSortPanelShown = true;
                isCategoryPanelShown = false;
                comprehensiveSortText.setTextColor(getResources().getColor(R.color.main_textcolor_33));
                comprehensiveSortText.setCompoundDrawables(null, null, arrow, null);
                break;
            case R.id.danpinlist_rl_type:
                if (categoryFragment == null) {
                    categoryFragment = new CategoryFragment();
                    categoryFragment.setCallback(new CategoryFragment.CategorySelectListener() {
                        @Override
                        public void onCategorySelected(CategoryBean category) {
                            //main
                            categoryId = category.getDlId();
                            // The catch-all names reset the category at once: the label goes back
                            // to "类别", subCategoryId becomes "0", and the list reloads. Any other
                            // name is only remembered until a subcategory is picked or the panel
                            // closes.
                            if (category.getDlName().equals("全部") || category.getDlName().equals("不限") || category.getDlName().equals("品类不限")) {
                                hideSortPanels();
                                categoryText.setText("类别");
                                subCategoryId = "0";
                                loadProducts(true);
                            } else {
                                selectedCategoryName = category.getDlName();
                                hasPendingCategoryName = true;
                            }
                        }

                        @Override
                        public void onSubCategorySelected(CategoryBean.OtEntity oneCategory) {
                            //sub
                            subCategoryId = oneCategory.getXlId();
                            // Cleared before hideSortPanels so the pending main-category path
                            // there does not overwrite this subcategory choice.
                            hasPendingCategoryName = false;
                            hideSortPanels();
                            loadProducts(true);
                            // A "不限" subcategory shows the main category's name instead of its
                            // own.
                            if (oneCategory.getXlName().equals("不限")) {
                                categoryText.setText(selectedCategoryName);
                            } else {
                                categoryText.setText(oneCategory.getXlName());
                            }
                        }
                    });
                } else if (isCategoryPanelShown == true && contentFragmentContainer.getVisibility() == View.VISIBLE) {
                    hideSortPanels();
                    return;
                }
                contentFragmentContainer.setVisibility(View.VISIBLE);
                showFragment(R.id.danpinlist_paixuleibie_content_fragment, categoryFragment);
                contentFragmentContainer.animate().translationY(0).start();
                mainBackground.setVisibility(View.VISIBLE);
                isCategoryPanelShown = true;
                isSortPanelShown = false;
                categoryText.setTextColor(getResources().getColor(R.color.main_textcolor_33));
                categoryText.setCompoundDrawables(null, null, arrow, null);
                break;
        }
    }

    /**
     * Does nothing if the fragment is already current. Otherwise the fragment is added once,
     * tagged with its class name, and shown with onLazyLoad if it was hidden; the previous visible
     * fragment is hidden, all in one committed transaction.
     */
    public void showFragment(int id, BaseFragment fragment) {
        if (!fragment.equals(currentFragment)) {
            android.support.v4.app.FragmentTransaction fragmentTransaction = getActivity()
                    .getSupportFragmentManager().beginTransaction();
            if (!fragment.isAdded()) {
                fragmentTransaction.add(id, fragment, fragment.getClass()
                        .getName());
            }
            if (fragment.isHidden()) {
                fragmentTransaction.show(fragment);
                fragment.onLazyLoad();
            }
            if (currentFragment != null && currentFragment.isVisible()) {
                fragmentTransaction.hide(currentFragment);
            }
            currentFragment = fragment;
            fragmentTransaction.commit();
        }
    }
}
