package com.hg.android.CoreTypes;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Set;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

/*
* Supports parsing of XML plist files. Attributes are not supported.
* Values of elements: 
*      <integer>          Integer
*      <real>{number}     Float
*      <true/>,<false/>	  Boolean
*      others			  String
* Long values are written as <date>{number}.
*/

public class NSDictionary {
	/**
	 * Null until addDictionary runs when built by the loaders. Hashtable rejects null keys and
	 * values, so every put needs both.
	 */
	Hashtable<String, Object> mData;
	
	private String currentKey;
	private ArrayList<Object> currentArray;

	/*
	 * Creates an NSDictionary backed by the given data (may be null).
	 */
	public NSDictionary(Hashtable<String, Object> data) {
		mData = data;
	}
	
	/*
	* (public) Constructor, that creates a new NSDictionary.
	*/
	public NSDictionary() {
		mData = new Hashtable<String, Object>();
	}

	/*
	* Creates a dictionary using information from a .plist file (Android Asset).
	*/
	public static NSDictionary dictionaryWithAsset(Context context, String assetName) {
		// Data stays null so that the first dict tag adopts this object as the root through
		// addDictionary instead of creating a child.
		NSDictionary returnDict = new NSDictionary((Hashtable<String,Object>) null);
		InputStream stream = null;
		try {
			stream = context.getAssets().open(assetName, AssetManager.ACCESS_BUFFER);
			try {
				SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
				SAXParser saxParser = saxParserFactory.newSAXParser();
				PlistSaxHandler plistHandler = new PlistSaxHandler(returnDict);
				saxParser.parse(stream, plistHandler);
			} catch (Exception e) {
				Log.e("Dict", "Error", e);
				returnDict = null;
			}
		} catch (Exception e) {
			Log.e("Util", "dictionaryWithContentsOfFile() failed for file: " + assetName, e);
			returnDict = null;
		} finally {
			try {
				// Close errors are ignored, including the NullPointerException when open failed
				// and stream is still null.
				stream.close();
			} catch (Exception e2) {
			}
		}
		return returnDict;
	}
	
	/*
	* Creates a dictionary using information from a .plist file in the app's private files directory.
	*/
	public static NSDictionary dictionaryWithContentsOfFile(Context context, String absoluteFilePath) {
		NSDictionary returnDict = new NSDictionary((Hashtable<String,Object>) null);
		FileInputStream stream = null;
		try {
			stream = context.openFileInput(absoluteFilePath);
			try {
				SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
				SAXParser saxParser = saxParserFactory.newSAXParser();
				PlistSaxHandler plistHandler = new PlistSaxHandler(returnDict);
				saxParser.parse(stream, plistHandler);
			} catch (Exception e) {
				Log.e("Dict", "Error", e);
				returnDict = null;
			}
		} catch (Exception e) {
			Log.e("Util", "dictionaryWithContentsOfFile() failed for file: " + absoluteFilePath, e);
			returnDict = null;
		} finally {
			try {
				stream.close();
			} catch (Exception e2) {
			}
		}
		return returnDict;
	}
	
	/*
	* Creates a dictionary using information from a .plist file (Android Ressources).
	*/
	public static NSDictionary dictionaryWithContentsOfFile(Context context, int resID) {
		NSDictionary returnDict = new NSDictionary((Hashtable<String,Object>) null);
		InputStream stream = context.getResources().openRawResource(resID);
		try {
			SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
			SAXParser saxParser = saxParserFactory.newSAXParser();
			PlistSaxHandler plistHandler = new PlistSaxHandler(returnDict);
			saxParser.parse(stream, plistHandler);
		} catch (Exception e) {
			// Unlike the other loaders, a parse failure still returns this dictionary, partly
			// filled, or with null data if no dict tag was reached.
			Log.e("Dict", "Error", e);
		}
		return returnDict;
	}
	
	/*
	* Creates a dictionary using information from an inputStream.
	*/
	public static NSDictionary dictionaryWithInputStream(Context context, InputStream inputStream) {
		NSDictionary returnDict = new NSDictionary((Hashtable<String,Object>) null);
		try {
			try {
				SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
				SAXParser saxParser = saxParserFactory.newSAXParser();
				PlistSaxHandler plistHandler = new PlistSaxHandler(returnDict);
				saxParser.parse(inputStream, plistHandler);
			} catch (Exception e) {
				Log.e("Dict", "Error", e);
				returnDict = null;
			}
		} catch (Exception e) {
			Log.e("Util", "dictionaryWithInputStream() failed!", e);
			returnDict = null;
		} finally {
			try {
				// The stream is closed here even though the caller opened it.
				inputStream.close();
			} catch (Exception e2) {
			}
		}
		return returnDict;
	}
	
