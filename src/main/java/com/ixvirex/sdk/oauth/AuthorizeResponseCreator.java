/*
 * Rebuilds a DroiAuthorizeResponse from the binder written by writeToParcel.
 */
package com.ixvirex.sdk.oauth;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Creator for DroiAuthorizeResponse parcels; all the reading is left to the DroiAuthorizeResponse
 * constructor that takes the parcel.
 */
class AuthorizeResponseCreator implements Parcelable.Creator<DroiAuthorizeResponse>
{
    @Override
    public DroiAuthorizeResponse createFromParcel(Parcel parcel)
    {
        return new DroiAuthorizeResponse(parcel);
    }

    @Override
    public DroiAuthorizeResponse[] newArray(int size)
    {
        // No elements are filled in; every slot starts null.
        return new DroiAuthorizeResponse[size];
    }
}
