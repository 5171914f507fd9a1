package com.hg.cloudsandsheep.shop;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import com.hg.cloudsandsheep.MainGroup;
import com.hg.cloudsandsheep.R;
import com.hg.cloudsandsheep.objects.sheep.Sheep;
import com.hg.cloudsandsheep.scenes.PastureScene;

/**
 * This private helper class is a runnable task that shows the dialog for
 * entering the new name of the tagged sheep when using the branding iron.
 */
class NameDialogTask implements Runnable {
	final ItemPack0.BrandingIron iron;
	final MainGroup group;
	final Sheep sheep;
	final PastureScene scene;
	
	/**
	 * Created anew on each run().
	 */
	AlertDialog.Builder dialogBuilder;
	
	/**
	 * The constructor
	 * 
	 * @param brandingIron an instance of the corresponding shop item
	 * @param main an instance of the main group for displaying the dialog
	 * @param tagSheep the sheep to which this branding iron is applied
	 * @param scene an instance of the current pasture scene
	 */
	NameDialogTask(ItemPack0.BrandingIron brandingIron, MainGroup main,
			Sheep tagSheep, PastureScene scene) {
	
		iron = brandingIron;
		group = main;
		sheep = tagSheep;
		this.scene = scene;
	}

	@Override
	public void run() {
		// Must run on the UI thread, since it inflates views and shows a dialog.
		LayoutInflater inflater = (LayoutInflater) group.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.branding_iron_dialog, (ViewGroup) group.findViewById(R.id.branding_iron_root));
        dialogBuilder = MainGroup.createAlertDialogBuilder(group);
        dialogBuilder.setView(layout);
        final EditText nameField = (EditText) layout.findViewById(R.id.name_field);
        nameField.setText(sheep.getName());
        // The current name is preselected, so typing replaces it.
        nameField.selectAll();
        
        ImageView maleSignImage = (ImageView) layout.findViewById(R.id.male_sign);
        ImageView femaleSignImage = (ImageView) layout.findViewById(R.id.female_sign);
        // Gender 1 shows the male sign. Any other value shows the female sign.
        if (sheep.getGender() == 1) {
        	maleSignImage.setVisibility(View.VISIBLE);
        	femaleSignImage.setVisibility(View.GONE);
        } else {
        	maleSignImage.setVisibility(View.GONE);
        	femaleSignImage.setVisibility(View.VISIBLE);
        }
        
        dialogBuilder.setTitle(R.string.sheep_name);
        dialogBuilder.setPositiveButton(R.string.confirm_sheep_name, 
        		new ConfirmNameClickListener(this, nameField));
        // Both the give-up button and cancelling refund the price. A button click dismisses
        // without cancelling, so only one of the two refunds runs.
        dialogBuilder.setNegativeButton(R.string.give_up, new DismissRewardListener(this));
        dialogBuilder.setOnCancelListener(new CancelRewardListener(this));
        dialogBuilder.create().show();		
	}
}
