/*
 * Stand-in for the air-conditioner codec's native library (not in the tree): installed under
 * Robolectric as the shadow of net/aircon/AirConParse, it skips the class's System.loadLibrary and
 * builds and reads the bus frames with AirBus (frame layout documented there), which the simulated
 * units answer.
 */
package stubs.device;

import com.quasalin.carryon.net.aircon.AirConInfo;
import com.quasalin.carryon.net.aircon.AirConParse;
import com.quasalin.carryon.net.aircon.AirTimerInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(AirConParse.class)
public class ShadowAirConParse {

	@Implementation
	protected static void __staticInitializer__() {
	}

	@Implementation
	public int ParseErrorCodeInfo(byte[] results) {
		return AirBus.ParseErrorCodeInfo(results);
	}

	@Implementation
	public byte[] CloseAllAir() {
		return AirBus.CloseAllAir();
	}

	@Implementation
	public byte[] OpenAllAir() {
		return AirBus.OpenAllAir();
	}

	@Implementation
	public byte[] Settimer(int AirConAddr, AirTimerInfo airinfo) {
		return AirBus.Settimer(AirConAddr, airinfo);
	}

	@Implementation
	public AirTimerInfo parseTimerResult(byte[] results) {
		return AirBus.parseTimerResult(results);
	}

	@Implementation
	public byte[] querySettimer(int AirConAddr) {
		return AirBus.querySettimer(AirConAddr);
	}

	@Implementation
	public byte[] queryAirConCount() {
		return AirBus.queryAirConCount();
	}

	@Implementation
	public byte[] getAirConCount(byte[] results) {
		return AirBus.getAirConCount(results);
	}

	@Implementation
	public byte[] queryErrorCode(int tx_addr) {
		return AirBus.queryErrorCode(tx_addr);
	}

	@Implementation
	public byte[] setCommand(int Txaddr, AirConInfo airconinfo) {
		return AirBus.setCommand(Txaddr, airconinfo);
	}

	@Implementation
	public byte[] queryAirConInfo(int Txaddr) {
		return AirBus.queryAirConInfo(Txaddr);
	}

	@Implementation
	public AirConInfo getAirConInfo(byte[] results) {
		return AirBus.getAirConInfo(results);
	}

	@Implementation
	public AirConInfo parseCommand(byte[] cmd) {
		return AirBus.parseCommand(cmd);
	}
}
