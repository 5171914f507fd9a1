/*
 * Draws a sprite's texture as a partly revealed shape driven by a percentage: either a radial
 * sweep around the anchor point, or a bar that grows from one edge. setPercentage clamps the value
 * and calls updateProgress, which picks updateRadial or updateBar by type. Those methods rebuild
 * or patch the vertexData_ array and copy it into three direct float buffers that draw hands to
 * OpenGL ES 1.x. setSprite and setType discard vertexData_, so draw renders nothing until the next
 * updateProgress rebuilds it. Geometry is worked out in the texture's 0..maxS by 0..maxT
 * coordinate space, and vertexFromTexCoord turns those coordinates into node-local pixel
 * positions.
 */
package com.hg.android.cocos2d;

import android.opengl.GLES10;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.CoreTypes.NSObject;
import com.hg.android.cocos2d.support.CGPointExtension;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * A node that draws its own geometry from sprite_'s texture instead of drawing sprite_ as a child;
 * sprite_ supplies only the texture, color, opacity, blend function and flip flags.
 */
public class CCProgressTimer extends CCNode {
	
	/**
	 * Radial types are drawn as a triangle fan around a center point, and bar types as a
	 * four-vertex triangle strip.
	 */
	public enum CCProgressTimerType {
		/// Radial Counter-Clockwise
		kCCProgressTimerTypeRadialCCW,

		/// Radial Clockwise
		kCCProgressTimerTypeRadialCW,

		/// Horizontal Bar LR
		kCCProgressTimerTypeHorizontalBarLR,

		/// Horizontal Bar RL
		kCCProgressTimerTypeHorizontalBarRL,

		/// Vertical Bar BT
		kCCProgressTimerTypeVerticalBarBT,

		/// Vertical Bar TB
		kCCProgressTimerTypeVerticalBarTB,
	};
	
	// Corner texture coordinates packed as bits, two per corner
	public static final char kProgressTextureCoords = 0x1e;
	
	// Number of texture corners
	public static final int kProgressTextureCoordsCount = 4;
	
	// Progress to display in percent
	float percentage_;
	
	// Type of this progress timer
	CCProgressTimerType type_;
	
	// Sprite which will be used to render this progress timer
	CCSprite sprite_;
	
	// Vertex data
	int vertexDataCount_;
	/**
	 * Per-vertex position, color and texture coordinate; null means the geometry must be rebuilt
	 * for the current type or sprite. For radial types its length is vertexDataCount_; for bars it
	 * is always 4.
	 */
	CCTypes.ccV2F_C4F_T2F vertexData_[];
	
	// Buffers
	FloatBuffer vertexBuffer;
	/**
	 * Each of the three buffers is a direct native-order float buffer sized to vertexDataCount_: 2
	 * floats per vertex for positions and texture coordinates, 4 for colors.
	 */
	FloatBuffer uvBuffer;
	FloatBuffer colorBuffer;

	/**
	 * progressWithFile:
	 */
	@SuppressWarnings("unchecked")
	public static CCProgressTimer progressWithFile(Class<? extends CCProgressTimer> clazz, String filename) {
		// Allocates through NSObject.alloc so a subclass can be created, then initializes it from
		// the file.
		CCProgressTimer p = NSObject.alloc(clazz);
		p.initWithFile(filename);
		return p;
	}
	
	/**
	 * progressWithTexture:
	 */
	@SuppressWarnings("unchecked")
	public static CCProgressTimer progressWithTexture(Class<? extends CCProgressTimer> clazz, CCTexture2D tex) {
		CCProgressTimer p = NSObject.alloc(clazz);
		p.initWithTexture(tex);
		return p;
	}

	/**
	 * initWithFile:
	 */
	public void initWithFile(String filename) {
		// The file is loaded or reused through the shared texture cache and then handled exactly
		// like a direct texture.
		CCTexture2D tex = CCTextureCache.sharedTextureCache().addImage(filename);
		this.initWithTexture(tex);
	}

