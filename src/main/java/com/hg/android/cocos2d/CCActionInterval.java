/*
 * Time-based actions that change a target over a fixed duration: the base step() adds up elapsed
 * seconds and passes update() a progress value clamped to at most 1, and each subclass turns that
 * progress into sprite frames, color, opacity, visibility, scale, position or rotation.
 * startWithTarget() records the target's starting values that update() interpolates from, so it
 * must run before the first step or update. CCSequence, CCSpawn, CCRepeat and CCReverseTime pass
 * startWithTarget, update and stop on to inner actions and map their own progress onto each inner
 * action's progress. Factories allocate the requested class with NSObject.alloc and call the
 * matching init, and copy(Object) copies the argument's fields into this after the parent's
 * fields.
 */
package com.hg.android.cocos2d;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.CoreTypes.NSCopying;
import com.hg.android.CoreTypes.NSObject;

import java.util.ArrayList;

/**
 * Base for actions whose result depends only on the fraction of the duration that has passed, so
 * subclasses implement update(float) instead of step(float).
 */
public class CCActionInterval extends CCAction.CCFiniteTimeAction implements NSCopying {
  /**
   * Seconds that step() has added up since the last start; isDone() compares it with duration_.
   */
  protected float elapsed_;
  /**
   * Makes the first step after a start report progress 0 and ignore its dt, so update(0) is
   * applied before any movement.
   */
  protected boolean firstTick_;


  /**
   * Works for subclasses without their own factory, such as CCDelayTime and CCFadeIn, because the
   * init call here only sets the duration.
   */
  @SuppressWarnings("unchecked")
  public static <T extends CCActionInterval> T actionWithDuration(Class<T> type, float d) {
    T action = (T) NSObject.alloc(type);
    action.initWithDuration(d);
    return action;
  }
 
  /**
   * Copies the parent's fields first, then the elapsed time and first-tick flag, from the given
   * object into this one.
   */
  protected void copy(Object obj) {
    CCActionInterval copy = (CCActionInterval) obj;
    super.copy(copy);
    this.elapsed_ = copy.elapsed_;
    this.firstTick_ = copy.firstTick_;
  }
  
  public float elapsed() {
    return elapsed_;
  }
  
  /**
   * The base class has no amplitude, so both the getter and setSetAmplitudeRate throw.
   */
  public float getAmplitudeRate() {
    throw new UnsupportedOperationException("IntervalAction (Amplitude): Abstract class needs implementation");
  }
  
  /**
   * Left empty; initWithDuration reaches the parent's init through super.init().
   */
  public void init() {
  }

  public void initWithDuration(float d) {
    super.init();
    duration_ = d;

    // prevent division by 0
    if (duration_ == 0) {
      // With this tiny duration the first step still gives progress 0/MIN_VALUE = 0, and any later
      // positive dt gives a ratio far above 1 that step clamps to 1, so the action finishes on its
      // second step.
      duration_ = Float.MIN_VALUE;
    }

    elapsed_ = 0;
    firstTick_ = true;
  }

  /**
   * A zero-duration action is not done after its first step, because elapsed 0 is below
   * Float.MIN_VALUE.
   */
  public boolean isDone() {
    return (elapsed_ >= duration_);
  }

  /**
   * The base class has no reverse; subclasses that support one override this.
   */
  public CCActionInterval reverse() {
    return null;
  }
  
  public void setAmplitudeRate(float rate) {
    throw new UnsupportedOperationException("IntervalAction (Amplitude): Abstract class needs implementation");
  }

  /**
   * Resets the clock here as well as in init, so an action that is started again runs from the
   * beginning.
   */
  public void startWithTarget(NSObject t) {
    super.startWithTarget(t);
    elapsed_ = 0.0f;
    firstTick_ = true;
  }

  /**
   * Example: with duration 2 and steps of 0.016, the first call gives update(0) and the second
   * gives update(0.008). Once elapsed passes 2, the min keeps progress at 1.
   */
  public void step(float dt) {
    if (firstTick_) {
      firstTick_ = false;
      elapsed_ = 0;
    } else {
      elapsed_ += dt;
    }

    update(Math.min(1, elapsed_ / duration_));
  }
  
  /**
   * Steps a CCSprite target through the animation's frames in order, spreading them evenly over
   * the action's duration.
   */
  public static class CCAnimate extends CCActionInterval implements NSCopying {
    protected CCAnimation animation_;
    protected CCSpriteFrame origFrame;
    /**
     * When set, startWithTarget saves the frame shown at start and stop() shows it again.
     */
    protected boolean restoreOriginalFrame;

    @SuppressWarnings("unchecked")
    public static <T extends CCAnimate> T actionWithAnimation(Class<T> type, CCAnimation animation) {
      T action = (T) NSObject.alloc(type);
      action.initWithAnimation(animation, true);
      return action;
    }

    @SuppressWarnings("unchecked")
    public static <T extends CCAnimate> T actionWithAnimation(Class<T> type, CCAnimation animation, boolean restoreOriginal) {
      T action = (T) NSObject.alloc(type);
      action.initWithAnimation(animation, restoreOriginal);
      return action;
    }

    @SuppressWarnings("unchecked")
    public static <T extends CCAnimate> T actionWithDuration(Class<T> type, float duration, CCAnimation animation, boolean restoreOriginal) {
      T action = (T) NSObject.alloc(type);
      action.initWithDuration(duration, animation, restoreOriginal);
      return action;
    }

    public CCAnimation animation() {
      return animation_;
    }

    protected void copy(Object obj) {
      CCAnimate copy = (CCAnimate) obj;
      super.copy(copy);
      this.animation_ = copy.animation_;
      this.origFrame = copy.origFrame;
      this.restoreOriginalFrame = copy.restoreOriginalFrame;
    }

