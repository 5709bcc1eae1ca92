/*
 * Declares the address calls (create, list for a user, delete by id), each reporting its outcome
 * through a Callback.
 */
package com.almevex.client.service.address;

import com.almevex.client.model.AddressEntity;
import com.almevex.client.service.Callback;

public interface IAddressService {
    public void postAddress(AddressEntity address,Callback callback);

    public void getAddressList(String userId,Callback callback);

    public void deleteAddress(String commonAddressId,Callback callback);
}
