/*
 * WebView payment page driven by a TV remote. init reads the screen size to derive scale factors,
 * builds a WebView with a centered progress spinner, passes it to WbPay with the pay URL and the
 * caller's Intent, and creates a PaymentService. Pages call back through three JavaScript bridges:
 * onPayBack decodes a result into pb, onDefaultBack and Android.exit close the view, and
 * Android.loadBg hides the spinner. Remote keys are turned into DOM key events and injected into
 * the page. onexit forwards pb, if set, to PaymentService and then calls the owner's onQuit.
 */
package org.telledex.payment.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.telledex.payment.PaymentService;
import org.telledex.payment.core.PaymentCoreDialog.PaymentCoreDialogOnKeyHandler;
import org.telledex.payment.core.ccapi.ApiDefData;
import org.telledex.payment.core.ccapi.DefData;
import org.telledex.payment.core.utils.EncodeUtils;
import org.telledex.payment.core.wbpay.PayBackData;
import org.telledex.payment.core.wbpay.WbPay;

public class PaymentCoreView extends FrameLayout implements
		PaymentCoreDialogOnKeyHandler {
	private WebView wb = null;
	/**
	 * Bridge methods run off the main thread, so any work that touches views or the WebView is
	 * posted here.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());

	private Intent mIntent;

	
	private String url;
	private LinearLayout noDataLayout;
	private ProgressBar loadView;

	/**
	 * Stays null until onPayBack runs; onexit reports a result only when it is set.
	 */
	private PayBackData pb = null;
	/**
	 * Set once the page calls loadBg; until then, Back closes the view directly instead of going
	 * to the page.
	 */
	private boolean isOver;
	
	private static final String SERVICEDESCRIPTOR = "tvos.payment";
	private PaymentService paymentService;

	PaymentCoreViewHandler paymentCoreViewHandler;

	public class JavaScriptInterface {
		Context mContext;

		JavaScriptInterface(Context c) {
			mContext = c;
		}

		ConnectivityManager cm = (ConnectivityManager) PaymentCoreView.this.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);

		@JavascriptInterface
		public void showToast(String toast) {
			Toast.makeText(mContext, toast, Toast.LENGTH_SHORT).show();
		}

		@JavascriptInterface
		public void startApk(final String pkName) {
			// Posted to the main thread and ignored unless the current page is on the pay center
			// origin.
			mHandler.post(new Runnable() {
				public void run() {
					if (!isPayCenterPage()) {
						return;
					}
					PackageManager packageManager = PaymentCoreView.this.getContext().getPackageManager();
					Intent intent = new Intent();
					try {
						intent = packageManager.getLaunchIntentForPackage(pkName);
					} catch (Exception e) {
					}
					// no launch intent when the package is not installed
					if (intent != null) {
						PaymentCoreView.this.getContext().startActivity(intent);
					}
				}
			});
		}

		@JavascriptInterface
		public void loadBg() {
			// Message 2 takes the handler's else branch; both branches mark the page loaded, hide
			// the spinner and unblock network images.
			handler.sendEmptyMessage(2);
		}

		@JavascriptInterface
		public void subLog(Map<String, String> map) {
		}

		@JavascriptInterface
		public void payCenterExit() {
			Log.i("CCAPI", "payCenter exit!");
			// Closes without reporting a result, unlike exit, which goes through onexit and sends
			// pb if it is set.
			finish();
		}
		

		@JavascriptInterface
		public void exit() {
		   PaymentCoreView.this.onexit();
		}
	};

	@SuppressWarnings("deprecation")
	public PaymentCoreView(Context context, PaymentCoreViewHandler paymentCoreViewHandler,
			 String sourcePackage, Intent intent) {
		super(context);
		this.mIntent = intent;
		this.paymentCoreViewHandler = paymentCoreViewHandler;
		init();
	}

	

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			// Both branches have the same effect; only the log text differs.
			if (msg.what == 1) {
				isOver = true;
				Log.i("CCAPI", "exampletvPayCenter is created over!");
				loadView.setVisibility(View.INVISIBLE);
				wb.getSettings().setBlockNetworkImage(false);
			} else {
				isOver = true;
				Log.i("CCAPI", "fastPayment is created over!");
				loadView.setVisibility(View.INVISIBLE);
				wb.getSettings().setBlockNetworkImage(false);
			}
		};
	};


	public float mDensity;
	public int widthPixels;
	public int heightPixels;
	public static float resolutionDiv;
	public static float dipDiv;

	/**************************************************************
	 * 
	 * @param value
	 *            实际设计图宽为1920时的尺寸
	 * @return 按当前屏幕宽度换算后的像素值
	 */
	public static int getResolutionValue(int value) {
		// Scales a size from the 1920-wide design and truncates it: at width 1280 (divisor 1.5),
		// the 100px spinner becomes 66px. It depends on setResolutionDiv having already run.
		int r_value = (int) (value / resolutionDiv);		
		return r_value;
	}
	
	/**************************************************************
	 * 
	 * @param value
	 *            字体大小设计图宽为1920时字体的大小
	 * @return 字体实际大小
	 */
	public static int getTextDpiValue(int value) {
		// dipDiv also includes density, so the result suits setTextSize in sp: at width 1280 and
		// density 1.5, dipDiv is 2.25 and a size of 41 becomes 18.
		int r_value = (int) (value / dipDiv);
		return r_value;
	}
	public void setDpiDiv(){
		// Must run after setResolutionDiv because it reads resolutionDiv.
		dipDiv = mDensity*resolutionDiv;
	}
	public void setResolutionDiv() {
		int width = widthPixels;
		// other widths scale from the 1920-wide design
		resolutionDiv = 1920f / width;
		// Three widths get fixed factors that replace the ratio; for 1366 the ratio of about 1.406
		// becomes 1.4.
		if (width == 1920) {
			resolutionDiv = 1.0f;
		}
		if (width == 1366) {
			resolutionDiv = 1.4f;
		}
		if (width == 1280) {
			resolutionDiv = 1.5f;
		}

	}

	public int[] getResolution() {
		int[] resolution = new int[2];
		DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
		/** 获取屏幕宽 */
		int widthPixels = metrics.widthPixels;
		/** 获取屏幕高 */
		int heightPixels = metrics.heightPixels;
		resolution[0] = widthPixels;
		resolution[1] = heightPixels;
		return resolution;
	}

	/*******************************************************************
	 * 函数：getDensity 函数作用：获取屏幕的density 密度
	 * 
	 * @return 屏幕密度
	 */
	public float getDensity() {
		DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
		float mDensity = metrics.density;
		return mDensity;
	}
	
	@SuppressLint("SetJavaScriptEnabled") public void init() {
		// Order matters: screen size and density set the static scale factors, initWebView uses
		// them to size the spinner, and the WebView must exist before WbPay receives it.
		widthPixels = getResolution()[0];
		heightPixels = getResolution()[1];
		mDensity = getDensity();
		setResolutionDiv();
		setDpiDiv();
		initWebView();
		Log.i("CCAPI", "startPayCenter!");
		url = "https://pay.exampletv.example";
		Log.i("CCAPI", "NoLoginPay!");
		// The WbPay instance is not kept; it receives the full page URL, the WebView and the
		// caller's Intent.
		new WbPay(url+DefData.PAYURL, wb, mIntent);

		paymentService = new PaymentService();
	}
	
	@SuppressLint("SetJavaScriptEnabled") public void initWebView() {
		/** 设置支付页面的布局 */
		this.setLayoutParams(new LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		loadView = new ProgressBar(this.getContext());

		/** 添加支付页面 */
		wb = new WebView(this.getContext());
		addView(wb, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT,Gravity.CENTER));
		wb.setVisibility(View.VISIBLE);

		/** 加载样式 */

		this.addView(loadView, new FrameLayout.LayoutParams(getResolutionValue(100),
				getResolutionValue(100), Gravity.CENTER));
		loadView.setVisibility(View.VISIBLE);
		wb.setBackgroundColor(0); // 设置背景色
		// These names become the JavaScript globals the page calls: onPayBack, onDefaultBack and
		// Android.
		wb.addJavascriptInterface(new onPayBackJavaScript(), "onPayBack");
		wb.addJavascriptInterface(new onDefBacckJavaScript(), "onDefaultBack");
		wb.addJavascriptInterface(new JavaScriptInterface(this.getContext()), "Android");
		wb.setWebViewClient(new HelloWebViewClient());
		WebSettings settings = wb.getSettings();
		settings.setDomStorageEnabled(true);
		settings.setBuiltInZoomControls(true);
		settings.setLoadWithOverviewMode(true);
		settings.setNeedInitialFocus(false);
		// Images stay blocked until the handler learns that the page has loaded.
		settings.setBlockNetworkImage(true);
		settings.setJavaScriptEnabled(true);
		settings.setAllowFileAccess(true);
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		settings.setAppCacheEnabled(true);
		settings.setDatabaseEnabled(true);

		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		settings.setLoadWithOverviewMode(true);
		wb.setFocusable(false);
	}
	
	private class HelloWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, 
				String url) {
			// Every navigation, whatever its host, loads in this same WebView.
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageFinished(WebView view,  String url) {
			super.onPageFinished(view, url);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description,
				String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// Hides the page and spinner and shows a retry panel, which is built on the first
			// error and reused after that; its button reloads the page and shows the spinner
			// again.
			wb.setVisibility(View.INVISIBLE);
			loadView.setVisibility(View.INVISIBLE);
			if (noDataLayout == null) {
				noDataLayout = new LinearLayout(PaymentCoreView.this.getContext());
				noDataLayout.setOrientation(LinearLayout.VERTICAL);
				ImageView img = new ImageView(PaymentCoreView.this.getContext());

				LinearLayout.LayoutParams imlp = new LinearLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				imlp.gravity = Gravity.CENTER_HORIZONTAL;
				noDataLayout.addView(img, imlp);

				TextView textV = new TextView(PaymentCoreView.this.getContext());
				textV.setText("加载失败");
				textV.setTextSize(getTextDpiValue(41));
				textV.setTextColor(Color.BLACK);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				lp.topMargin = getTextDpiValue(30);
				lp.gravity = Gravity.CENTER_HORIZONTAL;
				noDataLayout.addView(textV, lp);

				TextView btnV = new TextView(PaymentCoreView.this.getContext());
				btnV.setClickable(true);
				btnV.setFocusable(true);
				btnV.setGravity(Gravity.CENTER);
				btnV.setText("刷新试试");
				btnV.setTextSize(getTextDpiValue(36));
				btnV.setTextColor(Color.BLACK);
				LinearLayout.LayoutParams btnV_lp = new LinearLayout.LayoutParams(
						getResolutionValue(474), getResolutionValue(184));
				btnV_lp.topMargin = getResolutionValue(23);
				btnV_lp.gravity = Gravity.CENTER_HORIZONTAL;
				noDataLayout.addView(btnV, btnV_lp);
				btnV.setFocusable(true);
				// The retry button takes focus so that the remote's center key can press it.
				btnV.requestFocus();
				btnV.setOnClickListener(new View.OnClickListener() {
					public void onClick(View arg0) {
						wb.reload();
						noDataLayout.setVisibility(View.INVISIBLE);
						loadView.setVisibility(View.VISIBLE);
					}
				});

				FrameLayout.LayoutParams noLp = new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.WRAP_CONTENT,
						FrameLayout.LayoutParams.WRAP_CONTENT);
				noLp.gravity = Gravity.CENTER;

				PaymentCoreView.this.addView(noDataLayout, noLp);

			}
			noDataLayout.setVisibility(View.VISIBLE);
		}

		@Override
		public void onPageStarted(WebView view, String url,
				Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}
	}

	final class onDefBacckJavaScript {

		@JavascriptInterface
		public void onDefBack(final String url) {

			// The url argument is ignored; this only closes the view through onexit on the main
			// thread.
			mHandler.post(new Runnable() {
				public void run() {
					onexit();
				}
			});
		}
	}

	final class onPayBackJavaScript {

		@JavascriptInterface
		public void onPayBack(final String url, final int random) {
			mHandler.post(new Runnable() {
				public void run() {
					// Ignored unless the current page has the same scheme, host and port as the
					// pay center URL.
					if (!isPayCenterPage()) {
						return;
					}
					// pb is created before decoding, so a result that fails to parse is still
					// reported by onexit, with whatever fields were filled before the failure.
					pb = new PayBackData(1, null, "", null,
							0.0, null, "");
					String ret = EncodeUtils.decode(url, random);
					Log.i("CCAPI", "onPayBack string " + ret);
					try {
						JSONObject result = new JSONObject(ret);

						String status = result.getString("resultstatus");
						// A resultstatus of 10000 maps to PAYSUCCESS, 10001 to PAYFAILED and
						// anything else to PAYERROR.
						if (status.equals("10000")) {
							pb.payStatus = ApiDefData.PAYSUCCESS;
						} else if (status.equals("10001")) {
							pb.payStatus = ApiDefData.PAYFAILED;
						} else {
							pb.payStatus = ApiDefData.PAYERROR;
						}
						pb.tradeID = result.getString("tradeid");
						pb.retMsg = result.getString("resultmsg");
						pb.purchWay = result.getString("paymentway");

					} catch (Exception e) {
						e.printStackTrace();
					}
					onexit();
				}
			});
		}
	}
	
	public PaymentCoreDialogOnKeyHandler getPaymentCoreDialogOnKeyHandler() {
		return this;
	}

	private boolean isPayCenterPage() {
		// Compares only scheme, host and port and ignores the path. An http page on the same host
		// fails because the base is https; when neither URL gives a port, both report -1 and
		// match.
		if (wb == null || url == null) {
			return false;
		}
		String current = wb.getUrl();
		if (current == null) {
			return false;
		}
		Uri page = Uri.parse(current);
		Uri base = Uri.parse(url);
		return base.getScheme() != null && base.getScheme().equalsIgnoreCase(page.getScheme())
				&& base.getHost() != null && base.getHost().equalsIgnoreCase(page.getHost())
				&& base.getPort() == page.getPort();
	}
	
	@Override
	public boolean onDialogKeyDown(int keyCode, KeyEvent event) {
		// -99 marks a key that has no translation; such keys fall through to the superclass.
		int key = -99;		
		switch(keyCode){
		
		    //0-9
		    case KeyEvent.KEYCODE_0:
		    case KeyEvent.KEYCODE_1:
			case KeyEvent.KEYCODE_2:
			case KeyEvent.KEYCODE_3:
			case KeyEvent.KEYCODE_4:
			case KeyEvent.KEYCODE_5:
			case KeyEvent.KEYCODE_6:
			case KeyEvent.KEYCODE_7:
			case KeyEvent.KEYCODE_8:
			// Digits become JavaScript key codes 48 to 57: KEYCODE_5 gives 5 - 0 + 48 = 53.
			case KeyEvent.KEYCODE_9: key = keyCode+48-KeyEvent.KEYCODE_0;break;
			
			//NUM_KEY0-9
			case KeyEvent.KEYCODE_NUMPAD_0:
			case KeyEvent.KEYCODE_NUMPAD_1:
			case KeyEvent.KEYCODE_NUMPAD_2:
			case KeyEvent.KEYCODE_NUMPAD_3:
			case KeyEvent.KEYCODE_NUMPAD_4:
			case KeyEvent.KEYCODE_NUMPAD_5:
			case KeyEvent.KEYCODE_NUMPAD_6:
			case KeyEvent.KEYCODE_NUMPAD_7:
			case KeyEvent.KEYCODE_NUMPAD_8:
			// Keypad digits become the DOM numpad codes 96 to 105: NUMPAD_3 gives 99.
			case KeyEvent.KEYCODE_NUMPAD_9: key = keyCode+96-KeyEvent.KEYCODE_NUMPAD_0;break;
			
			// JavaScript key codes
			case KeyEvent.KEYCODE_DPAD_UP: key = 38;break;
			case KeyEvent.KEYCODE_DPAD_DOWN: key = 40;break;
			case KeyEvent.KEYCODE_DPAD_LEFT: key = 37;break;
			case KeyEvent.KEYCODE_DPAD_RIGHT: key = 39;break;
			case KeyEvent.KEYCODE_DPAD_CENTER: key = 13;break;
			case KeyEvent.KEYCODE_ENTER : key = 13;break;
			case KeyEvent.KEYCODE_DEL:key=8;break;
			
			//back key
			case KeyEvent.KEYCODE_BACK:key=27;break;
			case 78:
			case 228: return super.onKeyDown(keyCode, event);
			
			case KeyEvent.KEYCODE_HOME:return super.onKeyDown(keyCode, event);					
		}	
				
		//处理返回按钮
		if (key == 27) {
			if (!netIsConnect()) {
				if (isOver) {
					return true;
				}
			}
			// Back is mapped to 27, the JavaScript Escape code; until the page reports that it has
			// loaded, Back closes the view through onexit instead of reaching the page.
			if (!isOver) {
				onexit();
				return true;
			}
		}
		
		if(key!=-99){
			// Only a keydown is dispatched; the page never receives a matching keyup.
			simulateKeyEvent("", key, true);
			return true;
		}else return super.onKeyDown(keyCode, event);
	}
	
	private void simulateKeyEvent(final String flag, final int keyCode, final boolean down) {
		if (wb != null) {
			Log.i("ccapi", "sureBtn clicked!");
			// Builds a javascript: URL that creates an HTMLEvents event, sets both which and
			// keyCode on it and dispatches it on document.body so that page listeners see it.
			wb.loadUrl("javascript:(function(){"
					+ "var ev=document.createEvent('HTMLEvents');"
					+ "ev.which=ev.keyCode=" + keyCode 
					+ ";ev.initEvent('" + (down?"keydown":"keyup") + "',true, true);"
					+ "document.body.dispatchEvent(ev);" 
					+ "})()");
		}
	}
	
	public void onexit() {
		// Sends a result only after a pay result has arrived: the map with keys resultstatus,
		// traidid, resultmsg and purchWay goes to PM_sendPayResult along with the package from the
		// Intent's pkgid extra. Any failure is logged and the view still closes.
		if (pb != null) {
			try {
				HashMap<String, String> resultMap = new HashMap<String, String>();
				resultMap.put("resultstatus", pb.payStatus + "");
				resultMap.put("traidid", pb.tradeID);
				resultMap.put("resultmsg", pb.retMsg);
				resultMap.put("purchWay", pb.purchWay);
				String pkgName = mIntent.getStringExtra("pkgid");
				Log.i("ccapi", "pkgNamet = " + pkgName);
				int payResult = paymentService.PM_sendPayResult(pkgName, resultMap);
				Log.i("ccapi", "btnSendPayReuslt click result = " + payResult);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		finish();
	}
	
	private void finish() {
		// In PaymentCoreDialog this callback dismisses the dialog, whose onStop then destroys the
		// WebView.
		paymentCoreViewHandler.onQuit();
	}

	public boolean netIsConnect() {
		return true;
	};

	public interface PaymentCoreViewHandler {
		void onQuit();
	}
	protected void destroy() {
		// Called from the dialog's onStop; the WebView must not be used after this.
		if (wb != null) {
			wb.removeAllViews();
			wb.destroy();
		}
	}
}
