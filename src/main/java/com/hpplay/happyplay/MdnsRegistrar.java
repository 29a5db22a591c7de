/*
 * Registers a service with DNS-SD in the constructor and reports the result to the owning
 * daemonService through the listener callbacks. On success it stores the registered name in prefs,
 * sets mdnsRegistered and broadcasts open intents. On failure it clears that flag, broadcasts a
 * close intent and, on a name conflict, may queue a re-registration on the service's handler. A
 * lock guards the registration handle shared by the constructor and stopRegistration.
 */
package com.hpplay.happyplay;

import com.youku.util.log.Logger;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.apple.dnssd.DNSSD;
import com.apple.dnssd.DNSSDRegistration;
import com.apple.dnssd.DNSSDService;
import com.apple.dnssd.RegisterListener;
import com.apple.dnssd.TXTRecord;

import java.util.concurrent.locks.ReentrantLock;

/*
 * Register services
 */
final class MdnsRegistrar implements RegisterListener {

	private DNSSDRegistration registration;
	private daemonService service;

	private final ReentrantLock lock;

	public MdnsRegistrar (daemonService ds, TXTRecord txtrecord, String serviceName, String regType, String domain, String host, int port) {

		service = ds;
		registration = null;
		lock = new ReentrantLock();


		// Holding the lock across register makes a concurrent stopRegistration wait until the
		// handle has been assigned.
		lock.lock();
		try {
			Logger.debug("Daemon","TXTRecord= "  +txtrecord+",String= "+ serviceName+",String= "+regType+ ",String= "+ domain+",String= "+host+",int ="+ port );
			DebugLog.error("Daemon","TXTRecord= "  +txtrecord+",String= "+ serviceName+",String= "+regType+ ",String= "+ domain+",String= "+host+",int ="+ port );
			// Flags and interface index are both 0. If register throws, the exception is printed,
			// registration stays null, and stopRegistration then has nothing to stop.
			registration = DNSSD.register(0, 0, serviceName, regType, domain, host, port, txtrecord, this);
		}
		catch (NullPointerException  ne ){
			ne.printStackTrace();
		}catch ( Exception e){
			e.printStackTrace();
		}finally {
			lock.unlock();
		}
	}

	/*
	 * Stop the registration of services with mDNS through DNSSD Object.
	 */
	public final void stopRegistration(){

		Log.e("Daemon", "**********Register stop*********");
		lock.lock();
		// Nulling the handle after stop makes any later call a no-op.
		if (registration != null) {
			registration.stop();
			registration = null;
		}
		lock.unlock();
	}

	// Called asynchronously from DNSSD class to inform that an error occurred while
	// trying to register the service.
	@Override
	public final void operationFailed(DNSSDService dnssdservice, int errorCode){
		Logger.info("Daemon", "operationFailed "+dnssdservice + "(" + errorCode +")");
		DebugLog.info("Daemon", "operationFailed "+dnssdservice + "(" + errorCode +")");
		// The flag and the close broadcast are sent for every error code, not only for conflicts.
		service.mdnsRegistered = false;

		Intent intent_B = new Intent();
		intent_B.setAction("com.hpplaysdk.happyplay.aw.mdns_close");
		Bundle bundle_B = new Bundle();
		service.jdns.getFun1();
		bundle_B.putString("SN", service.serialNumber);
		intent_B.putExtras(bundle_B);
		service.sendBroadcast(intent_B);
		
		// -65548: name conflict
		if(service.playerConfig.reregisterOnConflict && errorCode == -65548){
			// Every pending 37 and 24 is cleared before one new 24 is queued 5000 ms out, so
			// repeated conflicts leave a single pending retry, and conflictCount records how many
			// there were.
			while(service.serverHandler.hasMessages(37)){
				service.serverHandler.removeMessages(37);
			}
			while(service.serverHandler.hasMessages(24)){
				service.serverHandler.removeMessages(24);
			}
			Logger.info("Daemon", "Name Conflict,Reregister...");
			service.conflictCount++;
			service.serverHandler.sendEmptyMessageDelayed(24, 5000);
		}

	}

	/**
	 * 	Called back with a successful registration; stores the registered name
	 *	and broadcasts that mDNS is open.
	 */
	@Override
	public final void serviceRegistered(DNSSDRegistration dnssdregistration, int flags,
										String serviceName, String regType, String domain){
		String message = "serviceRegistered flags:"+String.valueOf(flags)+" serviceName:"+serviceName+" regType:"+regType+" domain:"+domain;
		SharedPreferences.Editor edit = service.prefs.edit();
		// The registered name, which may differ from the requested one, is saved under the package
		// name as the key. commit writes it before returning.
		edit.putString(service.getApplicationContext().getPackageName(),serviceName);
		edit.commit();
		Log.i("Daemon",message);
		DebugLog.info("Daemon",message);
		service.mdnsRegistered = true;


		// Both branches send the same pair of broadcasts: the fixed open action with the serial
		// number, and a package-prefixed action carrying the registered name as releasename.
		if(service.notifyOpen){
			Intent intent_A = new Intent();
			intent_A.setAction("com.hpplaysdk.happyplay.aw.mdns_open");
			Bundle bundle_A = new Bundle();
			service.jdns.getFun1();
			bundle_A.putString("SN", service.serialNumber);
			intent_A.putExtras(bundle_A);
			service.sendBroadcast(intent_A);

			//self-defined broadcast,which include the name
			Intent intent_C = new Intent();
			// The package name is joined straight onto the action string with no separator, so
			// receivers must match that exact concatenation.
			intent_C.setAction(service.getApplicationContext().getPackageName()+"com.hpplaysdk.happyplay.aw.mdns_open");
			Bundle bundle_C = new Bundle();
			bundle_C.putString("releasename", serviceName);
			intent_C.putExtras(bundle_C);
			service.sendBroadcast(intent_C);

		}else{
			Intent intent_B = new Intent();
			intent_B.setAction("com.hpplaysdk.happyplay.aw.mdns_open");
			Bundle bundle_B = new Bundle();
			service.jdns.getFun1();
			bundle_B.putString("SN", service.serialNumber);
			intent_B.putExtras(bundle_B);
			service.sendBroadcast(intent_B);

			Intent intent_C = new Intent();
			intent_C.setAction(service.getApplicationContext().getPackageName()+"com.hpplaysdk.happyplay.aw.mdns_open");
			Bundle bundle_C = new Bundle();
			bundle_C.putString("releasename", serviceName);
			intent_C.putExtras(bundle_C);
			service.sendBroadcast(intent_C);

		}

	}




}
