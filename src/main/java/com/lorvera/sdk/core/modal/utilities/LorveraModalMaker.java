/*
 * Builds an ad request URL from app, device and screen data, fetches it through LorveraHTTPManager
 * and turns the XML reply into a LorveraModal. getLorveraModal assembles the query string and
 * calls makeBean, whose HTTP callbacks hand the response text to ModalParser.parse; parse reads
 * tag texts with getElementText and getNodeText and reports to the LorveraModalMakerListener
 * through onCreated or onError. HTTP failure and parse failure both end in onError, while a null
 * response string ends in neither callback. Nothing is kept between calls: each request builds its
 * own parser and modal.
 */
package com.lorvera.sdk.core.modal.utilities;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.lorvera.sdk.core.modal.LorveraModal;
import com.lorvera.sdk.utilities.Helper.LorveraHTTPManager;
import com.lorvera.sdk.utilities.LorveraLogController;
import com.lorvera.sdk.utilities.LorveraUtil;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class LorveraModalMaker 
{
	
    /**
     * Returns nothing; the result reaches the listener only through the callbacks set up in
     * makeBean.
     */
    @SuppressWarnings("deprecation")
	public static void getLorveraModal(final Activity context, final String adCode, final int screenWidth, final String deviceId, final String identifier, final boolean isDeviceIdUseable, final LorveraModalMakerListener listener)
    {
        LorveraLogController.debug("[LorveraModalMaker] getLorveraModal");
        
        // Keys
        String versionName = "";
        
        // If the package lookup fails, versionName stays an empty string and app_ver is sent
        // empty.
        try 
        {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = pInfo.versionName;
        } 
        catch (PackageManager.NameNotFoundException e) 
        {
        	LorveraLogController.error("[LorveraModalMaker] Error:", e);
        }
     
        String packageId = context.getPackageName();
        String deviceInfo = "";
        String osVersion = "";
        String osType = "";
        
        // Model and OS release are percent-encoded so spaces and symbols fit in a query string; if
        // encoding throws, both stay empty strings.
        try 
        {
            deviceInfo = URLEncoder.encode(Build.MODEL, "utf-8");
            
            osVersion = URLEncoder.encode(Build.VERSION.RELEASE, "utf-8");
		}
        catch (UnsupportedEncodingException e) 
        {
        	LorveraLogController.error("[LorveraModalMaker] Error:", e);
		}

        osType = "2";
        
        // Seconds since the epoch, truncated: 1234567890 ms becomes 1234567, so requests made in
        // different seconds get different URLs.
        String time = Long.valueOf(System.currentTimeMillis() / 1000).toString();

        String apiUrl = "https://ad.adserver.example/hmapi/api/adx.do?";
        
        apiUrl += "k=" + adCode;
        apiUrl += "&w=" + screenWidth;
        apiUrl += "&s=" + deviceId;
        apiUrl += "&i=" + identifier;
        apiUrl += "&sdk=android";
        apiUrl += "&ver=" + "4.1.3";
        apiUrl += "&device=" + deviceInfo;
        apiUrl += "&ostype=" + osType;
        apiUrl += "&os=" + osVersion;
        apiUrl += "&app_ver=" + versionName;
        apiUrl += "&app_id=" + packageId;
        apiUrl += "&scr_w=" + LorveraUtil.getScreenWidth(context);
        apiUrl += "&scr_h=" + LorveraUtil.getScreenHeight(context);
        // The flag is inverted: a usable device id sends oo=0, an unusable one sends oo=1.
        apiUrl += "&oo=" + (isDeviceIdUseable ? "0" : "1");
        apiUrl += "&_=" + time;
    	
	    makeBean(apiUrl, context, listener, adCode, identifier);
    }
    
    /**
     * idfa is the identifier passed from getLorveraModal and ends up in modal.identifier.
     */
    protected static void makeBean(final String apiUrl, final Activity context, final LorveraModalMakerListener listener, final String adCode, final String idfa)
    {
    	// The anonymous subclass calls super first in each callback, so the manager's own handling
    	// runs before parsing or error reporting.
    	new LorveraHTTPManager(context)
		{
    		@Override
    		public void connectionSuccess(Object returnObj) 
    		{
    			super.connectionSuccess(returnObj);
    			// The cast assumes the manager delivers a String; anything else throws here,
    			// before parse's own exception handling is reached.
    			String response = (String) returnObj;
    	        
    	        LorveraLogController.debug("[LorveraModalMaker] makeBean() onResponse : " + response);
    	    	
    	    	ModalParser.parse(response, listener, adCode, idfa);
    		}
    		
    		@Override
    		public void connectionFailure() 
    		{
    			super.connectionFailure();
    			LorveraLogController.debug("[LorveraModalMaker] makeBean() onErrorResponse");
    			// On an HTTP failure onCreated is never called, only onError.
    			listener.onError();
    		}
		}.startRequest(apiUrl);
    	
    }
    
    /**
     * Stateless helper; all its methods are static and work only on their arguments.
     */
    private static class ModalParser
    {
    	/**
    	 * A null response calls neither listener method, so a caller waiting on one of them gets
    	 * no answer in that case.
    	 */
    	public static void parse(final String response, final LorveraModalMakerListener listener, final String adCode, final String idfa)
    	{
            if (response != null) 
    		{
                // 將 XML 字串放入 ByteArrayInputStream
            	InputStream is = null;
            	
                // If getBytes failed, is stays null and dBuilder.parse throws below, which the
                // catch turns into onError.
                try 
    			{
    				is = new ByteArrayInputStream(response.getBytes("UTF-8"));
    			} 
    			catch (UnsupportedEncodingException e1) 
    			{
    				e1.printStackTrace();
    			}
                
                LorveraModal modal = null;
                try 
                {
                	modal = new LorveraModal();
                	
        			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
        			
        			// Refuse DOCTYPE declarations so external entities are never resolved
        			try
        			{
        				// setFeature throws ParserConfigurationException when the parser
        				// implementation does not know this feature; the empty catch lets parsing
        				// continue without it.
        				dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        			}
        			catch (ParserConfigurationException ignored) {}
        			
        			DocumentBuilder dBuilder;
        			dBuilder = dbFactory.newDocumentBuilder();
        			// Malformed XML throws here and goes to the catch, so no partly filled modal
        			// reaches onCreated.
        			Document doc = dBuilder.parse(is);
        			
        			// Tags are matched by name anywhere in the document, not by position, and a
        			// missing tag yields null rather than an empty string.
        			String id = getElementText(doc, "id");
        			String creativeId = getElementText(doc, "creativeId");
        			String type = getElementText(doc, "type");
        			String width = getElementText(doc, "width");
                    String height = getElementText(doc, "height");
                    String videoUrl = getElementText(doc, "video");
                    String img = getElementText(doc, "img");
                    String html = getElementText(doc, "html");
                    String url = getElementText(doc, "url");
                    String config = getElementText(doc, "config");
                    String allowClose = getElementText(doc, "allowclose");
                    String message = getElementText(doc, "message");
                    String content = getElementText(doc, "content");
                    String confirm = getElementText(doc, "confirm");
                    String cancel = getElementText(doc, "cancel");
					// option is read only to test whether the element exists; its text is never
					// stored.
					String option = getElementText(doc, "option");
					
					String optionClickToActionSetting = getElementText(doc, "clicktoaction"); 
					String optionPlayButtonSetting = getElementText(doc, "playbutton"); 
					String optionProgressBarSetting = getElementText(doc, "progressbar"); 
					String optionControlBarSetting = getElementText(doc, "controlbar"); 
					String optionControlBarDismissSetting = getElementText(doc, "controlbartimer"); 
					String optionPopUpCloseButtonDisplaySetting = getElementText(doc, "popuptimer"); 
					String optionMuteButtonSetting = getElementText(doc, "mutebutton"); 
					String optionInstantPlaySetting = getElementText(doc, "instantplay"); 
                    
        			// adCode and identifier come from the request, not the response; deviceId is
        			// not set here and stays null.
        			modal.adCode = adCode;
        			modal.identifier = idfa;
        			
                    modal.id = id;
                    modal.creativeId = creativeId;
                    modal.width = width;
                    modal.height = height;
                    modal.bannerType = type;
                    modal.img = img;
                    modal.html = html;
                    modal.videoUrl = videoUrl;
                    modal.url = url;
                    modal.allowClose = allowClose;
                    
                    // Only a config or message tag that is present but blank triggers this branch:
                    // <message> </message> trims to length 0, so content becomes "" and both
                    // buttons null; an absent tag (null) or any non-blank text copies content,
                    // cancel and confirm as parsed.
                    if ((config != null && config.trim().length() == 0) || (message != null && message.trim().length() == 0))
                    {
                    	modal.content = "";
                    	
                        modal.cancel = null;
                        modal.confirm = null;
                    }
                    else
                    {
                        modal.content = content;
                        modal.cancel = cancel;
                        modal.confirm = confirm;
                    }

					// Even an empty <option/> gives "" rather than null, so its mere presence
					// copies all eight settings, each of which may itself be null.
					if (option != null)
					{
						modal.optionClickToActionSetting = optionClickToActionSetting;
						modal.optionPlayButtonSetting = optionPlayButtonSetting;
						modal.optionProgressBarSetting = optionProgressBarSetting;
						modal.optionControlBarSetting = optionControlBarSetting;
						modal.optionControlBarDismissSetting = optionControlBarDismissSetting;
						modal.optionPopUpCloseButtonDisplaySetting = optionPopUpCloseButtonDisplaySetting;
						modal.optionMuteButtonSetting = optionMuteButtonSetting;
						modal.optionInstantPlaySetting = optionInstantPlaySetting;
					}
        		} 
    			catch (Exception e) 
    			{
    				LorveraLogController.error("[LorveraModalParse] parse()", e);
    				// On a parse failure the modal is dropped, so only onError fires.
    				modal = null;
    				listener.onError();
    			}
    			
                // The stream is closed after both the success and failure paths, before any
                // listener call on success.
                if (is != null)
    			{
    				try 
    				{
    					is.close();
    				} 
    				catch (Exception e) {}
    			}
                
                // modal is null here only after the catch ran, so a non-null response leads to one
                // callback: onCreated with the filled modal, or onError.
                if (modal != null)
                {
                    listener.onCreated(modal);
                }
    		}
    	}
    	
    	/**
    	 * Concatenates the text of every element with this name: two <url> elements holding a and
    	 * b give "ab". No match returns null, while a match with no text returns "", which lets
    	 * callers tell an absent tag from an empty one.
    	 */
    	protected static String getElementText(Document doc, String tagName)
        {
            String text = null;
            NodeList list = doc.getElementsByTagName(tagName);
            int num = list.getLength();
            
            for (int i = 0; i < num; i++)
            {
                Node n = list.item(i);
                
                if (text == null)
                {
                    text = "";
                }
                text += getNodeText(n);
            }
            return text;
        }

        protected static String getNodeText(Node n)
        {
            String text = "";
            NodeList list = n.getChildNodes();
            
            if (list != null)
            {
                for (int i = 0; i < list.getLength(); i++)
                {
                    Node child = list.item(i);
                    text += child.getNodeValue();
                    text += getNodeText(child);
                }
            }
            
            return text;
        }
    }
    
    /**
     * Receives the outcome of one getLorveraModal call: onCreated with the parsed modal, or
     * onError for a network or parse failure.
     */
    public interface LorveraModalMakerListener
    {
		abstract public void onCreated(LorveraModal modal);
		abstract public void onError();
	}
}
