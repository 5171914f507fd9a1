/*
 * Runs a full-screen debug dialog that copies the shared Settings singleton into form fields, lets
 * a tester edit them, and writes them back. The expected sequence is: construct, call
 * prepareValues (which pauses the CCDirector and fills the Device tab and every field), show, then
 * OK or Cancel. OK parses each field back into Settings and calls triggerUpdate; Cancel drops the
 * edits. Either way the dismissal reaches onDismiss, which resumes sound and the director. The
 * Sound tab is separate: choosing a sound group in the spinner rebuilds a row of buttons, and each
 * button plays one sound of that group.
 */
package com.hg.cloudsandsheep.debug;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TableRow;
import android.widget.TextView;

import com.hg.android.CoreGraphics.ResHandler;
import com.hg.android.cocos2d.CCDirector;
import com.hg.cloudsandsheep.R;
import com.hg.cloudsandsheep.Settings;
import com.hg.cloudsandsheep.sound.Sounds;

/**
 * One instance serves as its own click, dismiss and spinner-selection listener, so every callback
 * below can reach the dialog's views through findViewById.
 */
public class DebugMenu extends Dialog implements View.OnClickListener, DialogInterface.OnDismissListener, AdapterView.OnItemSelectedListener {

	public static final int DIALOG_DEBUG_MENU = 2000;

	public DebugMenu(Context context) {
		// Uses the platform full-screen, no-title theme, so the dialog covers the whole game view.
		super(context, android.R.style.Theme_NoTitleBar_Fullscreen);
		int layout = R.layout.debug_menu;
        // The content view has to be set before any findViewById call below, or every lookup
        // returns null.
        this.setContentView( layout );
        // Registering itself means every way of closing the dialog, not only the two buttons, ends
        // in onDismiss and resumes the game.
        this.setOnDismissListener(this);

        Button okButton = (Button) findViewById(R.id.debugMenuOkButton);
        // The buttons are looked up defensively: if the layout lacks one, no listener is attached
        // and the constructor still completes.
        if(okButton != null) {
        	okButton.setOnClickListener(this);
        }
        Button cancelButton = (Button) findViewById(R.id.debugMenuCancelButton);
        if(cancelButton != null) {
        	cancelButton.setOnClickListener(this);
        }

        TabHost tabHost = (TabHost) findViewById(R.id.debugMenuTabHost);
        // setup() must run before addTab on a TabHost that is not hosted by a TabActivity. The
        // layout must contain this TabHost, because there is no null check here.
        tabHost.setup();
        tabHost.addTab(tabHost.newTabSpec("Device").setIndicator("Device").setContent(R.id.debugMenuTabDevice));
        // The tab tag is "Map" but its label reads "Pasture"; only the label is shown to the user.
        tabHost.addTab(tabHost.newTabSpec("Map").setIndicator("Pasture").setContent(R.id.debugMenuTabMap));
        tabHost.addTab(tabHost.newTabSpec("Sheep").setIndicator("Sheep").setContent(R.id.debugMenuTabSheep));
        tabHost.addTab(tabHost.newTabSpec("Optics").setIndicator("Optics").setContent(R.id.debugMenuTabOptics));
        tabHost.addTab(tabHost.newTabSpec("Controls").setIndicator("Controls").setContent(R.id.debugMenuTabControls));
        tabHost.addTab(tabHost.newTabSpec("Sound").setIndicator("Sound").setContent(R.id.debugMenuTabSound));


        setSpinnerValue(R.id.debugMenuSoundOrganisationDropDown, Sounds.GROUP_LIST_NAMES, 0);
        Spinner soundOrg = (Spinner) findViewById(R.id.debugMenuSoundOrganisationDropDown);
        soundOrg.setOnItemSelectedListener(this);
	}

