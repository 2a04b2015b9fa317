package verdant.blueechidna.prototype;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import verdant.blueechidna.prototype.DataModels.User;
import verdant.blueechidna.prototype.Utility.ScannerSettingsApplication;

public class StartTest extends StandInTestBase {

	private ProductSelectionActivity openMenu(Intent menuIntent) {
		ProductSelectionActivity menu = Robolectric.buildActivity(ProductSelectionActivity.class, menuIntent).setup().get();
		idleUntil(() -> ConfigSettingsManager.getInstance().isPopulated());
		settle();
		return menu;
	}

	@Test
	public void logInReachesTheMainMenuWithModulesRefused() {
		Intent menuIntent = logIn("sam", "sam1");
		assertEquals(ProductSelectionActivity.class.getName(), menuIntent.getComponent().getClassName());
		assertEquals("sam", ((User) menuIntent.getSerializableExtra("user")).Name);
		assertEquals("sam", ScannerSettingsApplication.getInstance().getAppData().getLoggedInUser().Name);

		ProductSelectionActivity menu = openMenu(menuIntent);
		assertTrue(menu.getTitle().toString().contains("U:sam LOC:MAIN"));
		assertEquals("Picking", ((Button) menu.findViewById(R.id.button_product_picking_system)).getText().toString());
		assertFalse(menu.findViewById(R.id.button_product_picking_system).isEnabled());
		assertFalse(menu.findViewById(R.id.button_product_stocktake_system).isEnabled());
		assertFalse(menu.findViewById(R.id.button_product_stock_enquiry).isEnabled());
		assertTrue(menu.findViewById(R.id.button_product_print).isEnabled());
		assertEquals(View.GONE, menu.findViewById(R.id.product_ll_admin).getVisibility());
		assertEquals(View.INVISIBLE, menu.findViewById(R.id.button_product_admin_login).getVisibility());
	}

	@Test
	public void wrongPasswordShowsTheServersMessageAndStays() {
		assertNull(logIn("sam", "nope"));
		assertEquals("The user name or password is incorrect.", latestToast());
		assertNull(ScannerSettingsApplication.getInstance().getAppData().getLoggedInUser());
	}
}
