/*
 * Receives an asynchronous result with its error; DroiObject.deliver invokes it.
 */
package com.ixvirex.sdk;

public interface DroiCallback<T>
{
    void result(T result, DroiError error);
}
