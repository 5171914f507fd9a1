/*
 * Renders a stacked area chart of flock mood over time inside a framed sprite border, and passes
 * the matching counts to a StatisticsScreen. createWithList first runs makeList, which samples the
 * tracker list newest-first into parallel arrays and picks the y-axis top. It then runs
 * setContentSize, which adds the border sprites and fills one direct vertex buffer with three
 * series of area and line vertices. While the node is on stage, update raises the drawn vertex
 * counts from left to right until TIME_TO_SHOW, then showFully draws everything. draw renders each
 * series from the shared buffer with GL ES 1.0 calls, using those counts.
 */
package com.hg.cloudsandsheep.menu;

import android.opengl.GLES10;

import com.hg.android.cocos2d.CCMacros;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCProtocols;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCTypes;
import com.hg.cloudsandsheep.cocos2dextensions.LabelTTF;
import com.hg.cloudsandsheep.scenes.SheepTracker;
import com.hg.cloudsandsheep.scenes.SheepTracker.InfoStruct;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;

/**
 * Opacity is applied through mAlphaValue in draw; the RGB part of the protocol is accepted but has
 * no effect, because each series uses fixed colors.
 */
public class StatisticsView extends CCNode implements CCProtocols.CCRGBAProtocol {

	/**
	 * Seconds elapsed in the reveal; update compares it with TIME_TO_SHOW.
	 */
	private float mTime = 0;
	/**
	 * Seconds between the newest and oldest kept sample, set by prepareList; it scales time to x
	 * and sets the reveal threshold.
	 */
	private float mTimeStretch;
	/**
	 * Sample times, newest at index 0, decreasing with index.
	 */
	private float[] mTimestamp;
	
	/**
	 * Holds each sample's total flock size, the top of the stack, not the happy count; happy is
	 * recovered as mHappy minus mIndifferent.
	 */
	private int[] mHappy;
	/**
	 * Total minus happy, i.e. indifferent plus angry, the top of the middle band.
	 */
	private int[] mIndifferent;
	private int[] mAngry;
	private int[] mAxisMarks;
	private int mMaxFlockSize;
	/**
	 * Vertices each area strip currently draws; grows during the reveal up to mPointCount.
	 */
	private int mCurrentPoints;
	private int mCurrentLinePoints;
	/**
	 * Area vertices per series: 2 per sample, or 4 in the step layout.
	 */
	private int mPointCount;
	private int mLinePointCount;
	/**
	 * Vertices per series block in mPoints; series k starts at vertex k*mFullPointCount.
	 */
	private int mFullPointCount;
	private FloatBuffer mPoints;
	
	/**
	 * Reveal position last sent to the screen; -1 forces the first report.
	 */
	private int mLastIndex = -1;
	
	protected float mAlphaValue = 1.0f;
	
	private StatisticsScreen mScreen;
	
	/**
	 * Seconds of history shown; divided by DEFAULT_STEPS this gives a 36-second sampling step.
	 */
	private final static float DEFAULT_BACK_TIME = 3600.0f;
	private final static int DEFAULT_STEPS = 100;
	private final static float TIME_TO_SHOW = 1.5f; // seconds
	
	/**
	 * Left and bottom insets are in points and are multiplied by the content scale factor before
	 * use in pixel coordinates.
	 */
	private static final float INSET_STARTLINE_X = 19 - 2;
	private static final float INSET_STARTLINE_Y = 20.5f;
	private static final float INSET_ENDLINE_X = 27 - 2;
	/**
	 * 18 extra vertices (36 floats), exactly what makeAdditionalPoints writes.
	 */
	private static final int ADDITIONAL_POINTS = 3 * 6;
	
	
	// Happy:
	// BBFF9A
	final static float COLOR_HAPPY_R = (float)0xbb / 0xff;
	final static float COLOR_HAPPY_G = (float)0xff / 0xff;
	final static float COLOR_HAPPY_B = (float)0x9a / 0xff;
	
