/*
 * Holds a named group of map objects, each one an NSDictionary, together with the group's pixel
 * offset and its own property dictionary. init sets the empty defaults. Lookups then read the list
 * and the dictionaries that the setters put in place.
 */
package com.hg.android.cocos2d;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.CoreTypes.NSDictionary;
import com.hg.android.CoreTypes.NSObject;

import java.util.ArrayList;

public class CCTMXObjectGroup extends NSObject
{

	protected String groupName_;

	protected ArrayList<NSDictionary> objects_;

	protected CGGeometry.CGPoint positionOffset_ = new CGGeometry.CGPoint();

	protected NSDictionary properties_;

	@Override
	public void dealloc()
	{
		// The list is emptied before the parent's dealloc runs.
		objects_.clear();

		super.dealloc();
	}

	public String groupName()
	{
		return groupName_;
	}

	@Override
	public void init()
	{
		super.init();

		setGroupName(null);
		setPositionOffset(CGGeometry.CGPointZero);
		// The list starts with room for 10 objects and grows as needed.
		setObjects(new ArrayList<NSDictionary>(10));
		setProperties(new NSDictionary());
	}

	/**
	 * Linear search comparing each object's "name" string. It returns the first match, or null
	 * when no object matches.
	 */
	public NSDictionary objectNamed(String objectName)
	{
		int count = objects_.size();
		for (int i = 0; i < count; i++)
		{
			if (objects_.get(i).getStringValue("name").equals(objectName))
			{
				return objects_.get(i);
			}
		}

		// object not found

		return null;
	}

	public ArrayList<NSDictionary> objects()
	{
		return objects_;
	}

	public CGGeometry.CGPoint positionOffset()
	{
		return positionOffset_;
	}

	public NSDictionary properties()
	{
		return properties_;
	}

	public Object propertyNamed(String propertyName)
	{
		return properties_.objectForKey(propertyName);
	}

	public void setGroupName(String groupName)
	{
		groupName_ = groupName;
	}

	public void setObjects(ArrayList<NSDictionary> objects)
	{
		objects_ = objects;
	}

	public void setPositionOffset(CGGeometry.CGPoint positionOffset)
	{
		// Writes the coordinates into the point this group already holds, so positionOffset()
		// keeps returning the same instance.
		positionOffset_.set(positionOffset);
	}

	public void setProperties(NSDictionary properties)
	{
		properties_ = properties;
	}
	
	public void setPositionOffset( float x, float y)
	{
		positionOffset_.set(x,y);
	}
}
