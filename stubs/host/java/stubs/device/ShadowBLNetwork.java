/*
 * Stand-in for the gateway SDK's native library (libBLNetwork, not in the tree): installed under
 * Robolectric as the shadow of cn.com.broadlink.blnetwork.BLNetwork, it skips the class's
 * System.loadLibrary and hands every request to SimulatedLan, which simulates the LAN.
 */
package stubs.device;

import cn.com.broadlink.blnetwork.BLNetwork;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(BLNetwork.class)
public class ShadowBLNetwork {

	@Implementation
	protected static void __staticInitializer__() {
	}

	@Implementation
	protected String broadlink_request_dispatch(String json, String imeistring, String name) {
		return SimulatedLan.dispatch(json);
	}
}