    public void dealloc() {
      animation_.release();
      if (origFrame != null) {
        origFrame.release();
      }

      super.dealloc();
    }

    public void initWithAnimation(CCAnimation animation) {
      initWithAnimation(animation, true);
    }
    
    public void initWithAnimation(CCAnimation animation, boolean restoreOriginalFrame) {
      // The duration is one pass through the frames: 8 frames with a 0.1 delay give 0.8 seconds.
      float singleDuration = animation.frames().size() * animation.delay();
      super.initWithDuration(singleDuration);
      this.restoreOriginalFrame = restoreOriginalFrame;
      setAnimation(animation);
      origFrame = null;
    }

    /**
     * Sets the duration directly, so the frames are spread over this time instead of frames times
     * delay.
     */
    public void initWithDuration(float duration, CCAnimation animation, boolean restoreOriginalFrame) {
      super.initWithDuration(duration);
      this.restoreOriginalFrame = restoreOriginalFrame;
      setAnimation(animation);
      origFrame = null;
    }

    public void setAnimation(CCAnimation animation) {
      animation_ = animation;
    }

    /**
     * The target must be a CCSprite, because the cast below and update() rely on it.
     */
    public void startWithTarget(NSObject t) {
      super.startWithTarget(t);
      CCSprite sprite = (CCSprite) target_;

      // Releases the frame kept from an earlier start before a new one may be recorded.
      if (origFrame != null) {
        origFrame.release();
      }

      if (restoreOriginalFrame) {
        origFrame = sprite.displayedFrame();
      }
    }

    public void stop() {
      // The saved frame is shown again before the parent's stop runs; the null check skips this
      // when no target was set.
      if (restoreOriginalFrame) {
        CCSprite sprite = (CCSprite) target_;
        if (sprite != null) {
          sprite.setDisplayFrame(origFrame);
        }
      }

      super.stop();
    }

    public void update(float time) {
      ArrayList<CCSpriteFrame> frames = animation_.frames();
      int numberOfFrames = frames.size();

      // Example: with 8 frames, progress 0.5 gives index 4, and progress 1 gives 8, which the
      // clamp below turns into the last index, 7.
      int idx = (int) (time * numberOfFrames);

      if (idx >= numberOfFrames) {
        idx = numberOfFrames - 1;
      }

      // Only a negative progress gives a negative index here, and in that case the frame is left
      // unchanged.
      if (idx < 0) {
        return;
      }

      CCSprite sprite = (CCSprite) target_;

      // Does not set the frame again when the sprite already shows it, so repeated updates within
      // the same frame slot do no work.
      if (sprite.isFrameDisplayed(frames.get(idx))) {
        return;
      }

      try {
        sprite.setDisplayFrame(frames.get(idx));
      } catch (ArrayIndexOutOfBoundsException e) {
        //ignore exception
      }
    }
    
    /**
     * Builds a new animation with the frames in reverse order and the same delay, and keeps this
     * action's duration and restore setting.
     */
    public CCActionInterval reverse() {
      ArrayList<CCSpriteFrame> oldFrames = animation_.frames();
      ArrayList<CCSpriteFrame> newFrames = new ArrayList<CCSpriteFrame>(oldFrames.size());

      for (int i = (oldFrames.size() - 1); i >= 0; i--) {
        CCSpriteFrame frame = oldFrames.get(i);
        newFrames.add(frame);
      }

      CCAnimation newAnim = CCAnimation.animationWithFrames(CCAnimation.class, newFrames, animation_.delay());
      // this.getClass() keeps the reversed action the same subclass as this one.
      return CCAnimate.actionWithDuration(this.getClass(), duration_, newAnim, restoreOriginalFrame);
    }
  }
  
  /**
   * Plays the inner action backwards by passing it 1 - progress.
   */
  public static class CCReverseTime extends CCActionInterval implements NSCopying {
    protected CCAction.CCFiniteTimeAction other;
    public static <T extends CCReverseTime> T actionWithAction(Class<T> type, CCAction.CCFiniteTimeAction action) {
      T reverseTime = NSObject.alloc(type);
      reverseTime.initWithAction(action);
      return reverseTime;
    }
    
    public void dealloc() {
      other.release();

      super.dealloc();
    }

    /**
     * Takes its duration from the inner action and retains that action; dealloc releases it.
     */
    public void initWithAction(CCAction.CCFiniteTimeAction action) {
      super.initWithDuration(action.duration());
      other = (CCAction.CCFiniteTimeAction) action.retain();
    }

    public void startWithTarget(NSObject t) {
      super.startWithTarget(t);
      // The inner action is started on the same target, so it records its own starting values
      // before update() drives it.
      other.startWithTarget(target_);
    }
    
    public void stop() {
      other.stop();
      super.stop();
    }
    
    public void update(float time) {
      other.update(1f - time);
    }
    
    /**
     * Reversing a time reversal gives the inner action forward again, as a copy.
     */
    public CCActionInterval reverse() {
      return (CCActionInterval) other.copy();
    }
  }
  
  /**
   * Waits for its duration without changing the target, for example as padding inside a sequence
   * or spawn.
   */
  public static class CCDelayTime extends CCActionInterval implements NSCopying {
    public void update(float time) {
      //ignore
    }
    
    public CCActionInterval reverse() {
      // A delay is its own reverse: same class, same duration.
      return CCActionInterval.actionWithDuration(this.getClass(), duration());
    }
  }
  
  /**
   * Adds the given amount to each color channel over the duration, relative to the color the
   * target has at start.
   */
  public static class CCTintBy extends CCActionInterval implements NSCopying {
    protected int deltaR, deltaG, deltaB;
    protected int fromR, fromG, fromB;
    