	/**
	 * initWithTexture:
	 */
	public void initWithTexture(CCTexture2D texture) {
		super.init();
		
		// The sprite must be set before setContentSize below, which reads its size; setSprite also
		// retains it.
		setSprite(CCSprite.spriteWithTexture(texture));
		
		percentage_ = 0.0f;
		vertexData_ = null;
		vertexDataCount_ = 0;
		
		setAnchorPoint(0.5f, 0.5f);
		setContentSize(sprite_.contentSize());
		// type_ is still null at this point, so setType always takes effect here. No geometry
		// exists until the first percentage change.
		setType( CCProgressTimerType.kCCProgressTimerTypeRadialCCW );
	}
	
	/* (non-Javadoc)
	 * @see com.hg.android.cocos2d.CCNode#draw()
	 */
	@Override
	public void draw() {
		// Nothing is drawn before updateProgress has built geometry, for example right after
		// setType, setSprite, or while the percentage has never changed from 0.
		if(vertexData_ == null) return;
		if(sprite_ == null) return;

		int[] blend = sprite_.blendFunc();
		// The blend function is only switched, and restored afterwards, when the sprite's blend
		// differs from the pair (GL_ONE, GL_ONE_MINUS_SRC_ALPHA), which this method restores as
		// the state left behind.
		boolean newBlend = !(blend[0] == GLES10.GL_ONE && blend[1] == GLES10.GL_ONE_MINUS_SRC_ALPHA);
		
		if (newBlend)
			GLES10.glBlendFunc(blend[0], blend[1]);

		GLES10.glBindTexture(GLES10.GL_TEXTURE_2D, sprite_.texture().name());
		
		// The buffers were rewound to position 0 after being filled, so GL reads every vertex from
		// the start.
		GLES10.glVertexPointer(2, GLES10.GL_FLOAT, 0, vertexBuffer);
		GLES10.glTexCoordPointer(2, GLES10.GL_FLOAT, 0, uvBuffer);
		GLES10.glColorPointer(4, GLES10.GL_FLOAT, 0, colorBuffer);
		
		if( type_ == CCProgressTimerType.kCCProgressTimerTypeRadialCCW || type_ == CCProgressTimerType.kCCProgressTimerTypeRadialCW ) {
			// The fan starts at vertex 0, the center, so each following pair of vertices forms a
			// wedge of the sweep.
			GLES10.glDrawArrays(GLES10.GL_TRIANGLE_FAN, 0, vertexDataCount_);
		}
		else if( type_ == CCProgressTimerType.kCCProgressTimerTypeHorizontalBarLR ||
		       type_ == CCProgressTimerType.kCCProgressTimerTypeHorizontalBarRL ||
		       type_ == CCProgressTimerType.kCCProgressTimerTypeVerticalBarBT ||
		       type_ == CCProgressTimerType.kCCProgressTimerTypeVerticalBarTB ) {
			GLES10.glDrawArrays(GLES10.GL_TRIANGLE_STRIP, 0, vertexDataCount_);
		}

		if (newBlend)
			GLES10.glBlendFunc(GLES10.GL_ONE, GLES10.GL_ONE_MINUS_SRC_ALPHA);
	}
	
	/**
	 * percentage:
	 */
	public float percentage() {
		return percentage_;
	}

	/**
	 * setPercentage:
	 */
	public void setPercentage(float percentage) {

		// Compares the raw argument, not the clamped one, so repeated out-of-range values such as
		// 150 still rerun updateProgress while percentage_ stays 100.
		if (percentage_ != percentage) {
			if (percentage < 0.f)
				percentage_ = 0.f;
			else if (percentage > 100.f)
				percentage_ = 100.f;
			else
				percentage_ = percentage;
			
			this.updateProgress();
		}
	}
	
