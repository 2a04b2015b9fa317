package verdant.blueechidna.prototype;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.widget.ListView;

import com.google.gson.JsonObject;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * Native graphics make the pad really paint the stroke, so the first test can decode the stored
 * PNG and read its pixels back.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SignOffTest extends StandInTestBase {

	/** Logs in, lets the main menu load the config, then starts the sign-off options as its Sign Off button does. */
	private SignOffSearchOptionsActivity openOptions() {
		return startModule(SignOffSearchOptionsActivity.class, "sam", "sam1").get();
	}

	/** Starts the screen that the given one started last. */
	private static <T extends Activity> ActivityController<T> next(Activity from, Class<T> screen) {
		// getNextStartedActivity consumes the intent, so a screen can be taken from a given screen
		// only once; the class check fails the test if a different screen was started.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		// setup takes the new screen through create, start and resume while the previous one stays
		// resumed.
		return Robolectric.buildActivity(screen, intent).setup();
	}

	/** Waits for the screen's request to be answered and returns its list. */
	private static ListView answeredList(Activity activity, int id) {
		// The list is read only after the shared progress dialog is gone, i.e. after the reply has
		// filled it.
		answered();
		return activity.findViewById(id);
	}

	private static void tapRow(ListView list, int row) {
		// The row view is built fresh by the adapter just to pass to the click; the tests read and
		// tap data from position 1 onward.
		list.performItemClick(list.getAdapter().getView(row, null, list), row, list.getItemIdAtPosition(row));
	}

	private static void drawSignature(SignOffActivity screen) {
		View pad = screen.findViewById(R.id.sign_off_area);
		// A zero height would mean the pad has no layout yet, and the stroke's points (up to 140
		// by 70) would miss it.
		assertTrue(pad.getHeight() > 0);
		long t = SystemClock.uptimeMillis();
		float[][] stroke = {{20, 20}, {60, 50}, {100, 30}, {140, 70}};
		for (int i = 0; i < stroke.length; i++) {
			// Four points give DOWN, MOVE, MOVE, UP; event times run t, t+10, t+20, t+30 so the
			// gesture has a plausible duration.
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == stroke.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			pad.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, action, stroke[i][0], stroke[i][1], 0));
		}
	}

	/** Draws, enters the signee and saves; returns once the stand-in has answered. */
	private static void signAndSave(SignOffActivity screen, String signee) {
		drawSignature(screen);
		type(screen, R.id.signoff_name, signee);
		click(screen, R.id.sign_off_btn_save);
		// Waits for the save request's reply before the caller checks the store or the toast.
		answered();
	}

	/** From the sign-off options, searches the sales orders for the text and opens the sign-off of the first one found. */
	private SignOffActivity openSalesOrderSignOff(String text) {
		SignOffSearchOptionsActivity options = openOptions();
		click(options, R.id.btn_sign_off_sales_order);
		InvoiceSalesOrderSearchActivity search = next(options, InvoiceSalesOrderSearchActivity.class).get();
		type(search, R.id.invoice_sales_order_search_txt, text);
		click(search, R.id.invoice_sales_order_search_btn);
		tapRow(answeredList(search, R.id.invoice_sales_order_list), 1);
		return next(search, SignOffActivity.class).get();
	}

	private JsonObject signOffOf(JsonObject row) {
		return row.has("SignOffId") ? server.store.find("signOffs", "SignOffId", row.get("SignOffId").getAsInt()) : null;
	}

	@Test
	public void signsOffASalesOrderOfACustomerFoundBySearch() {
		// With this setting on, the sign-off screen shows the quantity field (checked below);
		// without it the field is GONE and the stored Qty is -1.
		setting("DELIVERY_SIGNOFF_ENTER_QTY", "1");
		SignOffSearchOptionsActivity options = openOptions();
		click(options, R.id.btn_sign_off_customer);
		CustomerSearchActivity search = next(options, CustomerSearchActivity.class).get();
		type(search, R.id.customer_search_edt, "harbour");
		click(search, R.id.customer_search_btn);
		ListView customers = answeredList(search, R.id.customers_list);
		assertEquals(3, customers.getCount());
		assertEquals("Harbour Hardware", cell(customers, 1, R.id.customers_list_item_description));
		assertEquals("Harbourside Cafe", cell(customers, 2, R.id.customers_list_item_description));

		tapRow(customers, 1);
		// The controller is kept so the browse screen can be paused and resumed after the save.
		ActivityController<ProofOfDeliveryBrowseActivity> browseController = next(search, ProofOfDeliveryBrowseActivity.class);
		ProofOfDeliveryBrowseActivity browse = browseController.get();
		ListView orders = answeredList(browse, R.id.sales_orders_list);
		assertEquals(3, orders.getCount());
		assertEquals("5001", cell(orders, 1, R.id.sales_order_list_item_order_number));
		assertEquals("5002", cell(orders, 2, R.id.sales_order_list_item_order_number));

		tapRow(orders, 1);
		SignOffActivity signOff = next(browse, SignOffActivity.class).get();
		assertEquals("5001", text(signOff, R.id.sign_off_order_no));
		assertEquals(View.VISIBLE, signOff.findViewById(R.id.signoff_qty).getVisibility());
		type(signOff, R.id.signoff_qty, "12");
		type(signOff, R.id.signoff_container, "2 pallets");
		signAndSave(signOff, "Jo Lane");
		assertEquals("Image successfully sent to server", latestToast());
		// A successful save finishes the sign-off screen.
		assertTrue(signOff.isFinishing());

		JsonObject stored = signOffOf(server.store.find("salesOrders", "SeqNo", 5001));
		assertEquals("Jo Lane", stored.get("Signee").getAsString());
		assertEquals(12.0, stored.get("Qty").getAsDouble(), 0);
		assertEquals("2 pallets", stored.get("Containers").getAsString());
		assertEquals(1001, stored.get("CustomerAccNo").getAsInt());
		byte[] png = Base64.decode(stored.get("Signature").getAsString(), Base64.DEFAULT);
		Bitmap signature = BitmapFactory.decodeByteArray(png, 0, png.length);
		// Pixel (20,20) is where the stroke starts, so it must be inked; the top-right corner is
		// far from the stroke and stays white.
		assertNotEquals(Color.WHITE, signature.getPixel(20, 20));
		assertEquals(Color.WHITE, signature.getPixel(signature.getWidth() - 5, 5));

		// back on the list, the signed order is no longer offered
		browseController.pause().resume();
		orders = answeredList(browse, R.id.sales_orders_list);
		assertEquals(2, orders.getCount());
		assertEquals("5002", cell(orders, 1, R.id.sales_order_list_item_order_number));
	}

	@Test
	public void signsOffInvoicesTypedAndScannedAndASalesOrderByNumber() {
		SignOffSearchOptionsActivity options = openOptions();
		click(options, R.id.btn_sign_off_invoice);
		InvoiceSalesOrderSearchActivity search = next(options, InvoiceSalesOrderSearchActivity.class).get();
		type(search, R.id.invoice_sales_order_search_txt, "70013");
		click(search, R.id.invoice_sales_order_search_btn);
		ListView list = answeredList(search, R.id.invoice_sales_order_list);
		assertEquals(2, list.getCount());
		// Searching invoice 70013 lists its sales order number in the second order-number view.
		assertEquals("5002", cell(list, 1, R.id.sales_order_list_item_order_number_2));
		tapRow(list, 1);
		SignOffActivity signOff = next(search, SignOffActivity.class).get();
		assertEquals("70013", text(signOff, R.id.sign_off_order_no));
		assertEquals(View.GONE, signOff.findViewById(R.id.signoff_qty).getVisibility());
		signAndSave(signOff, "Ari Moss");
		assertTrue(signOff.isFinishing());
		JsonObject stored = signOffOf(server.store.find("invoices", "InvNo", "70013"));
		assertEquals("Ari Moss", stored.get("Signee").getAsString());
		assertEquals(-1.0, stored.get("Qty").getAsDouble(), 0);
		assertEquals(1001, stored.get("CustomerAccNo").getAsInt());

		// The search screen was never closed, so the scanned barcode lands in its list.
		scan("70020");
		list = answeredList(search, R.id.invoice_sales_order_list);
		assertEquals("70020", cell(list, 1, R.id.sales_order_list_item_order_number));
		tapRow(list, 1);
		signAndSave(next(search, SignOffActivity.class).get(), "Kim Roe");
		assertEquals("Kim Roe", signOffOf(server.store.find("invoices", "InvNo", "70020")).get("Signee").getAsString());
		assertEquals(1002, signOffOf(server.store.find("invoices", "InvNo", "70020")).get("CustomerAccNo").getAsInt());

		// The options screen is still live, so the same instance starts the sales-order search.
		click(options, R.id.btn_sign_off_sales_order);
		search = next(options, InvoiceSalesOrderSearchActivity.class).get();
		type(search, R.id.invoice_sales_order_search_txt, "5003");
		click(search, R.id.invoice_sales_order_search_btn);
		list = answeredList(search, R.id.invoice_sales_order_list);
		assertEquals("5003", cell(list, 1, R.id.sales_order_list_item_order_number));
		tapRow(list, 1);
		signAndSave(next(search, SignOffActivity.class).get(), "Lee Shaw");
		assertEquals("Lee Shaw", signOffOf(server.store.find("salesOrders", "SeqNo", 5003)).get("Signee").getAsString());
		// Invoice 70012 was never signed, so no sign-off may be attached to it.
		assertNull(signOffOf(server.store.find("invoices", "InvNo", "70012")));
	}

	@Test
	public void customerInInvoiceModeListsInvoicesFilteredByInvoiceNumber() {
		// Invoice mode makes the customer's browse screen list invoices, with the column header
		// "Invoice #".
		setting("PROOF_OF_DELIVERY_MODE", "1");
		SignOffSearchOptionsActivity options = openOptions();
		click(options, R.id.btn_sign_off_customer);
		CustomerSearchActivity search = next(options, CustomerSearchActivity.class).get();
		type(search, R.id.customer_search_edt, "1001");
		click(search, R.id.customer_search_btn);
		tapRow(answeredList(search, R.id.customers_list), 1);
		ProofOfDeliveryBrowseActivity browse = next(search, ProofOfDeliveryBrowseActivity.class).get();
		ListView invoices = answeredList(browse, R.id.sales_orders_list);
		assertEquals(3, invoices.getCount());
		assertEquals("Invoice #", text(browse, R.id.sales_order_no_txt));

		type(browse, R.id.customer_invoice_sales_order_search_txt, "70013");
		click(browse, R.id.customer_invoice_sales_order_search_btn);
		// Checked without waiting for a reply, so the filter takes effect on the same list as soon
		// as the button is clicked.
		assertEquals(2, invoices.getCount());
		assertEquals("70013", cell(invoices, 1, R.id.sales_order_list_item_order_number));
		tapRow(invoices, 1);
		signAndSave(next(browse, SignOffActivity.class).get(), "Jo Lane");
		assertEquals("Jo Lane", signOffOf(server.store.find("invoices", "InvNo", "70013")).get("Signee").getAsString());
	}

	@Test
	public void saveIsRefusedWithoutSigneeOrQuantityAndWhenAlreadySigned() {
		setting("DELIVERY_SIGNOFF_ENTER_QTY", "1");
		// The "ridge" search finds sales order 5003, the row the later part of this test marks as
		// signed.
		SignOffActivity signOff = openSalesOrderSignOff("ridge");
		drawSignature(signOff);

		// The checks come in order: signee first, then a missing quantity, then one that does not
		// parse.
		click(signOff, R.id.sign_off_btn_save);
		assertEquals("You must enter a signee name before submitting this proof of delivery", latestToast());
		type(signOff, R.id.signoff_name, "Lee Shaw");
		click(signOff, R.id.sign_off_btn_save);
		assertEquals("You must enter the number of items received", latestToast());
		type(signOff, R.id.signoff_qty, "a dozen");
		click(signOff, R.id.sign_off_btn_save);
		assertEquals("Error parsing number of items received", latestToast());
		settle();
		assertFalse(signOff.isFinishing());
		assertTrue(server.store.table("signOffs").isEmpty());

		// signed meanwhile on another device: the server's refusal is shown and the screen stays
		server.store.find("salesOrders", "SeqNo", 5003).addProperty("SignOffId", 99);
		type(signOff, R.id.signoff_qty, "3");
		click(signOff, R.id.sign_off_btn_save);
		answered();
		assertEquals("The sales order 5003 has already been signed off.", latestToast());
		assertFalse(signOff.isFinishing());
	}

	@Test
	public void photoButtonAsksTheCameraToWriteIntoTheSharedPicturesFolder() {
		ResolveInfo camera = new ResolveInfo();
		camera.activityInfo = new ActivityInfo();
		camera.activityInfo.packageName = "camera.app";
		camera.activityInfo.name = "Capture";
		// A resolvable camera activity and the CAMERA permission let the photo button start the
		// capture intent.
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
		shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA);
		SignOffActivity signOff = openSalesOrderSignOff("5002");

		click(signOff, R.id.sign_off_btn_camera);
		// The capture is started for a result, so it is read from the for-result queue.
		Intent capture = shadowOf(signOff).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The output URI comes from the app's file provider; its path prefix maps to the external
		// Pictures folder.
		assertEquals("verdant.blueechidna.prototype.fileprovider", output.getAuthority());
		File picture = new File(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES), output.getLastPathSegment());
		assertEquals("/sign_off_photos/" + picture.getName(), output.getPath());
		// The file must exist before the camera writes into it.
		assertTrue(picture.exists());
	}
}
