/*
 * Builds clickable menu entries for a scene-graph menu. The base item keeps enabled and selected
 * flags and, in initWithTarget, looks up a callback method on a target by reflection; activate
 * later calls that method. Subclasses change only how the item looks: a sprite item draws one of
 * three images, a label item zooms on press and greys out when disabled, a font item builds its
 * label from class-wide font settings, and a toggle item shows one of several child items and
 * steps to the next on each activation. The menu is expected to call selected, unselected and
 * activate in that order as a touch begins, ends or is cancelled.
 */
package com.hg.android.cocos2d;

import static com.hg.android.cocos2d.CCTypes.ccWHITE;
import static com.hg.android.cocos2d.support.CGPointExtension.ccp;

import android.graphics.Typeface;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.CoreGraphics.CGGeometry.CGPoint;
import com.hg.android.CoreGraphics.CGGeometry.CGRect;
import com.hg.android.CoreGraphics.CGGeometry.CGSize;
import com.hg.android.CoreGraphics.ResHandler;
import com.hg.android.CoreTypes.NSObject;
import com.hg.android.cocos2d.CCActionInterval.CCScaleTo;
import com.hg.android.cocos2d.CCProtocols.CCLabelProtocol;
import com.hg.android.cocos2d.CCProtocols.CCRGBAProtocol;
import com.hg.android.cocos2d.CCTypes.ccColor3B;

import java.lang.reflect.Method;
import java.util.ArrayList;

public class CCMenuItem extends CCNode {
	protected boolean isEnabled_;
	protected boolean isSelected_;
	/**
	 * Public method found on the target's class for the selector name; stays null when no target
	 * or selector was given, so activate does nothing.
	 */
	protected Method invocation;
	/**
	 * True when the method found takes no parameters, so activate calls it without arguments
	 * instead of passing this item.
	 */
	protected boolean isVoidSelector; 
	protected Object target;

	public static class CCMenuItemImage extends CCMenuItemSprite {
		public static CCMenuItemImage itemFromNormalImage(String normalImage, String selectedImage) {
			CCMenuItemImage ret = new CCMenuItemImage();
			ret.initFromNormalImage(normalImage, selectedImage, null, null, null);
			return ret;
		}

		public static <T extends CCNode & CCRGBAProtocol> CCMenuItemImage itemFromNormalSprite(T normalSprite, T selectedSprite) {
			CCMenuItemImage ret = new CCMenuItemImage();
			ret.initFromNormalSprite(normalSprite, selectedSprite, null, null, null);
			return ret;
		}
		
		/**
		 * Loads each path as a sprite; the disabled image is optional and stays null when its path
		 * is null, in which case the sprite item draws the normal image while disabled.
		 */
		public void initFromNormalImage(String normalImage, String selectedImage, String disabledImage, Object rec, String selector) {
			CCSprite normalSprite = CCSprite.spriteWithFile(normalImage);
			CCSprite selectedSprite = CCSprite.spriteWithFile(selectedImage);
			CCSprite disabledSprite = null;
			
			if(disabledImage != null) 
				disabledSprite = CCSprite.spriteWithFile(disabledImage);
			
			initFromNormalSprite(normalSprite, selectedSprite, disabledSprite, rec, selector);
		}

		public static CCMenuItemImage itemFromNormalImage(String normalImage, String selectedImage, Object rec, String selector) {
			CCMenuItemImage ret = new CCMenuItemImage();
			ret.initFromNormalImage(normalImage, selectedImage, null, rec, selector);
			return ret;
		}

		public static <T extends CCNode & CCRGBAProtocol> CCMenuItemImage itemFromNormalSprite(T normalSprite, T selectedSprite, Object rec, String selector) {
			CCMenuItemImage ret = new CCMenuItemImage();
			ret.initFromNormalSprite(normalSprite, selectedSprite, null, rec, selector);
			return ret;
		}

		public static CCMenuItemImage itemFromNormalImage(String normalImage, String selectedImage, String disabledImage) {
			CCMenuItemImage ret = new CCMenuItemImage();
			ret.initFromNormalImage(normalImage, selectedImage, disabledImage, null, null);
			return ret;
		}

		public static <T extends CCNode & CCRGBAProtocol> CCMenuItemImage itemFromNormalSprite(T normalSprite, T selectedSprite, T disabledSprite, Object rec, String selector) {
			CCMenuItemImage ret = new CCMenuItemImage();
			ret.initFromNormalSprite(normalSprite, selectedSprite, disabledSprite, rec, selector);
			return ret;
		}

