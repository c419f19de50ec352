/*
 * Shows a paged list of FanganBean rows filtered by server-supplied conditions, in one of two
 * modes chosen by a radio pair: mode 0 uses the zhengwu tab row and selection map, and mode 1 uses
 * the dantu ones. Entering a mode for the first time fetches its condition list, builds one tab
 * per condition, seeds each selection with allEntity and calls loadProjects. Tapping a tab shows
 * that condition's options, cached or freshly fetched, in a grid drop-down; a pick updates the
 * active map and reloads. loadProjects restarts at page 0 from layoutId, sortId, conditionMode and
 * the active map, and stopping the scroll at the list end calls loadMoreProjects for the next
 * page; both send replies to parseProjects, which replaces or appends rows. Sort, home-position
 * and layout-image lists come from their own endpoints into lazily built popups, and results from
 * the find-my-house and detail screens update layoutId or favourite counts.
 */
package com.dorvevik.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvevik.Activity.FindMyHoseActivity;
import com.dorvevik.Activity.MainActivity;
import com.dorvevik.Activity.MessageActivity;
import com.dorvevik.Activity.QuanjingByX5Activity;
import com.dorvevik.Activity.SimpleScannerActivity;
import com.dorvevik.Activity.WebviewActivity;
import com.dorvevik.Base.BaseApp;
import com.dorvevik.Base.BaseFragment;
import com.dorvevik.Bean.ConditionBean;
import com.dorvevik.Bean.ConditionListBean;
import com.dorvevik.Bean.FanganBean;
import com.dorvevik.Bean.HomePositionBean;
import com.dorvevik.Bean.HuxingImagBean;
import com.dorvevik.R;
import com.dorvevik.Utils.DeviceUtils;
import com.dorvevik.Utils.LoadingDialogUtils;
import com.dorvevik.Utils.TimeCodeGenerator;
import com.dorvevik.adapter.ConditionAdapter;
import com.dorvevik.adapter.FanganAdapter;
import com.dorvevik.share.DoubleGridPopup;
import com.dorvevik.share.HousePickerPopup;
import com.dorvevik.share.HuxingImagePopup;
import com.dorvevik.share.ListPopup;
import com.apkfuns.logutils.LogUtils;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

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

@ContentView(R.layout.fragment_all_house)
public class AllHouseFragment extends BaseFragment implements View.OnClickListener {


    /**
     * initView checks this button, and the radio group's change handler then runs the mode-0 path,
     * which starts the first condition fetch and load.
     */
    @ViewInject(R.id.all_house_main_rb01)
    private RadioButton mainRadioOne;

    @ViewInject(R.id.all_house_main_rb02)
    private RadioButton mainRadioTwo;

    /**
     * Its clicks reach onFindPaixuClick, which opens the find-my-house screen for a result.
     */
    @ViewInject(R.id.all_house_rl_find_myhouse)
    private RelativeLayout findMyHouseLayout;

    /**
     * Shows either the default prompt or the chosen community name. The arrow or search icon
     * beside it is replaced as popups open and close or a layout is cleared.
     */
    @ViewInject(R.id.all_house_rl_find_myhouse_tv)
    private TextView findMyHouseText;

    /**
     * Made visible after the find-my-house screen returns a layout. Tapping it clears layoutId
     * back to "0" and reloads.
     */
    @ViewInject(R.id.all_house_iv_clearn_hx)
    private ImageView clearHuxingIcon;

    /**
     * Doubles as the anchor view under which the home-position, layout-image and sort popups drop
     * down.
     */
    @ViewInject(R.id.all_house_rl_zonghepaixu)
    private RelativeLayout sortLayout;

    @ViewInject(R.id.all_house_rl_zonghepaixu_tv)
    private TextView sortText;

    /**
     * Anchor under which the two-level condition popup drops down.
     */
    @ViewInject(R.id.all_house_button_line)
    private View buttonLine;

    /**
     * When non-null, findViewWithTag uses it to find the tab whose tag equals it, so that tab can
     * be relabelled, hidden or shown.
     */
    private ConditionListBean currentCondition;

    /**
     * Placeholder option with id "0". It is written into the selection maps so loadProjects sends
     * id 0 for every condition nobody has narrowed.
     */
    private ConditionBean.OtEntity allEntity;

    /**
     * setTopMenuHidden slides it up by 48 dp and back to 0 as the list scrolls.
     */
    @ViewInject(R.id.all_house_top_menu)
    private LinearLayout topMenu;

    /**
     * Holds the option grid. showOptions sets its height before each opening, and hideDropDown
     * hides it.
     */
    @ViewInject(R.id.all_house_drop_down)
    private FrameLayout dropDown;

    @ViewInject(R.id.pop_grview)
    private GridView popGridView;



    /**
     * Footer row inflated from item_listview_loading_view. It carries loadingText and
     * customizeButton and stays at the end of the list.
     */
    private LinearLayout loadingFooter;

    /**
     * Shows the loading text, the finished text or the network error text, depending on the last
     * load.
     */
    private TextView loadingText;


    /**
     * Shown in place of loadingText once the last page is known. It opens the DingZhiWoJia web
     * page under BaseApp.publicUrl.
     */
    private Button customizeButton;

    /**
     * Dim mask behind the drop-down and the popups. Tapping it closes only the grid drop-down.
     */
    @ViewInject(R.id.all_house_fly_backgroud)
    private FrameLayout flyBackground;

    /**
     * Replaces the list when a query yields no rows at all, or when the find-my-house screen
     * returns layout "-1".
     */
    @ViewInject(R.id.all_house_main_empty)
    private RelativeLayout emptyLayout;

    /**
     * One adapter is reused for every condition's drop-down. setItemsWithSelection swaps its items
     * and its marked option each time.
     */
    private ConditionAdapter conditionGridAdapter;

    private List<ConditionBean.OtEntity> gridOptions;

    /**
     * Last parsed TypeList reply. Only its first element's options are used.
     */
    private List<ConditionBean> conditionList;

    private List<ConditionBean> pendingConditions;