    /**
     * Trims the text and turns commas into dots before parsing, so "1,5" gives 1.5. Any
     * NumberFormatException is logged and def is returned; for example "" or "abc" both yield def.
     */
    private float parseFloat(String s, float def) {
    	float result;
    	try {
    		result = Float.parseFloat(s.trim().replace(",", "."));
    	} catch (NumberFormatException e) {
    		Log.e("C&S", "Cannot parse float Value: " + s, e);
    		result = def;
    	}
    	return result;
    }

    /**
     * Only trims before parsing, so " 12 " gives 12, while "1.5" or "1,5" throws inside, is
     * logged, and returns def.
     */
    private int parseInt(String s, int def) {
    	int result;
    	try {
    		result = Integer.parseInt(s.trim());
    	} catch (NumberFormatException e) {
    		Log.e("C&S", "Cannot parse integer Value: " + s, e);
    		result = def;
    	}
    	return result;
    }

    /**
     * Writes a checkbox state, logging a warning instead of failing when the id is not in the
     * layout.
     */
    private void setCheckboxValue(int id, boolean value) {
    	CheckBox box = (CheckBox) findViewById(id);
		if(box != null) {
			box.setChecked(value);
		} else {
			Log.w("C&S", "Cannot find CheckBox: " + id);
		}
    }

    /**
     * Writes text into an edit field by id; a missing field is logged and skipped.
     */
    private void setEditTextValue(int id, String value) {
    	EditText text = (EditText) findViewById(id);
		if(text != null) {
			text.setText(value);
		} else {
			Log.w("C&S", "Cannot find EditText: " + id);
		}
    }

