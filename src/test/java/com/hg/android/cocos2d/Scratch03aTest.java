package com.hg.android.cocos2d;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import com.hg.android.CoreTypes.NSDictionary;

@RunWith(RobolectricTestRunner.class)
public class Scratch03aTest {
	@Test
	public void gl() throws Exception {
		org.robolectric.shadows.ShadowLog.stream = System.out;
		String x = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<plist version=\"1.0\">\n<dict>\n\t<key>frames</key>\n\t<dict>\n\t\t<key>a.png</key>\n\t\t<dict><key>frame</key><string>{{1,2},{3,4}}</string><key>rotated</key><false/><key>aliases</key><array/></dict>\n\t</dict>\n\t<key>metadata</key><dict><key>format</key><integer>2</integer></dict>\n</dict>\n</plist>\n";
		NSDictionary d = NSDictionary.dictionaryWithInputStream(null, new java.io.ByteArrayInputStream(x.getBytes("UTF-8")));
		System.out.println("keys=" + d.getKeys() + " f=" + ((NSDictionary) d.objectForKey("frames")).getKeys());
		NSDictionary a = (NSDictionary) ((NSDictionary) d.objectForKey("frames")).objectForKey("a.png");
		System.out.println("a=" + a.getKeys() + " frame=" + a.getStringValue("frame") + " rot=" + a.getBooleanValue("rotated"));
		System.out.println(javax.xml.parsers.SAXParserFactory.newInstance().getClass());
		NSDictionary p = NSDictionary.dictionaryWithAsset(org.robolectric.RuntimeEnvironment.getApplication(), "particles_rain.plist");
		System.out.println("rain=" + (p == null ? null : p.getKeys()));
	}
}
