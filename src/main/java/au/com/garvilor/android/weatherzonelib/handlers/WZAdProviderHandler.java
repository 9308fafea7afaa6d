/*
 * Collects ad provider entries from a SAX parse into a list of AdProvider objects. An opening
 * ad_providers tag raises a flag and its closing tag lowers it, so ad_provider elements outside
 * that block are ignored. Callers read the list with retrieveAdPriorities once parsing ends.
 */
package au.com.garvilor.android.weatherzonelib.handlers;

import au.com.garvilor.android.weatherzonelib.model.AdProvider;
import au.com.garvilor.android.weatherzonelib.util.LogManager;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class WZAdProviderHandler extends DefaultHandler {

  private StringBuffer buffer = new StringBuffer();
  /**
   * AdProvider entries in document order; retrieveAdPriorities returns this same list object.
   */
  private ArrayList priorities = new ArrayList();
  private boolean processingAds = false;
  private static final String TAG = "GarvilorAds";

  // XML element and attribute names
  public static final String AD_PROVIDERS = "ad_providers";
  public static final String AD_PROVIDER = "ad_provider";
  public static final String CODE = "code";
  public static final String PRIORITY = "priority";
  public static final String NAME = "name";


  public WZAdProviderHandler() {

  }

  public void startElement(String uri, String localName, String qName, Attributes atts) {

    buffer.setLength(0);
    // Both code and priority must be non-empty text. An entry whose code or priority is not an
    // integer, such as priority="high", is logged and dropped whole rather than kept with partial
    // values.
    if (processingAds && localName.equals(AD_PROVIDER) && (atts.getValue(PRIORITY).length() > 0)
        && (atts.getValue(CODE).length() > 0)) {
      AdProvider newProvider = new AdProvider();
      try {
        newProvider.setCode(Integer.parseInt(atts.getValue(CODE)));
        newProvider.setPriority(Integer.parseInt(atts.getValue(PRIORITY)));
        // The name attribute is optional and is stored as given, so it is null when absent.
        newProvider.setName(atts.getValue(NAME));
      } catch (NumberFormatException e) {

        LogManager.d(3, TAG, "Could not get ad provider priority");
        newProvider = null;
      }
      if (newProvider != null)
        priorities.add(newProvider);
    } else if (localName.equals(AD_PROVIDERS)) {
      processingAds = true;
    }
  }

  public void endElement(String uri, String localName, String qName) {
    if (processingAds && localName.equals(AD_PROVIDERS)) {
      processingAds = false;
    }
  }

  public void characters(char ch[], int start, int length) {
    buffer.append(ch, start, length);
  }

  public ArrayList retrieveAdPriorities() {
    return priorities;
  }
}