	/**
	 * Darker line colors drawn over each area; dividing by 0xff gives the 0..1 range glColor4f
	 * expects.
	 */
	private final static float COLOR_HAPPY_L_R = (float)0x41 / 0xff;
	private final static float COLOR_HAPPY_L_G = (float)0xc3 / 0xff;
	private final static float COLOR_HAPPY_L_B = 0.0f/255;
	
	// Normal: 
	// FFF79A
	final static float COLOR_NORMAL_R = (float)0xff / 0xff;
	final static float COLOR_NORMAL_G = (float)0xf7 / 0xff;
	final static float COLOR_NORMAL_B = (float)0x9a / 0xff;
	
	private final static float COLOR_NORMAL_L_R = (float)0xb5 / 0xff;
	private final static float COLOR_NORMAL_L_G = (float)0xa7 / 0xff;
	private final static float COLOR_NORMAL_L_B = 0.0f/255;
	
	// Angry:
	// FFB19A
	final static float COLOR_ANGRY_R = (float)0xff / 0xff;
	final static float COLOR_ANGRY_G = (float)0xb1 / 0xff;
	final static float COLOR_ANGRY_B = (float)0x9a / 0xff;
	
	private final static float COLOR_ANGRY_L_R = (float)0xc2 / 0xff;
	private final static float COLOR_ANGRY_L_G = (float)0x2e / 0xff;
	private final static float COLOR_ANGRY_L_B = 0.0f/255;
	
	/**
	 * Chooses step-shaped vertices instead of sloped ones; setContentSize and update both read it,
	 * so buffer layout and draw counts agree.
	 */
	private static boolean USE_STEPS_VIEW = false;
	
	
	
	private void buildChartBorder(float width, float height) {
		
		if (mAxisMarks != null) {
			CCTypes.ccColor3B gridColor = new CCTypes.ccColor3B(0xff, 0xf5, 0xd9);
			
			for (int i = 0; i < mAxisMarks.length; i++) {
				// Grid lines use point units; e.g. mark 10 with max 33 and height 112 gives 20.5 +
				// 91.5*10/33 ≈ 48.2.
				float y = INSET_STARTLINE_Y + (height - INSET_STARTLINE_Y)*mAxisMarks[i] / mMaxFlockSize;
				CCSprite number = LabelTTF.labelWithString("" + mAxisMarks[i], 
						mScreen.mPastureScene.constants.fontRegular, 12, gridColor);
				number.setAnchorPoint(1f, 0.5f);
				number.setColor(0x4b, 0x41, 0x28);
				
				CCSprite border = CCSprite.spriteWithSpriteFrameName("statistic_chart04.png"); 
				border.setAnchorPoint(0,0.5f);
				border.setPosition(0,y);
				number.setPosition(7.5f, y);
				addChild(border,5);
				addChild(number,7);
			}
		}
		
		CCSprite frame = CCSprite.spriteWithSpriteFrameName("statistic_chart01.png"); 
		frame.setAnchorPoint(0,0);
		frame.setPosition(0,0);
		addChild(frame,2);

		CCSprite frame3 = CCSprite.spriteWithSpriteFrameName("statistic_chart03.png");
		frame3.setAnchorPoint(1,0);
		frame3.setPosition(width,0);
		addChild(frame3,3);
		
		// The middle piece is stretched horizontally to fill whatever width the two end caps
		// leave.
		float rest = width-frame.contentSize().width - frame3.contentSize().width;
		
		CCSprite frame2 = CCSprite.spriteWithSpriteFrameName("statistic_chart02.png");
		frame2.setAnchorPoint(0,0);
		frame2.setPosition(frame.contentSize().width,0);
		frame2.setScaleX(rest / frame2.contentSize().width);
		addChild(frame2,1);
	
		CCSprite frame4 = CCSprite.spriteWithSpriteFrameName("statistic_chart05.png");
		frame4.setAnchorPoint(0,0);
		frame4.setPosition(width-INSET_ENDLINE_X,0);
		addChild(frame4,4);
	}
	