	/**
	 * setSprite:
	 */
	public void setSprite(CCSprite sprite) {
		// Releasing the old sprite and retaining the new one keeps exactly one reference held.
		// Cached geometry is dropped because texture size and flip flags may differ.
		if (sprite_ != sprite) {
			if(sprite_ != null) sprite_.release();
			sprite_ = (CCSprite) sprite.retain();
			
			if(vertexData_ != null) {
				vertexData_ = null;
				vertexDataCount_ = 0;
			}
		}
	}
	
	/**
	 * setType:
	 */
	public void setType(CCProgressTimerType type) {
		if(type != type_) {
			// Radial and bar types use different vertex counts and layouts, so cached geometry
			// cannot be reused. The type change alone does not rebuild it.
			if(vertexData_ != null) {
				vertexData_ = null;
				vertexDataCount_ = 0;
			}
			type_ = type;
		}
	}
	
	/**
	 * sprite:
	 */
	public CCSprite sprite() {
		return sprite_;
	}
	
	/**
	 * type:
	 */
	public CCProgressTimerType type() {
		return type_;
	}
	
	/**
	 * dealloc:
	 */
	@Override
	public void dealloc() {
		// Balances the retain taken in setSprite.
		sprite_.release();
		super.dealloc();
	}

	/**
	 * updateColor:
	 */
	protected void updateColor() {
		// A single color object is computed and then shared by every vertex.
		CCTypes.ccColor4F c4 = CCTypes.ccc4FFromccc3B( sprite_.color() );
		
		// For premultiplied textures the RGB channels are scaled by opacity too. For example,
		// opacity 128 gives alpha about 0.502, which halves r, g and b.
		if ( sprite_.texture().hasPremultipliedAlpha() ) {
			float alpha = sprite_.opacity()/255f;

			c4.r *= alpha;
			c4.g *= alpha;
			c4.b *= alpha;
			c4.a  = alpha;
		} else {
			c4.a = sprite_.opacity()/255f;
		}
		
		// Only existing vertices are recolored; callers that allocate vertexData_ call this
		// afterwards.
		if(vertexData_ != null) {
			for( int i = 0; i < vertexDataCount_; i++ )
				vertexData_[i].colors = c4;
		}
	}
	
	/**
	 * updateProgress:
	 */
	protected void updateProgress() {
	    // A null type_ matches no case, and the switch does nothing.
	    switch( type_ ) {
	    case kCCProgressTimerTypeRadialCCW:
	    case kCCProgressTimerTypeRadialCW:
	    	updateRadial();
	        break;
	    case kCCProgressTimerTypeHorizontalBarLR:
	    case kCCProgressTimerTypeHorizontalBarRL:
	    case kCCProgressTimerTypeVerticalBarBT:
	    case kCCProgressTimerTypeVerticalBarTB:
	    	updateBar();
	        break;
	    default:
	        break;
	    }
	}
	
