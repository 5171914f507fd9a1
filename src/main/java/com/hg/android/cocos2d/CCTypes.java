/*
 * Mutable value holders for colors, grid sizes, quads and vertices, with small factory helpers and
 * named color constants. Byte-style colors keep each channel as an int expected in 0 to 255, and
 * the conversion helpers divide by 255 to give float channels in 0 to 1. All fields are public and
 * are written directly, and several constructors copy from another instance instead of sharing it.
 * The named colors are final references only, so their fields can still be changed, and any such
 * change is seen by every user of that constant. Quad types that allocate their corners in the
 * constructor can be written at once; the others start with null corners that must be assigned
 * before use.
 */
package com.hg.android.cocos2d;

import com.hg.android.CoreGraphics.CGGeometry;

public class CCTypes {
//
// Types used inside cocos2d
//

//! RGBA color composed of 4 floats. Useful for tinting.
	public static class ccColor4F {
		public float				r, g, b, a;
		
		public ccColor4F() {		
		}
		/**
		 * Channels are floats, normally in 0 to 1 as produced by ccc4FFromccc3B and
		 * ccc4FFromccc4B.
		 */
		public ccColor4F(float R, float G, float B, float A) { r = R; g = G; b = B; a = A; }
		public ccColor4F(ccColor4F c) { r = c.r; g = c.g; b = c.b; a = c.a; }
	};

//! RGB color composed of 3 byte values
	public static class ccColor3B {
		public int				r, g, b;
		
		public ccColor3B() { }
		public ccColor3B(int R, int G, int B) { set(R, G, B); }
		/**
		 * Copies the channels, so later changes to c do not affect this color.
		 */
		public ccColor3B(ccColor3B c) { set(c); }
		
		public void set(int R, int G, int B) { this.r = R; this.g = G; this.b = B; }
		public void set(ccColor3B c) { this.r = c.r; this.g = c.g; this.b = c.b; }
	};

	public static ccColor3B ccc3(int R, int G, int B) { return new ccColor3B(R, G, B); }

//! RGBA color composed of 4 bytes
	public static class ccColor4B {
		public int	r, g, b, a;
		/**
		 * Zeroes every channel explicitly, which matches the Java defaults for int fields.
		 */
		public ccColor4B() { r=g=b=a=0; }
		public ccColor4B(int R, int G, int B, int A) { r = R; g = G; b = B; a = A; }
		public ccColor4B(ccColor4B c) { r = c.r; g = c.g; b = c.b; a = c.a; }
	};

	public static ccColor4B ccc4(int R, int G, int B, int A) { return new ccColor4B(R, G, B, A); }
	
	/**
	 * Compares with exact float equality, so colors that differ only by rounding count as unequal.
	 */
	public static boolean ccc4FEqual(ccColor4F a, ccColor4F b) { return (a.r == b.r && a.g == b.g && a.b == b.b && a.a == b.a); }
	/**
	 * Alpha is always fully opaque; ccORANGE (255,127,0) becomes about (1.0, 0.498, 0.0, 1.0).
	 */
	public static ccColor4F ccc4FFromccc3B(ccColor3B c) { return new ccColor4F(c.r / 255.0f, c.g / 255.0f, c.b / 255.0f, 1); }
	/**
	 * Unlike the 3B version, alpha is scaled too, so a = 128 gives about 0.502.
	 */
	public static ccColor4F ccc4FFromccc4B(ccColor4B c) { return new ccColor4F(c.r / 255.0f, c.g / 255.0f, c.b / 255.0f, c.a / 255.0f ); }