	/**
	 * Returns an axis top strictly above number and sets the matching labels, e.g. 25 gives 33
	 * with marks 10, 20, 30. From 110 up, rounding gives 150 → 200 and 180 → 300, at least 21
	 * above number.
	 */
	private int correctMaxNumber(int number) {
		if (number < 7) {
			mAxisMarks = new int[] {1, 3, 5};
			return 7; // Offset from border
		}
		if (number < 12) {
			mAxisMarks = new int[] {5, 10};
			return 12; // Offset from border
		}
		if (number < 17) {
			mAxisMarks = new int[] {5, 10, 15};
			return 17; // Offset from border
		}
		if (number < 22) {
			mAxisMarks = new int[] {10, 20};
			return 22; // Offset from border
		}
		if (number < 33) {
			mAxisMarks = new int[] {10, 20, 30};
			return 33; // Offset from border
		}
		if (number < 44) {
			mAxisMarks = new int[] {20, 40};
			return 44; // Offset from border
		}
		if (number < 49) {
			mAxisMarks = new int[] {15, 30, 45};
			return 49; // Offset from border
		}
		if (number < 55) {
			mAxisMarks = new int[] {25, 50};
			return 55; // Offset from border
		}
		if (number < 75) {
			mAxisMarks = new int[] {20, 40, 60};
			return 75; // Offset from border
		}
		if (number < 110) {
			mAxisMarks = new int[] {50, 100};
			return 110; // Offset from border
		}
		int x = ((number + 20) / 100 + 1) * 100;		
		mAxisMarks = new int[] {x/2, x};
		return x;
	}
	
	private void buildPoints(float width, float height) {
		
		float scale = CCMacros.CC_CONTENT_SCALE_FACTOR();
		mPointCount = mHappy.length*2;
		mLinePointCount = mHappy.length;
		mFullPointCount = mPointCount + mLinePointCount;
		// Floats: 3 series times mFullPointCount vertices times 2 coordinates, plus the axis
		// vertices; n = 10 samples gives 2*90 + 36 = 216.
		float[] points = new float[2*(3*mFullPointCount)+2*ADDITIONAL_POINTS];
		
		float starttime = mTimestamp[0];
		
		// Each series gets its own block at float offset 2*k*mFullPointCount; 42 scaled pixels are
		// kept free at the right edge.
		placePoints(mHappy, width - scale*42, height, points, starttime, 0);
		placePoints(mIndifferent, width - scale*42, height, points, starttime, mFullPointCount*2);
		placePoints(mAngry, width - scale*42, height, points, starttime, mFullPointCount*4);
		
		makeAdditionalPoints(points, mFullPointCount*6, width, height);
		
		mPoints = makeFloatBuffer(points);
	}
	
	private void buildPointsSteps(float width, float height) {
				
		mPointCount = mHappy.length*4;
		mLinePointCount = mHappy.length*2;
		mFullPointCount = mPointCount + mLinePointCount;
		float[] points = new float[2*(3*mFullPointCount)+2*ADDITIONAL_POINTS];
		
		float starttime = mTimestamp[0];
		
		placePointsSteps(mHappy, width*0.95f, height, points, starttime, 0);
		placePointsSteps(mIndifferent, width*0.95f, height, points, starttime, mFullPointCount*2);
		placePointsSteps(mAngry, width*0.95f, height, points, starttime, mFullPointCount*4);
		
		makeAdditionalPoints(points, mFullPointCount*6, width, height);
		
		mPoints = makeFloatBuffer(points);
	}
	
