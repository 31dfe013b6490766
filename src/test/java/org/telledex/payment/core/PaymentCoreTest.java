/*
 * Drives PaymentService and its pay dialog end to end in Robolectric, against the servers that
 * sim.Servers publishes before each test. setUp registers a PaymentCallBack that appends every
 * result map to results. pay sends a fixed product and price and returns the PaymentCoreDialog
 * that the main looper then shows. The dialog's view holds the WebView, a ProgressBar and a reload
 * layout, in that order. Tests play the page's side by calling the JavaScript interfaces
 * registered on the WebView, and results stays empty unless a pay-back is accepted.
 */
package org.telledex.payment.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.telledex.payment.PaymentCallBack;
import org.telledex.payment.PaymentService;
import org.telledex.payment.core.ccapi.ApiDefData;
import org.telledex.payment.core.ccapi.DefData;

/**
 * The default screen is 1920 dp wide, the width the scaling test below treats as the design width.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1920dp-h1080dp-mdpi")
public class PaymentCoreTest {
	private Activity activity;
	private final List<HashMap<String, String>> results = new ArrayList<>();

	@Before
	public void setUp() throws Exception {
		sim.Servers.publishAll();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The callback is registered before any payment, so every result map lands in results in
		// arrival order.
		new PaymentService().PM_setSendPayCB(activity, new PaymentCallBack(results::add));
	}

	/** Sends a payment and returns the pay dialog the service's answer opened. */
	private PaymentCoreDialog pay() throws Exception {
		HashMap<String, String> args = new HashMap<>();
		args.put("productid", "film 42");
		args.put("price", "3.50");
		// A return of 0 means the request was accepted; the dialog appears only after the
		// service's answer is handled.
		assertEquals(0, new PaymentService().PM_sendPay(activity, args));
		idle(); // the dialog opens on the main thread
		PaymentCoreDialog dialog = (PaymentCoreDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		return dialog;
	}

	private static WebView web(PaymentCoreDialog dialog) {
		return (WebView) dialog.view.getChildAt(0);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void sendPayOpensPayPageWithParameters() throws Exception {
		Uri page = Uri.parse(shadowOf(web(pay())).getLastLoadedUrl());
		// Stripping the query leaves the pay host plus DefData.PAYURL, so all parameters travel in
		// the query.
		assertEquals("https://pay.exampletv.example" + DefData.PAYURL, page.buildUpon().clearQuery().toString());
		assertEquals("film 42", page.getQueryParameter("productid"));
		assertEquals("3.50", page.getQueryParameter("price"));
		// pkgid comes from the calling activity's package, not from args.
		assertEquals(activity.getPackageName(), page.getQueryParameter("pkgid"));
		// The space in the product id is percent-encoded as %20, not turned into a plus sign.
		assertTrue(page.getEncodedQuery().contains("film%2042"));
		assertTrue(results.isEmpty());
	}

	@Test
	public void payBackReachesAppCallbackWithMappedStatus() throws Exception {
		// Each page status is expected to map to the ApiDefData constant in the same position:
		// 10000 to PAYSUCCESS, 10001 to PAYFAILED and 20000 to PAYERROR.
		String[] statuses = {"10000", "10001", "20000"};
		int[] codes = {ApiDefData.PAYSUCCESS, ApiDefData.PAYFAILED, ApiDefData.PAYERROR};
		for (int i = 0; i < statuses.length; i++) {
			PaymentCoreDialog dialog = pay();
			// The page hands over URL-encoded JSON; resultmsg holds a space and an ampersand to
			// show that decoding keeps them intact.
			String json = "{\"resultstatus\":\"" + statuses[i] + "\",\"tradeid\":\"T" + i
					+ "\",\"resultmsg\":\"ok & done\",\"paymentway\":\"card\"}";
			((PaymentCoreView.onPayBackJavaScript) shadowOf(web(dialog)).getJavascriptInterface("onPayBack"))
					.onPayBack(URLEncoder.encode(json, StandardCharsets.UTF_8.name()), 7);
			idle();
			// A pay-back closes the dialog once the main looper has run.
			assertFalse(dialog.isShowing());
			assertEquals(i + 1, results.size());
			HashMap<String, String> result = results.get(i);
			// The result map uses its own keys, traidid for tradeid and purchWay for paymentway,
			// and holds the status as the decimal value of the mapped constant.
			assertEquals(String.valueOf(codes[i]), result.get("resultstatus"));
			assertEquals("T" + i, result.get("traidid"));
			assertEquals("ok & done", result.get("resultmsg"));
			assertEquals("card", result.get("purchWay"));
		}
		// a page that isn't the pay center gets no hearing
		PaymentCoreDialog dialog = pay();
		// Loading another URL changes the page the WebView reports before the pay-back arrives.
		web(dialog).loadUrl("https://elsewhere.example/pay");
		((PaymentCoreView.onPayBackJavaScript) shadowOf(web(dialog)).getJavascriptInterface("onPayBack"))
				.onPayBack(URLEncoder.encode("{\"resultstatus\":\"10000\"}", "UTF-8"), 1);
		idle();
		assertTrue(dialog.isShowing());
		assertEquals(3, results.size());
	}

	@Test
	public void keysBecomePageKeyEventsAndBackLeavesWithoutResult() throws Exception {
		PaymentCoreDialog dialog = pay();
		// Each Android key code is paired with the key code the page's keydown event must carry:
		// ENTER and DPAD_CENTER both give 13, and the digit 5 differs between the main row and the
		// number pad.
		int[][] keys = {{KeyEvent.KEYCODE_5, 53}, {KeyEvent.KEYCODE_NUMPAD_5, 101},
				{KeyEvent.KEYCODE_DPAD_UP, 38}, {KeyEvent.KEYCODE_DPAD_DOWN, 40},
				{KeyEvent.KEYCODE_DPAD_LEFT, 37}, {KeyEvent.KEYCODE_DPAD_RIGHT, 39},
				{KeyEvent.KEYCODE_ENTER, 13}, {KeyEvent.KEYCODE_DPAD_CENTER, 13}, {KeyEvent.KEYCODE_DEL, 8}};
		for (int[] key : keys) {
			assertTrue(dialog.onKeyDown(key[0], new KeyEvent(KeyEvent.ACTION_DOWN, key[0])));
			// Each key is passed to the page by loading a javascript: URL that builds and
			// dispatches the event.
			String js = shadowOf(web(dialog)).getLastLoadedUrl();
			assertTrue(js, js.startsWith("javascript:") && js.contains("ev.which=ev.keyCode=" + key[1] + ";")
					&& js.contains("'keydown'"));
		}
		assertTrue(dialog.isShowing());
		// BACK closes the dialog without calling the app's callback.
		dialog.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(dialog.isShowing());
		assertTrue(results.isEmpty());
	}

	@Test
	public void pageExitsCloseDialogAndStartApkStartsInstalledPackage() throws Exception {
		PaymentCoreDialog dialog = pay();
		((PaymentCoreView.onDefBacckJavaScript) shadowOf(web(dialog)).getJavascriptInterface("onDefaultBack"))
				.onDefBack("x");
		// onDefBack closes the dialog only after the main looper runs, while payCenterExit below
		// closes it at once.
		idle();
		assertFalse(dialog.isShowing());
		dialog = pay();
		((PaymentCoreView.JavaScriptInterface) shadowOf(web(dialog)).getJavascriptInterface("Android")).payCenterExit();
		assertFalse(dialog.isShowing());
		dialog = pay();
		PaymentCoreView.JavaScriptInterface android =
				(PaymentCoreView.JavaScriptInterface) shadowOf(web(dialog)).getJavascriptInterface("Android");
		ComponentName game = new ComponentName("org.example.game", "org.example.game.Main");
		// The game is installed with a MAIN/LAUNCHER filter so that a launch intent can be found
		// for it.
		shadowOf(activity.getPackageManager()).addActivityIfNotPresent(game);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(activity.getPackageManager()).addIntentFilterForActivity(game, filter);
		// A package that is not installed starts nothing.
		android.startApk("org.example.unknown");
		idle();
		assertNull(shadowOf(activity).getNextStartedActivity());
		android.startApk("org.example.game");
		idle();
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertNotNull(started);
		assertEquals(game, started.getComponent());
		android.exit();
		assertFalse(dialog.isShowing());
		// None of these exits reports a result to the app.
		assertTrue(results.isEmpty());
	}

	@Test
	@Config(qualifiers = "w1024dp-h768dp-mdpi")
	public void sizesScaleFromTheDesignWidthOnAnyScreen() throws Exception {
		ProgressBar spinner = (ProgressBar) pay().view.getChildAt(1);
		// On a 1024 dp screen the 100-unit design size scales by 1024/1920, so 100 / 1.875 = 53.3,
		// which is cut to 53.
		assertEquals((int) (100 / (1920f / 1024)), spinner.getLayoutParams().width);
	}

	@Test
	public void failedPageShowsReloadView() throws Exception {
		PaymentCoreDialog dialog = pay();
		WebView wb = web(dialog);
		// A load error swaps the WebView for the reload view.
		shadowOf(wb).getWebViewClient().onReceivedError(wb, -2, "no network", wb.getUrl());
		LinearLayout reloadView = (LinearLayout) dialog.view.getChildAt(2);
		assertEquals(View.VISIBLE, reloadView.getVisibility());
		assertEquals(View.INVISIBLE, wb.getVisibility());
		// The reload layout's third child is the retry control: clicking it reloads once, hides
		// the reload view and shows the spinner again.
		reloadView.getChildAt(2).performClick();
		assertEquals(1, shadowOf(wb).getReloadInvocations());
		assertEquals(View.INVISIBLE, reloadView.getVisibility());
		assertEquals(View.VISIBLE, dialog.view.getChildAt(1).getVisibility());
	}
}