    @SuppressWarnings("unchecked")
    public static <T extends CCTintBy> T actionWithDuration(Class<T> type, float t, int deltaR, int deltaG, int deltaB) {
      T action = (T) NSObject.alloc(type);
      action.initWithDuration(t, deltaR, deltaG, deltaB);
      return action;
    }

    protected void copy(Object obj) {
      CCTintBy copy = (CCTintBy) obj;
      super.copy(copy);
      this.deltaR = copy.deltaR;
      this.deltaG = copy.deltaG;
      this.deltaB = copy.deltaB;
      this.fromR = copy.fromR;
      this.fromG = copy.fromG;
      this.fromB = copy.fromB;
    }
    
    public void initWithDuration(float duration, int deltaRed, int deltaGreen, int deltaBlue) {
      super.initWithDuration(duration);
      deltaR = deltaRed;
      deltaG = deltaGreen;
      deltaB = deltaBlue;
    }
    
    public void startWithTarget(NSObject t) {
      super.startWithTarget(t);
      // The target must implement CCRGBAProtocol, and its color at start becomes the base that the
      // deltas are added to.
      CCTypes.ccColor3B color = ((CCProtocols.CCRGBAProtocol) target_).color();
      fromR = color.r;
      fromG = color.g;
      fromB = color.b;
    }

    /**
     * Channels are truncated to int: a start of 100 with delta 50 gives 125 at progress 0.5.
     */
    public void update(float time) {
      ((CCProtocols.CCRGBAProtocol) target_).setColor((int)(fromR + deltaR * time), (int)(fromG + deltaG * time), (int)(fromB + deltaB * time));
    }

    public CCActionInterval reverse() {
      // Negating the deltas gives the color change back, starting from whatever color the target
      // has when the reversed action starts.
      return CCTintBy.actionWithDuration(this.getClass(), duration_, -deltaR, -deltaG, -deltaB);
    }
  }
  
  /**
   * Moves each color channel from its value at start to the given absolute value.
   */
  public static class CCTintTo extends CCActionInterval implements NSCopying {
    protected int toR, toG, toB;
    protected int fromR, fromG, fromB;
    
    @SuppressWarnings("unchecked")
    public static <T extends CCTintTo> T actionWithDuration(Class<T> type, float t, int red, int green, int blue) {
      T action = (T) NSObject.alloc(type);
      action.initWithDuration(t, red, green, blue);
      return action;
    }

    protected void copy(Object obj) {
      CCTintTo copy = (CCTintTo) obj;
      super.copy(copy);
      this.toR = copy.toR;
      this.toG = copy.toG;
      this.toB = copy.toB;
      this.fromR = copy.fromR;
      this.fromG = copy.fromG;
      this.fromB = copy.fromB;
    }
    
    public void initWithDuration(float t, int red, int green, int blue) {
      super.initWithDuration(t);
      toR = red;
      toG = green;
      toB = blue;
    }
    
    public void startWithTarget(NSObject t) {
      super.startWithTarget(t);
      CCTypes.ccColor3B color = ((CCProtocols.CCRGBAProtocol) target_).color();
      fromR = color.r;
      fromG = color.g;
      fromB = color.b;
    }

    /**
     * Example: from 200 to 100, progress 0.25 gives 200 + (-100 * 0.25) = 175.
     */
    public void update(float time) {
      ((CCProtocols.CCRGBAProtocol) target_).setColor((int) (fromR + (toR - fromR) * time), (int)(fromG + (toG - fromG) * time), (int)(fromB + (toB - fromB) * time));
    }
  }
  
  public static class CCFadeTo extends CCActionInterval implements NSCopying {
    protected int toOpacity;
    protected int fromOpacity;
    
    public static <T extends CCFadeTo> T actionWithDuration(Class<T> type, float time, int opacity) {
      T fadeTo = NSObject.alloc(type);
      fadeTo.initWithDuration(time, opacity);
      return fadeTo;
    }
    
    /**
     * Fades to full opacity 255 over half a second.
     */
    public static <T extends CCFadeTo> T in(Class<T> type) {
      T fadeTo = NSObject.alloc(type);
      fadeTo.initWithDuration(0.5f, 255);
      return fadeTo;
    }
    
    /**
     * Fades to opacity 0 over half a second.
     */
    public static <T extends CCFadeTo> T out(Class<T> type) {
      T fadeTo = NSObject.alloc(type);
      fadeTo.initWithDuration(0.5f, 0);
      return fadeTo;
    }

    protected void copy(Object obj) {
      CCFadeTo copy = (CCFadeTo) obj;
      super.copy(copy);
      this.toOpacity = copy.toOpacity;
      this.fromOpacity = copy.fromOpacity;
    }
    
    public void initWithDuration(float t, int opacity) {
      super.initWithDuration(t);
      toOpacity = opacity;    
    }
    
    public void startWithTarget(NSObject t) {
      super.startWithTarget(t);
      // The starting opacity is read at start, so the fade begins from whatever opacity the target
      // has at that moment.
      fromOpacity = ((CCProtocols.CCRGBAProtocol) target_).opacity();    
    }

    public void update(float time) {
      ((CCProtocols.CCRGBAProtocol) target_).setOpacity((int)(fromOpacity + (toOpacity - fromOpacity) * time));    
    }
  }
  
  /**
   * Sets opacity from 255 down to 0 no matter what the opacity was before: progress 0.5 gives
   * (int) 127.5 = 127.
   */
  public static class CCFadeOut extends CCActionInterval implements NSCopying {
    public void update(float time) {
      ((CCProtocols.CCRGBAProtocol) target_).setOpacity((int) ((1f - time) * 255f));
    }

