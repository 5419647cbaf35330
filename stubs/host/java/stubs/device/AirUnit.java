/*
 * Part of the stand-in for the gateway SDK: one simulated indoor unit on a gateway's bus. It keeps its
 * state and answers the frames of AirBus (layout documented there) addressed to it or to all units.
 */
package stubs.device;

import com.quasalin.carryon.net.aircon.AirConInfo;
import com.quasalin.carryon.net.aircon.AirTimerInfo;

public class AirUnit {
	public final int address;
	/** Current state, in the value domains of the AirBus state block. */
	public final AirConInfo state = new AirConInfo();
	/** 0 = normal. */
	public int errorCode;
	public AirTimerInfo timers = new AirTimerInfo();

	/** A unit as it comes out of the box: off, cooling at 26 degC, fan 2, vane 1, panel control. */
	public AirUnit(int address) {
		this.address = address;
		state.power = 0;
		state.mode = 2;
		state.temp = 52;
		state.fanSpeed = 2;
		state.pendulumleaf = 1;
		state.App_air_who_control = 0;
		state.innner_real_temper = 80 + 2 * (24 + address % 4);
	}

	/** The unit's reply to a request frame, or null when the frame is not for it. */
	public synchronized byte[] answer(byte[] frame) {
		int to = AirBus.address(frame);
		int command = AirBus.command(frame);
		if (to != address && to != AirBus.ALL) {
			return null;
		}
		byte[] payload = AirBus.payload(frame);
		switch (command) {
			case AirBus.PRESENCE:
				return AirBus.frame(address, command | AirBus.REPLY, new byte[0]);
			case AirBus.SET:
				apply(AirBus.readState(payload));
				return AirBus.frame(address, command | AirBus.REPLY, AirBus.stateBlock(state));
			case AirBus.STATE:
				return AirBus.frame(address, command | AirBus.REPLY, AirBus.stateBlock(state));
			case AirBus.TIMER_SET:
				timers = AirBus.readTimers(payload);
				return AirBus.frame(address, command | AirBus.REPLY, AirBus.timerBlock(timers));
			case AirBus.TIMER_QUERY:
				return AirBus.frame(address, command | AirBus.REPLY, AirBus.timerBlock(timers));
			case AirBus.ERROR:
				return AirBus.frame(address, command | AirBus.REPLY, new byte[] { (byte) errorCode });
			default:
				return null;
		}
	}

	/** Takes each requested field that lies in its domain; the others stay as they are. */
	private void apply(AirConInfo set) {
		state.power = pick(set.power, state.power, 0, 1);
		state.mode = pick(set.mode, state.mode, 0, 4);
		state.temp = pick(set.temp, state.temp, 32, 64);
		state.fanSpeed = pick(set.fanSpeed, state.fanSpeed, 1, 3);
		state.pendulumleaf = pick(set.pendulumleaf, state.pendulumleaf, 1, 5);
		state.App_air_who_control = pick(set.App_air_who_control, state.App_air_who_control, 0, 1);
	}

	private static int pick(int requested, int current, int min, int max) {
		return requested >= min && requested <= max ? requested : current;
	}
}
