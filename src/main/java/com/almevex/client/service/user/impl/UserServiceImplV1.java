/*
 * Handles phone login in two steps: first validatePhone asks the server to issue a code for a
 * number, then postLogin sends that number, the code and the device number. Both build a map and
 * pass it with the Callback to the inherited excuteCmd.
 */
package com.almevex.client.service.user.impl;

import android.content.Context;

import com.almevex.client.service.BaseService;
import com.almevex.client.service.Callback;
import com.almevex.client.service.Method;
import com.almevex.client.service.user.IUserService;

import java.util.HashMap;

public class UserServiceImplV1 extends BaseService implements IUserService {

    private final static String URL_VALIDATE_PHONE = "http://www.carservice.example/user/validatecode/code";
    private final static String URL_USER_LOGIN = "http://www.carservice.example/user/user/login";

    public UserServiceImplV1(Context context) {
        super(context);
    }

    @Override
    public void validatePhone(String phone, Callback callback) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("phone_number", phone);
        // Only the phone number is sent, and the code itself comes back to the user outside this
        // call.
        excuteCmd(URL_VALIDATE_PHONE, params, callback);
    }

    @Override
    public void postLogin(String phoneNumber, String validateCode, String deviceNumber, Callback callback) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("phone_number", phoneNumber);
        params.put("validate_code", validateCode);
        params.put("device_number", deviceNumber);
        // The device type is the fixed string "1" on every login, whatever the device.
        params.put("device_type","1");
        // GET is named explicitly for the login, while validatePhone uses the overload without a
        // Method.
        excuteCmd(URL_USER_LOGIN,Method.GET, params, callback);
    }

}