    public CCActionInterval reverse() {
      // The reverse is a fade-in with the same duration.
      return CCActionInterval.actionWithDuration(CCFadeIn.class, duration_);
    }
  }

  public static class CCFadeIn extends CCActionInterval implements NSCopying {
    /**
     * Sets opacity from 0 up to 255, regardless of the starting opacity.
     */
    public void update(float time) {
      ((CCProtocols.CCRGBAProtocol) target_).setOpacity((int) (time * 255f));
    }

    public CCActionInterval reverse() {
      return CCActionInterval.actionWithDuration(CCFadeOut.class, duration_);
    }
  }
  
  /**
   * Switches a CCNode target's visibility on and off the given number of times over the duration.
   */
  public static class CCBlink extends CCActionInterval implements NSCopying {
    protected int times;
    
    @SuppressWarnings("unchecked")
    public static <T extends CCBlink> T actionWithDuration(Class<T> type, float duration, int blinks) {
      T action = (T) NSObject.alloc(type);
      action.initWithDuration(duration, blinks);
      return action;
    }

    protected void copy(Object obj) {
      CCBlink copy = (CCBlink) obj;
      super.copy(copy);
      this.times = copy.times;
    }
    
    public void initWithDuration(float duration, int blinks) {
      super.initWithDuration(duration);
      times = blinks;
    }

    /**
     * Each blink takes 1/times of the progress, and the node is hidden in the first half of each
     * slice and shown in the second half. Example: with 4 blinks, slice 0.25: progress 0.1 hides
     * and 0.2 shows. Once isDone() is true, the last call leaves visibility as it is.
     */
    public void update(float time) {
      if (! isDone()) {
        float slice = 1f / times;
        float m = time % slice;
        ((CCNode) target_).setVisible(m > (slice / 2.0f));
      }
    }

    public CCActionInterval reverse() {
      return CCBlink.actionWithDuration(this.getClass(), duration_, times);
    }
  }
  
  /**
   * Scales by a factor of the scale at start instead of to an absolute scale; the factor is stored
   * in endScaleX and endScaleY.
   */
  public static class CCScaleBy extends CCScaleTo implements NSCopying {
    public void startWithTarget(NSObject t) {
      // The parent sets delta to end minus start, and this step replaces it with start * factor -
      // start. Example: start 2, factor 1.5 gives delta 1 and a final scale of 3.
      super.startWithTarget(t);
      deltaX = startScaleX * endScaleX - startScaleX;
      deltaY = startScaleY * endScaleY - startScaleY;
    }

    public CCActionInterval reverse() {
      // this.getClass() keeps the result a CCScaleBy, so the reciprocal factors undo the scaling:
      // 1.5 gives 1/1.5.
      return CCScaleTo.actionWithDuration(this.getClass(), duration_, 1f / endScaleX, 1f / endScaleY);
    }
  }
  
  /**
   * Scales a CCNode target from its scale at start to the given scale on each axis, using the
   * start scale and delta set in startWithTarget.
   */
  public static class CCScaleTo extends CCActionInterval implements NSCopying {
    float scaleX, scaleY;
    float startScaleX, startScaleY;
    float endScaleX, endScaleY;
    float deltaX, deltaY;
    
    /**
     * A single scale value sets both axes.
     */
    public static <T extends CCScaleTo> T actionWithDuration(Class<T> type, float t, float s) {
      T scale = NSObject.alloc(type);
      scale.initWithDuration(t, s);
      return scale;
    }
    
    protected void copy(Object obj) {
      CCScaleTo copy = (CCScaleTo) obj;
      super.copy(copy);
      this.scaleX = copy.scaleX;
      this.scaleY = copy.scaleY;
      this.startScaleX = copy.startScaleX;
      this.startScaleY = copy.startScaleY;
      this.endScaleX = copy.endScaleX;
      this.endScaleY = copy.endScaleY;
      this.deltaX = copy.deltaX;
      this.deltaY = copy.deltaY;
    }

    public void initWithDuration(float duration, float s) {
      super.initWithDuration(duration);
      endScaleX = s;
      endScaleY = s;
    }
    
    public void startWithTarget(NSObject t) {
      super.startWithTarget(t);
      startScaleX = ((CCNode) target_).scaleX();
      startScaleY = ((CCNode) target_).scaleY();
      deltaX = endScaleX - startScaleX;
      deltaY = endScaleY - startScaleY;
    }
    
    public void update(float time) {
      ((CCNode) target_).setScaleX(startScaleX + deltaX * time);
      ((CCNode) target_).setScaleY(startScaleY + deltaY * time);
    }
    
    public static <T extends CCScaleTo> T actionWithDuration(Class<T> type, float duration, float sx, float sy) {
      T scale = NSObject.alloc(type);
      scale.initWithDuration(duration, sx, sy);
      return scale;
    }

    public void initWithDuration(float duration, float sx, float sy) {
      super.initWithDuration(duration);
      endScaleX = sx;
      endScaleY = sy;      
    }
  }
  
  /**
   * Takes an absolute destination and control points, and turns them into offsets from the
   * position at start so CCBezierBy's update can use them.
   */
  public static class CCBezierTo extends CCBezierBy {
    public void startWithTarget(NSObject t) {
      super.startWithTarget(t);
      // The subtraction changes the config object itself, which copy() shares by reference.
      config.controlPoint_1X = config.controlPoint_1X - startPositionX;
      config.controlPoint_1Y = config.controlPoint_1Y - startPositionY;
      config.controlPoint_2X = config.controlPoint_2X - startPositionX;
      config.controlPoint_2Y = config.controlPoint_2Y - startPositionY;
      config.endPositionX = config.endPositionX - startPositionX;
      config.endPositionY = config.endPositionY - startPositionY;
    }
  }
  