	private void placePoints(int[] values, float width, float height, float[] points, float starttime, int offset) {
		// Samples arrive newest first but are written from the block end backwards, so vertices
		// run oldest to newest, left to right; the area pairs come first, then the line vertices.
		int index1 = offset + (values.length)*4;
		int index2 = index1 + values.length*2;
		
		float offset_x = INSET_STARTLINE_X*CCMacros.CC_CONTENT_SCALE_FACTOR();
		float offset_y = INSET_STARTLINE_Y*CCMacros.CC_CONTENT_SCALE_FACTOR();
		
		float chartHeight = height - offset_y;
		
		for (int i = 0; i < values.length; i++) {
			float x = mTimestamp[i];
			// Newest lands at offset_x + width, oldest at offset_x; e.g. width 400 and stretch
			// 3600 put a sample 1800 s older at offset_x + 200.
			x = offset_x + width + (x-starttime)*width / mTimeStretch;
			float y = values[i];
						
			y = y*chartHeight / mMaxFlockSize + offset_y;
			
			// area: value point and base line point
			int a = index1 - i*4;
			points[a-4] = x;
			points[a-3] = y;
			points[a-2] = x;
			points[a-1] = offset_y;
			
			// line
			a = index2 - i*2;
			points[a-2] = x;
			points[a-1] = y;
		}
	}
	
	private void placePointsSteps(int[] values, float width, float height, float[] points, float starttime, int offset) {
		int index1 = offset + (values.length)*8;
		int index2 = index1 + values.length*4;
		
		// lastx starts at the right edge, so each sample's flat segment reaches from its own x to
		// the next newer sample's x.
		float lastx = width;
		for (int i = 0; i < values.length; i++) {
			// from right to left
			float x = mTimestamp[i];
			x = (x-starttime)*width / mTimeStretch + width;
			float y = values[i];
			
			y = y*height / mMaxFlockSize;
			
			int a = index1 - i*8;
			
			points[a-8] = x;
			points[a-7] = y;
			
			points[a-6] = x;
			points[a-5] = 0;
			
			points[a-4] = lastx;
			points[a-3] = y;
			
			points[a-2] = lastx;
			points[a-1] = 0;
			
			a = index2 - i*4;
			
			points[a-4] = x;
			points[a-3] = y;
			
			points[a-2] = lastx;
			points[a-1] = y;
			
			lastx = x;
		}
	}
	
	/**
	 * Add points that define the chart axes.
	 */
	private void makeAdditionalPoints(float[] points, int offset, float width, float height) {
		
		// Writes 18 vertices as line-segment pairs: the x axis with two arrowhead strokes, the y
		// axis with two arrowhead strokes, and three ticks at quarter heights. They sit after the
		// three series, at vertex 3*mFullPointCount.
		int i = offset;
		points[i++] = 0.0f;
		points[i++] = 0.0f;
		points[i++] = width;
		points[i++] = 0.0f;
		points[i++] = width;
		points[i++] = 0.0f;
		points[i++] = width - 10;
		points[i++] = 10;
		points[i++] = width;
		points[i++] = 0.0f;
		points[i++] = width - 10;
		points[i++] = -10;
		
		points[i++] = 0.0f;
		points[i++] = 0.0f;
		points[i++] = 0;
		points[i++] = height;
		points[i++] = 0.0f;
		points[i++] = height;
		points[i++] = -10;
		points[i++] = height-10;
		points[i++] = 0.0f;
		points[i++] = height;
		points[i++] = 10;
		points[i++] = height-10;
		
		points[i++] = 0.0f;
		points[i++] = 0.25f*height;
		points[i++] = -10;
		points[i++] = 0.25f*height;
		points[i++] = 0.0f;
		points[i++] = 0.5f*height;
		points[i++] = -10;
		points[i++] = 0.5f*height;
		points[i++] = 0.0f;
		points[i++] = 0.75f*height;
		points[i++] = -10;
		points[i++] = 0.75f*height;
	}
	
