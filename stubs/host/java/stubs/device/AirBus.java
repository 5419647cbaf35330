/*
 * Stand-in for the air-conditioner codec library behind net/aircon/AirConParse (its native library is
 * not in the tree): builds and reads the bus frames that the simulated indoor units (AirUnit) answer.
 * ShadowAirConParse hands each native method of AirConParse to the method of the same name here.
 *
 * Frame layout (both directions):
 *   byte 0     0xAA, start of frame
 *   byte 1     address: in a request the unit addressed (1..253, 0xFE = all units),
 *              in a reply the unit answering
 *   byte 2     command; a reply carries the request's command | 0x80
 *   byte 3     payload length n, at least 19 (shorter payloads are padded with zeros, so a frame
 *              is never shorter than 24 bytes)
 *   byte 4..   payload
 *   byte 4+n   checksum: sum of bytes 0..3+n, low 8 bits
 * Several answers (a request to 0xFE) are simply concatenated.
 *
 * Commands and payloads:
 *   0x01 presence     request: none           reply: none (the reply's address names the unit)
 *   0x02 state        request: none           reply: state block
 *   0x03 set          request: state block    reply: state block after the change
 *   0x04 timer query  request: none           reply: timer block
 *   0x05 timer set    request: timer block    reply: timer block as stored
 *   0x06 error query  request: none           reply: error code (0 = normal)
 * State block, 7 bytes: power 0/1, mode 0-4 (auto, dry, cool, fan, heat), set temperature (degC x 2),
 *   fan 1-3, vane 1-5, controller 0/1 (0 = air-conditioner panel, 1 = app), room temperature
 *   (degC x 2 + 80). 0xFF is "unused": in a set request that field is left unchanged; the room
 *   temperature is never set.
 * Timer block, 37 bytes: number of timers (0-4), then 4 slots of 9 bytes: on/off, week (bit 0
 *   Sunday .. bit 6 Saturday, bit 7 one-shot), hour, minute, mode, fan, set temperature, vane, power.
 */
package stubs.device;

import com.quasalin.carryon.net.aircon.AirConInfo;
import com.quasalin.carryon.net.aircon.AirTimerInfo;

import java.util.ArrayList;
import java.util.List;

public final class AirBus {
	public static final int START = 0xAA;
	public static final int ALL = AirConInfo.ADDR_ALL;
	public static final int REPLY = 0x80;
	public static final int PRESENCE = 0x01;
	public static final int STATE = 0x02;
	public static final int SET = 0x03;
	public static final int TIMER_QUERY = 0x04;
	public static final int TIMER_SET = 0x05;
	public static final int ERROR = 0x06;
	private static final int MIN_PAYLOAD = 19;
	private static final int TIMERS = 4;
	private static final int SLOT = 9;

	private AirBus() {
	}

	public static byte[] frame(int address, int command, byte[] payload) {
		int n = Math.max(payload.length, MIN_PAYLOAD);
		byte[] f = new byte[n + 5];
		f[0] = (byte) START;
		f[1] = (byte) address;
		f[2] = (byte) command;
		f[3] = (byte) n;
		System.arraycopy(payload, 0, f, 4, payload.length);
		f[n + 4] = sum(f, n + 4);
		return f;
	}

	/** The well-formed frames in data, in order; reading stops at the first malformed one. */
	public static List<byte[]> split(byte[] data) {
		List<byte[]> frames = new ArrayList<byte[]>();
		int at = 0;
		while (data != null && at + 5 <= data.length && (data[at] & 0xFF) == START) {
			int size = (data[at + 3] & 0xFF) + 5;
			if (at + size > data.length) {
				break;
			}
			byte[] f = new byte[size];
			System.arraycopy(data, at, f, 0, size);
			if (sum(f, size - 1) != f[size - 1]) {
				break;
			}
			frames.add(f);
			at += size;
		}
		return frames;
	}

	public static int address(byte[] frame) {
		return frame[1] & 0xFF;
	}

	public static int command(byte[] frame) {
		return frame[2] & 0xFF;
	}

	public static byte[] payload(byte[] frame) {
		byte[] p = new byte[frame.length - 5];
		System.arraycopy(frame, 4, p, 0, p.length);
		return p;
	}

	private static byte sum(byte[] f, int count) {
		int s = 0;
		for (int i = 0; i < count; i++) {
			s += f[i] & 0xFF;
		}
		return (byte) s;
	}

	/** The first reply in data to one of the given request commands, or null. */
	private static byte[] firstReply(byte[] data, int... commands) {
		for (byte[] f : split(data)) {
			for (int c : commands) {
				if (command(f) == (c | REPLY)) {
					return f;
				}
			}
		}
		return null;
	}