	/**
	 * updateRadial
	 */
	protected void updateRadial() {
		
	    // Texture Max
	    CGGeometry.CGPoint maxTexture = CGPointExtension.ccp( sprite_.texture().maxS(), sprite_.texture().maxT() );
	    
	    // Grab the midpoint
	    CGGeometry.CGPoint midpoint = CGPointExtension.ccpCompMult( this.anchorPoint(),  maxTexture );
	    
	    float alpha = percentage_ / 100.0f;

	    // CW sweeps by alpha and CCW by the remaining fraction. For example, 25% gives angle π/2
	    // for CW and 3π/2 for CCW.
	    float angle = 2.f * (float)Math.PI * ( type_ == CCProgressTimerType.kCCProgressTimerTypeRadialCW ? alpha : (1.f - alpha) );
	    
	    // Grab the starting and ending points
	    CGGeometry.CGPoint topMid = CGPointExtension.ccp( midpoint.x, 0.f );		
	    // topMid has texture y 0, which vertexFromTexCoord maps to the top edge of the content.
	    // Rotating it about the center gives the point the sweep reaches.
	    CGGeometry.CGPoint percentagePt = CGPointExtension.ccpRotateByAngle( topMid, midpoint, angle );
		
	    
	    int index = 0;
	    CGGeometry.CGPoint hit = new CGGeometry.CGPoint(CGGeometry.CGPointZero);
	    // index counts how many boundary corners lie between the 12 o'clock start and the hit
	    // point, and so how many corner vertices the fan needs.
	    if( alpha == 0.f ) {
	        // More efficient since we don't always need to check intersection
	        // If the alpha is zero then the hit point is top mid and the index is 0.
	        hit = topMid;
	        index = 0;
	        
	    } else if( alpha == 1.f ) {
	        // More efficient since we don't always need to check intersection
	        // If the alpha is one then the hit point is top mid and the index is 4. 
	        hit = topMid;
	        // A full circle passes all four corners and ends back at topMid, giving 7 vertices.
	        index = 4;
	        
	    } else {
	        // We run a for loop checking the edges of the texture to find the 
	        // intersection point
	        // We loop through five points since the top is split in half
	        
	        float min_t = Float.MAX_VALUE;
	        
	        // Five edges are tested because the top edge is split at 12 o'clock. Edge i runs from
	        // corner i%4 back to corner prevIndex.
	        for( int i = 0; i <= kProgressTextureCoordsCount; ++i ) {
	            // Gives the previous corner cyclically: i=0 gives 3, and i=2 gives 1.
	            int prevIndex = (i+(kProgressTextureCoordsCount-1))%kProgressTextureCoordsCount;

	            CGGeometry.CGPoint edgePtA = CGPointExtension.ccpCompMult( this.boundaryTexCoord( i % kProgressTextureCoordsCount ), maxTexture );
	            CGGeometry.CGPoint edgePtB = CGPointExtension.ccpCompMult( this.boundaryTexCoord( prevIndex ), maxTexture );
	            
	            // Remember that the top edge is split in half for the 12 o'clock position
	            // Let's deal with that here by finding the correct endpoints
	            if( i == 0 ){
	                // Edge 0 becomes the half of the top edge from corner 0 to the middle, and
	                // edge 4 becomes the other half, from the middle to corner 3.
	                edgePtB = CGPointExtension.ccpLerp( edgePtA, edgePtB, 0.5f );
	            }else if( i == 4 ){
	                edgePtA = CGPointExtension.ccpLerp( edgePtA, edgePtB, 0.5f );
	            }
	            
	            // s and t are returned by ccpLineIntersect
	            float[] result = new float[2];
	            
	            // s is the position along the edge and t is the position along the ray from
	            // midpoint toward percentagePt, where t=1 is percentagePt itself.
	            if( CGPointExtension.ccpLineIntersect( edgePtA, edgePtB, midpoint, percentagePt, result ) ) {
	                float s = result[0];
	                float t = result[1];
	                
					// Since our hit test is on rays we have to deal with the top edge
					// being in split in half so we have to test as a segment 
					if( (i==0 || i ==4 ) ){
						// s represents the point between edgePtA--edgePtB
						if( !(0.f <= s && s <= 1.f) )
							continue;
					}

	                // As long as our t isn't negative we are at least finding a 
	                // correct hitpoint from midpoint to Percentage.
	                if( t >= 0.f ) {
	                    // Because the percentage line and all the texture edges are 
	                    // rays we should only account for the shortest intersection
	                    if( t < min_t ) {
	                        min_t = t;
	                        // The nearest edge along the ray is the one the sweep actually
	                        // crosses, and its number becomes the corner count.
	                        index = i;
	                    }
	                }
	            }
	        }
	        
	        // Now that we have the minimum magnitude we can use that to find our intersection
	        hit = CGPointExtension.ccpAdd( midpoint, CGPointExtension.ccpMult( CGPointExtension.ccpSub(percentagePt,  midpoint), min_t ) );
	    }
	    
	    // The size of the vertex data is the index from the hitpoint
	    // the 3 is for the midpoint, 12 o'clock point and hitpoint position.
	    
	    boolean sameIndexCount = true;
	    // Fan layout is center, topMid, index corners, then the hit point. A full reallocation is
	    // needed only when the crossed edge changes; otherwise only the hit vertex moves.
	    if( vertexDataCount_ != index + 3){
	        sameIndexCount = false;
	        
	        if(vertexData_ != null) {
				vertexData_ = null;
				vertexDataCount_ = 0;
			}
	    } else {
	        sameIndexCount = true;
	    }

		if(vertexData_ == null) {
			vertexDataCount_ = index + 3;
			vertexData_ = new CCTypes.ccV2F_C4F_T2F[vertexDataCount_];
			
			for(int i=0; i<vertexDataCount_; i++)
				vertexData_[i] = new CCTypes.ccV2F_C4F_T2F();
			
			// Allocate vertex data
			vertexBuffer = ByteBuffer.allocateDirect(vertexDataCount_ * 2 * Float.SIZE / 8).order(ByteOrder.nativeOrder()).asFloatBuffer();
			// Float.SIZE / 8 is 4 bytes per float, so 7 vertices need 56 bytes for positions and
			// texture coordinates and 112 for colors.
			colorBuffer = ByteBuffer.allocateDirect(vertexDataCount_ * 4 * Float.SIZE / 8).order(ByteOrder.nativeOrder()).asFloatBuffer();
			uvBuffer = ByteBuffer.allocateDirect(vertexDataCount_ * 2 * Float.SIZE / 8).order(ByteOrder.nativeOrder()).asFloatBuffer();

	        // Fresh vertex objects carry no color until this runs.
	        this.updateColor();
	    }
	    
	    if( sameIndexCount == false ) {
	        // First we populate the array with the midpoint, then all 
	        // vertices/texcoords/colors of the 12 'o clock start and edges and the hitpoint 

			vertexData_[0].texCoords.set(midpoint.x, midpoint.y);
	        // Positions are computed from unflipped coordinates, so flipping below mirrors only
	        // the texture sampling, not the shape.
	        vertexData_[0].vertices = this.vertexFromTexCoord( midpoint );

	        vertexData_[1].texCoords.set(midpoint.x, 0);
	        vertexData_[1].vertices = this.vertexFromTexCoord( CGPointExtension.ccp(midpoint.x, 0) );

	        // Corners are copied in sweep order, so the fan follows the boundary from 12 o'clock
	        // to the hit point.
	        for( int i = 0; i < index; ++i ) {
	            CGGeometry.CGPoint texCo = CGPointExtension.ccpCompMult( this.boundaryTexCoord(i), maxTexture );
	            vertexData_[i+2].texCoords.set(texCo.x, texCo.y);
	            vertexData_[i+2].vertices = this.vertexFromTexCoord( texCo );
	        }

			if(sprite_.flipY() || sprite_.flipX()) {
				if(sprite_.flipX()) {
					// Every vertex except the last is flipped here. The last one is the hit point,
					// which is rewritten and flipped separately on every call.
					for(int i=0; i<vertexDataCount_-1; i++)
						vertexData_[i].texCoords.u = maxTexture.x - vertexData_[i].texCoords.u;
				}
				
				if(sprite_.flipY()) {         	
					for(int i=0; i<vertexDataCount_-1; i++)
						vertexData_[i].texCoords.v = maxTexture.y - vertexData_[i].texCoords.v;
				}
			}
	    }
	    
		// The hit vertex is refreshed on every call, even when the rest of the fan is reused.
		vertexData_[vertexDataCount_-1].texCoords.set(hit.x, hit.y);
		vertexData_[vertexDataCount_-1].vertices = this.vertexFromTexCoord( hit );

		if(sprite_.flipY() || sprite_.flipX()) {
			if(sprite_.flipX())
				vertexData_[vertexDataCount_-1].texCoords.u = maxTexture.x - vertexData_[vertexDataCount_-1].texCoords.u;
			
			if(sprite_.flipY())
				vertexData_[vertexDataCount_-1].texCoords.v = maxTexture.y - vertexData_[vertexDataCount_-1].texCoords.v;
		}
	    
	    ////////////////////////////// GL ////////////////////////////////
		
		vertexBuffer.position(0);
		colorBuffer.position(0);
		uvBuffer.position(0);
		
		// All buffers are filled from position 0 and rewound afterwards, so each call overwrites
		// the previous contents.
		for(int i=0; i<vertexData_.length; i++) {
			vertexBuffer.put(vertexData_[i].vertices.x);
			vertexBuffer.put(vertexData_[i].vertices.y);
			
			colorBuffer.put(vertexData_[i].colors.r);
			colorBuffer.put(vertexData_[i].colors.g);
			colorBuffer.put(vertexData_[i].colors.b);
			colorBuffer.put(vertexData_[i].colors.a);
			
			uvBuffer.put(vertexData_[i].texCoords.u);
			uvBuffer.put(vertexData_[i].texCoords.v); 
		}

		vertexBuffer.position(0);
		colorBuffer.position(0);
		uvBuffer.position(0);
	}
	
