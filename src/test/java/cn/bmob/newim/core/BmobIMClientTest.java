/*
 * Robolectric test of BmobIMClient's service binding and reconnect cycle. IMService's binder is
 * registered with the shadow application, so init can bind to it. The test advances the main
 * looper to check the delayed reconnect, and simulates the service dropping to check unbinding and
 * rebinding. Finally it swaps in an uninitialised service to check that doReconnect reports the
 * error code both through the listener and in lastErrorCode.
 */
package cn.bmob.newim.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Looper;

import cn.bmob.newim.core.aidl.IMServiceStub;
import cn.bmob.newim.listener.MessageListener;
import cn.bmob.v3.exception.BmobException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BmobIMClientTest {

    @Test
    public void bindsReconnectsRebindsAndReportsErrors() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowApplication shadowApp = shadowOf(app);
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        ComponentName component = new ComponentName(app, IMService.class);
        // Maps IMService's component to a real service binder, which the client's bind receives
        // once the looper runs.
        shadowApp.setComponentNameAndServiceForBindService(component,
                Robolectric.setupService(IMService.class).onBind(null));

        BmobIMClient client = BmobIMClient.init(app);
        // Set to a non-zero value so that the assertion below shows the count was reset on bind.
        client.retryCount = 5;
        looper.idle();
        assertTrue(client.serviceBound);
        assertNotNull(client.imService);
        // Reset to 0 on bind, then 1 for the reconnect scheduled after 1000 ms.
        assertEquals(1, client.retryCount);

        // One millisecond before the reconnect is due, the status is still DISCONNECT; the extra
        // millisecond in the next step lets it fire.
        looper.idleFor(Duration.ofMillis(999));
        assertEquals(ConnectionStatus.DISCONNECT, client.connectionStatus);
        looper.idleFor(Duration.ofMillis(1));
        // CONNECTED means the service's init ran before connect.
        assertEquals(ConnectionStatus.CONNECTED, client.connectionStatus);
        List<Intent> broadcasts = shadowApp.getBroadcastIntents();
        assertEquals("cn.bmob.action.RECONNECT", broadcasts.get(broadcasts.size() - 1).getAction());

        // Drops the connection as the system would if the service died. The client must clear its
        // state, then rebind on the next looper pass.
        ServiceConnection conn = shadowApp.getBoundServiceConnections().get(0);
        conn.onServiceDisconnected(component);
        assertNull(client.imService);
        assertFalse(client.serviceBound);
        assertEquals(ConnectionStatus.DISCONNECT, client.connectionStatus);
        looper.idle();
        assertTrue(client.serviceBound);
        assertNotNull(client.imService);

        // A service whose init never ran answers connect with an error code.
        client.imService = IMServiceStub.asInterface(Robolectric.setupService(IMService.class).onBind(null));
        // An array cell lets the anonymous listener record a value; -1 means done never ran.
        final int[] seen = {-1};
        client.doReconnect(new MessageListener() {
            @Override
            public void done(BmobException e) {
                seen[0] = client.lastErrorCode;
                assertEquals(IMServiceStub.ERROR_NOT_INITIALIZED, e.getErrorCode());
            }
        });
        // No looper idling happens in between, so this proves the listener was called before
        // doReconnect returned.
        assertEquals(IMServiceStub.ERROR_NOT_INITIALIZED, seen[0]);
        assertEquals(ConnectionStatus.DISCONNECT, client.connectionStatus);
    }
}
