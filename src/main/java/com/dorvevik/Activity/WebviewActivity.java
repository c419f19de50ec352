/*
 * Shows one web page in a WebView, taking its URL, title and share details from intent extras, and
 * gives page scripts a JavaScript bridge named "amyj" to open other screens, run loads that need a
 * login, and start payments. A bridge call that needs a login stores its target in currentUrl.
 * When the user is already logged in, it posts the URL plus a suffix to messageHandler so the load
 * runs on the main thread; otherwise it starts LoginActivity for a result and onActivityResult
 * finishes the load. Payment runs as a chain: a bridge method records orderBh and the follow-up
 * URL, PayDialog picks a channel, startPay posts to Pay.aspx, and the server reply goes to the
 * payment entry activity. On success, queryPayResult confirms the order and then reopens
 * currentUrl in a new instance. titleHistory follows back navigation so the header text can be
 * restored.
 */
package com.dorvevik.Activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvevik.Base.BaseActivity;
import com.dorvevik.Base.BaseApp;
import com.dorvevik.Bean.BrandQuanBean;
import com.dorvevik.Bean.ChargeBean;
import com.dorvevik.Bean.DanpinBean;
import com.dorvevik.Bean.FanganBean;
import com.dorvevik.Bean.OrderSureResultBean;
import com.dorvevik.Bean.ResultSimpleBean;
import com.dorvevik.R;
import com.dorvevik.Utils.DialogUtils;
import com.dorvevik.Utils.TimeCodeGenerator;
import com.dorvevik.dialog.PayDialog;
import com.dorvevik.dialog.PayDialog.PayListener;
import com.dorvevik.share.SharePopup;
import com.apkfuns.logutils.LogUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class WebviewActivity extends BaseActivity {
	/**
	 * Request codes tell onActivityResult which flow to resume. DZWJ and CHECK_OPEN add the uid to
	 * currentUrl, KJBH adds a generated time code, and PAY carries the result of the payment
	 * screen.
	 */
	private static final int REQUEST_LOGIN_DZWJ = 1002;
	private static final int REQUEST_LOGIN_KJBH = 1003;
	private static final int REQUEST_PAY = 1004;
	private static final int REQUEST_LOGIN_CHECK_OPEN = 1005;
	@ViewInject(R.id.webview_content)
	private WebView webView;

	@ViewInject(R.id.common_title_tv)
	private TextView titleView;
	@ViewInject(R.id.common_title_main_close)
	private ImageView closeButton;
	@ViewInject(R.id.common_title_main_action)
	private ImageView shareButton;

	private String shareTitle;
	private String shareMessage;
	private String shareUrl;
	private String shareImage;
	private String isOnlyShareToCircle;
	/**
	 * Stays "0" until a pay bridge method sets it. queryPayResult sends it as Bh once the payment
	 * screen reports success.
	 */
	private String orderBh = "0";// 订单编号，用于参数传递
	/**
	 * Shared by the bridge methods and onActivityResult as the page to resume after login or
	 * payment. Each login or pay bridge call overwrites it, so only the latest request is resumed.
	 */
	private String currentUrl;
	private String title="";

	/**
	 * onReceivedTitle adds every title it gets; goBackWebPage drops the last one and shows the new
	 * last one.
	 */
	private List<String> titleHistory;

	/**
	 * Overload with no title; a null "Title" extra is passed on.
	 */
	public static void startWebviewActivity(Context context, String url) {
		startWebviewActivity(context, null, url);
	}

	public static void startWebviewActivity(Context context, String title, String url) {
		Intent intent = new Intent();
		intent.setClass(context, WebviewActivity.class);
		intent.putExtra("Title", title);
		intent.putExtra("Url", url);
		context.startActivity(intent);
	}

	/**
	 * The extra key "ShareImag" is spelled to match what initViews reads, so both sides must
	 * change together.
	 */
	public static void startWebviewActivity(Context context, String title, String url, String shareTitle, String shareMessage, String shareUrl, String shareImage) {
		Intent intent = new Intent();
		intent.setClass(context, WebviewActivity.class);
		intent.putExtra("Title", title);
		intent.putExtra("Url", url);
		intent.putExtra("ShareTitle", shareTitle);
		intent.putExtra("ShareMessage", shareMessage);
		intent.putExtra("ShareUrl", shareUrl);
		intent.putExtra("ShareImag", shareImage);
		context.startActivity(intent);
	}

	/**
	 * Also passes the flag under "isOnlyShareToCircly", which initViews reads into
	 * isOnlyShareToCircle and the share popup receives.
	 */
	public static void startWebviewActivity(Context context, String title, String url, String shareTitle, String shareMessage, String shareUrl, String shareImage, String isOnlyShareToCircle) {
		Intent intent = new Intent();
		intent.setClass(context, WebviewActivity.class);
		intent.putExtra("Title", title);
		intent.putExtra("Url", url);
		intent.putExtra("ShareTitle", shareTitle);
		intent.putExtra("ShareMessage", shareMessage);
		intent.putExtra("ShareUrl", shareUrl);
		intent.putExtra("ShareImag", shareImage);
		intent.putExtra("isOnlyShareToCircly", isOnlyShareToCircle);
		context.startActivity(intent);
	}


	@Override
	protected int getLayoutId() {
		// The support action bar is hidden so the layout's common_title views act as the header.
		getSupportActionBar().hide();
		return R.layout.activity_webviewtest;
	}

	@Override
	protected void initViews() {
		// ADJUST_RESIZE shrinks the window when the keyboard opens, so web form fields stay
		// visible. STATE_HIDDEN keeps the keyboard closed when the screen opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		titleHistory = new ArrayList<>();
		shareTitle = getIntent().getStringExtra("ShareTitle");
		shareMessage = getIntent().getStringExtra("ShareMessage");
		shareUrl = getIntent().getStringExtra("ShareUrl");
		shareImage = getIntent().getStringExtra("ShareImag");
		isOnlyShareToCircle = getIntent().getStringExtra("isOnlyShareToCircly");

		// The share button appears only when a share URL arrived, and the title is then aligned
		// left instead of centred.
		if (!TextUtils.isEmpty(shareUrl)) {
			// 有分享链接时显示分享按钮
			shareButton.setVisibility(View.VISIBLE);
			titleView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		}

		title = getIntent().getStringExtra("Title");
		currentUrl = getIntent().getStringExtra("Url");
		// Placeholder until onReceivedTitle supplies the page title, or onPageFinished clears it.
		titleView.setText("加载中…");
		// 分享按钮图片
		shareButton.setImageResource(R.mipmap.iv_share_normal_k);
		LogUtils.d("URL:" + currentUrl);
		initWebView();
	}

	@SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
	private void initWebView() {
		WebSettings webSettings = webView.getSettings();
		// JavaScript must be on, or page scripts can never reach the amyj bridge methods.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setPluginState(WebSettings.PluginState.ON);
		// Wraps currentUrl in an embed tag of type application/x-shockwave-flash, sized 100% wide
		// and 90% high on a black body; the plugin state set above goes with this.
		String html = "<html><body bgcolor=\"black\"> <br/><embed src=\"" + currentUrl + "\" "
				+ "width=\"100%\" height=\"90%\" "
				+ "scale=\"noscale\" "
				+ "type=\"application/x-shockwave-flash\">" + " </embed></body></html>";

		webView.loadDataWithBaseURL("null", html, "text/html", "utf-8", "");

		// Every link the page follows goes through shouldOverrideUrlLoading below, which decides
		// between the dialer, an outside browser, or this WebView.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(final WebView view, String url) {
				// A page with no title would otherwise leave the "加载中…" placeholder in the header.
				if (view.getTitle() == null) {
					setTitle("");
					titleView.setText("");
				}
				super.onPageFinished(view, url);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Any in-page navigation hides the close button; going back through the back key
				// or the title back button shows it again.
				closeButton.setVisibility(View.GONE);
				// tel: links go to the system dialer through ACTION_VIEW instead of loading in the
				// page.
				if (url.startsWith("tel:")) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(intent);
				} else if (url.startsWith("http") && !TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(BaseApp.getInstance().getApiUrl()).getHost())) {
					// 其他网站的链接交给浏览器打开，不在带 amyj 接口的页面里加载
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				} else {
					// Links on the API host, and links that are not http(s), stay here. For
					// example, with the API host H, a link to H/page loads in this view, while a
					// link to another host goes to the browser; "https" also matches the "http"
					// prefix.
					view.loadUrl(url);
				}
				// Returning true in every branch means the WebView never loads a link itself; the
				// branches above handle each one.
				return true;
			}

		});
		webView.setBackgroundColor(Color.parseColor("#ffffff"));
		WebChromeClient chromeClient = new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				// The header shows the trimmed title, but the history stores it untrimmed.
				titleView.setText(title.trim().toString());
				titleHistory.add(title);

			}

		};
		webView.setWebChromeClient(chromeClient);
		// Page scripts reach the methods below as window.amyj.methodName(...). Only methods marked
		// @JavascriptInterface are callable.
		webView.addJavascriptInterface(new JsInterface(), "amyj");
		webView.loadUrl(currentUrl);
	}

	/**
	 * Bridge methods start activities directly. Work that touches views goes through
	 * messageHandler or runOnUiThread, since these calls are not made on the main thread.
	 */
	final class JsInterface {

		@JavascriptInterface
		public void callOnjs3(String quanId) {
			// Opens the coupon-use screen with the coupon id passed under "QuanID".
			Intent intent = new Intent(WebviewActivity.this,UseYouHuiQuanActivity.class);
			intent.putExtra("QuanID",quanId);
			startActivity(intent);
		}

		/*
		js 调用：解析单品数据并打开单品页
		* */
		@JavascriptInterface
		public void callOnJsToDanPin(String data) {
			// Gson maps the JSON string onto DanpinBean; malformed JSON makes Gson throw instead
			// of opening the page.
			DanpinBean danpinBean = new Gson().fromJson(data,DanpinBean.class);
			DanPinShowActivity.startDanPinShowActivity(WebviewActivity.this,danpinBean);
		}

		/*
		js 调用：解析方案数据并打开全景页
		* */
		@JavascriptInterface
		public void callOnJsToFangAn(String data) {
			LogUtils.d("callOnJsToFangAn:"+"data"+data);
			FanganBean fanganBean = new Gson().fromJson(data,FanganBean.class);
			QuanjingByX5Activity.startQuanJingX5Activity(WebviewActivity.this,fanganBean);
		}


		/*
		 * 代金券下单的调取函数
		 * */
		@JavascriptInterface
		public void callOnGouMai(String bh, String quanName, String quanMoneyString, String quanPayRealString,
								 String quanMoneyReal, String quanBz, String quanUrl, String quanId) {
			Intent intent = new Intent(WebviewActivity.this, BrandQuanShowActivity.class);
			BrandQuanBean brandQuanBean = new BrandQuanBean();
			brandQuanBean.setBh(bh);
			brandQuanBean.setQuanId(quanId);
			brandQuanBean.setQuanName(quanName);
			// QuanMoney gets quanPayRealString and QuanMoney_Pay gets quanMoneyReal before the
			// bean goes to the order confirmation screen.
			brandQuanBean.setQuanMoney(quanPayRealString);
			brandQuanBean.setQuanMoney_Pay(quanMoneyReal);
			brandQuanBean.setQuanBz(quanBz);
			brandQuanBean.setQuanUrl(quanUrl);
			QuanOrderSureActivity.startQuanOrderSure(WebviewActivity.this, brandQuanBean);
		}

		/**
		 * 跳转网页签约
		 */
		@JavascriptInterface
		public void callOnjsToQY() {
			Intent intent = new Intent(WebviewActivity.this, XieYiActivity.class);
			startActivity(intent);
		}

		/**
		 * 已登录时打开带 uid 的地址，未登录先去登录
		 */
		@JavascriptInterface
		public void callOnjsToDzwj(String current_url) {
			// currentUrl is stored before the login check so the REQUEST_LOGIN_DZWJ branch of
			// onActivityResult can resume with it.
			currentUrl = current_url;
			if (BaseApp.getInstance().isLogin()) {
				// 已登录，携带uid到目标网页
				LogUtils.d("tarUrl:" + current_url);
				// The what value (1, 2 or 3) marks which bridge method sent the message, but
				// handleMessage only loads obj.
				Message msg = Message.obtain();
				msg.what = 1;
				// The uid is added with no separator, so the caller's URL must already end where
				// the value goes, e.g. "page?uid=" plus uid 42 gives "page?uid=42".
				msg.obj = current_url + BaseApp.uid;
				messageHandler.sendMessage(msg);
			} else {
				// 未登录，先登录
				Intent intent = new Intent(WebviewActivity.this, LoginActivity.class);
				startActivityForResult(intent, REQUEST_LOGIN_DZWJ);
			}
		}

		/**
		 * 已登录时打开带 authcode 的地址，未登录先去登录
		 */
		@JavascriptInterface
		public void callOnjsToKjhb(String current_url) {
			currentUrl = current_url;
			if (BaseApp.getInstance().isLogin()) {
				// 已登录，携带authcode到目标网页
				LogUtils.d("tarUrl:" + current_url);
				Message msg = Message.obtain();
				msg.what = 2;
				// A fresh time code from TimeCodeGenerator is added here instead of the uid.
				msg.obj = current_url + TimeCodeGenerator.generateCode();
				messageHandler.sendMessage(msg);
			} else {
				// 未登录，先登录
				Intent intent = new Intent(WebviewActivity.this, LoginActivity.class);
				startActivityForResult(intent, REQUEST_LOGIN_KJBH);
			}
		}

		/*
		跳转前先检测是否登陆
		已登录：跳转：
		未登录：登陆页面，登陆成功自动跳转
		* */
		@JavascriptInterface
		public void callOnjsCheckLoginOpenUrl(String current_url) {
			// Same as callOnjsToDzwj, but after login onActivityResult handles this code inline,
			// checking the login again and retrying if needed.
			currentUrl = current_url;
			if (BaseApp.getInstance().isLogin()) {
				// 已登录，携带uid到目标网页
				LogUtils.d("tarUrl:" + current_url);
				Message msg = Message.obtain();
				msg.what = 3;
				msg.obj = current_url + BaseApp.uid;
				messageHandler.sendMessage(msg);
			} else {
				// 未登录，先登录
				Intent intent = new Intent(WebviewActivity.this, LoginActivity.class);
				startActivityForResult(intent, REQUEST_LOGIN_CHECK_OPEN);
			}
		}

		/**
		 * js 调用：记录分享信息，选择支付方式并发起支付
		 */
		@JavascriptInterface
		public void callOnJsHbPay(String bh, String money_Real, String current_url, String bzTitle, String bzDetail, String bzImg, String shareUrl, String isShowShareBtn) {
			// 记录订单编号bh，派单接口会回调使用
			orderBh = bh;
			// The authcode is made when this bridge call runs and stays in currentUrl. It is
			// reused when the page is reopened after a successful payment.
			currentUrl = current_url + "&authcode=" + TimeCodeGenerator.generateCode();
			LogUtils.d("bh:" + bh + " Money_Pay:" + money_Real + " tarUrl:" + current_url + " Title:" + bzTitle + " Info:" + bzDetail + " Img:" + bzImg + " ShareUrl" + shareUrl);
			if (BaseApp.getInstance().isLogin()) {
				// 已登录，弹出支付方式选择
				final OrderSureResultBean orderBean = new OrderSureResultBean();
				orderBean.setBh(bh);
				orderBean.setInfo(bzDetail);
				orderBean.setPayMoney(money_Real);
				orderBean.setPName(bzTitle);
				orderBean.setTip("ok");
				// The share fields are replaced so the page reopened after payment shares this
				// order's title, text, link and image; isShowShareBtn becomes the circle-only
				// flag.
				isOnlyShareToCircle = isShowShareBtn;
				WebviewActivity.this.shareTitle = bzTitle;
				WebviewActivity.this.shareMessage = bzDetail;
				WebviewActivity.this.shareUrl = shareUrl;
				WebviewActivity.this.shareImage = bzImg;
				// 桥接方法不在主线程上调用，对话框在主线程上创建和显示
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						final PayDialog payDialog = new PayDialog(WebviewActivity.this);
						payDialog.setPayListener(new PayListener() {
							@Override
							public void OnWeChatPayClick() {
								// Channel 0 becomes "wx" in startPay; the dialog is dismissed once
								// the request starts.
								startPay(orderBean, 0);
								payDialog.dismiss();
							}

							@Override
							public void OnAliPayClick() {
								// Channel 1 becomes "alipay" in startPay.
								startPay(orderBean, 1);
								payDialog.dismiss();
							}
						});
						payDialog.show();
					}
				});
			} else {
				// 未登录，跳转到登录页面
				Intent intent = new Intent(WebviewActivity.this, LoginActivity.class);
				// Login is started without a request code, so after logging in the page must call
				// the pay method again.
				startActivity(intent);
			}
		}

		/**
		 * js 调用：选择支付方式并发起支付
		 */
		@JavascriptInterface
		public void callOnjsSjPay(String bh, String money_Real, String bzTitle, String bzDetail, String current_url) {
			// 记录订单编号bh，派单接口会回调使用
			orderBh = bh;
			// Unlike callOnJsHbPay, the uid is added to the follow-up URL instead of an authcode,
			// and the share fields are not changed.
			currentUrl = current_url + BaseApp.uid;
			LogUtils.d("bh:" + bh + " Money_Pay:" + money_Real + " tarUrl:" + current_url + " Title:" + bzTitle + " Info:" + bzDetail);
			if (BaseApp.getInstance().isLogin()) {
				// 已登录，弹出支付方式选择
				final OrderSureResultBean orderBean = new OrderSureResultBean();
				orderBean.setBh(bh);
				orderBean.setInfo(bzDetail);
				orderBean.setPayMoney(money_Real);
				orderBean.setPName(bzTitle);
				orderBean.setTip("ok");
				// 桥接方法不在主线程上调用，对话框在主线程上创建和显示
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						final PayDialog payDialog = new PayDialog(WebviewActivity.this);
						payDialog.setPayListener(new PayListener() {
							@Override
							public void OnWeChatPayClick() {
								startPay(orderBean, 0);
								payDialog.dismiss();
							}

							@Override
							public void OnAliPayClick() {
								startPay(orderBean, 1);
								payDialog.dismiss();
							}
						});
						payDialog.show();
					}
				});
			} else {
				// 未登录，跳转到登录页面
				Intent intent = new Intent(WebviewActivity.this, LoginActivity.class);
				startActivity(intent);
			}
		}


		/**
		 * 函数名：callOnJs2
		 * 功能描述：打开全景图
		 * 参数：
		 * @param PlTitle 设计方案标题
		 * @param PlName  设计名称
		 * @param PlID    设计方案ID
		 * @param PanoramaUrl  "PanoramaUrl":全景图地址
		 * @param ShareUrl    分享内容地址
		 * @param Img     分享图片
		 */
		@JavascriptInterface
		public void callOnJs2(String PlTitle,
							  String PlName,
							  String PlID,
							  String PanoramaUrl,
							  String ShareUrl,
							  String Img) {
			FanganBean fanganBean = new FanganBean();
			fanganBean.setPlTitle(PlTitle);
			fanganBean.setPlName(PlName);
			fanganBean.setPlId(PlID);
			fanganBean.setPanoramaUrl(PanoramaUrl);
			fanganBean.setShareUrl(ShareUrl);
			fanganBean.setImg(Img);

			// Builds the bean from separate arguments and sends it as the Serializable "FangAn"
			// with Flag 1. This differs from callOnJsToFangAn, which goes through
			// startQuanJingX5Activity.
			Intent intent = new Intent();
			intent.setClass(WebviewActivity.this, QuanjingByX5Activity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("FangAn", fanganBean);
			intent.putExtra("Flag", 1);
			intent.putExtras(bundle);
			startActivity(intent);
		}

		/**
		 * 加载webview，可分享
		 */
		@JavascriptInterface
		public void callOnJsOpenShareUrl(String targeUrl, String shareUrl, String title, String info, String image,String isShowShareBtn) {
			LogUtils.d("TOshareURl：" + "targeUrl:" + targeUrl + " shareUrl:" + shareUrl + " title:" + title + " info:" + info + " image:" + image);
			// Opens a new instance on top with its own share data; this page stays in the back
			// stack.
			startWebviewActivity(WebviewActivity.this, "加载中…", targeUrl, title, info, shareUrl, image, isShowShareBtn);
		}

		/**
		 * 加载webview，不可分享，并关闭当前页
		 */
		@JavascriptInterface
		public void callOnJsOpenNewWebAndFinishSelf(String webUrl) {
			LogUtils.d("TOshareURl：" + "targeUrl:" + webUrl);
			// finish() after starting means the new page takes this one's place in the back stack.
			startWebviewActivity(WebviewActivity.this, "加载中…", webUrl);
			finish();
		}

		/**
		 * 加载webview，不可分享，url 自动添加 uid，并关闭当前页
		 */
		@JavascriptInterface
		public void callOnJsAddIdOpenNewWebAndFinishSelf(String webUrl) {
			// The uid is added straight onto webUrl, with the same no-separator rule as
			// callOnjsToDzwj.
			startWebviewActivity(WebviewActivity.this, "加载中…", webUrl + BaseApp.uid);
			finish();
		}


		@JavascriptInterface
		public void callOnJsFinishSelf() {
			finish();
		}

	}

	/**
	 * The Handler is created while the activity is built, so it is tied to the main thread's
	 * looper and its loadUrl runs on the main thread.
	 */
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String url = (String) msg.obj;
			LogUtils.d("url:" + url);
			webView.loadUrl(url);
			super.handleMessage(msg);
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key first walks back through web history; only when there is none left does the
		// default behaviour run.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			goBackWebPage();
			// 显示退出键
			closeButton.setVisibility(View.VISIBLE);
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	private void goBackWebPage() {
		webView.goBack();
		Log.d("1234", "hahahhaah" + webView.getUrl());
		Log.d("1234", "title" + webView.getTitle());
		// Keeps at least one title. With history [A, B, C], going back removes C and shows B.
		if (titleHistory.size() > 1) {
			titleHistory.remove(titleHistory.size() - 1);
			titleView.setText(titleHistory.get(titleHistory.size() - 1));
		}
	}

	@Event({R.id.common_title_goback, R.id.common_title_main_close, R.id.common_title_main_action})
	private void OnClick(View v) {
		switch (v.getId()) {
			case R.id.common_title_goback:
				// Same rule as the back key. When there is no web history, the cache, including
				// disk files, is cleared before the screen closes.
				if (webView.canGoBack()) {
					goBackWebPage();
					closeButton.setVisibility(View.VISIBLE);
				} else {
					webView.clearCache(true);
					finish();
				}
				break;
			case R.id.common_title_main_close:
				finish();
				break;
			case R.id.common_title_main_action:
				// 弹出分享时背景变暗
				dimWindow();
				SharePopup sharePopup = new SharePopup(WebviewActivity.this, shareTitle, shareMessage, shareUrl, shareImage, false, isOnlyShareToCircle);
				sharePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						restoreWindowAlpha();
					}
				});
				sharePopup.showAtLocation(webView, Gravity.BOTTOM, 0, 0);
				break;
			default:
				break;
		}
	}

	private void restoreWindowAlpha() {
		WindowManager.LayoutParams wl = getWindow().getAttributes();
		wl.alpha = 1.0f;
		getWindow().setAttributes(wl);
	}

	private void dimWindow() {
		WindowManager.LayoutParams wl = getWindow().getAttributes();
		wl.alpha = 0.3f;
		getWindow().setAttributes(wl);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The cache is cleared before destroy(), because the WebView cannot be used after
		// destroy().
		webView.clearCache(true);
		webView.destroy();
	}

	private void startPay(OrderSureResultBean orderBean, int type) {
		// Any type other than 0 or 1 leaves the channel empty.
		String channel = "";
		if (type == 0) {
			channel = "wx";
		} else if (type == 1) {
			channel = "alipay";
		}
		// The loading dialog closes in onFinished, which runs after success, error or cancel.
		DialogUtils.showLoadingDialog(this);
		RequestParams requestParams = new RequestParams(BaseApp.getInstance().getApiUrl() + "Pay.aspx");
		requestParams.addHeader("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		// The form body carries a fresh authcode, the UID, and the order number, channel, amount,
		// name and info from orderBean.
		requestParams.addBodyParameter("authcode", TimeCodeGenerator.generateCode());
		requestParams.addBodyParameter("UID", BaseApp.uid);
		requestParams.addBodyParameter("Bh", orderBean.getBh());
		requestParams.addBodyParameter("Channel", channel);
		requestParams.addBodyParameter("PayMoney", orderBean.getPayMoney());
		requestParams.addBodyParameter("PName", orderBean.getPName());
		requestParams.addBodyParameter("Info", orderBean.getInfo());
		requestParams.getStringParams();
		LogUtils.d("canshu" + requestParams.getStringParams());
		x.http().post(requestParams, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				LogUtils.d("payinfo：" + result);
				// The server reply is forwarded as a raw string, not parsed here.
				launchPingPlusPlus(result);

			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				LogUtils.d("error" + ex.getMessage());
				Toast.makeText(x.app(), ex.getMessage(), Toast.LENGTH_LONG).show();
			}

			@Override
			public void onCancelled(CancelledException cex) {
				Toast.makeText(x.app(), "cancelled", Toast.LENGTH_LONG).show();
			}

			@Override
			public void onFinished() {
				DialogUtils.dismissLoadingDialog();
			}
		});
	}

	private void launchPingPlusPlus(String chargeInfo) {
		// Parsing only checks that the reply maps to a ChargeBean. The original string is what
		// gets sent on, and an empty reply gives null, so nothing launches.
		ChargeBean chargeBean = gson.fromJson(chargeInfo, ChargeBean.class);
		if (chargeBean != null) {
			Intent intent = new Intent();
			String packageName = getPackageName();
			// The target is this app's package plus ".wxapi.WXPayEntryActivity", so that activity
			// must exist in the app. Its result returns under REQUEST_PAY.
			ComponentName componentName = new ComponentName(packageName, packageName + ".wxapi.WXPayEntryActivity");

			intent.setComponent(componentName);
			intent.putExtra("com.pingplusplus.android.PaymentActivity.CHARGE", chargeInfo);
			startActivityForResult(intent, REQUEST_PAY);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Login flows resume only on RESULT_OK; a cancelled login leaves the page as it was.
		if (Activity.RESULT_OK == resultCode) {
			if (REQUEST_LOGIN_DZWJ == requestCode) {
				ToDzwj(currentUrl);
			}
			if (REQUEST_LOGIN_KJBH == requestCode) {
				ToKJBH(currentUrl);
			}
			if (REQUEST_LOGIN_CHECK_OPEN == requestCode) {
				// If the login result came back but the user is still not logged in, login starts
				// again with the same code, so the loop ends only on login or cancel.
				if (BaseApp.getInstance().isLogin()) {
					webView.loadUrl(currentUrl + BaseApp.uid);
					LogUtils.d("JIAUID:" + currentUrl + BaseApp.uid);
				} else {
					Intent loginIntent = new Intent(WebviewActivity.this, LoginActivity.class);
					startActivityForResult(loginIntent, REQUEST_LOGIN_CHECK_OPEN);
				}
			}
		}
		// 支付页面返回处理
		if (requestCode == REQUEST_PAY) {
			if (resultCode == Activity.RESULT_OK) {
				// The payment screen reports one of "success", "fail", "cancel" or "invalid" under
				// "pay_result"; any other value only gets logged.
				String result = data.getExtras().getString("pay_result");
				if ("success".equals(result)) {
					// 支付成功，获取派单的返回结果
					queryPayResult(orderBh);
				} else if ("fail".equals(result)) {
					// 支付失败
					Toast.makeText(this, "支付失败", Toast.LENGTH_SHORT).show();
				} else if ("cancel".equals(result)) {
					// 取消支付
					Toast.makeText(this, "支付取消", Toast.LENGTH_SHORT).show();
					// After a cancelled payment, currentUrl is reopened in a new instance only
					// when BaseApp.isReady is set.
					if (BaseApp.isReady) {
						startWebviewActivity(this, "加载中…", currentUrl, shareTitle, shareMessage, shareUrl, shareImage);
					}
				} else if ("invalid".equals(result)) {
					// 未找到支付组件
					Toast.makeText(this, "未找到支付组件", Toast.LENGTH_SHORT).show();
				}
				LogUtils.d("result:" + result + "  errorMsg:" + data.getExtras().getString("error_msg") + "  extraMsg:" + data.getExtras().getString("extra_msg"));
			}
		}
	}

	private void queryPayResult(String orderBh) {
		// The time code goes into the path after "C/PayOk/", and the UID and order number go in
		// the query string.
		RequestParams requestParams = new RequestParams(BaseApp.getInstance().getApiUrl() + "C/PayOk/" + TimeCodeGenerator.generateCode());
		requestParams.addQueryStringParameter("UID", BaseApp.uid);
		requestParams.addQueryStringParameter("Bh", orderBh);
		LogUtils.d(requestParams.getStringParams().toArray().toString());
		x.http().get(requestParams, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				LogUtils.json(result);
				List<ResultSimpleBean> list = gson.fromJson(result, new TypeToken<ArrayList<ResultSimpleBean>>() {
				}.getType());
				// Only a non-empty array whose first element has result "1" counts as confirmed.
				// For example, [{"result":"0"}] or [] does nothing.
				if (null != list && list.size() > 0 && "1".equals(list.get(0).getResult())) {
					// Opens currentUrl, which still carries the suffix set by the pay bridge call,
					// with the share fields that call recorded.
					startWebviewActivity(WebviewActivity.this, "加载中…", currentUrl, shareTitle, shareMessage, shareUrl, shareImage, isOnlyShareToCircle);
				}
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

	/*
	已登录时加载带 uid 的地址，未登录先去登录
	 */
	public void ToDzwj(String tarUrl) {
		// Called after a REQUEST_LOGIN_DZWJ login returns. If the user is still not logged in,
		// login starts again with the same code.
		if (BaseApp.getInstance().isLogin()) { // 判断是否已登录
			// 已登录，携带uid到目标网页
			webView.loadUrl(tarUrl + BaseApp.uid);
			LogUtils.d("ToDzwj" + tarUrl + BaseApp.uid);
		} else {
			// 未登录，先登录
			Intent intent = new Intent(WebviewActivity.this, LoginActivity.class);
			startActivityForResult(intent, REQUEST_LOGIN_DZWJ);
		}
	}

	/*
	已登录时加载带 authcode 的地址，未登录先去登录
	 */
	public void ToKJBH(String tarUrl) {
		// Same flow as ToDzwj, but a fresh time code is added instead of the uid.
		if (BaseApp.getInstance().isLogin()) { // 判断是否已登录
			// 已登录，携带authcode到目标网页
			webView.loadUrl(tarUrl + TimeCodeGenerator.generateCode());
			LogUtils.d("ToKJBH:" + tarUrl + TimeCodeGenerator.generateCode());
		} else {
			// 未登录，先登录
			Intent intent = new Intent(WebviewActivity.this, LoginActivity.class);
			startActivityForResult(intent, REQUEST_LOGIN_KJBH);
		}
	}
}