		public static CCMenuItemImage itemFromNormalImage(String normalImage, String selectedImage, String disabledImage, Object rec, String selector) {
			CCMenuItemImage ret = new CCMenuItemImage();
			ret.initFromNormalImage(normalImage, selectedImage, disabledImage, rec, selector);
			return ret;
		}
	}
	
	/**
	 * Holds three image nodes that are never added as children; draw paints exactly one of them
	 * according to the flags. Color and opacity are read from the normal image but written to
	 * every image present.
	 */
	public static class CCMenuItemSprite extends CCMenuItem implements CCRGBAProtocol {
		protected CCNode normalImage_;
		protected CCNode selectedImage_;
		protected CCNode disabledImage_;
		
		@Override
		public ccColor3B color() {
			// The cast holds because the setters only accept nodes that implement CCRGBAProtocol.
			return ((CCRGBAProtocol)normalImage_).color();
		}

		@Override
		public void dealloc() {
			if(normalImage_ != null)
				normalImage_.release();
			if(selectedImage_ != null)
				selectedImage_.release();
			if(disabledImage_ != null)
				disabledImage_.release();
			
			super.dealloc();
		}
		
		public CCNode disabledImage() {
			return disabledImage_;
		}

		/**
		 * Enabled items show the selected or normal image; disabled items fall back to the normal
		 * image when no disabled image was set.
		 */
		@Override
		public void draw() {
			if(isEnabled_) {
				if(isSelected_) {
		            selectedImage_.draw();
		        } else { // normal        
		            normalImage_.draw();
		        }
			} else {
			    if(disabledImage_ != null) {
			        disabledImage_.draw();
			    } else { // normal        
			        normalImage_.draw();
			    }
			}
		}

		public static <T extends CCNode & CCRGBAProtocol> CCMenuItemSprite itemFromNormalSprite(T normalSprite, T selectedSprite) {
			CCMenuItemSprite ret = new CCMenuItemSprite();
			ret.initFromNormalSprite(normalSprite, selectedSprite, null, null, null);
			return ret;
		}

		/**
		 * Allocating through NSObject.alloc lets a subclass of the sprite item reuse these
		 * factories and get an instance of its own type.
		 */
		public static <T extends CCNode & CCRGBAProtocol, S extends CCMenuItemSprite> S itemFromNormalSprite(Class<S> classType, T normalSprite, T selectedSprite) {
			S ret = NSObject.alloc(classType);
			ret.initFromNormalSprite(normalSprite, selectedSprite, null, null, null);
			return ret;
		}

		public static <T extends CCNode & CCRGBAProtocol> CCMenuItemSprite itemFromNormalSprite(T normalSprite, T selectedSprite, Object rec, String selector) {
			CCMenuItemSprite ret = new CCMenuItemSprite();
			ret.initFromNormalSprite(normalSprite, selectedSprite, null, rec, selector);
			return ret;
		}

		public static <T extends CCNode & CCRGBAProtocol, S extends CCMenuItemSprite> S itemFromNormalSprite(Class<S> classType, T normalSprite, T selectedSprite, Object rec, String selector) {
			S ret = NSObject.alloc(classType);
			ret.initFromNormalSprite(normalSprite, selectedSprite, null, rec, selector);
			return ret;
		}
		
		public static <T extends CCNode & CCRGBAProtocol> CCMenuItemSprite itemFromNormalSprite(T normalSprite, T selectedSprite, T disabledSprite, Object rec, String selector) {
			CCMenuItemSprite ret = new CCMenuItemSprite();
			ret.initFromNormalSprite(normalSprite, selectedSprite, disabledSprite, rec, selector);
			return ret;
		}

		public static <T extends CCNode & CCRGBAProtocol, S extends CCMenuItemSprite> S itemFromNormalSprite(Class<S> classType, T normalSprite, T selectedSprite, T disabledSprite, Object rec, String selector) {
			S ret = NSObject.alloc(classType);
			ret.initFromNormalSprite(normalSprite, selectedSprite, disabledSprite, rec, selector);
			return ret;
		}