    /**
     * Built lazily on first use. Its listeners are attached only then, and later openings only
     * refresh its data.
     */
    private DoubleGridPopup conditionPopup;

    /**
     * Built lazily on first use. homePositions is bound to it only at that time.
     */
    private HousePickerPopup homePositionPopup;

    /**
     * Built lazily and then reused. updateImages refreshes it with the chosen community's images
     * before each opening.
     */
    private HuxingImagePopup huxingPopup;

    /**
     * Built lazily with the pxOptions list current at that time.
     */
    private ListPopup pxPopup;

    /**
     * 整屋
     */
    @ViewInject(R.id.all_house_hsv_condition_zhengwu)
    private HorizontalScrollView zhengwuScroll;

    /**
     * A child count of zero here tells onCheckedChangedEvent that the mode-0 conditions have not
     * been fetched yet.
     */
    @ViewInject(R.id.all_house_lly_condition_zhengwu)
    private LinearLayout zhengwuContainer;

    @ViewInject(R.id.all_house_hsv_condition_dantu)
    private HorizontalScrollView danTuScroll;

    /**
     * A child count of zero here tells onCheckedChangedEvent that the mode-1 conditions have not
     * been fetched yet.
     */
    @ViewInject(R.id.all_house_lly_condition_dantu)
    private LinearLayout danTuContainer;

    @ViewInject(R.id.all_house_main_listview)
    private ListView listView;

    /**
     * Backing list handed to fanganAdapter. parseProjects clears it when pageIndex is 0 and
     * appends to it on later pages.
     */
    private List<FanganBean> fanganList;

    private FanganAdapter fanganAdapter;

    /**
     * Row opened in the detail screen. onActivityResult matches rows against it with equals to
     * adjust favourite counts.
     */
    private FanganBean selectedFangan;

    /**
     * Request code for the detail screen. Its result codes 5011 and 5012 are handled in
     * onActivityResult.
     */
    private final int detailRequestCode = 5001;

    /**
     * Request code for the find-my-house screen. Its RESULT_OK carries CommunityName and LayoutId.
     */
    private final int layoutRequestCode = 5002;

    /**
     * Set by onScroll when the last item, counting the footer, is on screen. It is consumed and
     * cleared when the scroll goes idle.
     */
    private boolean atListEnd = false;

    /**
     * loadProjects resets it to true, and parseProjects sets it to false on an empty page. While
     * false, scrolling to the end asks for no further pages.
     */
    private boolean hasMore = true;

    /**
     * True from the start of a load until its onFinished. While set, reaching the list end does
     * not start another load-more.
     */
    private boolean loading = false;

    private List<HomePositionBean> homePositions = new ArrayList<>();

    /**
     * Empty until the PxList reply arrives. Once it is non-empty, the sort tap reuses it instead
     * of fetching again.
     */
    private List<ConditionBean.OtEntity> pxOptions = new ArrayList<>();

    /**
     * 0 for the zhengwu row and 1 for the dantu row. It is sent as the Flag parameter, and the
     * detail screen receives it plus one.
     */
    private int conditionMode = 0;

    /**
     * firstVisibleItem from the previous onScroll call. Comparing against it gives the scroll
     * direction.
     */
    private int lastFirstVisible = 0;

    private int spareIndex = 0;

    private int spareOffset = 0;

    private int spareCount = 0;

    /**
     * Tracks the top menu's state so setTopMenuHidden runs only when the direction changes.
     */
    private boolean topMenuHidden = false;

    private List<ConditionListBean> conditionListBeans;

    /**
     * Option lists cached by condition value name alone, not by mode. A tab whose key is present
     * and non-empty skips the TypeList request.
     */
    private Map<String, List<ConditionBean.OtEntity>> conditionOptionsByKey = new HashMap<>();

    /**
     * Mode-0 choices keyed by condition value name. It also holds the "M2" and "RoomSum" entries
     * written by popups, and each entry becomes one query parameter.
     */
    private Map<String, ConditionBean.OtEntity> selectedZhengwu = new HashMap<>();

    /**
     * Mode-1 choices keyed by condition value name, sent by loadProjects when conditionMode is 1.
     */
    private Map<String, ConditionBean.OtEntity> selectedDantu = new HashMap<>();

    /**
     * Last tab tapped; its tag is the ConditionListBean it stands for. hideDropDown removes its
     * highlight but keeps the reference, so onClick can spot a second tap on the same tab.
     */
    private TextView selectedTab = null;

    /**
     * Row limit for the drop-down grid. Option counts are turned into rows by dividing by 3.
     */
    private final int gridRowLimit = 6;

    /**
     * Layout images cached by community id, filled by parseLayouts and read by showHuxingPopup.
     */
    private Map<String, List<HuxingImagBean>> huxingImages = new HashMap<>();

    /**
     * "0" means no community chosen. It is reset by an "all" area pick in the home-position popup.
     */
    private String communityId = "0";

    /**
     * "0" means no layout filter. The find-my-house screen may return "-1", which shows the empty
     * view without a request.
     */
    private String layoutId = "0";

    /**
     * Id of the chosen sort option, sent as Px. "0" until the sort popup is used.
     */
    private String sortId = "0";

    /**
     * 0 is the first page. loadProjects resets it to 0, scrolling to the end adds one, and a
     * failed load-more takes it back.
     */
    private int pageIndex = 0;

