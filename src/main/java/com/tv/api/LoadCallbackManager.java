/*
 * Contract for starting a load that is picked by loader id and given a URL, the object to notify
 * and any extra data.
 */
package com.tv.api;

public interface LoadCallbackManager {

    void request(int loaderId, String url, Object target, Object extraData);

}