		/**
		 * The callback is resolved first, then the images are stored. normalSprite must not be
		 * null, because the item's content size is copied from it.
		 */
		public <T extends CCNode & CCRGBAProtocol> void initFromNormalSprite(T normalSprite, T selectedSprite, T disabledSprite, Object rec, String selector) {
			super.initWithTarget(rec, selector);

			setNormalImage(normalSprite);
			setSelectedImage(selectedSprite);
			setDisabledImage(disabledSprite);
			
			setContentSize(normalImage_.contentSize());
		}

		public CCNode normalImage() {
			return normalImage_;
		}

		@Override
		public int opacity() {
			return ((CCRGBAProtocol)normalImage_).opacity();
		}

		@Override
		public void reloadTextures() {
			super.reloadTextures();
			if(normalImage_ != null)
				normalImage_.reloadTextures();
			if(disabledImage_ != null)
				disabledImage_.reloadTextures();
			if(selectedImage_ != null)
				selectedImage_.reloadTextures();
		}

		public CCNode selectedImage() {
			return selectedImage_;
		}

		@Override
		public void setColor(ccColor3B color) {
			setColor(color.r, color.g, color.b);
		}

		/**
		 * The new image is retained before the old one is released, so passing the image already
		 * held never drops its count to zero in between.
		 */
		public <T extends CCNode & CCRGBAProtocol> void setDisabledImage(T disabledImage) {
			if(disabledImage != null)
				disabledImage.retain();
			if(disabledImage_ != null)
				disabledImage_.release();
			disabledImage_ = disabledImage;
		}

		public <T extends CCNode & CCRGBAProtocol> void setNormalImage(T normalImage) {
			if(normalImage != null)
				normalImage.retain();
			if(normalImage_ != null)
				normalImage_.release();
			normalImage_ = normalImage;
		}

		@Override
		public void setOpacity(int opacity) {
			((CCRGBAProtocol)normalImage_).setOpacity(opacity);
			((CCRGBAProtocol)selectedImage_).setOpacity(opacity);
			if(disabledImage_ != null)
				((CCRGBAProtocol)disabledImage_).setOpacity(opacity);
		}

		@Override
		public void setOpacityModifyRGB(boolean value) {
		}
		
		public <T extends CCNode & CCRGBAProtocol> void setSelectedImage(T selectedImage) {
			if(selectedImage != null)
				selectedImage.retain();
			if(selectedImage_ != null)
				selectedImage_.release();
			selectedImage_ = selectedImage;
		}

		@Override
		public void setColor(int r, int g, int b) {
			((CCRGBAProtocol)normalImage_).setColor(r, g, b);
			((CCRGBAProtocol)selectedImage_).setColor(r, g, b);
			if(disabledImage_ != null)
				((CCRGBAProtocol)disabledImage_).setColor(r, g, b);
		}
	}
	
	public static class CCMenuItemLabel extends CCMenuItem implements CCRGBAProtocol {
		CCNode label_;
		/**
		 * Label color saved when the item is disabled and put back when it is enabled again.
		 */
		ccColor3B colorBackup = new ccColor3B();
		ccColor3B disabledColor_ = new ccColor3B();
		/**
		 * Scale recorded when the press zoom starts; unselected and activate return to it.
		 */
		float originalScale_;

		public static <T extends CCNode & CCLabelProtocol & CCRGBAProtocol> CCMenuItemLabel itemWithLabel(T label, Object target, String selector) {
			CCMenuItemLabel ret = new CCMenuItemLabel();
			ret.initWithLabel(label, target, selector);
			return ret;
		}

		/**
		 * Stopping the zoom and restoring the scale before firing the callback leaves the item at
		 * its normal size even if the press animation had not finished.
		 */
		@Override
		public void activate() {
			if(isEnabled_) {
				stopAllActions();
				setScale(originalScale_);
				super.activate();
			}
		}

		@Override
		public ccColor3B color() {
			return ((CCRGBAProtocol)label_).color();
		}

		@Override
		public void dealloc() {
			label_.release();
			super.dealloc();
		}

		public ccColor3B disabledColor() {
			return disabledColor_;
		}

		@Override
		public void draw() {
			label_.draw();
		}

		public boolean doesOpacityModifyRGB() {
			return false;
		}

		/**
		 * Starts with scale 1, a white backup color and a mid-grey disabled color of 126 for each
		 * channel; setLabel then sets the content size from the label.
		 */
		public <T extends CCNode & CCLabelProtocol & CCRGBAProtocol> void initWithLabel(T label, Object target, String selector) {
			super.initWithTarget(target, selector);
			
			originalScale_ = 1;
			colorBackup.set(ccWHITE);
			disabledColor_.set(126, 126, 126);
			setLabel(label);
		}

