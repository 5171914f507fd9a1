/*
 * Keeps one shared table from file key to CCTexture2D, so each image is decoded from the app
 * assets and turned into a texture once, then returned again on later requests.
 * sharedTextureCache() creates the instance on first use and calls init() to build the table;
 * purgeSharedTextureCache() releases it. addImage decodes with BitmapFactory in the requested
 * pixel format. reloadTextures marks every entry dirty and calls addFile, which rebuilds each
 * dirty texture inside the same CCTexture2D object so existing references stay valid. The removal
 * methods delete the GL texture name through the director's GL view and drop the table entry.
 */
package com.hg.android.cocos2d;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.hg.android.CoreGraphics.ResHandler;
import com.hg.android.CoreTypes.NSObject;
import com.hg.android.cocos2d.support.CCFileUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Hashtable;

public class CCTextureCache extends NSObject
{
	private static CCTextureCache sharedTextureCache;
	
	/**
	 * Keys are file names or caller-chosen keys; Hashtable rejects null keys and null values.
	 */
	private Hashtable<String, CCTexture2D> textures_;
	
	private CCTextureCache()
	{
	}
	
	public static void purgeSharedTextureCache()
	{
		sharedTextureCache.release();
		sharedTextureCache = null;
	}
	
	public static CCTextureCache sharedTextureCache()
	{
		if( sharedTextureCache == null ) {
			sharedTextureCache = new CCTextureCache();
			// init() must run before any lookup, because the private constructor leaves textures_
			// unset.
			sharedTextureCache.init();
		}
		return sharedTextureCache;
	}
	
	// Loads a texture from the assets, reloading it in place if it was marked dirty.
	public CCTexture2D addFile(String filename) {

		boolean haveDirtyVersion = false;
		// Looks up the file name exactly as given, unlike addImage, which strips the HD suffix
		// first.
		CCTexture2D tex = textures_.get(filename);
	
		CCTexture2D RetTex;
		if(tex != null)
		{
			if (!tex.isDirty())
			{
				// return already loaded texture
				return tex;
			}
			
			// we need to reload the dirty texture
			RetTex = tex;
			// The dirty object is reinitialised in place, so it is not put into the table again
			// and every holder of it sees the reloaded image.
			haveDirtyVersion = true;
		}
		else
		{
			RetTex = new CCTexture2D();
		}
		
		RetTex.setIsDirty(false);
		
		Resources r = ResHandler.getResources();
		
		String fullpath = CCFileUtils.fullPathFromRelativePath(filename);
		Bitmap bitmap;
		
		try {
			bitmap = BitmapFactory.decodeStream(r.getAssets().open(fullpath));
		} catch (IOException e) {
			CCMacros.CCLOGERROR("cocos2d: Couldn't add image:" + fullpath+"in CCTextureCache");
			return null;
		}
			
		RetTex.initWithImage(bitmap);
		
		if( !haveDirtyVersion )
			textures_.put(filename, RetTex);
		
		// The Bitmap is not used after initWithImage, so its native pixel memory is freed here.
		bitmap.recycle();
		
		return RetTex;
		
	}
	
	
	public CCTexture2D addImage(String filename)
	{
		// Uses whatever global default alpha format is current at the time of the call.
		return addImage(filename, CCTexture2D.defaultAlphaPixelFormat());
	}
	
	/** Asynchronous loading is not supported. */
	public void addImageAsync(int id, Object data, String filename)
	{
		throw new UnsupportedOperationException("CCTexture2D:addImage");
	}
	
	public void reloadTextures()
	{
		// Saves the global load settings because the loop overwrites them for each texture; they
		// are restored after the loop.
		CCTexture2D.TexturePreMultiplied oldMulti = CCTexture2D.PreMultipliedAlpha();

		CCTexture2D.Texture2DPixelFormat old = CCTexture2D.defaultAlphaPixelFormat();

		
		for (String key : textures_.keySet())
		{
			// texture already loaded, mark it as dirty
			CCTexture2D tex = textures_.get(key);
			
			if( tex != null )
				tex.setIsDirty(true);
			
			
		    // Each texture is reloaded with the premultiplied-alpha setting and pixel format it
		    // had before; addFile sees the dirty flag set just above and reinitialises the same
		    // object.
		    CCTexture2D.setLoadWithPreMultipliedAlpha( tex.preMulitpliedAlhpaValue());
			
			// re-use the same pixelformat used before.
			CCTexture2D.setDefaultAlphaPixelFormat( tex.pixelFormat());
			CCTextureCache.sharedTextureCache().addFile(key);
		}
		
		CCTexture2D.setLoadWithPreMultipliedAlpha(oldMulti);
		CCTexture2D.setDefaultAlphaPixelFormat(old);
	}
	