    /**
     updateBar
     */
    protected void updateBar() {
    	
        float alpha = percentage_ / 100.0f;
        
        CGGeometry.CGPoint maxTexture = CGPointExtension.ccp( sprite_.texture().maxS(), sprite_.texture().maxT() );
        
        // Holds the two array slots being written. Strip order 0,1,2,3 makes the two fixed slots
        // one side of the quad and the two moving slots the opposite side.
        int index[] = {0,0};
        
		// These bounds are texture-space, where v=0 is drawn at the top, so bottom and top are
		// swapped in screen terms.
		float top = maxTexture.y;
		float bottom = 0;
		float left = 0;
		float right = maxTexture.x;
        
        // The start edge never moves, so it is written and flipped only when the array is created.
        if(vertexData_ == null) {
			vertexDataCount_ = 4;
			vertexData_ = new CCTypes.ccV2F_C4F_T2F[vertexDataCount_];
			
			for(int i=0; i<vertexDataCount_; i++)
				vertexData_[i] = new CCTypes.ccV2F_C4F_T2F();
			
			// Allocate vertex data
			vertexBuffer = ByteBuffer.allocateDirect(vertexDataCount_ * 2 * Float.SIZE / 8).order(ByteOrder.nativeOrder()).asFloatBuffer();
			colorBuffer = ByteBuffer.allocateDirect(vertexDataCount_ * 4 * Float.SIZE / 8).order(ByteOrder.nativeOrder()).asFloatBuffer();
			uvBuffer = ByteBuffer.allocateDirect(vertexDataCount_ * 2 * Float.SIZE / 8).order(ByteOrder.nativeOrder()).asFloatBuffer();
	
	        // First we populate the array with the start edge
	        if( type_ == CCProgressTimerType.kCCProgressTimerTypeHorizontalBarLR ) {	
	            // LR pins the u=0 side in slots 0 and 1 and moves slots 2 and 3; the other types
	            // pin the opposite side of their own axis.
	            index[0] = 0;
	            vertexData_[index[0]].texCoords.set(left, bottom);
	            index[1] = 1;
	            vertexData_[index[1]].texCoords.set(left, top);
	            
	        } else if( type_ == CCProgressTimerType.kCCProgressTimerTypeHorizontalBarRL ) {
	            index[0] = 2;
	            vertexData_[index[0]].texCoords.set(right, top);
	            index[1] = 3;
	            vertexData_[index[1]].texCoords.set(right, bottom);
	            
	        } else if( type_ == CCProgressTimerType.kCCProgressTimerTypeVerticalBarBT ) {
	            index[0] = 1;
	            vertexData_[index[0]].texCoords.set(left, top);
	            index[1] = 3;
	            vertexData_[index[1]].texCoords.set(right, top);
	            
	        } else if( type_ == CCProgressTimerType.kCCProgressTimerTypeVerticalBarTB ) {
	            index[0] = 0;
	            vertexData_[index[0]].texCoords.set(left, bottom);
	            index[1] = 2;
	            vertexData_[index[1]].texCoords.set(right, bottom);
	        
	        }
	        
	        // Vertices are computed before the flip so that flipping changes only texture
	        // sampling.
	        vertexData_[index[0]].vertices = this.vertexFromTexCoord( CGPointExtension.ccp(vertexData_[index[0]].texCoords.u, vertexData_[index[0]].texCoords.v) );						
			vertexData_[index[1]].vertices = this.vertexFromTexCoord( CGPointExtension.ccp(vertexData_[index[1]].texCoords.u, vertexData_[index[1]].texCoords.v) );			    	
			
	        if(sprite_.flipY() || sprite_.flipX()) {
				if(sprite_.flipX()) {
	        		vertexData_[index[0]].texCoords.u = right - vertexData_[index[0]].texCoords.u;
		            vertexData_[index[1]].texCoords.u = right - vertexData_[index[1]].texCoords.u;
				}
				
				if(sprite_.flipY()) {
					vertexData_[index[0]].texCoords.v = top - vertexData_[index[0]].texCoords.v;
		            vertexData_[index[1]].texCoords.v = top - vertexData_[index[1]].texCoords.v;
				}
			}
	        
	        this.updateColor();
	    }
	          
	    // shrink the bar	
	    if( type_ == CCProgressTimerType.kCCProgressTimerTypeHorizontalBarLR ) {	
	        // The moving edge sits at alpha of the texture width. For example, with maxS 1 at 50%,
	        // slots 3 and 2 get u 0.5.
	        index[0] = 3;
	        vertexData_[index[0]].texCoords.set(maxTexture.x * alpha, maxTexture.y);
	        index[1] = 2;
	        vertexData_[index[1]].texCoords.set(maxTexture.x * alpha, 0);
	        
	    } else if( type_ == CCProgressTimerType.kCCProgressTimerTypeHorizontalBarRL ) {
	        index[0] = 1;
	        vertexData_[index[0]].texCoords.set(maxTexture.x * (1 - alpha), 0);
	        index[1] = 0;
	        vertexData_[index[1]].texCoords.set(maxTexture.x * (1 - alpha), maxTexture.y);
	        
	    } else if( type_ == CCProgressTimerType.kCCProgressTimerTypeVerticalBarBT ) {
	        index[0] = 0;
	        // BT grows away from the v=maxT side, so its moving edge is at (1-alpha)·maxT. At 0%
	        // both edges coincide and nothing is visible.
	        vertexData_[index[0]].texCoords.set(0, maxTexture.y * (1 - alpha));
	        index[1] = 2;
	        vertexData_[index[1]].texCoords.set(maxTexture.x, maxTexture.y * (1 - alpha));
	        
	    } else if( type_ == CCProgressTimerType.kCCProgressTimerTypeVerticalBarTB ) {
			index[0] = 1;
			vertexData_[index[0]].texCoords.set(0, maxTexture.y * alpha);
			index[1] = 3;
			vertexData_[index[1]].texCoords.set(maxTexture.x, maxTexture.y * alpha);		
	    }
	    
	    vertexData_[index[0]].vertices = this.vertexFromTexCoord( CGPointExtension.ccp(vertexData_[index[0]].texCoords.u, vertexData_[index[0]].texCoords.v) );						
		vertexData_[index[1]].vertices = this.vertexFromTexCoord( CGPointExtension.ccp(vertexData_[index[1]].texCoords.u, vertexData_[index[1]].texCoords.v) );

	    // The moving edge is recomputed unflipped on every call, so it is flipped again each time.
	    if(sprite_.flipY() || sprite_.flipX()) {
			if(sprite_.flipX()) {
        		vertexData_[index[0]].texCoords.u = right - vertexData_[index[0]].texCoords.u;
	            vertexData_[index[1]].texCoords.u = right - vertexData_[index[1]].texCoords.u;
			}
			
			if(sprite_.flipY()) {
				vertexData_[index[0]].texCoords.v = top - vertexData_[index[0]].texCoords.v;
	            vertexData_[index[1]].texCoords.v = top - vertexData_[index[1]].texCoords.v;
			}
		}
	    
	    ////////////////////////////// GL ////////////////////////////////
		
		vertexBuffer.position(0);
		colorBuffer.position(0);
		uvBuffer.position(0);
		
		// Layout is fixed at 4 vertices, so the loop always writes 8, 16 and 8 floats.
		for(int i=0; i<vertexData_.length; i++) {
			vertexBuffer.put(vertexData_[i].vertices.x);
			vertexBuffer.put(vertexData_[i].vertices.y);
			
			colorBuffer.put(vertexData_[i].colors.r);
			colorBuffer.put(vertexData_[i].colors.g);
			colorBuffer.put(vertexData_[i].colors.b);
			colorBuffer.put(vertexData_[i].colors.a);
			
			uvBuffer.put(vertexData_[i].texCoords.u);
			uvBuffer.put(vertexData_[i].texCoords.v); 
		}

		vertexBuffer.position(0);
		colorBuffer.position(0);
		uvBuffer.position(0);
	}