    /**
     * Copies every field back into Settings. Each parse passes the current setting as its
     * fallback, so a blank or malformed entry leaves that value unchanged. Checkboxes are read
     * with no null check, so each listed id must exist in the layout.
     */
    private void updateValues() {
		Settings s = Settings.getInstance();

		// Float fields go through parseFloat, so a decimal comma such as "0,8" is accepted here
		// but not in integer fields.
		s.pastureWidthFactor = parseFloat(((EditText)findViewById(R.id.debugMenuMapWidth)).getText().toString(), s.pastureWidthFactor);
		// Count fields use parseInt. Typing "10.0" keeps the old count, because the decimal point
		// makes integer parsing fail.
		s.pastureSheepCount = parseInt(((EditText)findViewById(R.id.debugMenuMapSheepCount)).getText().toString(), s.pastureSheepCount);
		s.pastureCloudCount = parseInt(((EditText)findViewById(R.id.debugMenuMapCloudCount)).getText().toString(), s.pastureCloudCount);
		s.pasturePropCount = parseInt(((EditText)findViewById(R.id.debugMenuMapPropCount)).getText().toString(), s.pasturePropCount);
		s.pasturePropOddsPerScreen = parseFloat(((EditText)findViewById(R.id.debugMenuMapPropOdds)).getText().toString(), s.pasturePropOddsPerScreen);
		s.pastureWindSpeed = parseFloat(((EditText)findViewById(R.id.debugMenuMapWindSpeed)).getText().toString(), s.pastureWindSpeed);

		s.pastureCloudChanceSmallSat = parseFloat(((EditText)findViewById(R.id.debugMenuMapCloudChanceSat)).getText().toString(), s.pastureCloudChanceSmallSat);
		s.pastureCloudChanceBigSat = parseFloat(((EditText)findViewById(R.id.debugMenuMapCloudChanceBigSat)).getText().toString(), s.pastureCloudChanceBigSat);
		s.pastureCloudChanceShadow = parseFloat(((EditText)findViewById(R.id.debugMenuMapCloudChanceShadow)).getText().toString(), s.pastureCloudChanceShadow);
		s.pastureCloudChanceRain = parseFloat(((EditText)findViewById(R.id.debugMenuMapCloudChanceRain)).getText().toString(), s.pastureCloudChanceRain);
		s.pastureCloudChanceThunder = parseFloat(((EditText)findViewById(R.id.debugMenuMapCloudChanceThunder)).getText().toString(), s.pastureCloudChanceThunder);

		// Booleans come straight from isChecked and have no fallback path.
		s.pastureCloudHasWindloop = ((CheckBox)findViewById(R.id.debugMenuMapCloudHasWindloop)).isChecked();
		s.pasturePropsSpawnTrees = ((CheckBox)findViewById(R.id.debugMenuMapPropsSpawnTrees)).isChecked();

		s.animationPauseControls = ((CheckBox)findViewById(R.id.debugMenuOpticAnimationPause)).isChecked();
		s.debugFrameFactor = parseFloat(((EditText)findViewById(R.id.debugMenuOpticFrameFactor)).getText().toString(), s.debugFrameFactor);
		s.sheepNamesVisible = ((CheckBox)findViewById(R.id.debugMenuOpticSheepNames)).isChecked();
		s.debugDisplayFPS = ((CheckBox)findViewById(R.id.debugMenuOpticDisplayFPS)).isChecked();
		s.debugAlwaysShowAchievement = ((CheckBox)findViewById(R.id.debugMenuOpticShowAchievementAlways)).isChecked();

		s.debugPathfinding = ((CheckBox)findViewById(R.id.debugMenuOpticPathfinding)).isChecked();
		
		s.soundsReverseStereo = ((CheckBox)findViewById(R.id.debugMenuSoundReverseStereo)).isChecked();
		s.soundsShockedSoundsOnlyOnRelease = ((CheckBox)findViewById(R.id.debugMenuSoundShockedSoundsOnlyOnRelease)).isChecked();

		s.controlsAccelFactor = parseFloat(((EditText)findViewById(R.id.debugMenuControlsAccelFactor)).getText().toString(), s.controlsAccelFactor);
		s.controlsAccelScale = parseFloat(((EditText)findViewById(R.id.debugMenuControlsAccelScale)).getText().toString(), s.controlsAccelScale);
		s.controlsLiftFingerDistance = parseFloat(((EditText)findViewById(R.id.debugMenuControlsLiftFingerDistance)).getText().toString(), s.controlsLiftFingerDistance);
		s.controlsLiftGroundFactor = parseFloat(((EditText)findViewById(R.id.debugMenuControlsLiftGroundFactor)).getText().toString(), s.controlsLiftGroundFactor);
		s.controlsLiftSpeedLimit = parseFloat(((EditText)findViewById(R.id.debugMenuControlsLiftSpeedLimit)).getText().toString(), s.controlsLiftSpeedLimit);

		s.sheepRollFriction = parseFloat(((EditText)findViewById(R.id.debugMenuSheepRollFriction)).getText().toString(), s.sheepRollFriction);
		s.sheepRollSpeedMin = parseFloat(((EditText)findViewById(R.id.debugMenuSheepRollMinSpeed)).getText().toString(), s.sheepRollSpeedMin);
		s.sheepRollSpeedStartFactor = parseFloat(((EditText)findViewById(R.id.debugMenuSheepRollCharge)).getText().toString(), s.sheepRollSpeedStartFactor);
		s.sheepRollSpeedStartConstant = parseFloat(((EditText)findViewById(R.id.debugMenuSheepRollStartSpeed)).getText().toString(), s.sheepRollSpeedStartConstant);

		s.sheepFlashTime = parseFloat(((EditText)findViewById(R.id.debugMenuSheepFlashTime)).getText().toString(), s.sheepFlashTime);
		s.sheepTimeLightningPassFactor = parseFloat(((EditText)findViewById(R.id.debugMenuSheepTimeLightningPassFactor)).getText().toString(), s.sheepTimeLightningPassFactor);
		s.sheepLightningRadius = parseFloat(((EditText)findViewById(R.id.debugMenuSheepLightningRadius)).getText().toString(), s.sheepLightningRadius);
		// Integer field: a fractional entry such as "3.5" falls back to the current charge count.
		s.sheepMaxLightningCharges = parseInt(((EditText)findViewById(R.id.debugMenuSheepMaxLightningCharges)).getText().toString(), s.sheepMaxLightningCharges);

		s.cloudAirFriction = parseFloat(((EditText)findViewById(R.id.debugMenuCloudAirFriction)).getText().toString(), s.cloudAirFriction);
		s.cloudSpeedLimit = parseFloat(((EditText)findViewById(R.id.debugMenuCloudSpeedLimit)).getText().toString(), s.cloudSpeedLimit);
		s.cloudMergeMinTimeToExist = parseFloat(((EditText)findViewById(R.id.debugMenuCloudMergeTimeToExist)).getText().toString(), s.cloudMergeMinTimeToExist);

		// The two split-count bounds are parsed independently; each keeps its own old value on bad
		// input.
		s.cloudSplitSplittedCloudsMax = parseInt(((EditText)findViewById(R.id.debugMenuCloudSplitCloudsMax)).getText().toString(), s.cloudSplitSplittedCloudsMax);
		s.cloudSplitSplittedCloudsMin = parseInt(((EditText)findViewById(R.id.debugMenuCloudSplitCloudsMin)).getText().toString(), s.cloudSplitSplittedCloudsMin);

		s.cloudSplitMinDirectionChanges = parseInt(((EditText)findViewById(R.id.debugMenuCloudSplitMinDirectionChanges)).getText().toString(), s.cloudSplitMinDirectionChanges);
		s.cloudSplitMinMoveDistance = parseFloat(((EditText)findViewById(R.id.debugMenuCloudSplitMinMoveDistance)).getText().toString(), s.cloudSplitMinMoveDistance);

		s.cloudSplitTimeReset = parseFloat(((EditText)findViewById(R.id.debugMenuCloudSplitTimeReset)).getText().toString(), s.cloudSplitTimeReset);
		s.cloudSplitTimeResetCounter = parseFloat(((EditText)findViewById(R.id.debugMenuCloudSplitTimeResetCounter)).getText().toString(), s.cloudSplitTimeResetCounter);

		s.cloudSplitMaxTimeToComplete = parseFloat(((EditText)findViewById(R.id.debugMenuCloudSplitMaxTime)).getText().toString(), s.cloudSplitMaxTimeToComplete);
		s.cloudSplitMinTimeToComplete = parseFloat(((EditText)findViewById(R.id.debugMenuCloudSplitMinTime)).getText().toString(), s.cloudSplitMinTimeToComplete);

		s.sheepHungerLoss = parseFloat(((EditText)findViewById(R.id.debugMenuSheepHungerLoss)).getText().toString(), s.sheepHungerLoss);
		s.sheepSocialLoss = parseFloat(((EditText)findViewById(R.id.debugMenuSheepSocialLoss)).getText().toString(), s.sheepSocialLoss);
		s.sheepEnergyLoss = parseFloat(((EditText)findViewById(R.id.debugMenuSheepEnergyLoss)).getText().toString(), s.sheepEnergyLoss);
		s.sheepHeatGain = parseFloat(((EditText)findViewById(R.id.debugMenuSheepHeatGain)).getText().toString(), s.sheepHeatGain);

		// Called once, after every field has been assigned, instead of after each field.
		s.triggerUpdate();
    }

