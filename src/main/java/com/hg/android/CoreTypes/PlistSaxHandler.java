/*
 * Builds an NSDictionary tree from XML plist text as SAX callbacks arrive. A stack holds the
 * dictionary being filled, with the root at the bottom. startElement pushes nested dictionaries
 * and opens arrays. characters collects element text. endElement turns that text into a value
 * chosen by tag name and passes it to the top dictionary through addKey, addData or closeArray.
 */
package com.hg.android.CoreTypes;

import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

class PlistSaxHandler extends DefaultHandler {
	
	Stack containerStack;
	String currentText;

	public PlistSaxHandler(NSDictionary rootDict) {
		
		this.containerStack = new Stack<NSDictionary>();
		containerStack.push(rootDict);
	
	}

	public void characters(char[] ch, int start, int length) {
		
		// Text can arrive in several chunks, so it is appended; startElement resets it to empty
		// for each element.
		this.currentText += new String(ch, start, length); 
	
	}

	public void endElement(String uri, String name, String qName) {
		name = qName; // a parser without namespaces gives only the qName
		if (name.equalsIgnoreCase("dict")) { 
			// A closed nested dict goes to its parent through addData, so it lands in the parent's
			// open array or under its current key; the root is popped last and attached nowhere.
			NSDictionary child = (NSDictionary) containerStack.pop();
			if (!containerStack.isEmpty()) {
				NSDictionary parent = (NSDictionary) containerStack.peek();
				parent.addData(child);
			}
		} else if (name.equalsIgnoreCase("key")) {
			((NSDictionary) containerStack.peek()).addKey(currentText);
		} else if (name.equalsIgnoreCase("array")) {
			((NSDictionary) containerStack.peek()).closeArray();
		}

		else if (name.equalsIgnoreCase("true")) {
			if (!containerStack.isEmpty()) {
				((NSDictionary) containerStack.peek()).addData(Boolean.TRUE);
			}
		} else if (name.equalsIgnoreCase("false")) {
			if (!containerStack.isEmpty()) {
				((NSDictionary) containerStack.peek()).addData(Boolean.FALSE);
			}
		} else if (name.equalsIgnoreCase("integer")) {
			// Text that is not a number throws NumberFormatException here, which ends the parse.
			if (!containerStack.isEmpty()) {
				((NSDictionary) containerStack.peek()).addData(Integer.parseInt(currentText));
			}
		} else if (name.equalsIgnoreCase("real")) {
			if (!containerStack.isEmpty()) {
				((NSDictionary) containerStack.peek()).addData(Float.parseFloat(currentText));
			}
		} else if (!containerStack.isEmpty()) { //Use as default
			((NSDictionary) containerStack.peek()).addData(currentText);
		}
		
	}

	public void startElement(String namespaceURI, String localName,
			String qName, Attributes atts) {
		localName = qName; // a parser without namespaces gives only the qName
		currentText = "";
 
		if (localName.equalsIgnoreCase("dict")) {
			// The root is built with null data, so its first dict tag returns the root itself and
			// nothing is pushed; each later dict tag returns a new dictionary, which is pushed.
			NSDictionary newParent = ((NSDictionary) containerStack.peek()).addDictionary();
			if (containerStack.empty() || newParent != containerStack.peek()) { // If new parent was created
				containerStack.push(newParent);
			}
		
		} else if (!localName.equalsIgnoreCase("key")) { // ignore keys for now
			if (localName.equalsIgnoreCase("array")) {
				((NSDictionary) containerStack.peek()).addArray();
			} 
		}
	}
}