		@SuppressWarnings("unchecked")
		public <T extends CCNode & CCLabelProtocol & CCRGBAProtocol> T label() {
			return (T) label_;
		}

		@Override
		public int opacity() {
			return ((CCRGBAProtocol)label_).opacity();
		}

		@Override
		public void reloadTextures() {
			super.reloadTextures();
			if(label_ != null)
				label_.reloadTextures();
		}

		@Override
		public void selected() {
			if(isEnabled_) {
				// Only enabled items change state or animate.
				super.selected();
				
				stopActionByTag(kZoomActionTag);
				
				// The current scale becomes the rest size; for a scale of 1 the label grows to 1.2
				// over 0.1 seconds. Tagging the action lets the next press or release stop it
				// first.
				originalScale_ = scale(); 
				CCScaleTo zoomAction = (CCScaleTo) CCScaleTo.actionWithDuration(CCScaleTo.class, 0.1f, originalScale_ * 1.2f);
				zoomAction.setTag(kZoomActionTag);
				runAction(zoomAction);
			}
		}

		@Override
		public void setColor(ccColor3B color) {
			setColor(color.r, color.g, color.b);
		}

		public void setDisabledColor(ccColor3B color) {
			disabledColor_.r = color.r;
			disabledColor_.g = color.g;
			disabledColor_.b = color.b;
		}

		@Override
		public void setIsEnabled(boolean enabled) {
			// Colors change only when the flag actually flips, so repeated calls with the same
			// value never overwrite the saved color. For example, a red label turns grey when
			// disabled and red again when enabled.
			if(isEnabled_ != enabled) {
				if(!enabled) {
					colorBackup.set(((CCRGBAProtocol)label_).color());
					((CCRGBAProtocol)label_).setColor(disabledColor_);
				} else {
					((CCRGBAProtocol)label_).setColor(colorBackup);
				}
			}
			super.setIsEnabled(enabled);
		}

		/**
		 * Releases the previous label, if any, and retains the new one; label must not be null,
		 * since its content size becomes the item's.
		 */
		public <T extends CCNode & CCLabelProtocol & CCRGBAProtocol> void setLabel(T label) {
			if(label_ != null)
				label_.release();
			
			label_ = label;
			label_.retain();

			setContentSize(label_.contentSize());
		}
		
		@Override
		public void setOpacity(int opacity) {
			((CCRGBAProtocol)label_).setOpacity(opacity);
		}
		
		@Override
		public void setOpacityModifyRGB(boolean value) {
		}

		/**
		 * The content size is recomputed because the new text can change the label's size.
		 */
		public void setString(String label) {
			((CCLabelProtocol)label_).setString(label);
			setContentSize(label_.contentSize());
		}

		@Override
		public void unselected() {
			if(isEnabled_) {
				super.unselected();
				
				stopActionByTag(kZoomActionTag);
				
				// Animates back to the scale saved in selected, again tagged so it can be stopped.
				CCScaleTo zoomAction = (CCScaleTo) CCScaleTo.actionWithDuration(CCScaleTo.class, 0.1f, originalScale_);
				zoomAction.setTag(kZoomActionTag);
				runAction(zoomAction);
			}
		}

		@Override
		public void setColor(int r, int g, int b) {
			((CCRGBAProtocol)label_).setColor(r, g, b);
		}
	}
	
	/**
	 * Font name and size are static, shared by every font item; changing them affects only items
	 * created afterwards.
	 */
	public static class CCMenuItemFont extends CCMenuItemLabel {
	    public static String fontName(String name) {
	    	return _fontName;
	    }

	    public static int fontSize() {
	        return _fontSize;
	    }

	    public static CCMenuItemFont itemFromString(String value, Object target, String selector) {
	    	CCMenuItemFont ret = new CCMenuItemFont();
	    	ret.initFromString(value, target, selector);
	    	return ret;
	    }

	    public static void setFontName(String fontName) {
	    	if(_fontNameRelease) {
	    		_fontName = null;
	    	}
	        _fontName = fontName;
	        _fontNameRelease = true;
	    }

	    public static void setFontSize(int fontSize) {
	    	_fontSize = fontSize;
	    }
	    
