/*
 * Upload progress listener; DroiFile hands it to ApiClient.upload with each upload.
 */
package com.ixvirex.sdk;

public interface DroiProgressCallback
{
    void progress(Object source, long current, long max);
}
