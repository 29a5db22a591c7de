/*
 * Reacts to package install and removal broadcasts. It first updates the service's app label for
 * the affected package. Then, when a control socket is open, it posts a plist body carrying the
 * session ID and package name as an app_installed or app_uninstalled request. The install path
 * also marks the package receiver as registered and waits one second before sending. Write
 * failures are caught, so handling always finishes.
 */
package com.hpplay.lelink;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.youku.util.log.Logger;

import java.io.IOException;
import java.net.Socket;

final class PackageChangeReceiver extends BroadcastReceiver {
	private LeLinkService service;
	
	PackageChangeReceiver(LeLinkService service) {
		this.service = service;
	}
	
	@Override
	public final void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// For a data URI such as "package:com.example.app", the scheme-specific part is the
		// package name "com.example.app".
		String packageNameString = intent.getData().getSchemeSpecificPart();
		this.service.setAppLabel(LeLinkService.getAppLabel(this.service.appContext, packageNameString));
		if (action.equals("android.intent.action.PACKAGE_ADDED")) {
			String s = packageNameString;
			Logger.info("LeLinkService",
					"******packagename********" + s);
			s.equals("com.hpplay.happyplay.aw");
			this.service.setPackageReceiverRegistered(true);
			try {
				// Blocks the receiving thread for one second before the socket check and write; an
				// interruption is only printed.
				Thread.sleep(1000L);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			if (this.service.playbackState.controlSocket != null) {
				String body = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n"
						+ "<!DOCTYPE plist PUBLIC \"-//Apple//DTD PLIST 1.0//EN\" \"http://www.apple.com/DTDs/PropertyList-1.0.dtd\">\r\n"
						+ "<plist version=\"1.0\">\r\n"
						+ "<dict>\r\n"
						+ "\t<key>sessionID</key>\r\n"
						+ "\t<integer>"
						+ this.service.sessionId
						+ "</integer>\r\n"
						+ "\t<key>packagename</key>\r\n"
						+ "\t<string>"
						+ s
						+ "</string>\r\n"
						+ "</dict>\r\n" + "</plist>\r\n";
				HttpHeaderBuilder hb = new HttpHeaderBuilder(
						"POST /app_installed HTTP/1.1");
				hb.appendHeader("Date", this.service.getHttpDate());
				hb.appendHeader("Content-Type", "text/x-apple-plist+xml");
				// Content-Length counts the body's chars. It equals the byte count written by
				// getBytes() only while every char encodes as one byte, which holds for ASCII
				// package names.
				hb.appendHeader("Content-Length", "" + body.length());
				hb.appendHeader("X-Apple-Session-ID", "1bd6ceeb-fffd-456c-a09c-996053a7a08c");
				hb.finalize();
				hb.appendRaw(body);
				Socket s1 = this.service.playbackState.controlSocket;
				try {
					// A NullPointerException from this write is ignored without printing, unlike
					// I/O errors.
					s1.getOutputStream().write(hb.toString().getBytes());
				} catch (NullPointerException e) {
				} catch (IOException e) {
					e.printStackTrace();
				}
				Logger.info("LeLinkService",
						"*****install ok******"
								+ this.service.playbackState.deviceTag);
			}
		} else if (action.equals("android.intent.action.PACKAGE_REMOVED")) {
			String s = packageNameString;
			Logger.info("LeLinkService",
					"******packagename1********" + s);
			// Unlike installs, removals send at once and leave the registration flag untouched.
			if (this.service.playbackState.controlSocket != null) {
				String body = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n"
						+ "<!DOCTYPE plist PUBLIC \"-//Apple//DTD PLIST 1.0//EN\" \"http://www.apple.com/DTDs/PropertyList-1.0.dtd\">\r\n"
						+ "<plist version=\"1.0\">\r\n"
						+ "<dict>\r\n"
						+ "\t<key>sessionID</key>\r\n"
						+ "\t<integer>"
						+ this.service.sessionId
						+ "</integer>\r\n"
						+ "\t<key>packagename</key>\r\n"
						+ "\t<string>" + s + "</string>\r\n"
						+ "</dict>\r\n" + "</plist>\r\n";
				HttpHeaderBuilder hb = new HttpHeaderBuilder(
						"POST /app_uninstalled HTTP/1.1");
				hb.appendHeader("Date", this.service.getHttpDate());
				hb.appendHeader("Content-Type", "text/x-apple-plist+xml");
				hb.appendHeader("Content-Length", ""
						+ body.length());
				hb.appendHeader("X-Apple-Session-ID", "1bd6ceeb-fffd-456c-a09c-996053a7a08c");
				hb.finalize();
				hb.appendRaw(body);
				Socket s1 = this.service.playbackState.controlSocket;
				try {
					s1.getOutputStream().write(hb.toString().getBytes());
				} catch (NullPointerException e) {
				} catch (IOException e) {
					e.printStackTrace();
				}
				// Removals log the same "install ok" text as installs.
				Logger.info("LeLinkService",
						"*****install ok******"
								+ this.service.playbackState.deviceTag);
			}
		}
	}
}
