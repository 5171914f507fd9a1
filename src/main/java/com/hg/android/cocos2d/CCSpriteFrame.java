/*
 * Describes one sprite's region of a texture, kept both in pixels and in points, along with a
 * rotation flag, a pixel offset and an original pixel size, and retains the texture it refers to.
 * The factories create a frame and call the matching init. The two-argument init converts the
 * point rect to pixels and forwards it with no rotation, a zero offset, and the rect's own size as
 * the original size. setTexture retains the texture and dealloc releases it.
 */
package com.hg.android.cocos2d;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.CoreGraphics.CGGeometry.CGPoint;
import com.hg.android.CoreGraphics.CGGeometry.CGRect;
import com.hg.android.CoreGraphics.CGGeometry.CGSize;
import com.hg.android.CoreTypes.NSObject;

/**
 * CCSpriteFrame类用于存储精灵的矩形区域、像素矩形、旋转标志、偏移、原始尺寸以及绑定的CCTexture2D信息。
 */
public class CCSpriteFrame extends NSObject {
    protected CCTexture2D texture_;
    protected CGRect rect_ = new CGRect();
    protected CGRect rectInPixels_ = new CGRect();
    protected boolean rotated_;
    protected CGPoint offsetInPixels_ = new CGPoint();

    protected CGSize originalSizeInPixels_ = new CGSize();

    public static CCSpriteFrame frameWithTexture(CCTexture2D texture, CGRect rect) {
        CCSpriteFrame spriteFrame = new CCSpriteFrame();
        spriteFrame.initWithTexture(texture, rect);
        return spriteFrame;
    }

    @Override
    public void dealloc() {
        CCMacros.CCLOGINFO("cocos2d: deallocing " + this);
        // Balances the retain taken in setTexture.
        texture_.release();

        super.dealloc();
    }

    public static CCSpriteFrame frameWithTexture(CCTexture2D texture, CGRect rect, boolean rotated,
            CGPoint offset, CGSize originalSize) {
        CCSpriteFrame spriteFrame = new CCSpriteFrame();
        spriteFrame.initWithTexture(texture, rect, rotated, offset, originalSize);
        return spriteFrame;
    }

    /**
     * A single static scratch rect shared by all frames; each two-argument init overwrites it
     * before forwarding.
     */
    private static CGRect __rectCache = new CGRect();

    public void initWithTexture(CCTexture2D texture, CGRect rect) {
        CCMacros.CC_RECT_POINTS_TO_PIXELS(rect, __rectCache);
        initWithTexture(texture, __rectCache, false, CGGeometry.CGPointZero, __rectCache.size);
    }

    public void initWithTexture(CCTexture2D texture, CGRect rect, boolean rotated,
            CGPoint offset, CGSize originalSize) {
        super.init();

        setTexture(texture);
        rectInPixels_.set(rect);
        // rect_ is derived from the pixel rect, so both fields describe the same region in
        // different units.
        CCMacros.CC_RECT_PIXELS_TO_POINTS(rect, rect_);
        this.rotated_ = rotated;
        offsetInPixels_.set(offset);
        originalSizeInPixels_.set(originalSize);
    }

    public CGRect rect() {
        return rect_;
    }

    public CGPoint offsetInPixels() {
        return offsetInPixels_;
    }

    public CGSize originalSizeInPixels() {
        return originalSizeInPixels_;
    }

    public CCTexture2D texture() {
        return texture_;
    }

    public CGRect rectInPixels() {
        return rectInPixels_;
    }

    public boolean rotated() {
        return rotated_;
    }

    public void setRect(CGRect rect) {
        // Replaces the reference and leaves rectInPixels_ untouched, so the caller must keep both
        // rects consistent.
        this.rect_ = rect;
    }

    public void setRectInPixels(CGRect rectInPixels) {
        this.rectInPixels_ = rectInPixels;
    }

    public void setRotated(boolean rotated) {
        this.rotated_ = rotated;
    }

    public void setOffsetInPixels(CGPoint offsetInPixels_) {
        // Copies the coordinates into the existing point instead of storing the caller's object.
        this.offsetInPixels_.x = offsetInPixels_.x;
        this.offsetInPixels_.y = offsetInPixels_.y;
    }

    public void setOriginalSizeInPixels(CGSize originalSizeInPixels_) {
        this.originalSizeInPixels_ = originalSizeInPixels_;
    }

    public void setTexture(CCTexture2D texture_) {
        // Retaining the new texture before releasing the old one keeps the count above zero when
        // the same texture is set again.
        if (texture_ != null) texture_.retain();
        if (this.texture_ != null) this.texture_.release();
        this.texture_ = texture_;
    }

    public String toString() {
        return "<" + getClass().getName() + " = "
        + this.hashCode() + " | TextureName="
        + texture_.name()
        + ", Rect = (" + rect_.origin.x + "," + rect_.origin.y + "," + rect_.size.width + "," + rect_.size.height + ")>";
    }
}
