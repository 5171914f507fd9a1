/*
 * Brands a sheep through the running game. The iron is dragged onto the sheep nearest the middle
 * of the screen, then the naming dialog that opens is filled and confirmed, and the sheep's name,
 * its label and the star count are checked. brand finds the branded sheep by matching the dialog's
 * prefilled name against the flock, so the dialog must open showing the sheep's current name.
 * Every use costs one star, and cancelling with Back gives it back.
 */
package com.hg.cloudsandsheep.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.hg.cloudsandsheep.Host;
import com.hg.cloudsandsheep.R;
import com.hg.cloudsandsheep.objects.sheep.Sheep;
import com.hg.cloudsandsheep.scenes.PastureScene;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Job 31: naming a sheep with the branding iron. */
@RunWith(RobolectricTestRunner.class)
public class ItemPack0Test {

	/**
	 * Shop item id of the branding iron, handed to the quick-slot drag in ShopGuiTest.use.
	 */
	private static final int IRON = 7;

	@Test
	public void theIronNamesTheSheepAnEmptyNameTakesItsNameAndCancellingRefundsTheIron() {
		Host host = Host.start();
		PastureScene scene = ShopGuiTest.toPasture(host);
		// five challenges unlock the iron
		scene.flockPermissions.allowItem(IRON);
		// Baseline star count: each branding below lowers it by exactly one.
		int stars = scene.hud.getHappyPoints();

		// the dialog has the name of the sheep branded and the sign of its sex
		Sheep sheep = brand(host, scene, "Dolly");
		assertEquals("Dolly", sheep.getName());
		assertTrue(sheep.isNameVisible());
		assertEquals(stars - 1, scene.hud.getHappyPoints());

		// an empty name is no name: the label goes, and the iron is paid
		sheep = brand(host, scene, " ");
		assertEquals("", sheep.getName());
		assertFalse(sheep.isNameVisible());
		// The blank name is still paid: two brandings, two stars.
		assertEquals(stars - 2, scene.hud.getHappyPoints());

		// Back cancels the dialog and refunds the iron
		ShopGuiTest.use(host, scene, IRON, ShopGuiTest.sheepInTheMiddle(scene));
		// The star is taken when the iron is dropped, before the dialog is answered. The frames
		// let the dialog open before Back is sent.
		assertEquals(stars - 3, scene.hud.getHappyPoints());
		host.frames(0.2);
		host.key(KeyEvent.KEYCODE_BACK);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// The refund brings the count back from stars - 3 to stars - 2.
		assertEquals(stars - 2, scene.hud.getHappyPoints());
	}

	/** The iron put on a sheep, and the name typed into its dialog and confirmed; the sheep. */
	private static Sheep brand(Host host, PastureScene scene, String name) {
		ShopGuiTest.use(host, scene, IRON, ShopGuiTest.sheepInTheMiddle(scene));
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		EditText field = dialog.findViewById(R.id.name_field);
		// If no sheep's name equals the field's text, branded stays null and getGender on the next
		// check throws. If names repeat, the last sheep that matches is used.
		Sheep branded = null;
		for (Sheep sheep : scene.getSheepList()) {
			if (sheep.getName().equals(field.getText().toString())) {
				branded = sheep;
			}
		}
		// The male sign must be visible exactly when the sheep's gender is 1.
		assertEquals(branded.getGender() == 1, dialog.findViewById(R.id.male_sign).getVisibility() == View.VISIBLE);
		field.setText(name);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Frames after OK so the new name is applied before the caller reads it.
		host.frames(0.2);
		return branded;
	}
}
