/*
 * Instant cocos2d action that applies a name confirmed in the naming dialog. When started on its
 * target, it calls setName on the dialog's sheep and shows the name only if setName returned true,
 * then plays the branding iron sound and haptic effect.
 */
package com.hg.cloudsandsheep.shop;

import com.hg.android.CoreTypes.NSObject;
import com.hg.android.cocos2d.CCActionInstant;
import com.hg.cloudsandsheep.hapticlayer.HapticPlayer;
import com.hg.cloudsandsheep.sound.Sounds;

final class SetSheepNameAction extends CCActionInstant {
	final QueueNameChangeTask task;
	final String name;
	
	SetSheepNameAction(QueueNameChangeTask queueNameChangeTask, String name) {
		super();
		task = queueNameChangeTask;
		this.name = name;
	}

	@Override
	public void startWithTarget(NSObject aTarget) {
		super.startWithTarget(aTarget);
		if(task.listener.dialog.sheep.setName(name)) {
			task.listener.dialog.sheep.setNameVisible(true);
		}
		Sounds.getInstance().playSoundRandom(Sounds.LIST_BRANDING_IRON, 
				false, task.listener.dialog.sheep, 1, 0, 90);
		HapticPlayer.createWithEffectId(26, 
				44, 44, 4, 0).play();
	}
}