	public static byte[] stateBlock(AirConInfo info) {
		return new byte[] { (byte) info.power, (byte) info.mode, (byte) info.temp, (byte) info.fanSpeed,
				(byte) info.pendulumleaf, (byte) info.App_air_who_control, (byte) info.innner_real_temper };
	}

	public static AirConInfo readState(byte[] block) {
		AirConInfo info = new AirConInfo();
		info.power = field(block[0]);
		info.mode = field(block[1]);
		info.temp = field(block[2]);
		info.fanSpeed = field(block[3]);
		info.pendulumleaf = field(block[4]);
		info.App_air_who_control = field(block[5]);
		info.innner_real_temper = field(block[6]);
		return info;
	}

	private static int field(byte b) {
		return (b & 0xFF) == 0xFF ? AirConInfo.UNUSED : b & 0xFF;
	}

	public static byte[] timerBlock(AirTimerInfo timers) {
		byte[] b = new byte[1 + TIMERS * SLOT];
		b[0] = (byte) Math.max(0, Math.min(TIMERS, timers.timer_count));
		for (int i = 0; i < TIMERS; i++) {
			byte[] slot = { timers.timper_on_off[i], timers.week[i], timers.hour[i], timers.minute[i],
					timers.mode[i], timers.wind_speed[i], timers.temper[i], timers.pendulumleaf[i], timers.power[i] };
			System.arraycopy(slot, 0, b, 1 + i * SLOT, SLOT);
		}
		return b;
	}

	public static AirTimerInfo readTimers(byte[] block) {
		AirTimerInfo t = new AirTimerInfo();
		t.timer_count = (byte) Math.min(TIMERS, block[0] & 0xFF);
		for (int i = 0; i < TIMERS; i++) {
			int at = 1 + i * SLOT;
			t.timper_on_off[i] = block[at];
			t.week[i] = block[at + 1];
			t.hour[i] = block[at + 2];
			t.minute[i] = block[at + 3];
			t.mode[i] = block[at + 4];
			t.wind_speed[i] = block[at + 5];
			t.temper[i] = block[at + 6];
			t.pendulumleaf[i] = block[at + 7];
			t.power[i] = block[at + 8];
		}
		return t;
	}

	// The methods below are AirConParse's native methods, same names and meaning.

	public static byte[] queryAirConCount() {
		return frame(ALL, PRESENCE, new byte[0]);
	}

	/** The addresses of the units that answered a presence request. */
	public static byte[] getAirConCount(byte[] results) {
		List<byte[]> frames = split(results);
		byte[] addresses = new byte[frames.size()];
		int n = 0;
		for (byte[] f : frames) {
			if (command(f) == (PRESENCE | REPLY)) {
				addresses[n++] = f[1];
			}
		}
		byte[] found = new byte[n];
		System.arraycopy(addresses, 0, found, 0, n);
		return found;
	}

	public static byte[] queryAirConInfo(int address) {
		return frame(address, STATE, new byte[0]);
	}

	/** A state reply's fields; every field UNUSED if data holds none. */
	public static AirConInfo getAirConInfo(byte[] results) {
		byte[] f = firstReply(results, STATE);
		return f == null ? new AirConInfo() : readState(payload(f));
	}

	public static byte[] setCommand(int address, AirConInfo info) {
		return frame(address, SET, stateBlock(info));
	}

	/** The state carried by a state or set reply; every field UNUSED for any other frame. */
	public static AirConInfo parseCommand(byte[] cmd) {
		byte[] f = firstReply(cmd, STATE, SET);
		return f == null ? new AirConInfo() : readState(payload(f));
	}

	public static byte[] querySettimer(int address) {
		return frame(address, TIMER_QUERY, new byte[0]);
	}

	public static byte[] Settimer(int address, AirTimerInfo timers) {
		return frame(address, TIMER_SET, timerBlock(timers));
	}

	/** The timers of a timer reply; no timers if data holds none. */
	public static AirTimerInfo parseTimerResult(byte[] results) {
		byte[] f = firstReply(results, TIMER_QUERY, TIMER_SET);
		return f == null ? new AirTimerInfo() : readTimers(payload(f));
	}

	public static byte[] queryErrorCode(int address) {
		return frame(address, ERROR, new byte[0]);
	}

	/** The error code of an error reply (0 = normal), -1 if data holds none. */
	public static int ParseErrorCodeInfo(byte[] results) {
		byte[] f = firstReply(results, ERROR);
		return f == null ? -1 : f[4] & 0xFF;
	}

	public static byte[] OpenAllAir() {
		return powerAll(1);
	}

	public static byte[] CloseAllAir() {
		return powerAll(0);
	}

	private static byte[] powerAll(int power) {
		AirConInfo info = new AirConInfo();
		info.power = power;
		return setCommand(ALL, info);
	}
}