	public static final ccColor3B ccWHITE = new ccColor3B(255,255,255);
	public static final ccColor3B ccYELLOW = new ccColor3B(255,255,0);
	public static final ccColor3B ccBLUE = new ccColor3B(0,0,255);
	public static final ccColor3B ccGREEN = new ccColor3B(0,255,0);
	public static final ccColor3B ccRED = new ccColor3B(255,0,0);
	public static final ccColor3B ccMAGENTA = new ccColor3B(255,0,255);
	public static final ccColor3B ccBLACK = new ccColor3B(0,0,0);
	public static final ccColor3B ccORANGE = new ccColor3B(255,127,0);
	public static final ccColor3B ccGRAY = new ccColor3B(166,166,166);

//! 2D grid size
public static class ccGridSize {
	public int		x, y;

	/**
	 * x and y count grid cells, as CCTransitionPageTurn passes 16 by 12 for a landscape window.
	 */
	public ccGridSize(int X, int Y) { x = X; y = Y; }
	public ccGridSize(ccGridSize g) { x = g.x; y = g.y; }
	
};
	

public static ccGridSize ccg(int x, int y) { return new ccGridSize(x, y); }




// 2D squad vertices with 4 points
public static class ccQuad2 {
	public CGGeometry.CGPoint			tl, tr, bl, br;
};

// 3D squad vertices with 3 floats
public static class ccQuad3 {
	public ccVertex3F		bl, br, tl, tr;
	
	/**
	 * Allocates all four corners so zero() and direct field writes cannot hit null.
	 */
	public ccQuad3() {
		bl = new ccVertex3F();
		br = new ccVertex3F();
		tl = new ccVertex3F();
		tr = new ccVertex3F();
	}
	
	public void zero() { 
		bl.x = 0; bl.y = 0; bl.z = 0;
		br.x = 0; br.y = 0; br.z = 0;
		tl.x = 0; tl.y = 0; tl.z = 0;
		tr.x = 0; tr.y = 0; tr.z = 0; 
	}
};


/** A Point with a vertex point, a tex coord point and a color 4F */
public static class ccV2F_C4F_T2F {
	// vertices (2F)
	public CGGeometry.CGPoint            vertices = new CGGeometry.CGPoint();
	// colors (4F)
	public ccColor4F		colors = new ccColor4F();
	// tex coords (2F)
	public ccTex2F			texCoords = new ccTex2F();
};

/** A quad made of four ccV2F_C4F_T2F points */
public static class ccV2F_C4F_T2F_Quad {
	//! bottom left
	public ccV2F_C4F_T2F    bl;
	//! bottom right
	public ccV2F_C4F_T2F    br;
	//! top left
	public ccV2F_C4F_T2F    tl;
	//! top right
	public ccV2F_C4F_T2F    tr;
};

/**
 * Fields are package-private and start null or zero, so code must fill them before use.
 */
public static class ccPointSprite {
    CGGeometry.CGPoint pos;
    ccColor4F	colors;
    float	size;
};

public static class ccVertex3F {
	public float x, y, z;
};

public static class ccTex2F {
	public float u, v;
	/**
	 * Sets both texture coordinates in one call without allocating a new object.
	 */
	public void set(float u, float v) { this.u = u; this.v = v; }
};

public static class ccV3F_C4B_T2F {
	public ccVertex3F          vertices = new ccVertex3F();

	public ccColor4B           colors = new ccColor4B();

	public ccTex2F             texCoords = new ccTex2F();
};

/**
 * Corners are declared in the order tl, bl, tr, br, which differs from ccQuad3's bl, br, tl, tr.
 */
public static class ccV3F_C4B_T2F_Quad {
    public ccV3F_C4B_T2F tl;
    public ccV3F_C4B_T2F bl;
    public ccV3F_C4B_T2F tr;
    public ccV3F_C4B_T2F br;
    
    public ccV3F_C4B_T2F_Quad() {
    	tl = new ccV3F_C4B_T2F();
        bl = new ccV3F_C4B_T2F();
        tr = new ccV3F_C4B_T2F();
        br = new ccV3F_C4B_T2F();
    }
};


/**
 * Equals 2 to the power of minus 23, the single-precision machine epsilon.
 */
public static final float FLT_EPSILON =  1.192092896e-07f;


};