	/* 
	 * Can be used to add the content of any Object (only valid plist objects allowed) to the XML-file
	 *  identified by tabString and Stream.
	 */
	private void writeDictValue(Object obj, PrintStream stream) {
		if (obj instanceof NSDictionary) {
			writeDictionary((NSDictionary) obj, stream);
		} else if (obj instanceof ArrayList) {
			// Each nesting level adds one tab and removes it on exit, so tabString is back to its
			// previous value after every container.
			stream.println(tabString + "<array>");
			tabString += "\t";
			ArrayList<Object> arrayObjects = (ArrayList<Object>) obj;
			for (Object tmpObj : arrayObjects) {
				if (tmpObj instanceof NSDictionary) {
					writeDictionary((NSDictionary) tmpObj, stream);
				} else {
					writeDictValue(tmpObj, stream);
				}
			}
			tabString = tabString.substring(1);
			stream.println(tabString + "</array>");
		} else if (obj instanceof String) {
			stream.println(tabString + "<string>" + TextUtils.htmlEncode((String) obj) + "</string>");
		} else if (obj instanceof Integer) {
			stream.println(tabString + "<integer>" + ((Integer) obj).intValue()
					+ "</integer>");
		} else if (obj instanceof Float) {
			// Float.toString output, such as 0.5 for 0.5f, is the form the parser's
			// Float.parseFloat reads back.
			stream.println(tabString + "<real>" + ((Float) obj).floatValue()
					+ "</real>");
		} else if (obj instanceof Long) {
			// Long values go out as date and are read back as String. getLongValue still works
			// because it parses toString().
			stream.println(tabString + "<date>" + ((Long) obj).longValue()
					+ "</date>");
		} else if (obj instanceof Boolean) {
			if (((Boolean) obj).booleanValue()) {
				stream.println(tabString + "<true/>");
			} else {
				stream.println(tabString + "<false/>");
			}
		} else {
			// Unknown types are written with toString() and come back from parsing as String.
			stream.println(tabString + "<value>" + obj + "</value>");
		}
	}

	/* 
	 * The NSDictionary object and the Stream-Object, which identifies the XML-file,
	 *  are given to this method and are completly added to the XML-file.
	 */
	private String tabString;
	private void writeDictionary(NSDictionary dictionary, PrintStream stream) {
		stream.println(tabString + "<dict>");
		tabString += "\t";

		for (String key : dictionary.getKeys()) {
			stream.println(tabString + "<key>" + TextUtils.htmlEncode(key) + "</key>");
			writeDictValue(dictionary.objectForKey(key), stream);
		}
		tabString = tabString.substring(1);
		stream.println(tabString + "</dict>");
	}

	/* 
	 * Creates a array in this NSDictionary object's data.
	 */
	public void addArray() {
		// Only one array is open at a time. Calling this again before closeArray replaces the open
		// one.
		currentArray = new ArrayList<Object>();
	}

	/*
	* Adds any Object (only plist Objects) to the currently created array, if there is one, 
	*  otherwise to the data of this NSDictionary with previously added key.
	*/
	public void addData(Object obj) {
		// While an array is open, every value goes into it rather than under currentKey, including
		// a finished child dictionary.
		if (currentArray != null) {
			currentArray.add(obj);
		} else {
			// Requires a prior addKey, since a null key makes Hashtable throw
			// NullPointerException.
			mData.put(currentKey, obj);
		}
	}

	/*
	* Called, when a dict-tag was found. 
	* Returns this NSDictionary, if its data has not been created yet (the data is created then).
	* Otherwise returns a new(!) NSDictionary.
	*/
	public NSDictionary addDictionary() {
		// The first call adopts this object as the container. Later calls hand back a fresh child
		// that the caller must push and later attach.
		if (mData == null) {
			mData = new Hashtable<String, Object>();
			return this;
		}
		return new NSDictionary();
	}

	/*
	* Adds all key-Object-pairs of the passed NSDictionary to the data of this NSDictionary.
	*/
	public void addEntriesFromDictionary(NSDictionary dict) {
		for (String key : dict.getKeys()) {
			// Existing keys are overwritten. Values are stored by reference, so nested
			// dictionaries and arrays become shared.
			setObject(key, dict.objectForKey(key));
		}
	}

