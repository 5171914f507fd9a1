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

	private static final int IRON = 7;

	@Test
	public void theIronNamesTheSheepAnEmptyNameTakesItsNameAndCancellingRefundsTheIron() {
		Host host = Host.start();
		PastureScene scene = ShopGuiTest.toPasture(host);
		// five challenges unlock the iron
		scene.flockPermissions.allowItem(IRON);
		int stars = scene.hud.getHappyPoints();
		Sheep sheep = scene.getSheepList().get(0);

		// the dialog has the sheep's name and the sign of its sex
		ShopGuiTest.use(host, scene, IRON, sheep);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		EditText field = dialog.findViewById(R.id.name_field);
		assertEquals(sheep.getName(), field.getText().toString());
		assertEquals(sheep.getGender() == 1, dialog.findViewById(R.id.male_sign).getVisibility() == View.VISIBLE);
		field.setText("Dolly");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		host.frames(0.2);
		assertEquals("Dolly", sheep.getName());
		assertTrue(sheep.isNameVisible());
		assertEquals(stars - 1, scene.hud.getHappyPoints());

		// an empty name is no name: the label goes, and the iron is paid
		ShopGuiTest.use(host, scene, IRON, sheep);
		dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.name_field)).setText(" ");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		host.frames(0.2);
		assertEquals("", sheep.getName());
		assertFalse(sheep.isNameVisible());
		assertEquals(stars - 2, scene.hud.getHappyPoints());

		// Back cancels the dialog and refunds the iron
		ShopGuiTest.use(host, scene, IRON, sheep);
		assertEquals(stars - 3, scene.hud.getHappyPoints());
		host.frames(0.2);
		host.key(KeyEvent.KEYCODE_BACK);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(stars - 2, scene.hud.getHappyPoints());
	}
}
