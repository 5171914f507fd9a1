/*
 * Holds the running actions for one target, with the current index and action, and paused and
 * locked flags; the list starts empty with capacity for four actions.
 */
package com.hg.android.cocos2d;

import com.hg.android.CoreTypes.NSObject;

import java.util.ArrayList;

class tHashElement {
    ArrayList<CCAction> elements;
    NSObject target;
    int index;
    CCAction action;
    boolean paused, locked;
    
    public tHashElement() {
    	elements = new ArrayList(4);
    	target = null;
    	index = 0;
    	action = null;
    	paused = false;
    	locked = false;
    }
}