		public void initFromString(String value, Object target, String selector) {
		    Typeface tf = null;
		    try {
		    	// Looks for the font file under "fonts/" in the app assets; any failure is
		    	// swallowed and leaves tf null.
		    	tf = Typeface.createFromAsset(ResHandler.getContext().getAssets(), "fonts/" + _fontName + ".ttf");
		    } catch(Exception e) {}
			
			// Falls back to Typeface.DEFAULT when the asset could not be loaded; the size is read
			// once, at creation.
			CCLabelTTF label = CCLabelTTF.labelWithString(value, tf == null ? Typeface.DEFAULT : tf, _fontSize);
			super.initWithLabel(label, target, selector);
		}
		
	    public static CCMenuItemFont itemFromString(String value) {
	    	CCMenuItemFont ret = new CCMenuItemFont();
	    	ret.initFromString(value, null, null);
	    	return ret;
	    }
	}
	
	/**
	 * Keeps a list of sub-items and shows the current one as its only tagged child. Color and
	 * opacity are stored locally and pushed to every sub-item.
	 */
	public static class CCMenuItemToggle extends CCMenuItem implements CCRGBAProtocol {
		ArrayList<CCMenuItem> subItems_;
		int selectedIndex_;
		ccColor3B color_ = new ccColor3B();
		int opacity_;

		public static CCMenuItemToggle itemWithTarget(Object target, String selector, CCMenuItem... items) {
			CCMenuItemToggle ret = new CCMenuItemToggle();
			ret.initWithTarget(target, selector, items);
			return ret;
		}

		@Override
		public void activate() {
			if(isEnabled_) {		
				// Moves to the next sub-item and wraps around: with three items, index 2 becomes
				// 0. The index changes before super.activate, so the callback already sees the new
				// selection.
				setSelectedIndex((selectedIndex_ + 1) % subItems_.size());
			}
			super.activate();
		}

		@Override
		public ccColor3B color() {
			return color_;
		}

	    @Override
		public void dealloc() {
	    	subItems_.clear();
	    	super.dealloc();
		}

		/**
		 * Copies the items up to the first null; at least one item is needed, since index 0 is
		 * selected at once.
		 */
		public void initWithTarget(Object target, String selector, CCMenuItem... items) {
			super.initWithTarget(target, selector);

			subItems_ = new ArrayList<CCMenuItem>(2);
			for(CCMenuItem item : items) {
				if(item == null)
					break;
				
				subItems_.add(item);
			}
			
			// The sentinel differs from 0, so the change check in setSelectedIndex lets the first
			// item be shown even though the field starts at 0.
			selectedIndex_ = Integer.MAX_VALUE;
			setSelectedIndex(0);
		}

		@Override
		public int opacity() {
			return opacity_;
		}
		
		@Override
		public void reloadTextures() {
			super.reloadTextures();
			if(subItems_ != null)
				for (CCMenuItem item : subItems_)
					item.reloadTextures();
		}

		@Override
		public void selected() {
			super.selected();
			((CCMenuItem) subItems_.get(selectedIndex_)).selected();
		}

		public int selectedIndex() {
			return selectedIndex_;
		}

		public CCMenuItem selectedItem() {
			return subItems_.get(selectedIndex_);
		}

		@Override
		public void setColor(ccColor3B color) {
			setColor(color.r, color.g, color.b);
		}

		@Override
		public void setIsEnabled(boolean enabled) {
			// Enabled state is pushed to every sub-item, so a label sub-item greys out along with
			// the toggle.
			super.setIsEnabled(enabled);
			int count = subItems_.size();
			
			for(int i = 0; i < count; i++)
				 (subItems_.get(i)).setIsEnabled(enabled);
		}

		@Override
		public void setOpacity(int opacity) {
			opacity_ = opacity;
			int count = subItems_.size();
			
			for(int i = 0; i < count; i++)
				 ((CCRGBAProtocol)subItems_.get(i)).setOpacity(opacity);
		}

		@Override
		public void setOpacityModifyRGB(boolean value) {
		}
		
		/**
		 * The index must lie within subItems_. The previous child is removed without cleanup, the
		 * new item is added under the same tag, the toggle takes the item's size and the item is
		 * centered in it: a 100 by 40 item goes to (50, 20).
		 */
		public void setSelectedIndex(int i) {
			if(i != selectedIndex_) {
				selectedIndex_ = i;

				removeChildByTag(kCurrentItem, false);
				
				CCMenuItem item = subItems_.get(selectedIndex_);
				addChild(item, 0, kCurrentItem);
				CGSize s = item.contentSize();
				setContentSize(s);
				item.setPosition(s.width / 2, s.height / 2);
			}
		}