	public float getLastTimestamp() {
		// Returns the newest sample time, or 0 before any list was loaded.
		if (mTimestamp == null) return 0;
		return mTimestamp[0];
	}
	
	/**
	 * Returns the upper bound of the chart's y axis.
	 */
	public int getMaxNumber() {
		return mMaxFlockSize;
	}
	
	
	/**
	 * Return a FloatBuffer containing the values of the given float array.
	 */
	protected FloatBuffer makeFloatBuffer(float[] points) {
		// GL reads vertices from a direct buffer in native byte order, 4 bytes per float.
		ByteBuffer bb = ByteBuffer.allocateDirect(points.length*4);
		bb.order(ByteOrder.nativeOrder());
		FloatBuffer result = bb.asFloatBuffer();
		result.put(points);
		((Buffer) result).position(0);
		return result;
	}
	
	
	public void makeList(ArrayList<SheepTracker.InfoStruct> list, float timeSpan, int maxSteps) {
		
		// An empty list returns at once and leaves any earlier chart data untouched.
		if (list.size() <= 0) return;
		
		ArrayList<SheepTracker.InfoStruct> infoList = prepareList(list, timeSpan, maxSteps);
		int count = infoList.size();
		
		// The arrays are reused when the sample count is unchanged and replaced otherwise.
		boolean reset = (mHappy == null  ||  mHappy.length != count); 
		if (reset) {
			mHappy = new int[count];
			mIndifferent = new int[count];
			mAngry = new int[count];
			mTimestamp = new float[count];
		}
		
		// Starting at 1 means an all-zero flock still gets the smallest axis, 7.
		int maxNumber = 1;
		
		int index = 0;
		for (SheepTracker.InfoStruct s : infoList) {
			mHappy[index] = s.total;
			mIndifferent[index] = s.total - s.happy;
			mAngry[index] = s.angry;
			mTimestamp[index] = s.time;
			maxNumber = Math.max(maxNumber, s.total);
			index++;
		}
		
		mMaxFlockSize = correctMaxNumber(maxNumber);
	}

	@Override
	public void onEnter() {
		super.onEnter();
		// update runs each frame only while the node is on stage.
		scheduleUpdate();
	}

	@Override
	public void onExit() {
		super.onExit();
		unscheduleUpdate();
	}
	
	
	// DRAWING

	@Override
	public void draw() {
		// The chart is untextured and single-colored, so texture and color arrays are switched off
		// for these calls.
		GLES10.glDisableClientState(GLES10.GL_TEXTURE_COORD_ARRAY);
		GLES10.glDisableClientState(GLES10.GL_COLOR_ARRAY);
		GLES10.glDisable(GLES10.GL_TEXTURE_2D);
		
		GLES10.glVertexPointer(2, GLES10.GL_FLOAT, 0, mPoints);
		GLES10.glLineWidth(3);
		
		// --- Happy ---
		GLES10.glColor4f(COLOR_HAPPY_R, COLOR_HAPPY_G, COLOR_HAPPY_B, mAlphaValue);
		// Strips start at the oldest vertex, so a partial count shows the chart from the left.
		GLES10.glDrawArrays(GLES10.GL_TRIANGLE_STRIP, 0, mCurrentPoints);
		
		GLES10.glColor4f(COLOR_HAPPY_L_R, COLOR_HAPPY_L_G, COLOR_HAPPY_L_B, mAlphaValue);
		GLES10.glDrawArrays(GLES10.GL_LINE_STRIP, mPointCount, mCurrentLinePoints);
		
		// --- Indifferent ---
		GLES10.glColor4f(COLOR_NORMAL_R, COLOR_NORMAL_G, COLOR_NORMAL_B, mAlphaValue);
		GLES10.glDrawArrays(GLES10.GL_TRIANGLE_STRIP, mFullPointCount, mCurrentPoints);
		
		GLES10.glColor4f(COLOR_NORMAL_L_R, COLOR_NORMAL_L_G, COLOR_NORMAL_L_B, mAlphaValue);
		GLES10.glDrawArrays(GLES10.GL_LINE_STRIP, mFullPointCount+mPointCount, mCurrentLinePoints);
		
		// --- Angry ---
		GLES10.glColor4f(COLOR_ANGRY_R, COLOR_ANGRY_G, COLOR_ANGRY_B, mAlphaValue);
		GLES10.glDrawArrays(GLES10.GL_TRIANGLE_STRIP, 2*mFullPointCount, mCurrentPoints);
		
		GLES10.glColor4f(COLOR_ANGRY_L_R, COLOR_ANGRY_L_G, COLOR_ANGRY_L_B, mAlphaValue);
		GLES10.glDrawArrays(GLES10.GL_LINE_STRIP, 2*mFullPointCount+mPointCount, mCurrentLinePoints);
		
		// Restores line width, color, blending and client state so textured nodes drawn afterwards
		// render normally.
		GLES10.glLineWidth(1);
		GLES10.glColor4f(1,1,1,1);
        GLES10.glBlendFunc(GLES10.GL_ONE,GLES10.GL_ONE_MINUS_SRC_ALPHA); 
        
        GLES10.glEnableClientState(GLES10.GL_COLOR_ARRAY);
		GLES10.glEnableClientState(GLES10.GL_TEXTURE_COORD_ARRAY);
		GLES10.glEnable(GLES10.GL_TEXTURE_2D);
		
	}

