/*
 * Holds mutable static settings: a service phone number, a mode number, test and production base
 * URLs, and an app directory and splash image paths built under external storage when the class
 * loads.
 */
package com.dorvevik.Utils;

import android.os.Environment;

public class AppConfig {

	/**联系电话*/
	public static String SERVICE_PHONE = "000-00000000";

	public static int MODE = 0;

	public static String TEST_SERVER_URL = "http://test.service.example/";

	public static String SERVER_URL = "http://api.service.example/";

	public static String APP_DIR = Environment.getExternalStorageDirectory() + "/sampleapp/";

	public static String SPLASH_IMAGE_PATH = Environment.getExternalStorageDirectory() + "/sampleapp/splash.jpg";

	public static String SPLASH_COPY_PATH = Environment.getExternalStorageDirectory() + "/sampleapp/splashcopy.jpg";

}