	/**
	 * Dispatches on the view id. OK applies the edits, then closes; Cancel only closes, discarding
	 * whatever was typed.
	 */
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.debugMenuOkButton:
			// updateValues runs before dismiss, so Settings already holds the new values by the
			// time onDismiss resumes the director.
			updateValues();
			this.dismiss();
			break;
		case R.id.debugMenuCancelButton:
			this.dismiss();
			break;
		}
	}

	/**
	 * Undoes the pause applied in prepareValues by resuming sound and the CCDirector. It runs for
	 * every dismissal, whichever button or key caused it.
	 */
	public void onDismiss(DialogInterface dialog) {
		Sounds.getInstance().onGameResume();
		CCDirector.sharedDirector().resume();
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		if(parent.getId() == R.id.debugMenuSoundOrganisationDropDown) {
			ViewGroup group = (ViewGroup) findViewById(R.id.debugMenuSoundVerticalButtonGroup);
			// Old buttons are cleared first, so switching groups replaces the row instead of
			// appending to it.
			group.removeAllViews();
			int[] sounds = Sounds.getInstance().getListForId(position);
			// A null list leaves the group empty, with no buttons.
			if(sounds != null) {
				// One listener is shared by all buttons. It reads the sound id from the clicked
				// view's tag instead of capturing a value per button; views without an Integer tag
				// are ignored.
				View.OnClickListener playSoundListener = new View.OnClickListener() {
					public void onClick(View v) {
						if(v.getTag() instanceof Integer) {
							int sound = (Integer) v.getTag();
							Sounds.getInstance().playDebugSound(sound);
						}
					}
				};
				// Creates one button per sound, labelled with its index in the list. For example,
				// a three-sound group gives buttons "0", "1" and "2", whose tags hold sounds[0],
				// sounds[1] and sounds[2].
				for(int i=0; i<sounds.length; i++) {
					Button b = new Button(getContext());
					// The tag carries the sound id that playDebugSound receives when this button
					// is clicked.
					b.setTag(new Integer(sounds[i]));
					b.setText(""+i);
					b.setOnClickListener(playSoundListener);
					group.addView(b);
				}
			}
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		// Clears the entire TableRow that contains the button group, which also removes the group
		// itself along with any sibling views in that row.
		if(parent.getId() == R.id.debugMenuSoundOrganisationDropDown) {
			ViewGroup group = (ViewGroup) findViewById(R.id.debugMenuSoundVerticalButtonGroup);
			TableRow parentRow = (TableRow) group.getParent();
			parentRow.removeAllViews();
		}
	}

	/**
	 * Pauses the director first, so the game stays frozen while values are shown and edited;
	 * onDismiss is the matching resume. Then it builds the Device tab text and copies every
	 * setting into its field.
	 */
	public void prepareValues(Context context) {
		CCDirector.sharedDirector().pause();

		String debugInfo = "";
		debugInfo += "Device Info: \n";
		debugInfo += "\t MANUFACTURER: " + android.os.Build.MANUFACTURER + "\n";
		debugInfo += "\t MODEL: " + android.os.Build.MODEL + "\n";
		debugInfo += "\t PRODUCT: " + android.os.Build.PRODUCT + "\n";
		debugInfo += "\t DEVICE: " + android.os.Build.DEVICE + "\n";
		debugInfo += "\t Board: " + android.os.Build.BOARD + "\n";
		debugInfo += "\t Brand: " + android.os.Build.BRAND + "\n";
		debugInfo += "\t CPU_ABI: " + android.os.Build.CPU_ABI + "\n";
		debugInfo += "\t Display: " + android.os.Build.DISPLAY + "\n";
		debugInfo += "\t Fingerprint: " + android.os.Build.FINGERPRINT + "\n";
		// CODENAME and RELEASE are joined with a space on one line, followed by the numeric API
		// level on the next.
		debugInfo += "\t Version: " + android.os.Build.VERSION.CODENAME + " " + android.os.Build.VERSION.RELEASE + "\n";
		debugInfo += "\t API-Level: " + android.os.Build.VERSION.SDK_INT + "\n";
		debugInfo += "\n";

		debugInfo += "Memory Info: " + "\n";
		// Runtime and native-heap figures are in bytes. Integer division by 1024 truncates to
		// whole kilobytes, so 1536 bytes shows as 1 kB.
		debugInfo += "\t Max VM Memory: " + (java.lang.Runtime.getRuntime().maxMemory()/1024) + "kB \n";
		debugInfo += "\t Total Memory: " + (java.lang.Runtime.getRuntime().totalMemory()/1024) + "kB\n";
		debugInfo += "\t Free Memory: " + (java.lang.Runtime.getRuntime().freeMemory()/1024) + "kB\n";
		debugInfo += "\t Native Heap Size: " + (android.os.Debug.getNativeHeapSize()/1024) + "kB\n";
		debugInfo += "\t Native Heap Allocated: " + (android.os.Debug.getNativeHeapAllocatedSize()/1024) + "kB\n";
		debugInfo += "\t Native Heap Free: " + (android.os.Debug.getNativeHeapFreeSize()/1024) + "kB\n";

		TextView deviceInfoView = (TextView) findViewById(R.id.debugMenuDeviceInfo);
		// The info text is only set when the view exists; otherwise the collected string is
		// discarded.
		if(deviceInfoView != null) {
			deviceInfoView.setText(debugInfo);
		}

		Settings s = Settings.getInstance();

		// Each value is turned into text by string concatenation, which yields Java's default form
		// (a float 1.0f becomes "1.0"). That text parses back unchanged in updateValues, so
		// pressing OK without edits writes the same values back.
		setEditTextValue(R.id.debugMenuMapWidth, "" + s.pastureWidthFactor);
		setEditTextValue(R.id.debugMenuMapSheepCount, "" + s.pastureSheepCount);
		setEditTextValue(R.id.debugMenuMapCloudCount, "" + s.pastureCloudCount);
		setEditTextValue(R.id.debugMenuMapPropCount, "" + s.pasturePropCount);
		setEditTextValue(R.id.debugMenuMapPropOdds, "" + s.pasturePropOddsPerScreen);
		setEditTextValue(R.id.debugMenuMapWindSpeed, "" + s.pastureWindSpeed);

		setEditTextValue(R.id.debugMenuMapCloudChanceSat, "" + s.pastureCloudChanceSmallSat);
		setEditTextValue(R.id.debugMenuMapCloudChanceBigSat, "" + s.pastureCloudChanceBigSat);
		setEditTextValue(R.id.debugMenuMapCloudChanceShadow, "" + s.pastureCloudChanceShadow);
		setEditTextValue(R.id.debugMenuMapCloudChanceRain, "" + s.pastureCloudChanceRain);
		setEditTextValue(R.id.debugMenuMapCloudChanceThunder, "" + s.pastureCloudChanceThunder);

		// Checkbox states mirror the boolean settings that updateValues reads back with isChecked.
		setCheckboxValue(R.id.debugMenuMapCloudHasWindloop, s.pastureCloudHasWindloop);
		setCheckboxValue(R.id.debugMenuMapPropsSpawnTrees, s.pasturePropsSpawnTrees);

		setCheckboxValue(R.id.debugMenuOpticAnimationPause, s.animationPauseControls);
		setEditTextValue(R.id.debugMenuOpticFrameFactor, "" + s.debugFrameFactor);
		setCheckboxValue(R.id.debugMenuOpticSheepNames, s.sheepNamesVisible);
		setCheckboxValue(R.id.debugMenuOpticDisplayFPS, s.debugDisplayFPS);
		setCheckboxValue(R.id.debugMenuOpticShowAchievementAlways, s.debugAlwaysShowAchievement);

		setCheckboxValue(R.id.debugMenuOpticPathfinding, s.debugPathfinding);

		setEditTextValue(R.id.debugMenuControlsAccelFactor, "" + s.controlsAccelFactor);
		setEditTextValue(R.id.debugMenuControlsAccelScale, "" + s.controlsAccelScale);
		setEditTextValue(R.id.debugMenuControlsLiftFingerDistance, "" + s.controlsLiftFingerDistance);
		setEditTextValue(R.id.debugMenuControlsLiftGroundFactor, "" + s.controlsLiftGroundFactor);
		setEditTextValue(R.id.debugMenuControlsLiftSpeedLimit, "" + s.controlsLiftSpeedLimit);

		setEditTextValue(R.id.debugMenuSheepRollFriction, "" + s.sheepRollFriction);
		setEditTextValue(R.id.debugMenuSheepRollMinSpeed, "" + s.sheepRollSpeedMin);
		setEditTextValue(R.id.debugMenuSheepRollCharge, "" + s.sheepRollSpeedStartFactor);
		setEditTextValue(R.id.debugMenuSheepRollStartSpeed, "" + s.sheepRollSpeedStartConstant);

		setEditTextValue(R.id.debugMenuSheepFlashTime, "" + s.sheepFlashTime);
		setEditTextValue(R.id.debugMenuSheepTimeLightningPassFactor, "" + s.sheepTimeLightningPassFactor);
		setEditTextValue(R.id.debugMenuSheepLightningRadius, "" + s.sheepLightningRadius);
		setEditTextValue(R.id.debugMenuSheepMaxLightningCharges, "" + s.sheepMaxLightningCharges);

		setEditTextValue(R.id.debugMenuCloudAirFriction, "" + s.cloudAirFriction);
		setEditTextValue(R.id.debugMenuCloudSpeedLimit, "" + s.cloudSpeedLimit);
		setEditTextValue(R.id.debugMenuCloudMergeTimeToExist, "" + s.cloudMergeMinTimeToExist);
		// Integer settings appear without a decimal point (for example "4"), which matches what
		// parseInt accepts when they are read back.
		setEditTextValue(R.id.debugMenuCloudSplitCloudsMax, "" + s.cloudSplitSplittedCloudsMax);
		setEditTextValue(R.id.debugMenuCloudSplitCloudsMin, "" + s.cloudSplitSplittedCloudsMin);
		setEditTextValue(R.id.debugMenuCloudSplitMinDirectionChanges, "" + s.cloudSplitMinDirectionChanges);
		setEditTextValue(R.id.debugMenuCloudSplitMinMoveDistance, "" + s.cloudSplitMinMoveDistance);
		setEditTextValue(R.id.debugMenuCloudSplitTimeReset, "" + s.cloudSplitTimeReset);
		setEditTextValue(R.id.debugMenuCloudSplitTimeResetCounter, "" + s.cloudSplitTimeResetCounter);
		setEditTextValue(R.id.debugMenuCloudSplitMaxTime, "" + s.cloudSplitMaxTimeToComplete);
		setEditTextValue(R.id.debugMenuCloudSplitMinTime, "" + s.cloudSplitMinTimeToComplete);

		setCheckboxValue(R.id.debugMenuSoundReverseStereo, s.soundsReverseStereo);
		setCheckboxValue(R.id.debugMenuSoundShockedSoundsOnlyOnRelease, s.soundsShockedSoundsOnlyOnRelease);

		// These four follow the same round trip as the other float fields: written here as text
		// and parsed back with parseFloat on OK.
		setEditTextValue(R.id.debugMenuSheepHungerLoss, "" + s.sheepHungerLoss);
		setEditTextValue(R.id.debugMenuSheepSocialLoss, "" + s.sheepSocialLoss);
		setEditTextValue(R.id.debugMenuSheepEnergyLoss, "" + s.sheepEnergyLoss);
		setEditTextValue(R.id.debugMenuSheepHeatGain, "" + s.sheepHeatGain);
	}

	/**
	 * Builds an ArrayAdapter over the given names using the platform's simple spinner layouts and
	 * the context returned by ResHandler.getContext(). It then selects the index given by
	 * selection. A missing spinner id is logged and skipped.
	 */
	public void setSpinnerValue(int id, String[] values, int selection) {
		Spinner spinner = (Spinner) findViewById(id);
		ArrayAdapter<String> adapter;
		if(spinner != null) {
			adapter = new ArrayAdapter<String>(ResHandler.getContext(), android.R.layout.simple_spinner_item, values);
	        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	        spinner.setAdapter(adapter);
	        // selection indexes into values; the constructor passes 0, the first group name.
	        spinner.setSelection(selection);
		} else {
			Log.w("C&S", "Cannot find Spinner: " + id);
		}
	}
}
