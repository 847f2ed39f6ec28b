/*
 * An abstract Runnable base that adds no members of its own.
 */
package com.ixvirex.sdk.core;

public abstract class DroiRunnable implements Runnable
{
}
