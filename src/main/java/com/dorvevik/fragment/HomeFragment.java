/*
 * Builds the home screen: a pull-to-refresh scroll view holding an auto-advancing banner pager, a
 * row of entry icons, a flash-sale strip with a live countdown, and a paged list of red packages.
 * initView wires the refresh header and scroll listener and calls loadData, which fires four
 * independent GET requests; each success callback parses the JSON and fills its own section. A
 * refresh resets paging and repeats all four requests. One Handler runs two loops on shared
 * fields: message 1 advances the banner every 3000 ms while banners exist, and message 2 redraws
 * the countdown each second from mFlashSaleEndTime. Pausing or hiding the fragment stops both
 * loops, and resuming or showing it restarts them.
 */
package com.dorvevik.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvevik.Activity.BrandQuanShowActivity;
import com.dorvevik.Activity.DanPinShowActivity;
import com.dorvevik.Activity.LoginActivity;
import com.dorvevik.Activity.MessageActivity;
import com.dorvevik.Activity.WebviewActivity;
import com.dorvevik.Base.BaseApp;
import com.dorvevik.Base.BaseFragment;
import com.dorvevik.Bean.BannerBean;
import com.dorvevik.Bean.DanpinBean;
import com.dorvevik.Bean.MiaoShaBean;
import com.dorvevik.Bean.RedPackageBean;
import com.dorvevik.R;
import com.dorvevik.Utils.DateUtils;
import com.dorvevik.Utils.DeviceUtils;
import com.dorvevik.Utils.TimeCodeGenerator;
import com.dorvevik.Views.FullyLinearLayoutManager;
import com.dorvevik.Views.KNestedScrollView;
import com.dorvevik.adapter.BannerPagerAdapter;
import com.dorvevik.adapter.ProductAdapter;
import com.dorvevik.adapter.RedPackageRecyclerAdapter;
import com.apkfuns.logutils.LogUtils;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.header.MaterialHeader;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.common.util.KeyValue;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.fragment_home01rv)
public class HomeFragment extends BaseFragment {

    /**
     * Emptied and refilled by processEntriesData with one equal-width icon-and-title item per
     * entry.
     */
    @ViewInject(R.id.item_tab01_heard_secondemain_enter_lly)
    private LinearLayout mHomeSecondaryEnterLayout;

    @ViewInject(R.id.item_heard_tab01_tmtitle)
    private TextView mFlashSaleTitleView;

    /**
     * Rewritten once a second by handler message 2 while a flash-sale end time is known.
     */
    @ViewInject(R.id.item_heard_tab01_tmtime)
    private TextView mFlashSaleCountdownView;

    /**
     * Shown and hidden together with mFlashSaleRecycler, depending on whether the flash-sale
     * response has any products.
     */
    @ViewInject(R.id.heard_tab01_tehuimiaosha_lly)
    private LinearLayout mFlashSaleLayout;

    @ViewInject(R.id.layout_heard_tab01_tm_rlv)
    private RecyclerView mFlashSaleRecycler;
    /**
     * Created on the first non-empty flash-sale response; later responses pass their products to
     * updateProducts instead.
     */
    private ProductAdapter mFlashSaleAdapter;

    /**
     * Read by the auto-advance handler and the page listener, and replaced as a whole by each
     * non-empty banner response.
     */
    private List<BannerBean> mBanners;
    /**
     * Holds one dot per banner in the same order, so index i here belongs to index i in mBanners;
     * the page listener relies on the two sizes matching.
     */
    private List<ImageView> mBannerDots;
    /**
     * Created once, on the first banner response, whether or not that response held any banners.
     */
    private BannerPagerAdapter mBannerPagerAdapter;

    @ViewInject(R.id.item_vp_banner_header_new)
    private ViewPager mBannerPager;

    @ViewInject(R.id.item_banner_point_container_new)
    private LinearLayout mBannerPointContainer;

    /**
     * Reports scroll direction and reaching the bottom, and is also the view the pull-to-refresh
     * check inspects.
     */
    @ViewInject(R.id.main_tab01_sv)
    private KNestedScrollView mScrollView;

    @ViewInject(R.id.store_house_ptr_frame)
    private PtrFrameLayout mRefreshLayout;

