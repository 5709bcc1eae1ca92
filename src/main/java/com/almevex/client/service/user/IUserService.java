/*
 * Declares requesting a phone verification code and logging in with it.
 */
package com.almevex.client.service.user;

import com.almevex.client.service.Callback;

public interface IUserService {
    public void validatePhone(String phone,Callback callback);

    public void postLogin(String phoneNumber,String validateCode,String deviceNumber,Callback callback);
}