	public CCTexture2D addImage(String filename, CCTexture2D.Texture2DPixelFormat format)
	{
	    // Stripping the HD suffix makes the HD and plain names of an image share one entry.
	    String fileKey = CCFileUtils.ccRemoveHDSuffixFromFile(filename);
	        
		CCTexture2D tex = textures_.get(fileKey);
		if( tex == null ) {
			
			String lowerCase = fileKey.toLowerCase();
			// Names ending in .pvr, .pvr.gz or .pvr.ccz are matched case-insensitively, so "A.PVR"
			// also goes to addPVRTCImage, which throws UnsupportedOperationException.
			if( lowerCase.endsWith(".pvr") || lowerCase.endsWith(".pvr.gz") || lowerCase.endsWith(".pvr.ccz") ) {
			
				tex = addPVRTCImage(fileKey);
			
			} else {
				
				String fullpath = CCFileUtils.fullPathFromRelativePath(fileKey);
				Bitmap bitmap;
				
				try {
					BitmapFactory.Options opts = new BitmapFactory.Options();
					// The pixel format is mapped to a Bitmap.Config, so the decoder produces the
					// matching pixel layout.
					opts.inPreferredConfig = format.toBitmapConfig();
					
					Resources r = ResHandler.getResources();
					InputStream imageStream = r.getAssets().open(fullpath);
					bitmap = BitmapFactory.decodeStream(imageStream, null, opts);
					
				} catch (IOException e) {
					CCMacros.CCLOGERROR("cocos2d: Couldn't add image:" + fullpath+"in CCTextureCache", e);
					return null;
				}
					
				tex = new CCTexture2D();
				tex.initWithImage(bitmap);
				bitmap.recycle();
			
				textures_.put(fileKey, tex);
			}
		}
		return tex;
	}
	
	public CCTexture2D addPVRTCImage(String filename)
	{
		throw new UnsupportedOperationException("CCTexture2D:addPVRTCImage");
	}
	
	public CCTexture2D addPVRTCImage(String path, int bpp, boolean hasAlha, int width)
	{
		throw new UnsupportedOperationException("CCTexture2D:addPVRTCImage");
	}
	
	
	/**
	 * The caller's Bitmap is used as given and is not recycled here. If the key already exists,
	 * the stored texture is returned and the bitmap is ignored.
	 */
	public CCTexture2D addImage(Bitmap image, String key)
	{
		CCTexture2D texture = textures_.get(key);
		if(texture == null)
		{
			//texture isn't loaded yet, create it
	        //create OpenGL texture from bitmap
	        texture = new CCTexture2D();
			texture.initWithImage(image);
			
			//put it into textures dictionary
			textures_.put(key, texture);
		}
		
		return texture;
	}
	
	@Override
	public void init() {
        textures_ = new Hashtable<String, CCTexture2D>(10);
	}
	
	@Override
	public void dealloc() {
		removeAllTextures();
		// Clearing the static lets the next sharedTextureCache() call build a fresh cache.
		sharedTextureCache = null;
		super.dealloc();
	}
    
	public CCTexture2D textureForKey(String key)
	{
		return textures_.get(key);
	}
	
	public void removeAllTextures()
	{
		// removeTextureForKey deletes the GL texture names and drops the entries. The loop runs
		// over a copy of the key set, so the table is not changed while iterating it.
		for (String key : new ArrayList<String>(textures_.keySet()))
		{
			removeTextureForKey(key);
		}
		
		textures_.clear();
	}
	
	public void removeUnusedTextures()
	{
		throw new UnsupportedOperationException("CCTexture2D:removeUnusedTextures");
	}
	
	public void removeTexture(CCTexture2D texture)
	{
		if(texture == null) return;
		
		// Compares by identity and stops right after the first removal, so the key iterator is
		// never advanced after the table has changed.
		for (String key : textures_.keySet())
		{
			CCTexture2D tex = textures_.get(key);
			if (tex == texture) {
		        CCDirector.sharedDirector().openGLView().gl().glDeleteTextures(1, texture.name_, 0);
				textures_.remove(key);
				break;
			}	        
		}
	}
	
	public void removeTextureForKey(String key)
	{
		if(key == null) return;
		
		// remove returns the stored texture; its GL name is deleted only if the key was present.
		CCTexture2D tex = textures_.remove(key); 
		
		if ( tex != null)
	        CCDirector.sharedDirector().openGLView().gl().glDeleteTextures(1, tex.name_, 0);
	}
	

	@Override
	public String toString()
	{
		return "<" + this.getClass() + " = " + this.hashCode() + " | num of textures = " + textures_.size() + " | keys: " + textures_.keySet() + ">";
	}
}