    @ViewInject(R.id.maim_tab01home_rv)
    private RecyclerView mRedPackageRecycler;
    /**
     * Holds every page loaded since the last page-0 response; the adapter and the click handler
     * both index into this same list.
     */
    private List<RedPackageBean> mRedPackageDatas;
    private RedPackageRecyclerAdapter mRedPackageAdapter;

    @ViewInject(R.id.id_fangan_message)
    private ImageView mMessageIcon;

    @ViewInject(R.id.header_lly_main_tab01_title)
    private LinearLayout mHeaderLayout;
    /**
     * Tracks the header's state so repeated scroll events in one direction do not restart the same
     * animation.
     */
    private boolean mHeaderHidden = false;

    /**
     * Set while a red-package page is in flight and cleared after a response is processed or the
     * request fails, so bottom-of-scroll events cannot stack page requests.
     */
    private boolean mIsLoading = false;
    /**
     * Set to false by the first empty page. While it is false, bottom scrolls request nothing
     * until a refresh sets it back to true.
     */
    private boolean mHasMore = true;
    /**
     * Zero-based page number sent as the Page query parameter. A page-0 response replaces the
     * list, and later pages append to it.
     */
    private int mPage = 0;

    /**
     * Milliseconds between banner auto-advances, and also the quiet time after any page event
     * before the next advance.
     */
    private final int BANNER_TIME = 3000;

