// Stand-in for Apple's Bonjour Java API (com.apple.dnssd.DNSSDService): a running Bonjour
// operation that can be stopped.
package com.apple.dnssd;

public interface DNSSDService {

    void stop();
}