  /**
   * Moves a CCNode target along a cubic Bezier curve whose control points and end are offsets from
   * the position at start.
   */
  public static class CCBezierBy extends CCActionInterval implements NSCopying {
    protected float startPositionX, startPositionY;
    protected ccBezierConfig config;
    
    @SuppressWarnings("unchecked")
    public static <T extends CCBezierBy> T actionWithDuration(Class<T> type, float t, ccBezierConfig config) {
      T bezier = (T) NSObject.alloc(type);
      bezier.initWithDuration(t, config);
      return bezier;
    }

    protected void copy(Object obj) {
      CCBezierBy copy = (CCBezierBy) obj;
      super.copy(copy);
      this.startPositionX = copy.startPositionX;
      this.startPositionY = copy.startPositionY;
      this.config = copy.config;
    }
    
    public void initWithDuration(float t, ccBezierConfig c) {
      super.initWithDuration(t);
      config = c;
    }

    public void startWithTarget(NSObject t) {
      super.startWithTarget(t);
      CGGeometry.CGPoint pos = ((CCNode) target_).position;
      startPositionX = pos.x;
      startPositionY = pos.y;
    }

    public void update(float time) {        
      // The curve starts at offset 0, so progress 0 leaves the node where it started, and progress
      // 1 puts it at start plus the end offset.
      float x = ccBezierConfig.bezierat(0, config.controlPoint_1X, config.controlPoint_2X, config.endPositionX, time);
      float y = ccBezierConfig.bezierat(0, config.controlPoint_1Y, config.controlPoint_2Y, config.endPositionY, time);
      ((CCNode) target_).setPosition(startPositionX + x, startPositionY + y);
    }

    /**
     * Runs back along the same curve: with the new start at the old end, the new control points
     * are the old ones swapped and shifted by -end, and the new end is -end.
     */
    public CCActionInterval reverse() {
      ccBezierConfig config_ = new ccBezierConfig();
      config_.endPositionX = -config.endPositionX;
      config_.endPositionY = -config.endPositionY;

      config_.controlPoint_1X = config.controlPoint_2X + -config.endPositionX;
      config_.controlPoint_1Y = config.controlPoint_2Y + -config.endPositionY;
      config_.controlPoint_2X = config.controlPoint_1X + -config.endPositionX;
      config_.controlPoint_2Y = config.controlPoint_1Y + -config.endPositionY;

      return CCBezierBy.actionWithDuration(this.getClass(), duration(), config_);
    }
  }
  
  public static class ccBezierConfig {
    public float endPositionX, endPositionY;
    public float controlPoint_1X, controlPoint_1Y;
    public float controlPoint_2X, controlPoint_2Y;
    
    /**
     * Cubic Bezier value at parameter t for the four control values. Example: t = 0.5 gives 0.125a
     * + 0.375b + 0.375c + 0.125d.
     */
    static float bezierat(float a, float b, float c, float d, float t) {
      return (float) (Math.pow(1 - t, 3) * a + 3 * t * Math.pow(1 - t, 2) * b + 3 * Math.pow(t, 2) * (1 - t) * c + Math.pow(t, 3) * d);
    }
  }
  
  /**
   * Takes an absolute destination in deltaX/deltaY and turns it into an offset from the position
   * at start before the jump begins.
   */
  public static class CCJumpTo extends CCJumpBy implements NSCopying {
    public void startWithTarget(NSObject t) {
      super.startWithTarget(t);
      deltaX = deltaX - startPositionX;
      deltaY = deltaY - startPositionY;
    }
  }
  
  /**
   * Moves a CCNode target by an offset while adding the given number of parabolic hops of the
   * given height.
   */
  public static class CCJumpBy extends CCActionInterval implements NSCopying {
    protected float startPositionX, startPositionY;
    protected float deltaX, deltaY;
    protected float height;
    protected int jumps;
    
    @SuppressWarnings("unchecked")
    public static <T extends CCJumpBy> T actionWithDuration(Class<T> type, float duration, float dx, float dy, float h, int j) {
      T action = (T) NSObject.alloc(type);
      action.initWithDuration(duration, dx, dy, h, j);
      return action;
    }

    protected void copy(Object obj) {
      CCJumpBy copy = (CCJumpBy) obj;
      super.copy(copy);
      this.startPositionX = copy.startPositionX;
      this.startPositionY = copy.startPositionY;
      this.deltaX = copy.deltaX;
      this.deltaY = copy.deltaY;
      this.height = copy.height;
      this.jumps = copy.jumps;
    }
    
    public void initWithDuration(float duration, float dx, float dy, float h, int j) {
      super.initWithDuration(duration);
      deltaX = dx;
      deltaY = dy;
      height = h;
      jumps = j;
    }
    
    public static <T extends CCJumpBy> T actionWithDuration(Class<T> type, float duration, CGGeometry.CGPoint position, float height, int jumps) {
      return CCJumpBy.actionWithDuration(type, duration, position.x, position.y, height, jumps);
    }
    
    public void initWithDuration(float duration, CGGeometry.CGPoint position, float height, int jumps) {
      initWithDuration(duration, position.x, position.y, height, jumps);
    }
    
    public void startWithTarget(NSObject t) {
      super.startWithTarget(t);
      CGGeometry.CGPoint pos = ((CCNode) target_).position;
      startPositionX = pos.x;
      startPositionY = pos.y;
    }

