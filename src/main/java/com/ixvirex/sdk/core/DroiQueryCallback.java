/*
 * Receives the objects a query found together with the query's error.
 */
package com.ixvirex.sdk.core;

import com.ixvirex.sdk.DroiError;

import java.util.List;

public interface DroiQueryCallback<T>
{
    void result(List<T> list, DroiError error);
}
