/*
 * Declares feedback posting, the app version lookup and client id registration, all answered
 * through a Callback.
 */
package com.almevex.client.service.assist;

import com.almevex.client.service.Callback;

public interface IAssistService {
    public void postTickling(String content,int userType,Callback cb);

    public void getAppVersion(Callback cb);

    public void postGetuiClientId(String clientId,String userId,Callback cb);
}
