/*
 * Drives a signing form in which the user picks a brand, then a shop of that brand, enters a
 * contract amount and an end date, and pays a deposit before the order is posted. Choosing a brand
 * loads its shops, and choosing a shop loads quan data. The quan data and the typed amount feed
 * calculateRealPay, whose output text then fills the deposit and red-package fields through a text
 * watcher. Submitting opens a PayDialog: startPay fetches a charge, launchPaymentActivity starts
 * the payment screen, and only a "success" result in onActivityResult leads to submitOrder. The
 * ids, amounts and quan values live in fields shared by these callbacks, and the quan threshold
 * and discount rate are static, so every instance of this activity shares them.
 */
package com.dorvevik.Activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatSpinner;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvevik.Base.BaseActivity;
import com.dorvevik.Base.BaseApp;
import com.dorvevik.Bean.BrandIDNameBean;
import com.dorvevik.Bean.ChargeBean;
import com.dorvevik.Bean.QuanXieYiBean;
import com.dorvevik.Bean.ResultSimpleBean;
import com.dorvevik.Bean.ShopIDNameBean;
import com.dorvevik.Bean.XieYiBean;
import com.dorvevik.R;
import com.dorvevik.Utils.ActivityStack;
import com.dorvevik.Utils.DialogUtils;
import com.dorvevik.Utils.TimeCodeGenerator;
import com.dorvevik.dialog.PayDialog;
import com.apkfuns.logutils.LogUtils;
import com.google.gson.reflect.TypeToken;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class XieYiActivity extends BaseActivity {

    /**
     * Ties the payment screen's result back to onActivityResult; startActivityForResult and the
     * check there must use the same value.
     */
    private static final int PAY_REQUEST_CODE = 1005;

    // 判断使用代金券或优惠折扣的条件：合同金额阈值，折扣比例
    private static int quanThreshold = 10000;
    /**
     * Used only when the amount is below quanThreshold and quanMoney is positive. loadQuan
     * overwrites both statics, and for results "0" and "2" it resets this to 1.0 and the threshold
     * to 0.
     */
    private static float discountRate = 1.0f;

    @ViewInject(R.id.common_title_tv)
    private TextView titleView;
    @ViewInject(R.id.xieyi_spinner_brand)
    private AppCompatSpinner brandSpinner;
    @ViewInject(R.id.xieyi_spinner_shopid)
    private AppCompatSpinner shopSpinner;
    @ViewInject(R.id.xieyi_et_hetong_money)
    private EditText contractMoneyEdit;
    @ViewInject(R.id.xieyi_lly_diyongquan)
    private LinearLayout quanLayout;
    @ViewInject(R.id.xieyi_tv_dyq_empty)
    private TextView quanEmptyText;
    @ViewInject(R.id.xieyi_tv_dyq_money)
    private TextView quanMoneyText;
    @ViewInject(R.id.xieyi_et_real_pay_money)
    private TextView realPayText;
    @ViewInject(R.id.xieyi_tv_dingjin)
    private TextView depositText;
    @ViewInject(R.id.xieyi_tv_red_package)
    private TextView redPackageText;
    @ViewInject(R.id.xieyi_tv_over_time)
    private TextView overTimeText;

    /**
     * Each map holds "BrandID" and "BrandName". The brand spinner's SimpleAdapter shows BrandName,
     * and the listener reads BrandID at the same position, so list order is spinner order.
     */
    private List<Map<String, String>> brandList;
    /**
     * Shops of the current brand. shopNames holds their names in the same order, so one spinner
     * position indexes both lists.
     */
    private List<ShopIDNameBean> shopList;
    private List<String> shopNames;
    /**
     * Set on brand selection and read by the shop listener, onResume and submitOrder; null until
     * the first brand is chosen.
     */
    private String brandId;
    private SimpleAdapter brandAdapter;
    private ArrayAdapter<String> shopAdapter;
    /**
     * One reusable Toast: calling setText and then show replaces the message instead of creating a
     * new toast per tap.
     */
    private Toast toast;
    /**
     * Snapshot of the form taken on submit. It is kept in fields because submitOrder runs later,
     * from onActivityResult, after payment.
     */
    private String contractMoney;
    private String realPay;
    private String deposit;
    private String redPackage;
    /**
     * End date text from the date picker. It is null until a date is picked and set back to null
     * if parsing fails, which blocks submit.
     */
    private String overTime;
    /**
     * Quan amount from the last loadQuan result; it is 0 unless that result was "1". It is
     * subtracted in, or gates the discount in, calculateRealPay, and it is sent as QuanMoney.
     */
    private Float quanMoney = 0.0f;
    /**
     * Assigned right after loadQuan is called on shop selection; onResume needs both ids before it
     * refreshes quan data.
     */
    private String shopId;
    private String noneLabel = "无";

    @Override
    protected int getLayoutId() {
        // Hides the support action bar; the layout supplies its own title text and back control.
        getSupportActionBar().hide();
        return R.layout.activity_xie_yi;
    }

    @Override
    protected void initViews() {
        toast = Toast.makeText(XieYiActivity.this, "", Toast.LENGTH_SHORT);
        // The lists are created before addListeners and loadBrands because the listeners and the
        // brand callback read and fill them.
        brandList = new ArrayList<>();
        shopList = new ArrayList<>();
        shopNames = new ArrayList<>();
        titleView.setText("签约");
        addListeners();
        loadBrands();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reloads quan data whenever the screen resumes, such as after returning from the page
        // opened by quanMoneyText, so the amounts use the latest values. It is skipped until both
        // a brand and a shop have been chosen.
        if (!TextUtils.isEmpty(brandId) && !TextUtils.isEmpty(shopId)) {
            loadQuan(brandId, shopId);
        }
    }

    /**
     * 添加各种输入监听
     */
    private void addListeners() {
        // The brand id is passed straight to loadShops, so that request does not depend on the
        // field. The field must still be set before a shop is chosen, because the shop listener
        // reads it.
        brandSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String brandId = brandList.get(position).get("BrandID");
                loadShops(brandId);
                XieYiActivity.this.brandId = brandId;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Requests quan data for the current brand and this shop. The position indexes shopList,
        // which matches the shopNames order used by the adapter.
        shopSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                loadQuan(brandId, shopList.get(position).getShopId());
                shopId = shopList.get(position).getShopId();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Emptying the amount clears the three results; clearing realPayText also fires its own
        // watcher, which clears deposit and red package again. Any other text recomputes the real
        // pay.
        contractMoneyEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtils.isEmpty(s)) {
                    realPayText.setText("");
                    depositText.setText("");
                    redPackageText.setText("");
                } else {
                    calculateRealPay();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Derives deposit (10%) and red package (3%) whenever calculateRealPay writes the real
        // pay. Each value is rounded to two decimals via Math.round(x * 100) / 100. For 12345.67,
        // the deposit goes 1234.567 -> 123456.7 -> 123457 -> 1234.57, and the red package goes
        // 370.3701 -> 37037.01 -> 37037 -> 370.37.
        realPayText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtils.isEmpty(s)) {
                    depositText.setText("");
                    redPackageText.setText("");
                } else {
                    float depositMoney = ((float) Math.round(Float.parseFloat(s.toString()) * 0.1f * 100)) / 100;
                    depositText.setText(Float.toString(depositMoney));
                    float redPackageMoney = ((float) Math.round(Float.parseFloat(s.toString()) * 0.03f * 100)) / 100;
                    redPackageText.setText(Float.toString(redPackageMoney));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Computes real pay from the typed amount, quanMoney, quanThreshold and discountRate. At or
     * above the threshold the quan amount is subtracted; below it, the discount applies only if
     * quanMoney is positive. With threshold 10000, quan 500 and rate 0.9, an amount of 12000 gives
     * 11500 and 8000 gives 7200; with quan 0, 8000 stays 8000. After result "0" or "2" the
     * threshold is 0, so every amount takes the subtraction branch with a quan of 0.
     */
    private void calculateRealPay() {
        if (!TextUtils.isEmpty(contractMoneyEdit.getText())) {
            // The text must be a whole number; Integer.valueOf throws NumberFormatException for
            // input such as "12.5".
            Integer money = Integer.valueOf(contractMoneyEdit.getText().toString());
            float realPayMoney;
            if (money >= quanThreshold) {
                realPayMoney = money - quanMoney;
            } else {
                if (quanMoney > 0) {
                    realPayMoney = money * discountRate;
                } else {
                    realPayMoney = money;
                }
            }
            // A negative result, such as an amount of 300 minus a quan of 500, is shown as "0".
            // Writing realPayText here triggers the deposit and red-package watcher.
            if (realPayMoney >= 0) {
                realPayText.setText(realPayMoney + "");
            } else {
                realPayText.setText("0");
            }
        }
    }

    /**
     * Fetches the brand list for the current uid and rebuilds brandList and the spinner adapter. A
     * null or empty response leaves the previous list and adapter in place, and errors or
     * cancellation only show a toast.
     */
    private void loadBrands() {
        RequestParams params = new RequestParams(BaseApp.getInstance().getApiUrl() + "Plugin/BrandList/" + TimeCodeGenerator.generateCode());
        params.addQueryStringParameter("UID", BaseApp.uid);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.json(result);
                // The response is a JSON array, parsed with the inherited gson instance.
                List<BrandIDNameBean> brands = gson.fromJson(result, new TypeToken<ArrayList<BrandIDNameBean>>() {
                }.getType());
                if (brands != null && brands.size() > 0) {
                    brandList.clear();
                    for (BrandIDNameBean brand : brands) {
                        Map<String, String> map = new HashMap<>();
                        map.put("BrandID", brand.getBrandId());
                        map.put("BrandName", brand.getBrandName());
                        brandList.add(map);
                    }
                    // A new adapter is set on each load. Its data is brandList itself, so the
                    // positions the brand listener sees match these maps.
                    brandAdapter = new SimpleAdapter(XieYiActivity.this, brandList, android.R.layout.simple_spinner_dropdown_item,
                            new String[]{"BrandName"}, new int[]{android.R.id.text1});
                    brandSpinner.setAdapter(brandAdapter);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(x.app(), ex.getMessage(), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                Toast.makeText(x.app(), "cancelled", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Fetches the shops of the given brand and replaces shopList and shopNames together so the two
     * stay aligned. A null or empty response keeps the previous shops and adapter.
     */
    private void loadShops(String brandId) {
        RequestParams params = new RequestParams(BaseApp.getInstance().getApiUrl() + "Plugin/ShopList/" + TimeCodeGenerator.generateCode());
        params.addQueryStringParameter("UID", BaseApp.uid);
        params.addQueryStringParameter("BrandId", brandId);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.json(result);
                List<ShopIDNameBean> shops = gson.fromJson(result, new TypeToken<ArrayList<ShopIDNameBean>>() {
                }.getType());
                if (shops != null && shops.size() > 0) {
                    shopList.clear();
                    shopNames.clear();
                    shopList.addAll(shops);
                    for (ShopIDNameBean shopIDNameBean : shopList) {
                        shopNames.add(shopIDNameBean.getShopName());
                    }
                    // The adapter reads shopNames, which is filled in shopList order.
                    shopAdapter = new ArrayAdapter<String>(XieYiActivity.this, android.R.layout.simple_spinner_dropdown_item, shopNames);
                    shopAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    shopSpinner.setAdapter(shopAdapter);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(x.app(), ex.getMessage(), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                Toast.makeText(x.app(), "cancelled", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Fetches the quan state for a brand and shop, using only the first array element. Its Result
     * picks one of three states that set quanMoney, quanThreshold, discountRate and the quan row.
     * calculateRealPay then reapplies the values to the current amount; for any other Result the
     * previous values stay, but the amount is still recalculated.
     */
    private void loadQuan(String brandId, String shopId) {
        RequestParams params = new RequestParams(BaseApp.getInstance().getApiUrl() + "Plugin/GetQuan/" + TimeCodeGenerator.generateCode());
        params.addQueryStringParameter("UID", BaseApp.uid);
        params.addQueryStringParameter("BrandId", brandId);
        params.addQueryStringParameter("ShopId", shopId);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.json(result);
                List<QuanXieYiBean> xieyis = gson.fromJson(result, new TypeToken<ArrayList<QuanXieYiBean>>() {
                }.getType());
                if (xieyis != null && xieyis.size() > 0) {
                    final QuanXieYiBean quanXieYi = xieyis.get(0);
                    // Result "0" means no quan is held. The values are reset so real pay equals
                    // the amount, and the row shows the empty text plus a link that starts
                    // QuanOrderSureActivity with this bean.
                    if (quanXieYi.getResult().equals("0")) {
                        quanMoney = 0.0f;
                        quanThreshold = 0;
                        discountRate = 1.0f;
                        quanLayout.setVisibility(View.VISIBLE);
                        quanEmptyText.setVisibility(View.VISIBLE);
                        quanEmptyText.setText("无");
                        quanMoneyText.setText("去购买");
                        quanMoneyText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                        quanMoneyText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                QuanOrderSureActivity.startQuanOrderSure(XieYiActivity.this, quanXieYi);
                            }
                        });
                    } else if (quanXieYi.getResult().equals("1")) {
                        // Result "1": Money_Pp becomes the threshold, Discount becomes the rate,
                        // and MemberQuanMoney becomes both the shown text and quanMoney. Clicking
                        // the amount opens its info URL in WebviewActivity. Money_Pp must be an
                        // integer string and the other two must be float strings, or parsing
                        // throws.
                        quanThreshold = Integer.valueOf(quanXieYi.getMoney_Pp());
                        discountRate = Float.parseFloat(quanXieYi.getDiscount());
                        quanLayout.setVisibility(View.VISIBLE);
                        quanEmptyText.setVisibility(View.GONE);
                        quanMoneyText.setText(quanXieYi.getMemberQuanMoney());
                        quanMoneyText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                        quanMoney = Float.parseFloat(quanXieYi.getMemberQuanMoney());
                        quanMoneyText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                WebviewActivity.startWebviewActivity(XieYiActivity.this, quanXieYi.getQuanInfoUrl());
                            }
                        });
                    } else if (quanXieYi.getResult().equals("2")) {
                        // Result "2": the values are reset as for "0", but the whole quan row is
                        // hidden.
                        quanMoney = 0.0f;
                        quanThreshold = 0;
                        discountRate = 1.0f;
                        quanLayout.setVisibility(View.GONE);
                        quanMoneyText.setText("去购买");
                    }

                    // Recomputes with the new values; this does nothing while the amount field is
                    // empty.
                    calculateRealPay();
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(x.app(), ex.getMessage(), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                Toast.makeText(x.app(), "cancelled", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFinished() {

            }
        });
    }

    @Event(value = {R.id.common_title_goback, R.id.xieyi_tv_dingjin, R.id.xieyi_tv_red_package, R.id.xieyi_tv_over_time, R.id.xieyi_button_submit})
    private void OnClick(View v) {
        switch (v.getId()) {
            case R.id.common_title_goback:
                finish();
                break;
            case R.id.xieyi_tv_dingjin:
                toast.setText("订金为实付金额的百分之十！");
                toast.show();
                break;
            case R.id.xieyi_tv_red_package:
                toast.setText("入住红包为实付金额的百分之三！");
                toast.show();
                break;
            case R.id.xieyi_tv_over_time:
                // Today's date is read once, when the dialog opens. It serves as both the picker's
                // start value and the lower bound checked in onDateSet.
                final Calendar calendar = Calendar.getInstance();
                final int year = calendar.get(Calendar.YEAR);
                final int month = calendar.get(Calendar.MONTH);
                final int day = calendar.get(Calendar.DAY_OF_MONTH);
                DatePickerDialog dpd = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int selectedYear, int monthOfYear, int dayOfMonth) {
                        // Calendar months are zero-based, hence the +1. Month and day are not
                        // zero-padded, which the "yyyy-MM-dd" parser still accepts.
                        String dateText = selectedYear + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
                        @SuppressLint("SimpleDateFormat") SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                        try {
                            // A date before today is replaced with today's date and a toast is
                            // shown. Today itself passes, since both the parsed date and the bound
                            // fall at midnight.
                            if (!isNotBeforeToday(sdf.parse(dateText))) {
                                dateText = year + "-" + (month + 1) + "-" + day;
                                toast.setText("时间选择有误！");
                                toast.show();
                            }
                        } catch (ParseException e) {
                            // On a parse failure, both the field and overTime become null, so
                            // submit reports the form as incomplete.
                            dateText = null;
                            e.printStackTrace();
                        }
                        overTimeText.setText(dateText);
                        overTime = dateText;
                    }

                    private boolean isNotBeforeToday(Date date) {
                        // GregorianCalendar(year, month, day) takes the same zero-based month as
                        // the picker and gives midnight of the day the dialog opened.
                        return !date.before(new java.util.GregorianCalendar(year, month, day).getTime());
                    }
                }, year, month, day);
                dpd.show();
                break;
            case R.id.xieyi_button_submit:
                // Stores the form values in fields so submitOrder can send them once the payment
                // result arrives.
                contractMoney = contractMoneyEdit.getText().toString().trim();
                realPay = realPayText.getText().toString().trim();
                deposit = depositText.getText().toString().trim();
                redPackage = redPackageText.getText().toString().trim();

                // The deposit is not checked directly, since the watcher derives it whenever
                // realPay is non-empty.
                if (!TextUtils.isEmpty(contractMoney) && !TextUtils.isEmpty(realPay) && !TextUtils.isEmpty(overTime)) {
                    final XieYiBean bean = new XieYiBean();
                    // The order number is "QY" followed by the uid and the current time in
                    // milliseconds; startPay sends it as Bh.
                    bean.setBh("QY" + BaseApp.uid + new Date().getTime());
                    bean.setTip("ok");
                    bean.setPName("协议订金");
                    // The payment amount is the deposit, not the real pay.
                    bean.setMoney(deposit);
                    bean.setResult("1");
                    bean.setInfo("ok");

                    // Each button starts the payment with code 0 or 1, which startPay maps to a
                    // channel, and then closes the dialog.
                    final PayDialog payDialog = new PayDialog(this);
                    payDialog.setPayListener(new PayDialog.PayListener() {
                        @Override
                        public void OnWeChatPayClick() {
                            startPay(bean, 0);
                            payDialog.dismiss();
                        }

                        @Override
                        public void OnAliPayClick() {
                            startPay(bean, 1);
                            payDialog.dismiss();
                        }
                    });
                    payDialog.show();

                } else {
                    toast.setText("请输入完整后提交");
                    toast.show();
                }
                break;
        }
    }

    /**
     * 提交服务器
     */
    private void submitOrder(String money, String moneyFact, String moneyDj, String rzhb, String wgrq) {
        // Sends the signed order after a successful payment. The loading dialog shown here is
        // dismissed in onFinished, which runs after success, error or cancellation.
        DialogUtils.showLoading(this);
        RequestParams params = new RequestParams(BaseApp.getInstance().getApiUrl() + "C/Qy");
        params.addBodyParameter("authcode", TimeCodeGenerator.generateCode());
        params.addBodyParameter("UID", BaseApp.uid);
        params.addBodyParameter("BrandId", brandId);
        params.addBodyParameter("ShopId", shopId);
        params.addBodyParameter("Money", money);
        params.addBodyParameter("QuanMoney", quanMoney + "");
        params.addBodyParameter("Money_fact", moneyFact);
        params.addBodyParameter("Money_dj", moneyDj);
        params.addBodyParameter("Rzhb", rzhb);
        params.addBodyParameter("Wgrq", wgrq);
        LogUtils.d(params.getStringParams().toString());
        // The body parameters are sent as JSON content here, whereas startPay posts a form-encoded
        // body.
        params.setAsJsonContent(true);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.d(result);
                List<ResultSimpleBean> resultSimpleBeen = gson.fromJson(result, new TypeToken<ArrayList<ResultSimpleBean>>() {
                }.getType());
                if (resultSimpleBeen != null && resultSimpleBeen.size() > 0) {
                    ResultSimpleBean resultSimpleBean = resultSimpleBeen.get(0);
                    // Result "1" shows a non-cancelable dialog whose button closes any open
                    // WebviewActivity, opens the page built from wxPageUrl, the MY_DINGZHI string
                    // and the uid, and finishes this screen. The tip toast below shows for every
                    // result, including "1".
                    if ("1".equals(resultSimpleBean.getResult())) {
                        new AlertDialog.Builder(XieYiActivity.this).setTitle("温馨提示：").setMessage(resultSimpleBean.getTip()).setNegativeButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ActivityStack.getInstance().finishActivity(WebviewActivity.class);
                                WebviewActivity.startWebviewActivity(XieYiActivity.this,
                                        BaseApp.wxPageUrl + getResources().getString(R.string.MY_DINGZHI) + BaseApp.uid);
                                XieYiActivity.this.finish();
                            }
                        }).setCancelable(false).show();
                    }
                    toast.setText(resultSimpleBean.getTip());
                    toast.show();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(x.app(), ex.getMessage() + getString(R.string.error_network_time_out), Toast.LENGTH_LONG).show();
                LogUtils.d(ex.getMessage());
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                Toast.makeText(x.app(), "cancelled", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFinished() {
                DialogUtils.dismissLoading();
            }
        });
    }

    // 发起支付（微信或支付宝）
    private void startPay(XieYiBean payBean, int code) {
        // Requests a charge for the bean from Pay.aspx. Code 0 selects "wx" and 1 selects
        // "alipay"; any other code leaves the channel empty. The raw response is handed unparsed
        // to launchPaymentActivity.
        String channel = "";
        if (0 == code) {
            channel = "wx";
        } else if (1 == code) {
            channel = "alipay";
        }

        DialogUtils.showLoading(this);
        RequestParams params = new RequestParams(BaseApp.getInstance().getApiUrl() + "Pay.aspx");
        params.addHeader("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        params.addBodyParameter("authcode", TimeCodeGenerator.generateCode());
        params.addBodyParameter("UID", BaseApp.uid);
        // Bh links this payment to the order number built on submit. PayMoney is the deposit times
        // 100 as a float string, so a deposit of "1.0" is sent as "100.0".
        params.addBodyParameter("Bh", payBean.getBh());
        //付款方式
        params.addBodyParameter("Channel", channel);
        //金额单位为分
        params.addBodyParameter("PayMoney", Float.valueOf(payBean.getMoney()) * 100 + "");
        params.addBodyParameter("PName", payBean.getPName());
        params.addBodyParameter("Info", payBean.getInfo());

        LogUtils.d(params.getStringParams().toString());

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.d("payinfo：" + result);
                // Runs only on success; onFinished then dismisses the loading dialog in every
                // case.
                launchPaymentActivity(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtils.d("error" + ex.getMessage());
                Toast.makeText(x.app(), ex.getMessage(), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                Toast.makeText(x.app(), "cancelled", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFinished() {
                DialogUtils.dismissLoading();
            }
        });
    }

    /**
     * 启动支付页面
     */
    private void launchPaymentActivity(String result) {
        // The response is parsed into ChargeBean only to check that one is present. The payment
        // screen receives the raw JSON string, not the bean.
        ChargeBean chargeBean = gson.fromJson(result, ChargeBean.class);
        if (chargeBean != null) {
            Intent intent = new Intent();
            String packageName = getPackageName();
            // The payment screen is addressed by class name under the app's own package, and it
            // receives the charge under the extra key below. Its result returns with
            // PAY_REQUEST_CODE.
            ComponentName componentName = new ComponentName(packageName, packageName + ".wxapi.WXPayEntryActivity");
            intent.setComponent(componentName);
            intent.putExtra("com.pingplusplus.android.PaymentActivity.CHARGE", result);
            startActivityForResult(intent, PAY_REQUEST_CODE);
        }
    }

    /**
     * 支付监听回调函数
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK return for PAY_REQUEST_CODE is handled, and the outcome comes from the
        // "pay_result" extra. "success" submits the order using the fields saved at submit time.
        // "fail", "cancel" and "invalid" only show a toast, so the order is not sent.
        super.onActivityResult(requestCode, resultCode, data);
        //支付页面返回处理
        if (requestCode == PAY_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                String result = data.getExtras().getString("pay_result");
                if ("success".equals(result)) {
                    Toast.makeText(XieYiActivity.this, "支付成功！", Toast.LENGTH_SHORT).show();
                    //结果处理提交
                    submitOrder(contractMoney, realPay, deposit, redPackage, overTime);
                } else if ("fail".equals(result)) {
                    Toast.makeText(XieYiActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                } else if ("cancel".equals(result)) {
                    Toast.makeText(XieYiActivity.this, "支付取消", Toast.LENGTH_SHORT).show();
                } else if ("invalid".equals(result)) {
                    Toast.makeText(XieYiActivity.this, "未找到支付组件", Toast.LENGTH_SHORT).show();
                }
                // These messages are only logged, for every outcome.
                String errorMsg = data.getExtras().getString("error_msg"); // 错误信息
                String extraMsg = data.getExtras().getString("extra_msg"); // 额外信息
                LogUtils.d("result:" + result + "  errorMsg:" + errorMsg + "  extraMsg:" + extraMsg);
            }
        }
    }
}
