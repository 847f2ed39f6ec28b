/*
 * Checks that a second SocketLock with the same name cannot be taken while the first holds it, and
 * can be taken once the first is released. The shadow below turns binding a socket name into
 * adding an entry to a static set, so the test needs no real local socket.
 */
package com.ixvirex.sdk.core;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.LocalServerSocket;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, shadows = SocketLockTest.ShadowLocalServerSocket.class)
public class SocketLockTest
{
    /**
     * Robolectric can't create local sockets; this keeps the one rule SocketLock relies on: a name
     * in the abstract namespace is bound by one open server socket at a time.
     */
    @Implements(LocalServerSocket.class)
    public static class ShadowLocalServerSocket
    {
        /**
         * Static, so it spans every shadow instance; every add and remove happens inside a
         * synchronized block on the set, which keeps them atomic across threads.
         */
        private static final Set<String> BOUND = new HashSet<String>();
        private String name;

        @Implementation
        protected void __constructor__(String name) throws IOException
        {
            synchronized (BOUND)
            {
                // Set.add returns false for a name already present, which is treated as an address
                // already bound.
                if (!BOUND.add(name))
                {
                    throw new IOException("Address already in use");
                }
            }
            // Stored only after the name is added, so close removes exactly the name this instance
            // bound.
            this.name = name;
        }

        @Implementation
        protected void close()
        {
            synchronized (BOUND)
            {
                // Removing a name that is not in the set has no effect, so closing twice changes
                // nothing.
                BOUND.remove(name);
            }
        }
    }

    @Test
    public void secondLockWaitsForRelease()
    {
        SocketLock first = new SocketLock("headershow.test.lock");
        SocketLock second = new SocketLock("headershow.test.lock");
        first.lock();
        // While first holds the name, second's timedLock(50) gives up and returns false.
        assertFalse(second.timedLock(50));
        first.release();
        // Once release frees the name, the same 50 wait succeeds.
        assertTrue(second.timedLock(50));
        // Releasing empties the static set again, so later tests can use the same name.
        second.release();
    }
}