	// OPACITY
	
	@Override
	public int opacity() {
		// Maps the 0..1 alpha to 0..255, e.g. 0.5 gives 128.
		return Math.round(255*mAlphaValue);
	}

	@Override
	public void setOpacity(int opacity) {
		mAlphaValue = opacity/255.0f;
	}
	
	@Override
	public void setOpacityModifyRGB(boolean value) {
		
	}

	// COLOR
	
	@Override
	public CCTypes.ccColor3B color() {
		// Colors are fixed per series, so the color accessors hold no state.
		return null;
	}

	@Override
	public void setColor(CCTypes.ccColor3B color) {
		return;
	}

	@Override
	public void setColor(int r, int g, int b) {
		return;
	}

	
	/**
	 * Creates a new StatisticsView. The last 3.600 seconds
	 * of the given flocklist are used to plot the last hour or all vales if
	 * flocklist doesn't contain values for a full hour.
	 * 
	 * The given flocklist should be ordered by ascending time values.
	 * 
	 * @param screen StatisticsScreen that displays the current numbers
	 * @param flockList ArrayList of flock entries (the newest entries at the list's end)
	 * @param width  New width
	 * @param height New height
	 * @return New instance of StatisticsView
	 */
	public static StatisticsView createWithList(StatisticsScreen screen, ArrayList<InfoStruct> flockList, 
			float width, float height) {
		StatisticsView view = new StatisticsView();
		// mScreen must be set before makeList, because prepareList calls setNumbers. makeList must
		// run before setContentSize, which needs the arrays, mMaxFlockSize and mAxisMarks.
		view.mScreen = screen;
		view.init();
		view.makeList(flockList, DEFAULT_BACK_TIME, DEFAULT_STEPS);
		view.setContentSize(width, height);
		view.mCurrentLinePoints = 0;
		view.mCurrentPoints = 0;
		view.mTime = TIME_TO_SHOW;
		view.mLastIndex = -1;
		return view;
	}