	/**
	 * vertexFromTexCoord:
	 */
	protected CGGeometry.CGPoint vertexFromTexCoord( CGGeometry.CGPoint texCoord ) {
	    CGGeometry.CGPoint ret = new CGGeometry.CGPoint();
	    CGGeometry.CGPoint tmp;
	    if( sprite_.texture() != null ) {
	        CCTexture2D texture = sprite_.texture();
	        CGGeometry.CGSize texSize = texture.contentSizeInPixels();
	        // Scales u by width/maxS and inverts v. For example, a 64-pixel-wide texture with maxS
	        // 1 maps u 0.5 to x 32, and v 0 maps to y equal to the full height.
	        tmp = CGPointExtension.ccp( texSize.width * texCoord.x / texture.maxS(), texSize.height * (1.0f - texCoord.y / texture.maxT()) );
	    } else {
	        // Without a texture every vertex collapses to the origin.
	        tmp = CGGeometry.CGPointZero;
	    }
	    ret.x = tmp.x;
	    ret.y = tmp.y;
		return ret;
	}
	
	/**
	 * Returns corner index (0 to 3) of the unit square, in sweep order, as 0/1 components read
	 * from bits of kProgressTextureCoords; callers scale it by maxTexture.
	 */
	protected CGGeometry.CGPoint boundaryTexCoord(int index) {
	    
	    if( index < kProgressTextureCoordsCount ) {
	        switch( type_ ) {
	        case kCCProgressTimerTypeRadialCCW:
	            // CCW reads the pair from the high end: x is bit 7-2·index and y is bit 6-2·index.
	            return CGPointExtension.ccp( (kProgressTextureCoords >> (7-(index<<1))) & 1, (kProgressTextureCoords >> (7-((index<<1)+1))) & 1 );
	            
	        case kCCProgressTimerTypeRadialCW:
	            // CW reads the pair from the low end: x is bit 2·index+1 and y is bit 2·index.
	            return CGPointExtension.ccp( (kProgressTextureCoords >> ((index<<1)+1)) & 1, (kProgressTextureCoords >> (index<<1)) & 1 );
	            
	        default:
	            break;
	        }
	    }
	    
	    // Indexes of 4 and above, and bar types, fall through to the origin.
	    return CGGeometry.CGPointZero;
	}
}
