/*
 * Receives SDK messages and hands tracking events to the controller's reporter, taking the event
 * name and a JSON-encoded props string from the message bundle.
 */
package com.elderix.sdk.events;

import android.os.Bundle;
import android.os.Message;

import com.elderix.sdk.cache.EventDispatcher;
import com.elderix.sdk.cache.SdkController;
import com.elderix.sdk.device.Logger;

import org.json.JSONObject;

public class EventMessageHandler implements SdkController.MessageHandler {

	private SdkController sdk = null;
	
	public EventMessageHandler(SdkController sdk)
	{
		this.sdk = sdk;
	}
	
	@Override
	public void handle(Message msg) {
		try
		{
			Bundle bundle = msg.getData();
			
			// The type int is an EventType ordinal; an out-of-range value throws and is logged by
			// the catch below, and every type other than EVENT_TRACKING is ignored.
			switch(EventDispatcher.EventType.values()[bundle.getInt("type")])
			{
			case EVENT_TRACKING:
				trackEvent(bundle);
				break;
            default:
            	break;
			}
		}
		catch(Exception e)
		{
			Logger.error(e);
		}
        catch(Error e)
        {
            Logger.error(e);
        }
	}
	

	/**
	 * Any failure here, such as props text that does not parse, drops the event without logging.
	 */
	private void trackEvent(Bundle bundle)
	{
		try
		{
			String eventType = bundle.getString("event_type");
			String strProps = bundle.getString("event_props");
			JSONObject props = new JSONObject(strProps);

			this.sdk.getReporter().report(eventType, props);
		}
		catch(Exception e)
		{}
	}
}
