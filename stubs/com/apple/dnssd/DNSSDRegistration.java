// Stand-in for Apple's Bonjour Java API (com.apple.dnssd.DNSSDRegistration): a service published
// through DNSSD.register, withdrawn again by stop().
package com.apple.dnssd;

public interface DNSSDRegistration extends DNSSDService {
}
