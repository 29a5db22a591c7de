/*
 * Parses a property-list body with PropertyListParser and copies chosen values into public fields,
 * picking the keys by the request tag. The tags are "play", "setProperty", "action", "stream",
 * "setup" and "teardown". Any other tag leaves every field at its default. Each branch catches all
 * exceptions, so a failure keeps whatever was assigned before it and leaves later fields at their
 * defaults. Callers read the fields directly after construction.
 */
package com.hpplay.happyplay;

import com.youku.util.log.Logger;

import com.dd.plist.NSArray;
import com.dd.plist.NSData;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSObject;
import com.dd.plist.NSString;
import com.dd.plist.PropertyListParser;

import java.util.ArrayList;

public class plist {
	public String cl = "";
	/**
	 * Start position, read from "Start-Position" in play and playlistInsert, otherwise 0.
	 */
	public float sp = 0.0f;
	public float rate = 0.0f;
	/**
	 * XML re-serialisation of the setProperty or action body.
	 */
	public String xml = "";
	/**
	 * XML re-serialisation of the stream body.
	 */
	public String stream = "";
	public byte[] param1 = null;
	public byte[] param2 = null;
	public String uuid = null;

	public String mtype = "";

	public int sessionId = 0;
	public int deviceId = 0;

	/**
	 * Stays 100 unless a stream body supplies "channel".
	 */
	public int channel = 100;
	public String mSessionID = "";
	public int timingPort = 0;
	public int controlPort = 0;

	public byte[] ekey;
	public byte[] eiv;
	public String sourceVersion = null;
	public String model;
	public String name;
	public String macAddress;

	/**
	 * These FCUP fields are filled only by an action of type "unhandledURLResponse".
	 */
	public int FCUP_Response_StatusCode = 0;
	public int FCUP_Response_RequestID = 0;
	public int FCUP_Response_ClientInfo = 0;
	public byte[] FCUP_Response_Data;

	/**
	 * Read from the first dictionary in the setup body's "streams" array.
	 */
	public long mStreamConnectionID = 0;
	public int mStreamType = 0;
	public int spf = 0;

	public boolean audioonly = false;

	/**
	 * Statistics copied as text from a setProperty body. Each stays empty if parsing stops before
	 * reaching it.
	 */
	public String txUsageAvg = "";
	public String encoderCurrentFPS = "";
	public String sentFramesAvg = "";
	public String queuedFramesAvg = "";
	public String txCapacityAvg = "";
	public String lossAvg = "";

	public ArrayList timestampInfo;
	public ArrayList fpsInfo;