    @Override
    protected void initView() {

        MaterialHeader header = new MaterialHeader(context);
        header.setLayoutParams(new PtrFrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The top padding moves the spinner 55 dp down the screen.
        header.setPadding(0, DeviceUtils.dpToPx(context, 55), 0, 0);
        header.setColorSchemeColors(new int[]{getResources().getColor(R.color.colorAMYJblue)});
        mRefreshLayout.setHeaderView(header);
        // Registering the header as a UI handler lets it follow the pull distance and the refresh
        // state.
        mRefreshLayout.addPtrUIHandler(header);

        // The content stays in place while the header is pulled, so only the spinner moves.
        mRefreshLayout.setPinContent(true);
        mRefreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Checks mScrollView rather than the passed content view, so a pull starts a
                // refresh only when the scroll view is at its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, mScrollView, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Page 0 makes processRedDetailsData clear the list, and resetting mHasMore
                // re-enables paging that an earlier empty page stopped.
                mPage = 0;
                mHasMore = true;
                loadData();
            }
        });

        // The first load happens here. A pull-to-refresh repeats the same four requests from page 0.
        loadData();

        mScrollView.setOnMyKScrollListener(new KNestedScrollView.OnMyKScrollListener() {
            @Override
            public void onScrollDown() {
                // Scrolling down hides the header and scrolling up shows it; the flag check means
                // each direction animates only once per change.
                if (!mHeaderHidden) {
                    animateHeader(true);
                }
            }

            @Override
            public void onScrollUp() {
                if (mHeaderHidden) {
                    animateHeader(false);
                }
            }

            @Override
            public void onScrollToBottom() {
                // The mIsLoading check keeps a second page from being requested while one is
                // pending. mPage is raised before the request, so the request asks for the next
                // page, and onError lowers it again.
                if (!mIsLoading && mHasMore) {
                    mPage++;
                    loadRedPackages();
                    LogUtils.d("加载更多");
                }
            }

            @Override
            public void onScrollToTop() {
            }
        });
    }

    /**
     * Swaps the message icon between its red-dot and plain images; nothing in this class calls it.
     */
    public void setMessageRedDot(boolean hasNewMessage) {
        if (hasNewMessage) {
            mMessageIcon.setImageResource(R.mipmap.iv_message_red);
        } else {
            mMessageIcon.setImageResource(R.mipmap.iv_message);
        }
    }

    private void animateHeader(boolean hide) {
        if (hide) {
            // Hiding slides the header up by 48 dp; showing returns it to its layout position.
            mHeaderLayout.animate().translationY(-DeviceUtils.dpToPx(context, 48)).start();
        } else {
            mHeaderLayout.animate().translationY(0).start();
        }
        mHeaderHidden = hide;
    }

    /**
     * The four requests run side by side, and their responses may arrive in any order. Each one
     * fills only its own section, so no response waits for another.
     */
    private void loadData() {
        loadRedPackages();
        loadBanners();
        loadEntries();
        loadFlashSale();
    }

    /**
     * Message 1 drives the banner loop and message 2 drives the countdown loop. Each handled
     * message schedules its own next run, so a loop stops as soon as its guard returns early.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // With no banners the loop ends without scheduling another run; onResume,
                    // onHiddenChanged or a page event starts it again.
                    if (mBanners == null || mBanners.size() <= 0) {
                        return;
                    }
                    int currentItem = mBannerPager.getCurrentItem();
                    // Moves to the next position with animation. The page listener turns that
                    // position into a banner index with a modulo, so the pager keeps moving
                    // forward past the last banner.
                    mBannerPager.setCurrentItem(currentItem + 1, true);
                    sendEmptyMessageDelayed(1, BANNER_TIME);
                    break;
                case 2:
                    // Zero means formatCountdown has not yet parsed an end time, so the countdown
                    // loop stops here.
                    if (mFlashSaleEndTime == 0) {
                        return;
                    }
                    mFlashSaleCountdownView.setText(DateUtils.formatRemainingTime(mFlashSaleEndTime - new Date().getTime()));
                    // Clears any other pending tick before scheduling the next one. Extra sends
                    // from onResume, onHiddenChanged or a new flash-sale response therefore fold
                    // into a single one-second tick.
                    mHandler.removeMessages(2);
                    sendEmptyMessageDelayed(2, 1000);
                default:
                    break;
            }
        }
    };

    private void loadRedPackages() {

        mIsLoading = true;
        // Each request URL is the API base, the endpoint path and a fresh code from
        // TimeCodeGenerator; the banner, entry and flash-sale requests build theirs the same way.
        String url = BaseApp.getInstance().getApiUrl() + "C/IndexRedBagList/" + TimeCodeGenerator.generateCode();
        RequestParams params = new RequestParams(url);
        params.addQueryStringParameter("Page", mPage + "");
        List<KeyValue> queryStringParams = params.getQueryStringParams();
        // Logs each query parameter as key=value before the request goes out.
        for (KeyValue key : queryStringParams) {
            LogUtils.d(key.key + "=" + key.getValueStr());
        }
        x.http().get(params, new CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.json(result);
                processRedDetailsData(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtils.d("LoadRedPackageData");
                // The failed page is asked for again at the next bottom.
                mPage--;
                mIsLoading = false;
            }

            @Override
            public void onCancelled(CancelledException cex) {
                Toast.makeText(x.app(), "cancelled", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFinished() {
                // This runs when every red-package request ends, including bottom-of-list pages,
                // so the refresh spinner stops when the red-package request finishes, whatever the
                // other three requests are doing.
                mRefreshLayout.refreshComplete();
            }
        });
    }

    private void processRedDetailsData(String result) {
        // A page-0 response replaces earlier pages, and the list is created here the first time.
        // For example, page 0 with 10 items gives 10, page 1 with 10 more gives 20, and an empty
        // page 2 leaves 20 and sets mHasMore to false.
        if (mPage == 0) {
            if (mRedPackageDatas == null) {
                mRedPackageDatas = new ArrayList<>();
            }
            mRedPackageDatas.clear();
        }
        List<RedPackageBean> redPackages = GsonUtils.fromJson(result, new TypeToken<ArrayList<RedPackageBean>>() {
        }.getType());
        if (redPackages != null && redPackages.size() > 0) {
            mRedPackageDatas.addAll(redPackages);
            // The adapter is built on the first non-empty page, because it is handed
            // mRedPackageDatas itself; later pages only notify it of the change.
            if (mRedPackageAdapter == null) {
                initRedPackageList();
            } else {
                mRedPackageAdapter.notifyDataSetChanged();
            }
        } else {
            mHasMore = false;
        }
        mIsLoading = false;
    }

    private void initRedPackageList() {
        mRedPackageAdapter = new RedPackageRecyclerAdapter(context, mRedPackageDatas);
        FullyLinearLayoutManager layoutManager = new FullyLinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        // With nested scrolling off, the list moves with the outer scroll view instead of
        // scrolling by itself.
        mRedPackageRecycler.setNestedScrollingEnabled(false);
        mRedPackageRecycler.setHasFixedSize(false);
        mRedPackageRecycler.setAdapter(mRedPackageAdapter);
        mRedPackageRecycler.setLayoutManager(layoutManager);
        mRedPackageAdapter.setOnItemClickListener(new RedPackageRecyclerAdapter.OnItemClickListener() {
            @Override
            public void OnClick(int pos) {
                // pos indexes mRedPackageDatas, the same list the adapter was given, and the
                // item's URL opens in the web view.
                RedPackageBean bean = mRedPackageDatas.get(pos);
                WebviewActivity.startWebviewActivity(context, bean.getUrl());
            }
        });
    }

    private void loadBanners() {
        String url = BaseApp.getInstance().getApiUrl() + "Plugin/Banner/" + TimeCodeGenerator.generateCode();
        RequestParams params = new RequestParams(url);
        // Sends the user id as UID; the entries request does the same, while the flash-sale
        // request sends no parameters.
        params.addQueryStringParameter("UID", BaseApp.uid);
        x.http().get(params, new CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.json(result);
                processBannerData(result);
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

    private void processBannerData(String data) {

        if (mBanners == null) {
            mBanners = new ArrayList<>();
        }
        if (mBannerDots == null) {
            mBannerDots = new ArrayList<>();
        }

        // The adapter and page listener are set up before the response is parsed, so even an empty
        // first response leaves the pager wired and sized.
        if (mBannerPagerAdapter == null) {
            mBannerPagerAdapter = new BannerPagerAdapter(mBanners, context);
            mBannerPager.setAdapter(mBannerPagerAdapter);
            initBannerPager();
        }
        List<BannerBean> banners = GsonUtils.fromJson(data, new TypeToken<ArrayList<BannerBean>>() {
        }.getType());
        // On an empty or failed parse, the old banners, dots and pages are left as they are.
        if (banners == null || banners.size() <= 0) {
            return;
        }
        // The field is then pointed at the new list, and setBanners hands the same list to the
        // adapter. The page listener and the handler read the field, so they see the new banners
        // from now on.
        mBanners.clear();
        mBannerDots.clear();
        mBanners = banners;
        // Old dots are removed from the container before new ones are added, so the dot count
        // always matches the newest banner list.
        mBannerPointContainer.removeAllViews();

        mBannerDots.clear();
        mBannerPagerAdapter.setBanners(mBanners);
        for (int i = 0; i < mBanners.size(); i++) {
            ImageView point = new ImageView(context);
            point.setImageResource(R.mipmap.vpg_point_selected);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // These margins are raw pixels, not dp.
            lp.leftMargin = 8;
            lp.rightMargin = 8;
            mBannerPointContainer.addView(point, lp);
            mBannerDots.add(point);
        }
    }

    private void initBannerPager() {
        // Scales the pager to a 1080:411 width-to-height ratio. A 1080 px wide screen gives 411
        // px, and a 720 px screen gives 720 / 1080 × 411 = 274 px.
        int height = (int) (BaseApp.screenWidth / 1080f * 411);
        mBannerPager.getLayoutParams().height = height;

        LogUtils.d("header_height" + height);
        mBannerPager.requestLayout();

        mBannerPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The dot at position % size gets vpg_point_normal and every other dot gets
                // vpg_point_selected. For example, with 3 banners, position 100 marks dot 1. When
                // there are no banners the loop body never runs, so the modulo is never evaluated
                // with zero.
                for (int i = 0; i < mBanners.size(); i++) {
                    if (i == position % mBanners.size()) {
                        mBannerDots.get(i).setImageResource(R.mipmap.vpg_point_normal);
                    } else {
                        mBannerDots.get(i).setImageResource(R.mipmap.vpg_point_selected);
                    }
                }
                // Each page event clears pending advances and schedules a single advance 3000 ms
                // later, so a user's swipe pushes the next automatic move back.
                mHandler.removeMessages(1);
                mHandler.sendEmptyMessageDelayed(1, BANNER_TIME);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                mHandler.removeMessages(1);
                mHandler.sendEmptyMessageDelayed(1, BANNER_TIME);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                mHandler.removeMessages(1);
                mHandler.sendEmptyMessageDelayed(1, BANNER_TIME);
            }
        });
        // Starts at position 100 instead of 0, so there are earlier positions to swipe back to; as
        // a banner index it is read modulo the banner count.
        mBannerPager.setCurrentItem(100, true);
    }

    private void loadEntries() {
        String url = BaseApp.getInstance().getApiUrl() + "Plugin/Lm/" + TimeCodeGenerator.generateCode();
        RequestParams params = new RequestParams(url);
        params.addQueryStringParameter("UID", BaseApp.uid);
        x.http().get(params, new CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.json(result);
                processEntriesData(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(x.app(), ex.getMessage(), Toast.LENGTH_LONG).show();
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

    private void processEntriesData(String data) {
        List<BannerBean> entries;
        // The row is emptied before parsing, so a refresh never duplicates items, and a response
        // that is empty or fails to parse leaves the row blank.
        mHomeSecondaryEnterLayout.removeAllViews();
        entries = GsonUtils.fromJson(data, new TypeToken<ArrayList<BannerBean>>() {
        }.getType());
        if (entries != null && entries.size() > 0) {
            for (final BannerBean bean : entries) {
                LinearLayout item = new LinearLayout(context);
                // Zero width with weight 1 gives every item an equal share of the row; for
                // example, four entries each take a quarter.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
                item.setLayoutParams(lp);
                item.setOrientation(LinearLayout.VERTICAL);
                item.setGravity(Gravity.CENTER);

                ImageView imageView = new ImageView(context);

                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(DeviceUtils.dpToPx(context, 50), DeviceUtils.dpToPx(context, 50));
                // Picasso fetches the icon into a 50 × 50 dp view.
                Picasso.with(context).load(bean.getImg()).into(imageView);
                item.addView(imageView, params);

                TextView title = new TextView(context);
                title.setText(bean.getTitle());
                title.setTextSize(12);
                title.setTextColor(Color.parseColor("#666666"));
                title.setMaxLines(1);
                title.setGravity(Gravity.CENTER);
                title.setPadding(0, DeviceUtils.dpToPx(context, 10), 0, 0);
                item.addView(title, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                mHomeSecondaryEnterLayout.addView(item);
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Type 1 opens the entry URL, type 4 opens the brand-coupon screen, and
                        // type 5 needs a login; any other type does nothing.
                        switch (Integer.valueOf(bean.getType())) {
                            case 1:
                                WebviewActivity.startWebviewActivity(context, bean.getUrl());
                                break;
                            case 4:
                                Intent intent = new Intent(context, BrandQuanShowActivity.class);
                                startActivity(intent);
                                break;
                            case 5:
                                if (BaseApp.getInstance().isLogin()) {
                                    // The user id is appended straight to the end of the URL.
                                    WebviewActivity.startWebviewActivity(context, bean.getUrl() + BaseApp.uid);
                                } else {
                                    // The URL is kept in mUrl so onActivityResult can open it with
                                    // the user id once the login screen returns RESULT_OK.
                                    mUrl = bean.getUrl();
                                    Intent intent2 = new Intent(context, LoginActivity.class);
                                    startActivityForResult(intent2, REQUEST_CODE_LOGIN);
                                }
                                break;
                            default:
                                break;
                        }
                    }
                });
            }
        }
    }

    /**
     * Identifies the login screen started from a type-5 entry; onActivityResult acts only on this
     * code.
     */
    private static final int REQUEST_CODE_LOGIN = 1006;
    private String mUrl = "";

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled login, or any other request code, opens nothing, and the saved mUrl stays
        // until the next type-5 click.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CODE_LOGIN) {
                WebviewActivity.startWebviewActivity(context, mUrl + BaseApp.uid);
            }
        }
    }

    // 秒杀时间
    private void loadFlashSale() {
        String url = BaseApp.getInstance().getApiUrl() + "Plugin/Thms/" + TimeCodeGenerator.generateCode();
        RequestParams params = new RequestParams(url);
        x.http().get(params, new CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.d("getNetMiaoShaData");
                LogUtils.json(result);
                processFlashSaleData(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(x.app(), ex.getMessage(), Toast.LENGTH_LONG).show();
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

    private void processFlashSaleData(String resultData) {
        // Only the first item of the response is used. Its getOt list must be non-null and
        // non-empty for the strip to show; in every other case the strip is hidden.
        List<MiaoShaBean> flashSales = GsonUtils.fromJson(resultData, new TypeToken<ArrayList<MiaoShaBean>>() {
        }.getType());
        if (flashSales != null && flashSales.size() > 0 && flashSales.get(0).getOt() != null && flashSales.get(0).getOt().size() > 0) {
            showFlashSale();
            MiaoShaBean flashSale = flashSales.get(0);
            mFlashSaleTitleView.setText(flashSale.getTitle());
            // formatCountdown also stores the parsed end time in mFlashSaleEndTime. It must run
            // before the tick below is scheduled, or message 2 would see zero and stop.
            mFlashSaleCountdownView.setText(formatCountdown(flashSale.getOverTime()));
            mHandler.sendEmptyMessageDelayed(2, 1000);
            // The click listener reads this field, so after updateProducts a click picks from the
            // newest list and not from the list the adapter was first built with.
            mFlashSaleProducts = flashSale.getOt();
            if (mFlashSaleAdapter == null) {
                initFlashSaleList(flashSale.getOt());
            } else {
                mFlashSaleAdapter.updateProducts(flashSale.getOt());
            }
        } else {
            hideFlashSale();
        }
    }

    private void hideFlashSale() {
        mFlashSaleRecycler.setVisibility(View.GONE);
        mFlashSaleLayout.setVisibility(View.GONE);
    }

    private void showFlashSale() {
        mFlashSaleRecycler.setVisibility(View.VISIBLE);
        mFlashSaleLayout.setVisibility(View.VISIBLE);
    }

    /**
     * The end time in epoch milliseconds. Zero means there is nothing to count down, and it keeps
     * its last value when a later response hides the strip.
     */
    private long mFlashSaleEndTime = 0;
    private List<DanpinBean> mFlashSaleProducts;

    private String formatCountdown(String time) {
        // The end time is parsed with the pattern yyyy-MM-dd HH:mm:ss. The remaining milliseconds
        // are the end time minus the current time; for example, an end 90000 ms from now formats
        // 90000.
        mFlashSaleEndTime = DateUtils.parseDate(time, "yyyy-MM-dd HH:mm:ss").getTime();
        return DateUtils.formatRemainingTime(mFlashSaleEndTime - new Date().getTime());
    }

    private void initFlashSaleList(final List<DanpinBean> products) {
        mFlashSaleAdapter = new ProductAdapter(context, products);
        // Horizontal layout, so the flash-sale products scroll sideways inside the strip.
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        mFlashSaleRecycler.setAdapter(mFlashSaleAdapter);
        mFlashSaleRecycler.setLayoutManager(layoutManager);
        mFlashSaleAdapter.setItemClickListener(new ProductAdapter.ItemClickListener() {
            @Override
            public void OnClick(int pos) {
                // Reads the list the adapter shows now, which a refresh replaces.
                DanPinShowActivity.startDanPinShowActivity(context, mFlashSaleProducts.get(pos));
            }
        });
        mFlashSaleRecycler.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Returning true consumes ACTION_DOWN and ACTION_HOVER_MOVE, so the RecyclerView's
                // own onTouchEvent never gets those two; every other action reaches it as usual.
                return event.getAction() == MotionEvent.ACTION_DOWN ||
                        event.getAction() == MotionEvent.ACTION_HOVER_MOVE;
            }
        });
    }

    public void update() {
    }

    /**
     * xUtils binds this method as the click handler for the message icon and the card button.
     */
    @Event(value = {R.id.id_fangan_message, R.id.id_maycard})
    private void onClick(View view) {
        Intent intent = new Intent();
        switch (view.getId()) {
            case R.id.id_maycard:
                if (BaseApp.getInstance().isLogin()) {
                    // The card page URL is the web-page base, the MY_KAQUAN_LIST string and the
                    // user id, joined in that order.
                    WebviewActivity.startWebviewActivity(context, "", BaseApp.wxPageUrl + context.getString(R.string.MY_KAQUAN_LIST)
                            + BaseApp.uid);
                } else {
                    // This login is started without a result code, so unlike a type-5 entry,
                    // nothing opens by itself after the user logs in.
                    intent.setClass(context, LoginActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.id_fangan_message:
                intent.setClass(context, MessageActivity.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding removes both loops' pending messages. Showing sends both messages at once, and
        // each message's own guard decides whether its loop keeps going.
        if (hidden) {
            mHandler.removeMessages(1);
            mHandler.removeMessages(2);
        } else {
            Message message = Message.obtain();
            message.what = 2;
            mHandler.sendMessage(message);
            mHandler.sendEmptyMessage(1);
            mHandler.sendEmptyMessage(2);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removing the pending messages stops both loops while the fragment is off screen, because
        // each loop only continues by rescheduling itself.
        mHandler.removeMessages(1);
        mHandler.removeMessages(2);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts both loops right away; the countdown's removeMessages folds any duplicate
        // message-2 sends into one tick.
        mHandler.sendEmptyMessage(1);
        mHandler.sendEmptyMessage(2);
    }
}