    public void update(float time) {
      // parabolic jump
      float frac = (jumps * time) % 1;
      // 4 * frac * (1 - frac) is 0 at each hop's ends and 1 in its middle. Example: 2 jumps at
      // progress 0.25 give frac 0.5, the full height plus deltaY * 0.25; at 0.5 the node is back
      // on the straight line.
      float y = height * 4 * frac * (1 - frac);
      y += (deltaY * time);

      float x = deltaX * time;
      ((CCNode) target_).setPosition(startPositionX + x, startPositionY + y);
    }

    public CCActionInterval reverse() {
      // Negates the offset but keeps the height and number of jumps, so the hops still go up.
      return CCJumpBy.actionWithDuration(this.getClass(), duration_, -deltaX, -deltaY, height, jumps);
    }
  }
  
  /**
   * Moves a CCNode target by an offset, reusing CCMoveTo's delta interpolation with deltaX/deltaY
   * set directly.
   */
  public static class CCMoveBy extends CCMoveTo implements NSCopying {
    public void initWithDuration(float duration, CGGeometry.CGPoint position) {
      initWithDuration(duration, position.x, position.y);
    }
    
    public void initWithDuration(float duration, float dx, float dy) {
      // This one-argument super call reaches CCActionInterval's initWithDuration(float), so
      // endPosition stays unset and only the delta is stored.
      super.initWithDuration(duration);
      deltaX = dx;
      deltaY = dy;
    }
    
    public void startWithTarget(NSObject t) {
      // The parent's startWithTarget overwrites the delta with endPosition minus start, so the
      // offset is saved first and put back afterwards.
      float dx = deltaX;
      float dy = deltaY;
      super.startWithTarget(t);
      deltaX = dx;
      deltaY = dy;
    }

    public CCActionInterval reverse() {
      // this.getClass() makes the factory build a CCMoveBy, and the overridden
      // initWithDuration(float, float, float) stores the negated values as an offset.
      return CCMoveTo.actionWithDuration(this.getClass(), duration_,  -deltaX, -deltaY);
    }
  }
  
  /**
   * Moves a CCNode target in a straight line from its position at start to an absolute position.
   */
  public static class CCMoveTo extends CCActionInterval implements NSCopying {
    protected float endPositionX, endPositionY;
    protected float startPositionX, startPositionY;
    protected float deltaX, deltaY;
    
    @SuppressWarnings("unchecked")
    public static <T extends CCMoveTo> T actionWithDuration(Class<T> type, float duration, float x, float y) {
      T action = (T) NSObject.alloc(type);
      action.initWithDuration(duration, x, y);
      return action;
    }

    protected void copy(Object obj) {
      CCMoveTo copy = (CCMoveTo) obj;
      super.copy(obj);
      this.endPositionX = copy.endPositionX;
      this.endPositionY = copy.endPositionY;
      this.startPositionX = copy.startPositionX;
      this.startPositionY = copy.startPositionY;
      this.deltaX = copy.deltaX;
      this.deltaY = copy.deltaY;
    }
    
    public static <T extends CCMoveTo> T actionWithDuration(Class<T> type, float duration, CGGeometry.CGPoint position) {
      return CCMoveTo.actionWithDuration(type, duration, position.x, position.y);
    }
    
    public void initWithDuration(float duration, CGGeometry.CGPoint position) {
      initWithDuration(duration, position.x, position.y);
    }
    
    public void initWithDuration(float duration, float x, float y) {
      super.initWithDuration(duration);
      endPositionX = x;
      endPositionY = y;
    }
    
    public void startWithTarget(NSObject t) {
      super.startWithTarget(t);
      startPositionX = ((CCNode) target_).position.x;
      startPositionY = ((CCNode) target_).position.y;
      // The delta is computed at start, so update() only needs start + delta * progress.
      deltaX = endPositionX - startPositionX;
      deltaY = endPositionY - startPositionY;
    }

    public void update(float time) {
      ((CCNode) target_).setPosition(startPositionX + deltaX * time, startPositionY + deltaY * time);
    }

  }
  
  /**
   * Rotates a CCNode target by an angle relative to its rotation at start.
   */
  public static class CCRotateBy extends CCActionInterval implements NSCopying {
    protected float angle;
    protected float startAngle;

    @SuppressWarnings("unchecked")
    public static <T extends CCRotateBy> T actionWithDuration(Class<T> type, float duration, float deltaAngle) {
      T action = (T) NSObject.alloc(type);
      action.initWithDuration(duration, deltaAngle);
      return action;
    }

    protected void copy(Object obj) {
      CCRotateBy copy = (CCRotateBy) obj;
      super.copy(copy);
      this.angle = copy.angle;
      this.startAngle = copy.startAngle;
    }
    
    public void initWithDuration(float duration, float deltaAngle) {
      super.initWithDuration(duration);
      angle = deltaAngle;
    }
    
    public void startWithTarget(NSObject t) {
      super.startWithTarget(t);
      startAngle = ((CCNode) target_).rotation();
    }

    public void update(float time) {
      ((CCNode) target_).setRotation(startAngle + angle * time);
    }

    public CCActionInterval reverse() {
      return CCRotateBy.actionWithDuration(this.getClass(), duration_, -angle);
    }
  }
  
  /**
   * Rotates a CCNode target to an absolute angle, taking the shorter direction.
   */
  public static class CCRotateTo extends CCActionInterval implements NSCopying {
    protected float dstAngle;
    protected float startAngle, diffAngle;

    @SuppressWarnings("unchecked")
    public static <T extends CCRotateTo> T actionWithDuration(Class<T> type, float duration, float angle) {
      T action = (T) NSObject.alloc(type);
      action.initWithDuration(duration, angle);
      return action;
    }