    @Override
    public void onResume() {
        super.onResume();
        // Pairs with onPageEnd in onPause under the same page name, so the analytics agent times
        // this page while it is in front.
        MobclickAgent.onPageStart("AllHouseFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("AllHouseFragment");
    }

    @Override
    protected void initView() {
        // Sentinel "all" option: id "0" is what gets sent, and TypeName "-1" is only a marker.
        allEntity = new ConditionBean.OtEntity();
        allEntity.setId("0");
        allEntity.setTypeName("-1");

        // Inflated without a parent because ListView takes ownership of it as a footer.
        View view = getLayoutInflater().inflate(R.layout.item_listview_loading_view, null);
        loadingFooter = (LinearLayout) view;
        loadingText = (TextView) view.findViewById(R.id.item_loading_tv);
        customizeButton = (Button) view.findViewById(R.id.item_loading_dingziwojia);
        // The button sits inside the footer, so it is reachable only after scrolling to the end
        // once the last page is known.
        customizeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String url = BaseApp.publicUrl + context.getString(R.string.DingZhiWoJia);
                WebviewActivity.startWebviewActivity(context, url);
            }
        });

        // The footer is added before setAdapter, which keeps this working on platform versions
        // that reject footers added after an adapter is set.
        listView.addFooterView(loadingFooter);
        fanganList = new ArrayList<>();
        fanganAdapter = new FanganAdapter(context, fanganList);
        listView.setAdapter(fanganAdapter);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    // Loading more waits for the scroll to stop rather than reacting on every
                    // scroll callback.
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        // 当不滚动时
                        //判断滚动到底部
                        if (atListEnd) {
                            LogUtils.d("进来了！");
                            // pageIndex is bumped first because loadMoreProjects reads it to build
                            // the Page parameter and its stale-reply check.
                            if (!loading && hasMore) {
                                pageIndex++;
                                loadMoreProjects();
                                LogUtils.d("再次加载网络数据！");
                            }

                            // Cleared so an idle state without reaching the end again starts
                            // nothing.
                            atListEnd = false;

                        }
                        break;
                }
            }

            // totalItemCount includes the footer. Example: 20 rows plus footer gives 21, and with
            // firstVisibleItem 14 and 7 visible, 14 + 7 = 21 marks the end.
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                //判断滚动到底部
                if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount > 0) {
                    atListEnd = true;
                } else {
                    atListEnd = false;
                }

                // Direction comes only from changes in the first visible row index, not pixel
                // offsets. Moving from row 3 to 4 hides the menus, and 4 back to 3 shows them.
                if (firstVisibleItem < lastFirstVisible && topMenuHidden) {
                    setTopMenuHidden(false);
                } else if (firstVisibleItem > lastFirstVisible && !topMenuHidden) {
                    setTopMenuHidden(true);
                }

                lastFirstVisible = firstVisibleItem;
            }
        });

        mainRadioOne.setChecked(true);
        initGrid();
    }

    //隐藏头部栏和底部栏
    private void setTopMenuHidden(boolean hidden) {
        // The top menu moves up by 48 dp converted to pixels. The cast means this fragment must be
        // hosted by MainActivity for the bottom menu call to work.
        if (hidden) {
            topMenu.animate().translationY(-DeviceUtils.dpToPx(context, 48)).start();
            ((MainActivity) getActivity()).onButtomMenuHide();
        } else {
            topMenu.animate().translationY(0).start();
            ((MainActivity) getActivity()).onButtomMenuShow();
        }

        topMenuHidden = hidden;
    }

    @Override
    public void onClick(View v) {
        // Only the tabs built in buildConditionViews are registered with this listener, so the
        // view is a TextView tagged with a ConditionListBean.
        TextView currentTab = (TextView) v;
        if (selectedTab != null) {
            selectedTab.setBackgroundResource(R.drawable.shape_backgr_all_house_f2_normal);
            selectedTab.setTextColor(getResources().getColor(R.color.main_textcolor_33));
            //点击同一个属性，是否关闭弹窗
            if (currentTab == selectedTab && dropDown.getVisibility() == View.VISIBLE) {
                hideDropDown();
                return;
            }
        }

        // The new tab is highlighted before its options exist, so it stays highlighted while
        // TypeList is in flight.
        currentTab.setTextColor(getResources().getColor(R.color.colorBlack));
        currentTab.setBackgroundResource(R.drawable.shape_backgr_all_house_f2_selected);
        selectedTab = currentTab;


        final ConditionListBean condition = (ConditionListBean) v.getTag();
        // A cached, non-empty list is shown at once. Otherwise loadOptions fetches it, and
        // parseOptions shows it if this tab is still selected.
        if (conditionOptionsByKey.get(condition.getValueName()) != null && conditionOptionsByKey.get(condition.getValueName()).size() > 0) {
            List<ConditionBean.OtEntity> options = conditionOptionsByKey.get(condition.getValueName());
            showOptions(condition.getValueName(), options);
            LogUtils.d("onClick" + condition.getValueName());
        } else {
            loadOptions(condition);
        }
    }


    private void initGrid() {
        // Starts empty. showOptions fills the adapter each time a drop-down opens.
        gridOptions = new ArrayList<>();
        conditionGridAdapter = new ConditionAdapter(context, gridOptions);
        popGridView.setAdapter(conditionGridAdapter);
    }

    private void showOptions(String key, List<ConditionBean.OtEntity> options) {
        // For a mode other than 0 or 1, this blank entity stays as the preset.
        ConditionBean.OtEntity presetCondition = new ConditionBean.OtEntity();

        dropDown.setVisibility(View.VISIBLE);
        flyBackground.setVisibility(View.VISIBLE);

        // Preselects the option stored for this key in the active mode's map. In mode 0, that is
        // allEntity right after the tabs are built.
        if (conditionMode == 0) {
            presetCondition = selectedZhengwu.get(key);
        } else if (conditionMode == 1) {
            presetCondition = selectedDantu.get(key);
        }

        ViewGroup.LayoutParams layoutParams = dropDown.getLayoutParams();
        int span = 0;

        //超过六行的话，设置一个固定的层高
        if (options.size() / 3 >= gridRowLimit) {

            // Integer division decides the case: 18 options make 6 full rows and take this branch,
            // 17 make 5 and wrap content. Items are set first so item 0 can be built and measured.
            // Example: item 40 px and spacing 10 give (40 + 10) × 6 = 300, plus top padding 8 and
            // 3 × 10 gives 338 px.
            conditionGridAdapter.setItemsWithSelection(options, presetCondition);
            View item = conditionGridAdapter.getView(0, null, popGridView);
            item.measure(0, 0);
            int itemLayoutHeight = item.getMeasuredHeight();
            int extraHeight = popGridView.getPaddingTop() + (popGridView.getVerticalSpacing() * 3);
            span = (itemLayoutHeight + popGridView.getVerticalSpacing()) * gridRowLimit;
            span = span + extraHeight;
            layoutParams.height = span;
        } else {
            // Six rows or fewer let the frame size itself to the grid.
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }

        dropDown.setLayoutParams(layoutParams);
        // Set again after the height change so both branches end with the same items and
        // selection.
        conditionGridAdapter.setItemsWithSelection(options, presetCondition);
    }

    private void hideDropDown() {
        // Hides the mask as well, since showOptions made both visible together.
        dropDown.setVisibility(View.GONE);
        flyBackground.setVisibility(View.GONE);

        if (selectedTab != null) {
            selectedTab.setBackgroundResource(R.drawable.shape_backgr_all_house_f2_normal);
            selectedTab.setTextColor(getResources().getColor(R.color.main_textcolor_33));
        }
    }


    @Event(type = AdapterView.OnItemClickListener.class, value = R.id.pop_grview)
    private void OnitemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item comes from the adapter that showOptions filled for the selected tab's
        // condition.
        ConditionBean.OtEntity option = (ConditionBean.OtEntity) parent.getAdapter().getItem(position);
        if (selectedTab != null) {
            ConditionListBean condition = (ConditionListBean) selectedTab.getTag();
            if (conditionMode == 0) {
                // The choice is stored under the tab's value name in the active map, so the next
                // loadProjects sends its id.
                selectedZhengwu.put(condition.getValueName(), option);
            } else if (conditionMode == 1) {
                selectedDantu.put(condition.getValueName(), option);
            }

            if (position == 0) {//选择的是全部，就显示Text值
                // Position 0 is taken as the "all" entry, so the tab goes back to its condition
                // name instead of showing the option.
                selectedTab.setText(condition.getConditionName());
            } else {//选择的不是全部，就选择其TypeName值Id值请求接口
                selectedTab.setText(option.getTypeName());
            }

            // The drop-down is closed before reloading. loadProjects resets to page 0 with the new
            // selection.
            hideDropDown();
            loadProjects();
        }
    }


    /**
     * 获取条件列表
     *
     */
    private void loadOptions(final ConditionListBean listBean) {
        // Asks TypeList for one condition's options. ConditionId picks the condition and Flag
        // carries the current mode.
        RequestParams params = new RequestParams(BaseApp.getInstance().getApiUrl() + "Plugin/TypeList/" + TimeCodeGenerator.generateCode());
        params.addQueryStringParameter("ConditionId", listBean.getConditionId());
        params.addQueryStringParameter("Flag", conditionMode + "");

        //获取单个条件的option
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.json("联网请求数据" + result);
                // listBean is captured, so the reply is cached under the condition that asked,
                // even if another tab was tapped meanwhile.
                parseOptions(listBean, result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Failure only shows a toast. Nothing is cached, so the next tap on the tab
                // retries.
                Toast.makeText(x.app(), getString(R.string.net_erro), Toast.LENGTH_LONG).show();
                LogUtils.json("联网请求数据" + ex.getMessage().toString());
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
     * Only the first ConditionBean's options are used. They are cached under the requested
     * condition, and shown only if its tab is still the selected one when the reply arrives. An
     * empty reply opens no drop-down.
     */
    private void parseOptions(ConditionListBean condition, String json) {
        conditionList = gson.fromJson(json, new TypeToken<ArrayList<ConditionBean>>() {
        }.getType());
        LogUtils.d(conditionList.size());
        if (conditionList.size() > 0) {
            List<ConditionBean.OtEntity> options = new ArrayList<>();
            options = conditionList.get(0).getOt();
            conditionOptionsByKey.put(condition.getValueName(), options);
            // The tag is compared by reference. Tabs rebuilt by buildConditionViews carry new bean
            // instances, so a reply for an old tab is cached but not shown.
            if (selectedTab.getTag() == condition) {
                showOptions(condition.getValueName(), options);
            }
        }
    }

    private void showConditionPopup(final List<ConditionBean> conditions) {
        // The dismiss and select listeners are attached only when the popup is first created.
        if (conditionPopup == null) {
            conditionPopup = new DoubleGridPopup(context, conditions);
            conditionPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // Closing the popup, by a pick or otherwise, drops the mask and removes the
                    // tab highlight.
                    hideMask();
                    if (selectedTab != null) {
                        selectedTab.setBackgroundResource(R.drawable.shape_backgr_all_house_f2_normal);
                        selectedTab.setTextColor(getResources().getColor(R.color.main_textcolor_33));
                    }
                }
            });

            conditionPopup.setListener(new DoubleGridPopup.OnConditionSelectListener() {
                @Override
                public void onFirstSelected(ConditionBean.OtEntity option) {
                    // A first-level pick is stored under the tab's value name in selectedZhengwu.
                    // One of the two listed labels restores the condition name, and any other
                    // shows the option's own name.
                    ConditionListBean currentCondition = (ConditionListBean) selectedTab.getTag();
                    selectedZhengwu.put(currentCondition.getValueName(), option);
                    if (selectedTab != null) {
                        if (option.getTypeName().equals("全部") || option.getTypeName().equals("不限")) {
                            selectedTab.setText(currentCondition.getConditionName());
                        } else {
                            selectedTab.setText(option.getTypeName());
                        }
                    }

                }

                @Override
                public void onSecondSelected(ConditionBean.OtEntity option) {
                    ConditionListBean currentCondition = (ConditionListBean) selectedTab.getTag();
                    // A second-level pick is stored under the fixed key "M2", then closing the
                    // popup and reloading applies both levels.
                    selectedZhengwu.put("M2", option);
                    conditionPopup.dismiss();
                    loadProjects();
                }
            });
        }

        // Without a selected tab, the popup is not shown.
        if (selectedTab != null) {
            ConditionListBean currentCondition = (ConditionListBean) selectedTab.getTag();
            ConditionBean.OtEntity first;
            ConditionBean.OtEntity second;

            if (conditionMode == 0) {
                first = selectedZhengwu.get(currentCondition.getValueName());
                second = selectedZhengwu.get("M2");
            } else {
                first = selectedDantu.get(currentCondition.getValueName());
                second = selectedZhengwu.get("M2");
            }

            // Passes whichever of the two stored picks exist so the popup can mark them; with
            // neither, it gets plain data.
            if (first != null && second != null) {
                conditionPopup.updateDataWithSelection(conditions, first, second);
            } else if (first != null) {
                conditionPopup.updateDataWithSelection(conditions, first, null);
            } else if (second != null) {
                conditionPopup.updateDataWithSelection(conditions, null, second);
            } else {
                conditionPopup.updateData(conditions);
            }
            showMask();
            conditionPopup.showAsDropDown(buttonLine);
        }
    }

    /**
     * 获取排序选项
     */
    private void loadSortOptions() {
        // Requests PxList. parseSortOptions stores the reply and opens the sort popup.
        RequestParams params = new RequestParams(BaseApp.getInstance().getApiUrl() + "Plugin/PxList/" + TimeCodeGenerator.generateCode());
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.json(result);
                parseSortOptions(result);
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
                // 加载完成
            }
        });
    }

    private void parseSortOptions(String json) {
        // Replaces pxOptions, so a later sort tap finds a non-empty list and skips this request.
        pxOptions = gson.fromJson(json, new TypeToken<ArrayList<ConditionBean.OtEntity>>() {
        }.getType());
        showPxPopup();
    }

    /**
     * 获取我家位置列表
     */
    private void loadHomePositions() {
        // The blocking dialog is closed in onFinished, which runs after success, error or cancel.
        LoadingDialogUtils.showLoading(context);
        RequestParams params = new RequestParams(BaseApp.getInstance().getApiUrl() + "c/MyHomePostion/" + TimeCodeGenerator.generateCode());
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.json(result);
                // The parsed list goes to the popup only when the popup is first created.
                homePositions = gson.fromJson(result, new TypeToken<ArrayList<HomePositionBean>>() {
                }.getType());
                showHomePositionPopup();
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
                // 加载完成
                LoadingDialogUtils.dismissLoading();
            }
        });
    }

    /**
     * flag is "0" or "1" for the mode. The reply builds that mode's tab row.
     */
    private void loadConditionList(final String flag) {
        //获取筛选条件
        RequestParams params = new RequestParams(BaseApp.getInstance().getApiUrl() + "Plugin/ConditionList/" + TimeCodeGenerator.generateCode());
        params.addQueryStringParameter("Flag", flag);
        params.addQueryStringParameter("Client", "c");
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // The footer is switched back to its loading text here because an earlier failure
                // leaves the error text in it.
                loadingText.setText(getString(R.string.loading_now));
                LogUtils.json(result);
                buildConditionViews(flag, result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // On failure no tabs are built, so the container stays empty and the next switch
                // to this mode fetches again.
                loadingText.setText(getString(R.string.net_erro));
            }

            @Override
            public void onCancelled(CancelledException cex) {
                Toast.makeText(x.app(), "cancelled", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFinished() {
                // 加载完成
            }
        });
    }

    private void buildConditionViews(final String flag, String json) {
        // Only the container for this flag is cleared. The other mode's tabs and selections stay
        // as they are.
        if (flag.equals("0")) {
            zhengwuContainer.removeAllViews();
        } else if (flag.equals("1")) {
            danTuContainer.removeAllViews();
        }

        conditionListBeans = gson.fromJson(json, new TypeToken<ArrayList<ConditionListBean>>() {
        }.getType());

        // Each tab is 73 dp wide with 5 dp margins on every side. One params object is shared by
        // all tabs in this batch.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DeviceUtils.dpToPx(context, 73), LinearLayout.LayoutParams.MATCH_PARENT);
        int margin = DeviceUtils.dpToPx(context, 5);
        params.setMargins(margin, margin, margin, margin);

        for (ConditionListBean condition : conditionListBeans) {
            TextView item = new TextView(context);
            item.setText(condition.getConditionName());
            item.setLines(1);
            item.setTextSize(14);
            item.setMaxLines(1);
            item.setGravity(Gravity.CENTER);
            item.setBackgroundResource(R.drawable.shape_backgr_all_house_f2_normal);
            item.setTextColor(getResources().getColor(R.color.main_textcolor_33));
            item.setLayoutParams(params);
            item.setOnClickListener(this);
            // The tag links each view to its bean. onClick, OnitemClick, parseOptions and the
            // popup listeners read it back.
            item.setTag(condition);

            if (flag.equals("0")) {
                zhengwuContainer.addView(item);
                // Seeding with allEntity lets the first loadProjects send id "0" for every
                // condition of this mode.
                selectedZhengwu.put(condition.getValueName(), allEntity);
            } else if (flag.equals("1")) {
                danTuContainer.addView(item);
                selectedDantu.put(condition.getValueName(), allEntity);
            }
        }

        // Loads the first page once the tabs exist, so a fresh mode shows rows without another
        // tap.
        loadProjects();
    }

    @Event(type = RadioGroup.OnCheckedChangeListener.class, value = R.id.all_house_main_radio_rg)
    private void onCheckedChangedEvent(RadioGroup radioGroup, int checkedId) {
        // Any open drop-down belongs to the old mode's tab, so it is closed first.
        hideDropDown();
        switch (checkedId) {
            //整屋标签被点击
            case R.id.all_house_main_rb01:
                conditionMode = 0;
                // An empty container means the conditions were never built. loadConditionList
                // fetches them and then calls loadProjects. Otherwise the kept selections are
                // reloaded directly.
                if (zhengwuContainer.getChildCount() == 0) {
                    loadConditionList("0");
                } else {
                    loadProjects();
                }

                zhengwuScroll.setVisibility(View.VISIBLE);
                danTuScroll.setVisibility(View.GONE);
                break;
            case R.id.all_house_main_rb02:
                conditionMode = 1;
                if (danTuContainer.getChildCount() == 0) {
                    loadConditionList("1");
                } else {
                    loadProjects();
                }
                // Only the active mode's tab row is visible, matching the map loadProjects reads.
                zhengwuScroll.setVisibility(View.GONE);
                danTuScroll.setVisibility(View.VISIBLE);
                break;
        }
    }


    /**
     * 找我家/综合排序点击事件
     */
    @Event({R.id.all_house_rl_find_myhouse, R.id.all_house_rl_zonghepaixu})
    private void onFindPaixuClick(View view) {
        switch (view.getId()) {
            case R.id.all_house_rl_find_myhouse://跳转到找我家页面
                //点击找我家的图标后跳转到找我家页
                Intent intentFindMyHouse = new Intent(context, FindMyHoseActivity.class);
                // The result comes back to onActivityResult under layoutRequestCode.
                startActivityForResult(intentFindMyHouse, layoutRequestCode);
                break;
            case R.id.all_house_rl_zonghepaixu:
                // The sort options are cached after the first successful fetch.
                if (pxOptions != null && pxOptions.size() > 0) {
                    showPxPopup();
                } else {
                    loadSortOptions();
                }
                break;
        }
    }

    private void resetSortArrow() {
        // Bounds are set by hand because setCompoundDrawables draws a drawable using the bounds it
        // already has.
        Drawable arrow = getResources().getDrawable(R.mipmap.iv_arrow_little_normal);
        arrow.setBounds(0, 0, arrow.getMinimumWidth(),
                arrow.getMinimumHeight());
        sortText.setTextColor(getResources().getColor(R.color.main_textcolor_66));
        sortText.setCompoundDrawables(null, null, arrow, null);
    }

    private void showHomePositionPopup() {
        // The blue arrow marks the open popup. The dismiss listener puts the grey one back.
        Drawable arrow = getResources().getDrawable(R.mipmap.iv_arrow_little_blue_select);
        arrow.setBounds(0, 0, arrow.getMinimumWidth(),
                arrow.getMinimumHeight());
        findMyHouseText.setTextColor(getResources().getColor(R.color.main_textcolor_33));
        findMyHouseText.setCompoundDrawables(null, null, arrow, null);

        if (homePositionPopup == null) {
            homePositionPopup = new HousePickerPopup(context);
            homePositionPopup.bindData(homePositions);
            homePositionPopup.setListener(new HousePickerPopup.OnPickListener() {
                @Override
                public void onAreaSelected(HomePositionBean area) {
                    // Only an area whose name is one of the two listed labels acts here: it clears
                    // community and layout, reloads and restores the default prompt. Other area
                    // picks change nothing.
                    if (area.getAreaName().equals("不限") || area.getAreaName().equals("全部")) {
                        communityId = "0";
                        layoutId = "0";
                        loadProjects();
                        homePositionPopup.dismiss();
                        findMyHouseText.setText("(北京)定位我家");

                        if (currentCondition != null) {
                            View huxingTab = zhengwuContainer.findViewWithTag(currentCondition);
                            huxingTab.setVisibility(View.VISIBLE);
                        }
                    }
                }

                @Override
                public void onCommunitySelected(HomePositionBean.OtEntity community) {
                    // A community pick fetches its layouts, and the layout image popup opens when
                    // they arrive.
                    communityId = community.getCommunityId();
                    findMyHouseText.setText(community.getCommunityName());
                    loadLayouts(community.getCommunityId());
                    homePositionPopup.dismiss();
                }
            });

            homePositionPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    resetSortArrow();
                    hideMask();
                }
            });
        }
        showMask();
        homePositionPopup.showAsDropDown(sortLayout);
    }

    /**
     * The parameter shadows the field. It is final so the callback can cache images under the id
     * that was asked for.
     */
    private void loadLayouts(final String communityId) {
        RequestParams params = new RequestParams(BaseApp.getInstance().getApiUrl() + "C/LayoutList/" + TimeCodeGenerator.generateCode());
        params.addQueryStringParameter("CommunityId", communityId);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.json(result);
                parseLayouts(communityId, result);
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
                // 加载完成
            }
        });
    }

    private void parseLayouts(String communityId, String json) {
        List<HuxingImagBean> images = new ArrayList<>();
        images = gson.fromJson(json, new TypeToken<ArrayList<HuxingImagBean>>() {
        }.getType());
        // Cached by community before showing, because showHuxingPopup reads the images from this
        // map.
        huxingImages.put(communityId, images);
        showHuxingPopup(communityId);
    }

    private void showHuxingPopup(String communityId) {
        if (huxingPopup == null) {
            huxingPopup = new HuxingImagePopup(context, huxingImages.get(communityId));
            // Reloading happens on dismiss, so an image pick is applied once the popup closes.
            huxingPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    hideMask();
                    loadProjects();
                }
            });

            huxingPopup.setListener(new HuxingImagePopup.OnImageSelectListener() {

                @Override
                public void onImageSelected(HuxingImagBean image) {
                    // The chosen layout becomes the LayoutId filter. RoomSum and M2 are reset to
                    // id "0" in selectedZhengwu.
                    layoutId = image.getLayoutId();

                    selectedZhengwu.put("RoomSum", allEntity);
                    selectedZhengwu.put("M2", allEntity);

                    if (currentCondition != null) {
                        TextView huxingTab = (TextView) zhengwuContainer.findViewWithTag(currentCondition);
                        huxingTab.setText("户型");
                        huxingTab.setVisibility(View.GONE);
                    }

                    // Closing the popup runs its dismiss listener, which hides the mask and calls
                    // loadProjects.
                    huxingPopup.dismiss();
                }
            });
        }

        // Each opening refreshes the popup with the images cached for this community.
        huxingPopup.updateImages(huxingImages.get(communityId));
        huxingPopup.showAsDropDown(sortLayout);
    }

    private void showPxPopup() {
        Drawable arrow = getResources().getDrawable(R.mipmap.iv_arrow_little_blue_select);
        arrow.setBounds(0, 0, arrow.getMinimumWidth(),
                arrow.getMinimumHeight());
        sortText.setTextColor(getResources().getColor(R.color.main_textcolor_33));
        sortText.setCompoundDrawables(null, null, arrow, null);

        if (pxPopup == null) {
            // Built with the list current at that time. Later openings reuse this popup as it is.
            pxPopup = new ListPopup(context, pxOptions);
            pxPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    resetSortArrow();
                    hideMask();
                }
            });

            pxPopup.setListener(new ListPopup.OnItemSelectListener() {

                @Override
                public void onItemSelected(ConditionBean.OtEntity sort) {
                    // The label keeps the picked name after the dismiss listener restores the
                    // arrow and text colour.
                    sortText.setText(sort.getTypeName());
                    sortId = sort.getId();
                    pxPopup.dismiss();
                    loadProjects();
                }
            });
        }
        showMask();
        pxPopup.showAsDropDown(sortLayout);
    }

    private void showMask() {
        // Shows only the dim layer. Each popup's dismiss listener calls hideMask to remove it.
        flyBackground.setVisibility(View.VISIBLE);
    }

    private void hideMask() {
        flyBackground.setVisibility(View.GONE);
    }

    /**
     * 根据具体的筛选条件请求符合要求的方案信息
     */
    private void loadProjects() {
        // The footer goes back to its loading state, and hasMore is reopened for the new query.
        // pageIndex is set to 0 before the parameters are built, so Page is 0.
        loadingText.setVisibility(View.VISIBLE);
        customizeButton.setVisibility(View.GONE);
        loading = true;
        hasMore = true;
        loadingText.setText("正在加载…");
        pageIndex = 0;
        // Blocks the screen until onFinished closes the dialog, unlike loadMoreProjects.
        LoadingDialogUtils.showLoading(context);

        RequestParams params = new RequestParams(BaseApp.getInstance().getApiUrl() + "C/ProjectList/" + TimeCodeGenerator.generateCode());
        params.addQueryStringParameter("LayoutId", layoutId);
        params.addQueryStringParameter("Px", sortId);
        params.addQueryStringParameter("Flag", conditionMode + "");
        params.addQueryStringParameter("Page", pageIndex + "");

        // Each entry of the active map becomes a query parameter named by its key, with the option
        // id as value. Example: M2 → id "0" and RoomSum → id "3" give M2=0 and RoomSum=3. HashMap
        // order is unspecified.
        if (conditionMode == 0) {
            for (Map.Entry<String, ConditionBean.OtEntity> entry : selectedZhengwu.entrySet()) {
                params.addQueryStringParameter(entry.getKey(), entry.getValue().getId());
            }
        } else if (conditionMode == 1) {
            for (Map.Entry<String, ConditionBean.OtEntity> entry : selectedDantu.entrySet()) {
                params.addQueryStringParameter(entry.getKey(), entry.getValue().getId());
            }
        }

        // The joined string is used only for the log line below.
        StringBuffer paraStr = new StringBuffer();
        for (KeyValue param : params.getQueryStringParams()) {
            paraStr.append("&" + param.key + "=" + param.getValueStr());
        }
        LogUtils.d("获得数据getUri：" + params.getUri());
        LogUtils.d("获得参数：" + paraStr.toString());
        params.setAsJsonContent(true);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // loading stays true until onFinished, so a scroll cannot bump pageIndex through
                // this listener's load-more before this reply is parsed as page 0.
                parseProjects(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // On error the old rows stay on screen and the footer keeps its loading text.
                Toast.makeText(x.app(), getString(R.string.error_network_time_out), Toast.LENGTH_LONG).show();
                LogUtils.d(ex.toString());
            }

            @Override
            public void onCancelled(CancelledException cex) {
                Toast.makeText(x.app(), "cancelled", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFinished() {
                // 加载完成
                loading = false;
                // Runs after each outcome, so the guard and the dialog are released even when the
                // request fails.
                LoadingDialogUtils.dismissLoading();
            }
        });
    }

    //加载更多数据
    private void loadMoreProjects() {
        // This uses the same parameters as loadProjects but keeps the current pageIndex. It shows
        // no blocking dialog and leaves the footer as it is. A reply that arrives after
        // loadProjects started a new query is dropped.
        loading = true;
        // The index this request asks for. With page 3 in flight and a loadProjects reset in
        // between, pageIndex becomes 0, so both the reply and the rollback below are skipped.
        final int page = pageIndex;

        RequestParams params = new RequestParams(BaseApp.getInstance().getApiUrl() + "C/ProjectList/" + TimeCodeGenerator.generateCode());
        params.addQueryStringParameter("LayoutId", layoutId);
        params.addQueryStringParameter("Px", sortId);
        params.addQueryStringParameter("Flag", conditionMode + "");
        params.addQueryStringParameter("Page", pageIndex + "");

        if (conditionMode == 0) {
            for (Map.Entry<String, ConditionBean.OtEntity> entry : selectedZhengwu.entrySet()) {
                params.addQueryStringParameter(entry.getKey(), entry.getValue().getId());
            }
        } else if (conditionMode == 1) {
            for (Map.Entry<String, ConditionBean.OtEntity> entry : selectedDantu.entrySet()) {
                params.addQueryStringParameter(entry.getKey(), entry.getValue().getId());
            }
        }

        StringBuffer paraStr = new StringBuffer();
        for (KeyValue param : params.getQueryStringParams()) {
            paraStr.append("&" + param.key + "=" + param.getValueStr());
        }
        LogUtils.d("获得数据getUri：" + params.getUri());
        LogUtils.d("获得参数：" + paraStr.toString());
        params.setAsJsonContent(true);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if (page == pageIndex) {
                    parseProjects(result);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(x.app(), getString(R.string.error_network_time_out), Toast.LENGTH_LONG).show();
                LogUtils.d(ex.toString());
                // Rolling back lets the next stop at the list end ask for the same page again.
                // Example: page 2 fails, pageIndex returns to 1, and the next end-of-list bumps it
                // to 2.
                if (page == pageIndex) {
                    pageIndex--;
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {
                Toast.makeText(x.app(), "cancelled", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFinished() {
                // 加载完成
                loading = false;
            }
        });
    }


    private void parseProjects(String json) {

        // Page 0 starts a new query, so the old rows are dropped before adding.
        if (pageIndex == 0) {
            fanganList.clear();
        }
        List<FanganBean> fanganTemp = new ArrayList<>();
        // An empty reply body parses to null in Gson, which takes the else branch like an empty
        // array.
        fanganTemp = gson.fromJson(json, new TypeToken<ArrayList<FanganBean>>() {
        }.getType());

        if (fanganTemp != null && fanganTemp.size() > 0) {
            emptyLayout.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            fanganList.addAll(fanganTemp);
            // The adapter gets the same list object it already holds, now with the new rows
            // appended.
            fanganAdapter.setData(fanganList);
            if (pageIndex == 0) {
                // Scrolls to the top of the new result set.
                listView.setSelection(0);
                // Only the first page can end paging early. Example: 7 rows show the finished
                // state and the button, while 10 rows keep the loading text and allow page 1 on
                // the next scroll. Later pages end only when one comes back empty.
                if (fanganTemp.size() < 10) {
                    loadingText.setText("全部加载完成");
                    loadingText.setVisibility(View.GONE);
                    customizeButton.setVisibility(View.VISIBLE);
                }
            }
        } else {
            // No rows came back, so hasMore stops further load-more until loadProjects resets it.
            hasMore = false;
            fanganAdapter.setData(fanganList);
            if (fanganList.size() > 0) {
                loadingText.setText("全部加载完成");
                loadingText.setVisibility(View.GONE);
                customizeButton.setVisibility(View.VISIBLE);
            } else {
                // Page 0 with no rows swaps the list for the empty view.
                emptyLayout.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
            }
        }
    }

    @Event(type = AdapterView.OnItemClickListener.class, value = R.id.all_house_main_listview)
    private void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The footer row does not return a FanganBean, so the instanceof test ignores taps on it.
        Object item = parent.getAdapter().getItem(position);
        if (item instanceof FanganBean) {
            selectedFangan = (FanganBean) item;
            Intent intentFangan = new Intent();
            intentFangan.setClass(context, QuanjingByX5Activity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("FangAn", (FanganBean) item);
            // The detail screen receives Flag "1" for mode 0 and "2" for mode 1.
            intentFangan.putExtra("Flag", (conditionMode + 1) + "");
            intentFangan.putExtras(bundle);
            startActivityForResult(intentFangan, detailRequestCode);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == detailRequestCode) {
            // 5011 and 5012 add or subtract one from the favourite count of each row equal to the
            // opened scheme. selectedFangan is always set in onItemClick before the detail page
            // starts. The count is stored as a string; an empty one counts as 0.
            if (resultCode == 5011) {
                for (FanganBean fangan : fanganList) {
                    if (selectedFangan.equals(fangan)) {
                        // Example: an empty count becomes "1", and "4" becomes "5". Every row
                        // equal to selectedFangan is changed.
                        fangan.setFavouriteSum((Integer.valueOf(TextUtils.isEmpty(fangan.getFavouriteSum()) ? "0" : fangan.getFavouriteSum()) + 1) + "");
                    }
                }
                // Redraws the rows so the new counts show without reloading.
                this.fanganAdapter.notifyDataSetChanged();
            } else if (resultCode == 5012) {
                for (FanganBean fangan : fanganList) {
                    if (selectedFangan.equals(fangan)) {
                        // Example: "3" becomes "2", and an empty count becomes "-1".
                        fangan.setFavouriteSum((Integer.valueOf(TextUtils.isEmpty(fangan.getFavouriteSum()) ? "0" : fangan.getFavouriteSum()) - 1) + "");
                    }
                }
                this.fanganAdapter.notifyDataSetChanged();
            }
        }

        if (requestCode == layoutRequestCode) {
            // Only RESULT_OK is handled, and data is read only in that case.
            if (resultCode == Activity.RESULT_OK) { //选择户型页跳转过来
                String communityName = data.getStringExtra("CommunityName");
                layoutId = data.getStringExtra("LayoutId");
                // Layout "-1" shows the empty view without a request. The previous rows stay in
                // fanganList behind it.
                if ("-1".equals(layoutId)) {//无对应户型时显示空视图
                    findMyHouseText.setText(communityName);
                    emptyLayout.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                    findMyHouseText.setCompoundDrawables(null, null, null, null);
                    clearHuxingIcon.setVisibility(View.VISIBLE);
                } else {//有具体的户型时
                    findMyHouseText.setText(communityName);
                    // Both branches drop the arrow and show the clear icon. Only a real layout id
                    // triggers a reload.
                    findMyHouseText.setCompoundDrawables(null, null, null, null);
                    clearHuxingIcon.setVisibility(View.VISIBLE);
                    loadProjects();
                }
            }
        }
    }

    @Event({R.id.all_house_fly_backgroud, R.id.all_house_iv_clearn_hx, R.id.all_house_iv_sy_saoyishao, R.id.all_house_iv_sy_msenssage})
    private void OnOtherClick(View view) {
        switch (view.getId()) {
            case R.id.all_house_iv_clearn_hx://清空户型按钮被点击
                // Restores the search icon on the left and clears the layout filter. communityId
                // is left as it is.
                clearHuxingIcon.setVisibility(View.GONE);
                findMyHouseText.setText("(北京)定位我家");
                Drawable searchIcon = context.getResources().getDrawable(R.mipmap.iv_search_k);
                searchIcon.setBounds(0, 0, searchIcon.getMinimumWidth(),
                        searchIcon.getMinimumHeight());
                findMyHouseText.setCompoundDrawables(searchIcon, null, null, null);
                layoutId = "0";
                loadProjects();
                break;

            case R.id.all_house_fly_backgroud:
                // The mask closes the grid drop-down. The popups remove it through their own
                // dismiss listeners.
                hideDropDown();
                break;

            case R.id.all_house_iv_sy_saoyishao:
                // Opens the scanner screen without asking for a result.
                startActivity(new Intent(context, SimpleScannerActivity.class));
                break;

            case R.id.all_house_iv_sy_msenssage:
                startActivity(new Intent(context, MessageActivity.class));
                break;
        }

    }

    public void scrollToTop() {
        // As rows scroll back, onScroll sees firstVisibleItem fall and shows the menus again if
        // they were hidden. Nothing is reloaded.
        listView.smoothScrollToPosition(0);
    }
}
