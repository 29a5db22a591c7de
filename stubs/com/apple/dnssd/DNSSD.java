// Stand-in for Apple's Bonjour Java API (com.apple.dnssd.DNSSD), which no registry serves:
// register() publishes the service through the jmdns responder DNSSDEmbedded started and reports
// the outcome to the listener from a background thread, as the Bonjour daemon would.
package com.apple.dnssd;

import java.io.IOException;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceInfo;

public class DNSSD {
    /**
     * Bonjour's kDNSServiceErr_Unknown and kDNSServiceErr_ServiceNotRunning.
     */
    static final int UNKNOWN = -65537;
    static final int SERVICE_NOT_RUNNING = -65563;

    /**
     * Publishes name under regType (for example "_airplay._tcp") in domain ("" for local.) on
     * port with the TXT record; flags, ifIndex and host are taken as given to the daemon and not
     * used by this responder.
     */
    public static DNSSDRegistration register(int flags, int ifIndex, String serviceName, final String regType, String domain,
                                             String host, int port, TXTRecord txtRecord, final RegisterListener listener) {
        String zone = domain == null || domain.length() == 0 ? "local." : domain;
        String type = regType.endsWith(".") ? regType + zone : regType + "." + zone;
        final ServiceInfo info = ServiceInfo.create(type, serviceName, port, 0, 0,
                txtRecord == null ? new byte[0] : txtRecord.getRawBytes());
        final Registration registration = new Registration(info);
        Thread publisher = new Thread(new Runnable() {
            @Override
            public void run() {
                JmDNS responder = DNSSDEmbedded.responder();
                if (responder == null) {
                    listener.operationFailed(registration, SERVICE_NOT_RUNNING);
                    return;
                }
                try {
                    responder.registerService(info);
                } catch (IOException e) {
                    listener.operationFailed(registration, UNKNOWN);
                    return;
                }
                listener.serviceRegistered(registration, 0, info.getName(), regType, info.getDomain());
            }
        }, "DNSSD.register");
        publisher.setDaemon(true);
        publisher.start();
        return registration;
    }

    private static final class Registration implements DNSSDRegistration {
        private final ServiceInfo info;

        Registration(ServiceInfo info) {
            this.info = info;
        }

        @Override
        public void stop() {
            JmDNS responder = DNSSDEmbedded.responder();
            if (responder != null) {
                responder.unregisterService(info);
            }
        }

        @Override
        public String toString() {
            return info.getQualifiedName();
        }
    }
}