    protected void copy(Object obj) {
      CCRotateTo copy = (CCRotateTo) obj;
      super.copy(copy);
      this.dstAngle = copy.dstAngle;
      this.startAngle = copy.startAngle;
      this.diffAngle = copy.diffAngle;
    }
    
    public void initWithDuration(float duration, float angle) {
      super.initWithDuration(duration);
      dstAngle = angle;
    }
    
    public void startWithTarget(NSObject t) {
      super.startWithTarget(t);
      startAngle = ((CCNode) target_).rotation();
      // Java's % keeps the sign of the left operand, so positive angles end up in [0, 360) and
      // others in (-360, 0].
      if (startAngle > 0) {
        startAngle = startAngle % 360f;
      } else {
        startAngle = startAngle % -360f;
      }
      diffAngle = dstAngle - startAngle;
      // Limits the turn to between -180 and 180 degrees. Example: start 350, destination 10 gives
      // -340, which becomes 20, so the node turns from 350 to 370.
      if (diffAngle > 180) {
        diffAngle -= 360;
      }
      if (diffAngle < -180) {
        diffAngle += 360;
      }
    }
    
    public void update(float time) {
      ((CCNode) target_).setRotation(startAngle + diffAngle * time);
    }
  }
  
  // Spawn
  public static final class CCSpawn extends CCActionInterval implements NSCopying {
    protected CCAction.CCFiniteTimeAction one, two;
    
    /**
     * Uses the constructor directly, so the result is always a CCSpawn.
     */
    public static CCSpawn actionOne(CCAction.CCFiniteTimeAction a1, CCAction.CCFiniteTimeAction a2) {
      CCSpawn spawn = new CCActionInterval.CCSpawn();
      spawn.initOne(a1, a2);
      return spawn;
    }
    
    /**
     * Nests the actions in pairs from left to right: a, b, c gives spawn(spawn(a, b), c). The loop
     * stops at the first null entry, so later entries are ignored.
     */
    public static CCSpawn actions(CCAction.CCFiniteTimeAction... actions) {
      CCAction.CCFiniteTimeAction prev = actions[0];
      int i = 0;

      while ((++i < actions.length) && (actions[i] != null)) {
        prev = CCSpawn.actionOne(prev, actions[i]);
      }
      return (CCSpawn) prev;
    }

    /**
     * Deep-copies both children, so the copy and the original do not share their inner actions'
     * state.
     */
    protected void copy(Object obj) {
      CCSpawn copy = (CCSpawn) obj;
      super.copy(copy);

      if (copy.one != null) {
        this.one = (CCAction.CCFiniteTimeAction) copy.one.copy();
      }
      if (copy.two != null) {
        this.two = (CCAction.CCFiniteTimeAction) copy.two.copy();
      }
    }
    
    public void dealloc() {
      one.release();
      two.release();

      super.dealloc();
    }
    
    /**
     * Pads the shorter child with a delay so both last the whole spawn and the same progress value
     * can be passed to both. Example: durations 2 and 3 make the first a sequence of itself and a
     * 1-second delay.
     */
    public void initOne(CCAction.CCFiniteTimeAction a1, CCAction.CCFiniteTimeAction a2) {
      float d1 = a1.duration();
      float d2 = a2.duration();

      super.initWithDuration(Math.max(d1, d2));
      one = a1;
      two = a2;

      if (d1 > d2) {
        two = CCSequence.actionOne(a2, CCActionInterval.actionWithDuration(CCDelayTime.class, (d1 - d2)));
      } else if	(d1 < d2) {
        one = CCSequence.actionOne(a1, CCActionInterval.actionWithDuration(CCDelayTime.class, (d2 - d1)));
      }

      // Retains whichever action ended up in each slot, including a padding sequence; dealloc
      // releases both.
      one.retain();
      two.retain();
    }
    
    public void startWithTarget(NSObject t) {
      super.startWithTarget(t);
      one.startWithTarget(target_);
      two.startWithTarget(target_);
    }
    
    public void stop() {
      one.stop();
      two.stop();
      super.stop();
    }
    
    public void update(float time) {
      one.update(time);
      two.update(time);
    }
    
    public CCActionInterval reverse() {
      // Reverses each child after padding, so a padded child's delay comes first in the reverse.
      return CCSpawn.actionOne(one.reverse(), two.reverse());
    }
  }
  
  // Repeat
  public static class CCRepeat extends CCActionInterval implements NSCopying {
    /**
     * How many times the inner action runs in total.
     */
    protected int times_;
    /**
     * Completed runs so far; isDone() uses this count instead of elapsed time.
     */
    protected int total_;
    protected CCAction.CCFiniteTimeAction other_;
    
    public static <T extends CCRepeat> T actionWithAction(Class<T> type, CCAction.CCFiniteTimeAction action, int times) {
      T repeat = (T) NSObject.alloc(type);
      repeat.initWithAction(action, times);
      return repeat;
    }
    

    protected void copy(Object obj) {
      CCRepeat copy = (CCRepeat) obj;
      super.copy(copy);
      this.times_ = copy.times_;
      this.total_ = copy.total_;
      this.other_ = (CCAction.CCFiniteTimeAction) copy.other_.copy();
    }
    
    public void dealloc() {
      other_.release();
      super.dealloc();
    }
    
    /**
     * The repeat lasts the inner duration times the count. The inner action is stored without a
     * retain here, although dealloc releases it.
     */
    public void initWithAction(CCAction.CCFiniteTimeAction action, int times) {
      float d = action.duration() * times;

      super.initWithDuration(d);
      times_ = times;
      other_ = action;
      total_ = 0;
    }
    
    public boolean isDone() {
      return (total_ == times_);
    }
    