		/**
		 * Replaces the list only; the child on screen and selectedIndex_ stay as they were until
		 * setSelectedIndex is called with a different index.
		 */
		public void setSubItems(ArrayList<CCMenuItem> items) {
			subItems_ = items;
		}

		public ArrayList<CCMenuItem> subItems() {
			return subItems_;
		}

		@Override
		public void unselected() {
			super.unselected();
			// Forwards the release to the visible sub-item, matching selected.
			subItems_.get(selectedIndex_).unselected();
		}
		
		@Override
		public void setColor(int r, int g, int b) {
			color_.set(r, g, b);
			int count = subItems_.size();
			
			for(int i = 0; i < count; i++)
				 ((CCRGBAProtocol)subItems_.get(i)).setColor(r, g, b);
		}
	}
	
	/**
	 * Default font size for font items, used by _fontSize.
	 */
	public static final int kItemSize = 32;

	/**
	 * Fixed tag values that single out the zoom action of a label item and the visible child of a
	 * toggle item.
	 */
	protected static final int kZoomActionTag = -1061138430;

	protected static final int kCurrentItem = -1061138431;

    protected static int _fontSize = kItemSize;
    protected static String _fontName = "Marker Felt";
    protected static boolean _fontNameRelease;

	public static CCMenuItem itemWithTarget(Object target, String selector) {
		CCMenuItem ret = new CCMenuItem();
		ret.initWithTarget(target, selector);
		return ret;
	}

	/**
	 * Calls the resolved method only while enabled: one-parameter methods receive this item and
	 * no-argument methods receive nothing. Any exception from the call is logged, not rethrown.
	 */
	public void activate() {
		if(isEnabled_) {
			if(invocation != null) {
				try {
					if(isVoidSelector) {
						invocation.invoke(target, (Object[])null);
					} else {
						invocation.invoke(target, this);
					}
				} catch(Exception e) {
					CCMacros.CCLOGERROR("Cannot invoke " + invocation, e);
				}
			}
		}
	}

	@Override
	public void dealloc() {
		invocation = null;
		super.dealloc();
	}

	/**
	 * Empty hook; subclasses may override it to follow a drag.
	 */
	public void dragToPoint(CGPoint dragToPoint) {
	}

	/**
	 * Plain init is rejected, so every item must be set up through initWithTarget or a subclass
	 * initializer that calls it.
	 */
	@Override
	public void init() {
		throw new java.lang.IllegalStateException("MenuItemInit: Init not supported. Use InitFromString");
	}

	/**
	 * Initializes the node, centers the anchor and, when both target and selector are given, looks
	 * for a public method with one Object parameter, then a public method with none. If neither
	 * exists, IllegalArgumentException is thrown; without a target or selector the item has no
	 * callback.
	 */
	public void initWithTarget(Object target, String selector) {
		super.init();
		
		anchorPoint_ = ccp(0.5f, 0.5f);
		
		if(target != null && selector != null) {
			try {
				this.target = target;
				invocation = target.getClass().getMethod(selector, Object.class);
				isVoidSelector = false;
			} catch(NoSuchMethodException e)  {
				try {
					invocation = target.getClass().getMethod(selector, (Class<?>[])null);
					isVoidSelector = true;
				} catch(NoSuchMethodException ex) {
					throw new IllegalArgumentException(ex);
				}
			}
		}
		
		isEnabled_ = true;
		isSelected_ = false;
	}

	public boolean isEnabled() {
		return isEnabled_;
	}

	public boolean isSelected() {
		return isSelected_;
	}

	/**
	 * Bounding box in the parent's coordinates, using the anchor: position (100, 50), size 40 by
	 * 20 and anchor 0.5 give origin (80, 40) with size 40 by 20.
	 */
	public CGRect rect() {
		return CGGeometry.CGRectMake(position.x - contentSize_.width * anchorPoint_.x, position.y - contentSize_.height * anchorPoint_.y, contentSize_.width, contentSize_.height);
	}
	
	public void selected() {
		isSelected_ = true;
	}

	public void setIsEnabled(boolean bEnabled) {
		isEnabled_ = bEnabled;
	}
	
	public void unselected() {
		isSelected_ = false;
	}
}
