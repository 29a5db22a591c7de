/*
 * When the progress dialog is cancelled, tells the service to cancel its download, but only while
 * the service still holds a progress dialog.
 */
package com.hpplay.happyplay;

import android.content.DialogInterface;

final class ServiceCancelListener implements DialogInterface.OnCancelListener {

	 private daemonService service;
	
	 ServiceCancelListener(daemonService service) {
	        this.service = service;
	       
	    }
	@Override
public final void onCancel(DialogInterface dialog) {
    if (service.progressDialog != null) {
        service.downloadcanceled(true);
    }
}
}