    public void startWithTarget(NSObject t) {
      // Reset before the parent's start so that isDone() is false again for a restart.
      total_ = 0;
      super.startWithTarget(t);
      other_.startWithTarget(t);
    }
    
    public void stop() {
      other_.stop();
      super.stop();
    }
    
    /**
     * The parameter is the overall progress from step(), not a time delta.
     */
    public void update(float dt) {
      // t counts repetitions. With times 3 and dt 0.5, t is 1.5: the first run is finished at 1,
      // total_ becomes 1, and the inner action restarts at max(0, 1.5 - 1) = 0.5.
      float t = times_ * dt;

      // Progress has passed into a later run: the current run is finished at 1, counted, and the
      // inner action is started again so it records fresh starting values.
      if (t > (total_ + 1)) {
        other_.update(1);
        total_++;
        other_.stop();
        other_.startWithTarget(target_);

        // repeat is over
        if (total_ == times_) {
          // so, set it in the original position
          other_.update(0);
        } else {
          // no, wait for the next dt
          other_.update(Math.max(0, t - total_));
        }
      } else {
        // Still inside the current run, so only the fractional part of t is passed to the inner
        // action.
        float r = t % 1;

        // fix last repeat position otherwise it could be 0
        if (dt == 1) {
          // Progress 1 is the last call from step(). Example: times 3 with total_ already 2 gives
          // t = 3 and r = 0, which this branch changes to r = 1 and total_ = 3, so isDone()
          // becomes true.
          r = 1;
          total_++;
        }

        other_.update(Math.min(r, 1));
      }
    }
    
    public CCActionInterval reverse() {
      // this.getClass() keeps the subclass, and the reversed inner action runs the same number of
      // times.
      return CCRepeat.actionWithAction(this.getClass(),  other_.reverse(), times_);
    }
  }
  
  // Sequence
  public static final class CCSequence extends CCActionInterval implements NSCopying {
    /**
     * Exactly two children; longer sequences are built as nested pairs.
     */
    protected CCAction.CCFiniteTimeAction[] actions = new CCAction.CCFiniteTimeAction[2];
    /**
     * Fraction of the total progress used by the first child, set in startWithTarget.
     */
    protected float split;
    /**
     * Index of the child that was updated last, or -1 before the first update after a start.
     */
    protected int last;

    public static CCSequence actionOne(CCAction.CCFiniteTimeAction a1, CCAction.CCFiniteTimeAction a2) {
      CCActionInterval.CCSequence sequence = new CCActionInterval.CCSequence();
      sequence.initOne(a1, a2);
      return sequence;
    }

    public static CCActionInterval.CCSequence actions(CCAction.CCFiniteTimeAction... actions) {
      CCAction.CCFiniteTimeAction prev = actions[0];

      int i = 0;
      while ((++i < actions.length) && (actions[i] != null)) {
        prev = CCSequence.actionOne(prev, actions[i]);
      }

      // A single action is paired with an empty CCFiniteTimeAction so the result is always a
      // CCSequence. Example: a, b, c gives seq(seq(a, b), c).
      return (CCSequence) ((prev instanceof CCSequence) ? prev : CCSequence.actionOne(prev, new CCAction.CCFiniteTimeAction()));
    }
    
    protected void copy(Object obj) {
      CCSequence copy = (CCSequence) obj;
      super.copy(copy);

      if (copy.actions[0] != null) {
        this.actions[0] = (CCAction.CCFiniteTimeAction) copy.actions[0].copy();
      }
      if (copy.actions[1] != null) {
        this.actions[1] = (CCAction.CCFiniteTimeAction) copy.actions[1].copy();
      }
      this.split = copy.split;
      this.last = copy.last;
    }
    
    public void dealloc() {
      actions[0].release();
      actions[1].release();

      super.dealloc();
    }
    
    public void initOne(CCAction.CCFiniteTimeAction a1, CCAction.CCFiniteTimeAction a2) {
      super.initWithDuration(a1.duration() + a2.duration());
      actions[0] = a1;
      actions[1] = a2;
    }
    
    public void startWithTarget(NSObject t) {
      super.startWithTarget(t);
      // Example: a 1-second action followed by a 3-second one gives split 0.25.
      split = actions[0].duration() / duration_;
      last = -1;
    }
    
    public void stop() {
      actions[0].stop();
      actions[1].stop();
      super.stop();    
    }

    public void update(float time) {
      int found = 0;
      float new_t = 0f;

      if (time >= split) {
        found = 1;
        // Maps the overall progress to the active child's progress. With split 0.25, progress 0.5
        // gives the second child (0.5 - 0.25) / 0.75 = 1/3, and 0.1 gives the first child 0.4. The
        // split checks avoid dividing by zero when a child has no duration.
        new_t = split == 1 ? 1 : (time - split) / (1 - split);
      } else {
        found = 0;
        new_t = (split != 0) ? time / split : 1;
      }

      // When the first update already falls in the second child, the first child is run straight
      // to its end, so its final state is applied before the second child starts.
      if ((last == -1) && (found == 1)) {
        actions[0].startWithTarget(target_);
        actions[0].update(1f);
        actions[0].stop();
      }
      // When the active child changes, the previous one is finished at 1 and stopped, then the new
      // one is started so it records starting values from the current target state.
      if (last != found) {
        if (last != -1) {
          actions[last].update(1f);
          actions[last].stop();
        }
        actions[found].startWithTarget(target_);
      }
      actions[found].update(new_t);
      last = found;
    }
    
    public CCActionInterval reverse() {
      // The children are reversed and swapped, so the second child's reverse plays first.
      return CCSequence.actionOne(actions[1].reverse(), actions[0].reverse());
    }
  }
}
