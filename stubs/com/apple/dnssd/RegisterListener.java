// Stand-in for Apple's Bonjour Java API (com.apple.dnssd.RegisterListener): the outcome of a
// DNSSD.register call, reported from a background thread.
package com.apple.dnssd;

public interface RegisterListener {

    /**
     * serviceName is the name actually published, which differs from the one asked for after a
     * name conflict.
     */
    void serviceRegistered(DNSSDRegistration registration, int flags, String serviceName, String regType, String domain);

    void operationFailed(DNSSDService service, int errorCode);
}