	public plist(String tag, byte[] content) {
		if (tag.equals("play")) {
			try {
				NSDictionary playdict = (NSDictionary) PropertyListParser
						.parse(content);
				if (playdict != null) {
					playdict.toXMLPropertyList();
				}
				else {
					// A null parse result leaves every field at its default.
					return;
				}
				audioonly = false;
		

				NSObject contentLocationObj = playdict.get("Content-Location");
				if (contentLocationObj == null) {
					NSObject host = playdict.get("host");
					if(host!=null){
						cl = "http://" + host.toString();
						
						NSObject path = playdict.get("path");
						if(path!=null){
							cl += path.toString();
						}
					}
					else{
						cl="";
					}
				} else {
					cl = contentLocationObj.toString();
				}

				NSObject audioOnlyObj = playdict.get("audioOnly");
				if (audioOnlyObj != null) {
					// Only the exact text "true" sets audio-only. Any other value, or no key,
					// leaves it false.
					if (audioOnlyObj.toString().equals("true")) {
						audioonly = true;
					} else {
						audioonly = false;
					}
				}

				NSObject uuidNSobject = playdict.get("uuid");
				if (uuidNSobject != null) {
					uuid = uuidNSobject.toString();
				}
				
				// A value that is not an NSNumber throws ClassCastException, which is caught
				// below. The rate then keeps its default 0.
				NSNumber number = (NSNumber)playdict.get("Start-Position");
				if ( number != null ){
					sp = number.floatValue();
				}else
					sp = 0.0f;
				
				NSNumber rateNumber = (NSNumber)playdict.get("rate");
				if ( rateNumber != null ){
					rate = rateNumber.floatValue(); 
				}else
					rate = 0.0f;

			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if(tag.equals("setProperty")){	
			try {
				NSDictionary data = (NSDictionary) PropertyListParser
						.parse(content);
				// Serialised first, so xml is kept even if a later key lookup fails.
				xml  = data.toXMLPropertyList();
				
				NSObject txUsageAvgobj = data.get("txUsageAvg");
				
				
				// A missing key makes toString() throw here, which ends parsing. This statistic
				// and those after it keep "".
				txUsageAvg = txUsageAvgobj.toString();
				
				NSObject encoderCurrentFPSobj = data.get("encoderCurrentFPS");
				
				
				encoderCurrentFPS = encoderCurrentFPSobj.toString();
				
				NSObject sentFramesAvgobj = data.get("sentFramesAvg");			
				
				sentFramesAvg = sentFramesAvgobj.toString();
				
				
				NSObject queuedFramesAvgobj = data.get("queuedFramesAvg");			
				
				queuedFramesAvg = queuedFramesAvgobj.toString();
				
				
				NSObject txCapacityAvgobj = data.get("txCapacityAvg");			
				
				txCapacityAvg = txCapacityAvgobj.toString();
				
				NSObject lossAvgobj = data.get("lossAvg");			
				
				lossAvg = lossAvgobj.toString();
				
				
				
	   
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
		else if(tag.equals("action")){
			
			try {
				NSDictionary data = (NSDictionary) PropertyListParser
						.parse(content);
				xml = data.toXMLPropertyList();
				NSString type = (NSString)data.get("type");
				
				NSDictionary params = (NSDictionary)data.get("params");
				// The type picks the sub-branch. Other types record only xml and mtype.
				mtype  = type.toString();
				if ( mtype.equals("playlistInsert")  ){
					NSDictionary item = (NSDictionary)params.get("item");
					NSObject contentLocationObj = item.get("Content-Location");
					if (contentLocationObj == null) {
						NSString host = (NSString) item.get("host");
						NSString path = (NSString) item.get("path");
						// Without "Content-Location", both host and path must be present here.
						// Otherwise the exception leaves cl unset.
						cl = "http://" + host.toString() + path.toString(); 
					} else {
						cl = contentLocationObj.toString();
					}
					
					
					NSNumber number = (NSNumber)item.get("Start-Position");
					if ( number != null )
						sp = number.floatValue();
					else
						sp = 0.0f;
					
					NSString uuidstr = (NSString)item.get("uuid");
	
					if(uuidstr!=null)
		    			uuid = uuidstr.toString();
					// Inserted items always get rate 1.0 rather than a value from the body.
					rate = 1.0f;

				}
				else if ( mtype.equals("playlistRemove")){
					// Removal records only the item's uuid.
					NSDictionary item = (NSDictionary)params.get("item");
					NSString uuidstr = (NSString)item.get("uuid");
					if(uuidstr != null)
						uuid = uuidstr.toString();
					
	    			
				}
				else if(mtype.equals("unhandledURLResponse")){
					// Start position is reset, and cl is emptied when no "FCUP_Response_URL" is
					// given.
					sp = 0.0f;
					
					NSString url = (NSString)params.get("FCUP_Response_URL");
					if(url !=null){
						cl = url.toString();
					}
					else{
						cl="";
					}
					
					NSNumber number1 = (NSNumber)params.get("FCUP_Response_StatusCode");
					if ( number1 != null )
						FCUP_Response_StatusCode = number1.intValue();
					
					NSNumber number2 = (NSNumber)params.get("FCUP_Response_RequestID");
					if ( number2 != null )
						FCUP_Response_RequestID = number2.intValue();

					NSNumber number3 = (NSNumber)params.get("FCUP_Response_ClientInfo");
					if ( number3 != null )
						FCUP_Response_ClientInfo = number3.intValue();
					
					
					NSData number4 =(NSData) params.get("FCUP_Response_Data");
					if(number4 != null){
						FCUP_Response_Data = number4.bytes();
						// The response bytes are logged as text in the platform default charset.
						Logger.log("Server",new String(FCUP_Response_Data));
					}
					else{
						// Absent data leaves this null, so callers must check before use.
						FCUP_Response_Data = null;
						
					}
					
				}	
				
				
			}catch (Exception e) {
				e.printStackTrace();
			}
		
		}
		else if(tag.equals("stream")){
			
			try {
				NSDictionary data = (NSDictionary) PropertyListParser
						.parse(content);
				stream = data.toXMLPropertyList();
				
				NSData param1obj = (NSData)data.get("param1");
				if ( param1obj != null )
					param1  = param1obj.bytes();
				
				NSData param2obj = (NSData)data.get("param2");
				if ( param2obj != null )
					param2 = param2obj.bytes();
				
				NSNumber channelobj = (NSNumber)data.get("channel");
				// An absent "channel" keeps the default 100.
				if ( channelobj != null )
					channel = channelobj.intValue();
	   
			}catch (Exception e) {
				e.printStackTrace();
				// On failure the raw body is logged as text.
				Logger.log("stream", new String(content));
			}
				
		}
		
		else if(tag.equals("setup")){
			
			try {
				NSDictionary data = (NSDictionary) PropertyListParser
						.parse(content);
								
				
				// Each setup key falls back to null or 0 when absent, so every field reflects this
				// body alone.
				NSData einitVector = (NSData)data.get("eiv");
				
				if ( einitVector != null )
					eiv = einitVector.bytes();
				else
					eiv = null;
				
				NSData ekeyNS= (NSData)data.get("ekey");
				if (ekeyNS != null )
					ekey = ekeyNS.bytes();
				else
					ekey = null;
				
				NSNumber timingPortNumber = (NSNumber)data.get("timingPort");


				if ( timingPortNumber != null )
					timingPort = timingPortNumber.intValue();
				else
					timingPort = 0;
				
				NSString sourceVersionNS = (NSString)data.get("sourceVersion");
				if ( sourceVersionNS != null )
					sourceVersion  = sourceVersionNS.toString();
				else
					sourceVersion = null;
				
				NSString modelNS = (NSString)data.get("model");
				if ( modelNS  != null )
					model  = modelNS.toString();
				else
					model = null;
				
				NSString nameNS = (NSString)data.get("name");
				if ( nameNS != null )
					name = nameNS.toString();
				else
					name = null;
				
				NSString macNS = (NSString)data.get("macAddress");
				if ( macNS != null )
					macAddress = macNS.toString();
				else
					macAddress = null;
				
				
				// Only the first element of "streams" is read. Its connection ID, type, spf and
				// controlPort each default to 0 when missing.
				NSArray streams = (NSArray)data.get("streams"); 
				if ( streams != null ){
					NSDictionary inside = (NSDictionary)streams.objectAtIndex(0);
					NSNumber streamConnectionID = (NSNumber)inside.get("streamConnectionID");
					if ( streamConnectionID != null ){
						mStreamConnectionID = streamConnectionID.longValue();
					}
					else
						mStreamConnectionID = 0 ;

					NSNumber type = (NSNumber)inside.get("type");
					if ( type != null ){
						mStreamType = type.intValue();
					}
					else
						mStreamType = 0 ;		
					
					NSNumber spf_temp = (NSNumber)inside.get("spf");
					if ( spf_temp != null ){
						spf = spf_temp.intValue();
					}
					else
						spf = 0 ;
					
					NSNumber controlPort_temp = (NSNumber)inside.get("controlPort");
					if ( controlPort_temp != null ){
						controlPort = controlPort_temp.intValue();
					}
					else
						controlPort = 0 ;
				}
	   
			}catch (Exception e) {
				e.printStackTrace();
			}
				
		}
	
		else if (tag.equals("teardown")){
			try {
				NSDictionary data = (NSDictionary) PropertyListParser
						.parse(content);
				
				// Teardown records only the stream type. A missing "streams" array, a missing
				// "type" or any exception all yield 0.
				NSArray streams = (NSArray)data.get("streams"); 
				if ( streams != null ){
					NSDictionary inside = (NSDictionary)streams.objectAtIndex(0);
					inside.get("streamConnectionID");
					
					
					NSNumber type = (NSNumber)inside.get("type");
					if ( type != null ){
						mStreamType = type.intValue();
					}
					else
						mStreamType = 0 ;
				}
				else{
					mStreamType = 0;
				}
			}catch(Exception e){
				mStreamType = 0;
				
			}
		}
	
	}
}
