/*
 * Collects app-wide string constants: the log tag, the GCM sender ID used for registration, the
 * billing key, and the title shown as the summary of big-text notifications.
 */
package net.alsatix.quizcanvas;

public class Constants {
	public static final String TAG   = "alsatix";
	
	public static final String GCM_SENDER = "YOUR_GCM_SENDER_ID";
	
	public static final String BILLING_LICENSE_KEY = "YOUR_BILLING_LICENSE_KEY";

	public static final String APP_TITLE   = "퀴즈캔버스";
	
	public static final String ANDROID_INSTALL_URL = "https://play.google.com/store/apps/details?id=net.alsatix.quizcanvas";
	public static final String IPHONE_INSTALL_URL = "https://itunes.apple.com/kr/app/kwijeu-kaenbeoseu/id962967058?mt=8";
}