	private ArrayList<SheepTracker.InfoStruct> prepareList(ArrayList<InfoStruct> flockList, float timeSpan, int maxSteps) {
		// Builds a newest-first sample list from the tail of flockList and sets mTimeStretch.
		ArrayList<InfoStruct> returnList = new ArrayList<InfoStruct>();
		InfoStruct last = flockList.get(flockList.size()-1);
		// Entries older than timeSpan before the newest are ignored, and the window never starts
		// below time 0.
		float startTime = Math.max(0, last.time - timeSpan);
		float step = timeSpan / maxSteps;
		InfoStruct current = new InfoStruct(last);
		
		// Run through flockList until boundary is reached.
		for (int i=flockList.size()-2; i >= 0; i--) {
			InfoStruct s = flockList.get(i);

			if (s.time < startTime) break;
			
			// A new sample starts at the first entry more than step seconds older than the current
			// one; with the defaults this is one point per 36 s.
			if (current.time - s.time > step) {
				returnList.add(current);
				current = new InfoStruct(s);
			}
		}
		// The last open sample is always kept, so the result holds at least one entry.
		returnList.add(current);
		
		// If list size is only one, add first entry of flock list.
		if (returnList.size() <= 1) {
			if (flockList.size() > 1) {
				InfoStruct s = flockList.get(0);
				current = new InfoStruct(s);
				returnList.add(current);
			} else if (flockList.size() == 1) {
				InfoStruct s = flockList.get(0);
				current = new InfoStruct(s);
				// With only one entry, a copy is put 0.5 s later. That makes mTimeStretch -0.5,
				// and placePoints maps the copy to x = offset_x + width - width, the left edge,
				// giving a flat line.
				current.time += 0.5f;
				returnList.add(1, current);
			}
		}
		
		// current now holds the oldest kept sample, so this is the full time span of the chart.
		mTimeStretch = last.time - current.time;
		// Passes happy, indifferent (total minus happy minus angry) and angry counts of the newest
		// entry.
		mScreen.setNumbers(last.happy, last.total-last.happy-last.angry, last.angry);
		return returnList;
	}
	
	public void showFully() {
		// Stops the animation and draws all vertices; sample 0 is the newest, so its counts are
		// shown.
		unscheduleUpdate();
		mCurrentLinePoints = mLinePointCount;
		mCurrentPoints = mPointCount;
		mScreen.setNumbers(mHappy[0]-mIndifferent[0], mIndifferent[0]-mAngry[0], mAngry[0]);
	}
	
	@Override
	public void update(float delta) {
		mTime += delta;
		if (mTime >= TIME_TO_SHOW) {
			showFully();
		}
		else {
			// The threshold moves from the oldest time up to the newest; e.g. stretch 3600 at
			// mTime 0.75 gives newest minus 1800.
			float x = mTimestamp[0] - mTimeStretch*(1-mTime/TIME_TO_SHOW);
			for (int i = mTimestamp.length-1; i >= 0; i--) {
				if (mTimestamp[i] > x) {
					// Counts the samples older than the first one past the threshold; only those
					// are drawn.
					int lastPos = mTimestamp.length-i-1;
					if (USE_STEPS_VIEW) {
						mCurrentLinePoints = lastPos*2;
						mCurrentPoints = lastPos*4;
					}
					else {
						mCurrentLinePoints = lastPos;
						mCurrentPoints = lastPos*2;
					}
					// The screen is updated only when the reveal crosses into a new sample.
					if (lastPos != mLastIndex) {
						mScreen.setNumbers(mHappy[i]-mIndifferent[i], mIndifferent[i]-mAngry[i], mAngry[i]);
					}
					mLastIndex = lastPos;
					break;
				}
			}
		}
	}
	
	/**
	 * Resizes and redraws the view according to the set content size.
	 */
	@Override
	public void setContentSize(float w, float h) {
		// Height is always set to 112 points, whatever h is; the border uses point units.
		super.setContentSize(w, 112);
		buildChartBorder(contentSize().width, contentSize().height);
		
		// Vertices are built in pixels, matching the pixel-based insets and scale used in
		// placePoints.
		float width = contentSizeInPixels().width;
		float height = contentSizeInPixels().height;
		
		if (USE_STEPS_VIEW) {
			buildPointsSteps(width, height);
		}
		else {
			buildPoints(width, height);
		}
	}
	
}