	/* 
	* Adds a key to this NSDictionary's data. 
	* The key has to follow after a correct value again.
	*/
	public void addKey(String key) {
		currentKey = key;
	}

	/* 
	* Closes the array that was created and stores it in the data of this NSDictionary 
	*  with the previously added key.
	*/
	public void closeArray() {
		// Must follow addArray, since a null currentArray or currentKey makes Hashtable throw.
		mData.put(currentKey, currentArray);
		currentArray = null;
	}

	/*
	* Returns the value for key as Boolean.
	*
	* @param key The key as String to get the Boolean-element with that key from the NSDictionary.
	* @return The requested Boolean-element.
	*/
	public boolean getBooleanValue(String key) {
		Object value = objectForKey(key);
		if(value == null)
			return false;
		// A missing key gives false. Only text equal to "true", ignoring case, gives true.
		return Boolean.parseBoolean(value.toString());
	}

	/*
	* Returns the value for key as Float.
	*
	* @param key The key as String to get the Float-element with that key from the NSDictionary.
	* @return The requested Float-element.
	*/
	public float getFloatValue(String key) {
		Object value = objectForKey(key);
		if(value == null)
			return 0f;
		return Float.parseFloat(value.toString());
	}

	/*
	* Returns the value for key as Integer.
	*
	* @param key The key as String to get the Integer-element with that key from the NSDictionary.
	* @return The requested Integer-element.
	*/
	public int getIntValue(String key) {
		Object value = objectForKey(key);
		if(value == null)
			return 0;
		// A Float value such as 1.5 has the text "1.5", which Integer.parseInt rejects with
		// NumberFormatException.
		return Integer.parseInt(value.toString());
	}

	/*
	* Returns a Set (NOT SORTED) of all keys in this NSDictionary-object.
	*
	* @return The Set with String-values of all keys in the NSDictionary.
	*/
	public Set<String> getKeys() {
		// Live view of the Hashtable's keys. Removing from it removes entries, and changing the
		// dictionary while iterating can fail.
		return mData.keySet();
	}
	
	/*
	* Returns the value for key as Long.
	*
	* @param key The key as String to get the Long-element with that key from the NSDictionary.
	* @return The requested Long-element.
	*/
	public long getLongValue(String key) {
		Object value = objectForKey(key);
		if(value == null)
			return 0;
		return Long.parseLong(value.toString());
	}
	
	/*
	* Returns the value for key as String.
	*
	* @param key The key as String to get the String-element with that key from the NSDictionary.
	* @return The requested String-element.
	*/
	public String getStringValue(String key) {
		Object value = objectForKey(key);
		if(value == null)
			return null;
		return value.toString();
	}

	/*
	* Checks, if this NSDictionary contains a value (Object) associated with key.
	*
	* @param key The key to search for as String value
	* @return True, if this NSDictionary contains the key, false otherwise.
	*/
	public boolean hasKey(String key) {
		return mData.containsKey(key);
	}

	/*
	* Returns the Object with key, as Object class.
	*
	* @param key The key as String to get the element with that key from the NSDictionary.
	* @return The requested element as Object class or null, if no element with the key exists.
	*/
	public Object objectForKey(String key) {
		return mData.get(key);
	}

	/*
	* Sets the value for key in this NSDictionary's data.
	*
	* @param key The key to which the object should be added to.
	* @param object The Object to be added to the NSDictionary.
	*/
	public void setObject(String key, Object object) {
		mData.put(key, object);
	}

	/*
	* Writes the values, which are saved in it, to the described file.
	*/
	public synchronized void writeToFile(Context context, String absoluteFilePath) {
		try {
			// MODE_PRIVATE replaces any existing file. On an exception the file may be left partly
			// written.
			FileOutputStream outputStream = context.openFileOutput(absoluteFilePath, Context.MODE_PRIVATE);
			PrintStream printStream = new PrintStream(outputStream);
			// Reset so the top-level dict starts at column 0 even if an earlier write stopped
			// midway.
			tabString = "";
			writeDictionary(this, printStream);
			printStream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/*
	 * Returns the value for a key as the requested class.
	 * @param cls The class of object that is returned
	 * @param key The key as String to get the value of the element from the NSDictionary.
	 * @return The value, or null if it is not an instance of cls.
	 */
	public <T extends Object> T objectForKey(Class<T> cls, String key) {
		Object value = objectForKey(key);
		// A missing key gives null too, since isInstance(null) is false.
		if(cls.isInstance(value))
			return (T) value;
		else
			return null;
	}
}
