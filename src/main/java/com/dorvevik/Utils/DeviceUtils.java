/*
 * Static device queries: NFC state through the NfcHelper singleton, external storage and free
 * space, network type, screen metrics, su binary presence, dp/px conversion, DHCP details and
 * telephony data. Every method reads system state at call time and caches nothing itself.
 */
package com.dorvevik.Utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.io.File;
import java.lang.reflect.Method;

public class DeviceUtils {
	public static final String TAG = DeviceUtils.class.getName();
	/**
	 * isDeviceRooted looks for a file named "su" in each of these directories.
	 */
	static final String[] SU_SEARCH_PATHS = new String[] { "/system/bin/", "/system/xbin/", "/system/sbin/", "/sbin/", "/vendor/bin/" };

	/**
	 * Plain size holder in pixels; both fields stay 0 until a getter fills them.
	 */
	public static class ScreenSize {
		public int width = 0;
		public int height = 0;
	}

	/**
	 * Each field holds a dotted-quad string produced by Formatter.formatIpAddress.
	 */
	public static class WifiInfo {
		public String gateway;
		public String netmask;
		public String dns1;
		public String dns2;
		public String serverAddress;
		public String ipAddress;
	}

	public static boolean isNfcSupported(Context context) {
		return NfcHelper.getInstance(context).isNfcAvailable();
	}

	public static boolean isNfcEnabled(Context context) {
		com.apkfuns.logutils.LogUtils.d(TAG, "checkNFCEnable...");
		// NfcHelper keeps the adapter from whichever context first created it, so the context
		// passed here may not be used.
		boolean isNfcEnable = NfcHelper.getInstance(context).isNfcEnabled();
		if (isNfcEnable) {
			com.apkfuns.logutils.LogUtils.d(TAG, "checkNFCEnable---nfc enabled!");
		} else {
			com.apkfuns.logutils.LogUtils.d(TAG, "checkNFCEnable---nfc not enabled!");

		}
		return isNfcEnable;
	}

	public static boolean isSdCardMounted() {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
			return true;
		return false;
	}

	/**
	 * Multiplies available blocks by block size and then divides by 1024 twice with integer
	 * division, which truncates. Example: 1000 blocks of 4096 bytes give 4096000 bytes, which is 3
	 * MB. Mount state is not checked first.
	 */
	public static long getSdCardAvailableMb() {
		long availableMb = 0;
		StatFs sf = new StatFs(Environment.getExternalStorageDirectory().getPath());
		long blocSize = sf.getBlockSize();
		long availCount = sf.getAvailableBlocks();
		availableMb = availCount * blocSize / 1024 / 1024;
		return availableMb;
	}

	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when there is no active network, which is treated as
		// not connected.
		NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
		return mNetworkInfo != null && mNetworkInfo.isConnected();
	}

	public static boolean isWifiConnected(Context context) {
		ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
		return mNetworkInfo != null && mNetworkInfo.isConnected() && ConnectivityManager.TYPE_WIFI == mNetworkInfo.getType();
	}

	public static boolean isHoneycombDevice() {
		final int sdkVer = Build.VERSION.SDK_INT;
		// True only for API levels 11 to 13 inclusive.
		if (sdkVer >= Build.VERSION_CODES.HONEYCOMB && sdkVer <= Build.VERSION_CODES.HONEYCOMB_MR2) {
			return true;
		}
		return false;
	}

	public static ScreenSize getScreenSize(Context context) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics outMetrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(outMetrics);
		ScreenSize screenSize = new ScreenSize();
		screenSize.width = outMetrics.widthPixels;
		screenSize.height = outMetrics.heightPixels;
		return screenSize;
	}

	public static int getScreenWidth(Context context) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics outMetrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(outMetrics);
		return outMetrics.widthPixels;
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	public static ScreenSize getRealScreenSize(Context context) {
		ScreenSize size = null;
		Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();

		size = new ScreenSize();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			display.getRealMetrics(dm);
			size.width = dm.widthPixels;
			size.height = dm.heightPixels;
		} else {
			try {
				Class<?> c = Class.forName("android.view.Display");
				Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);
				method.invoke(display, dm);
				size.width = dm.widthPixels;
				size.height = dm.heightPixels;
			} catch (Exception e) {
				display.getMetrics(dm);
				size.width = dm.widthPixels;
				size.height = dm.heightPixels;
			}

		}
		return size;
	}

	public static boolean isDeviceRooted() {
		boolean isDeviceRooted = false;
		for (int i = 0; i < SU_SEARCH_PATHS.length; i++) {
			File file = new File(SU_SEARCH_PATHS[i] + "su");
			// Stops at the first directory that contains su.
			if (file != null && file.exists()) {
				isDeviceRooted = true;
				break;
			}
		}
		return isDeviceRooted;
	}

	public static int dpToPx(Context context, float dp) {
		// Adding 0.5 before the int cast rounds positive results half up. Example: density 1.5 and
		// 5 dp give 7.5 + 0.5 = 8 px. Negative results are truncated toward zero instead.
		return (int) (context.getResources().getDisplayMetrics().density * dp + 0.5f);
	}

	public static int pxToDp(Context context, float px) {
		// Same rounding as dpToPx. Example: 100 px at density 3.0 gives 33.33 + 0.5, which becomes
		// 33 dp.
		return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static WifiInfo getWifiInfo(Context ctx) {
		WifiInfo wifiinfo = new WifiInfo();
		WifiManager wifiManager = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
		// Gateway, netmask, DHCP server and DNS come from the DHCP lease, while the device IP
		// comes from the current connection info.
		DhcpInfo dhcpinfo = wifiManager.getDhcpInfo();
		wifiinfo.gateway = Formatter.formatIpAddress(dhcpinfo.gateway);
		wifiinfo.netmask = Formatter.formatIpAddress(dhcpinfo.netmask);
		wifiinfo.serverAddress = Formatter.formatIpAddress(dhcpinfo.serverAddress);
		wifiinfo.dns1 = Formatter.formatIpAddress(dhcpinfo.dns1);
		wifiinfo.dns2 = Formatter.formatIpAddress(dhcpinfo.dns2);
		wifiinfo.ipAddress = Formatter.formatIpAddress(wifiManager.getConnectionInfo().getIpAddress());
		return wifiinfo;
	}

	public static String getPhoneNumber(Context context) {
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// Returned as given and may be null.
		String phoneNumber = telephonyManager.getLine1Number();
		com.apkfuns.logutils.LogUtils.d(TAG, "fetchPhoneNumbers - line1 = " + phoneNumber);
		return phoneNumber;
	}

	public static String getCarrierName(Context context) {
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String imsi = telephonyManager.getSubscriberId();
		String carrierName = "Unknown";
		if (imsi == null)
			return carrierName;
		// Matches the IMSI prefix against the listed values; a null IMSI or any other prefix gives
		// "Unknown".
		if (imsi.startsWith("46000") || imsi.startsWith("46002")) {
			// 中国移动
			carrierName = "China Mobile";
		} else if (imsi.startsWith("46001")) {
			// 中国联通
			carrierName = "China Unicom";
		} else if (imsi.startsWith("46003")) {
			// 中国电信
			carrierName = "China Telecom";
		}
		return carrierName;
	}

	public static int getVersionCode(Context context) {
		int versionCode = 0;
		try {
			// Stays 0 if the package lookup throws NameNotFoundException.
			versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}
}
