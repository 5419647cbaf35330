/*
 * Stand-in for the gateway SDK behind cn.com.broadlink.blnetwork.BLNetwork (its native library is not
 * in the tree): simulates the LAN with its air-conditioner gateways (device type 20094) and their
 * indoor units, and answers the JSON requests that net/BLNetworkParser builds. ShadowBLNetwork hands
 * every requestDispatch to dispatch(); tests use reset(), addGateway(), getGateway() and getUnit().
 *
 * Replies (JSON): every reply has "code" (net/ResultCode) and "msg"; besides,
 *   probe_list        "list": [{mac, type, name, lock, password, id, subdevice, key}] of the gateways
 *                     on the LAN whose status is LOCAL
 *   device_state      "status": LOCAL, REMOTE or OFFLINE
 *   device_firmware   "version"
 *   passthrough       "data": the bytes the addressed units answered, as a JSON array of signed numbers
 * easyconfig waits EASYCONFIG_MS; then the first gateway waiting for provisioning joins the LAN on the
 * given SSID (code 0), or none was waiting (TIME_OUT). cancel_easyconfig ends a running one early with
 * code -1.
 */
package stubs.device;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quasalin.carryon.data.DeviceConstants;
import com.quasalin.carryon.net.ResultCode;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class SimulatedLan {
	public static final int EASYCONFIG_MS = 1500;
	/** The easyconfig reply code DeviceConfigActivity treats as cancelled. */
	public static final int CANCELLED = -1;

	public static class Gateway {
		public final String mac;
		public final int id;
		public final String key;
		public final long password;
		public final String type = String.valueOf(DeviceConstants.DeviceType.AIRCON);
		public String name;
		public int lock;
		public String ssid;
		public int version = 16;
		/** DeviceConstants.DeviceState LOCAL, REMOTE or OFFLINE. */
		public String status = DeviceConstants.DeviceState.LOCAL;
		public final Map<Integer, AirUnit> units = new LinkedHashMap<Integer, AirUnit>();

		Gateway(String mac, String name, int id, int... addresses) {
			this.mac = mac;
			this.name = name;
			this.id = id;
			UUID uuid = UUID.nameUUIDFromBytes(mac.getBytes());
			this.key = uuid.toString().replace("-", "");
			this.password = uuid.getLeastSignificantBits() & 0xFFFFFFFFL;
			for (int a : addresses) {
				units.put(a, new AirUnit(a));
			}
		}
	}

	private static final Object LOCK = new Object();
	private static final Gson GSON = new Gson();
	private static final List<Gateway> lan = new ArrayList<Gateway>();
	private static final List<Gateway> pairing = new ArrayList<Gateway>();
	private static int nextId;
	private static int configRuns;
	private static int configCount;
	private static int cancelledUpTo;

	static {
		reset();
	}

	/**
	 * The initial LAN: gateway 02:5a:00:00:00:01 with units 1, 2 and 3 on the LAN, and gateway
	 * 02:5a:00:00:00:02 with units 1 and 2 waiting for easyconfig. Ends a running easyconfig.
	 */
	public static void reset() {
		synchronized (LOCK) {
			lan.clear();
			pairing.clear();
			nextId = 1;
			cancelledUpTo = configCount;
			LOCK.notifyAll();
			addGateway("02:5a:00:00:00:01", "AC Gateway 1", 1, 2, 3);
			pairing.add(new Gateway("02:5a:00:00:00:02", "AC Gateway 2", nextId++, 1, 2));
		}
	}

	/** Puts a gateway with units at the given bus addresses on the LAN. */
	public static Gateway addGateway(String mac, String name, int... addresses) {
		synchronized (LOCK) {
			Gateway g = new Gateway(mac, name, nextId++, addresses);
			lan.add(g);
			return g;
		}
	}

	/** The gateway on the LAN with this MAC, or null. */
	public static Gateway getGateway(String mac) {
		synchronized (LOCK) {
			for (Gateway g : lan) {
				if (g.mac.equalsIgnoreCase(mac)) {
					return g;
				}
			}
			return null;
		}
	}

	/** The unit at this bus address of the gateway on the LAN with this MAC, or null. */
	public static AirUnit getUnit(String mac, int address) {
		Gateway g = getGateway(mac);
		return g == null ? null : g.units.get(address);
	}

	public static String dispatch(String json) {
		JsonObject req;
		try {
			req = JsonParser.parseString(json).getAsJsonObject();
		} catch (RuntimeException e) {
			return reply(ResultCode.STRUCT_FAIL).toString();
		}
		int api = req.has("api_id") ? req.get("api_id").getAsInt() : 0;
		if (api == 10000) {
			return easyconfig(text(req, "ssid")).toString();
		}
		synchronized (LOCK) {
			return request(api, req).toString();
		}
	}

	private static JsonObject request(int api, JsonObject req) {
		Gateway g = getGateway(text(req, "mac"));
		switch (api) {
			case 1:
				return reply(ResultCode.SUCCESS);
			case 11:
				return probe();
			case 12:
				return reply(text(req, "mac") == null ? ResultCode.STRUCT_FAIL : ResultCode.SUCCESS);
			case 16:
				JsonObject state = reply(ResultCode.SUCCESS);
				state.addProperty("status", g == null ? DeviceConstants.DeviceState.OFFLINE : g.status);
				return state;
			case 10001:
				if (configRuns == 0) {
					return reply(ResultCode.NOT_EXIST);
				}
				cancelledUpTo = configCount;
				LOCK.notifyAll();
				return reply(ResultCode.SUCCESS);
			case 4:
			case 5:
			case 13:
			case 14:
			case 9000:
				return g == null ? reply(ResultCode.NOT_EXIST) : gatewayRequest(g, api, req);
			default:
				return reply(ResultCode.NOT_SUPPORT);
		}
	}

	private static JsonObject gatewayRequest(Gateway g, int api, JsonObject req) {
		switch (api) {
			case 4:
				JsonObject firmware = reply(ResultCode.SUCCESS);
				firmware.addProperty("version", g.version);
				return firmware;
			case 5:
				if (text(req, "url") == null) {
					return reply(ResultCode.STRUCT_FAIL);
				}
				g.version++;
				return reply(ResultCode.SUCCESS);
			case 13:
				if (text(req, "name") != null) {
					g.name = text(req, "name");
				}
				if (req.has("lock")) {
					g.lock = req.get("lock").getAsInt();
				}
				return reply(ResultCode.SUCCESS);
			case 9000:
				return passthrough(g, GSON.fromJson(req.get("data"), byte[].class));
			default: // 14, device_delete: the app forgets the gateway; it stays on the LAN
				return reply(ResultCode.SUCCESS);
		}
	}

	private static String text(JsonObject req, String key) {
		JsonElement e = req.get(key);
		return e == null || e.isJsonNull() ? null : e.getAsString();
	}

	private static JsonObject reply(int code) {
		JsonObject o = new JsonObject();
		o.addProperty("code", code);
		o.addProperty("msg", code == ResultCode.SUCCESS ? "success" : "failed: " + code);
		return o;
	}

	private static JsonObject probe() {
		JsonArray list = new JsonArray();
		for (Gateway g : lan) {
			if (DeviceConstants.DeviceState.LOCAL.equals(g.status)) {
				JsonObject d = new JsonObject();
				d.addProperty("mac", g.mac);
				d.addProperty("type", g.type);
				d.addProperty("name", g.name);
				d.addProperty("lock", g.lock);
				d.addProperty("password", g.password);
				d.addProperty("id", g.id);
				d.addProperty("subdevice", g.units.size());
				d.addProperty("key", g.key);
				list.add(d);
			}
		}
		JsonObject o = reply(ResultCode.SUCCESS);
		o.add("list", list);
		return o;
	}

	/** Hands the frames to every unit of the gateway; their answers come back in order. */
	private static JsonObject passthrough(Gateway g, byte[] data) {
		if (DeviceConstants.DeviceState.OFFLINE.equals(g.status)) {
			return reply(ResultCode.TIME_OUT);
		}
		ByteArrayOutputStream answers = new ByteArrayOutputStream();
		for (byte[] frame : AirBus.split(data)) {
			for (AirUnit unit : g.units.values()) {
				byte[] a = unit.answer(frame);
				if (a != null) {
					answers.write(a, 0, a.length);
				}
			}
		}
		if (answers.size() == 0) {
			return reply(ResultCode.TIME_OUT);
		}
		JsonObject o = reply(ResultCode.SUCCESS);
		o.add("data", GSON.toJsonTree(answers.toByteArray()));
		return o;
	}

	private static JsonObject easyconfig(String ssid) {
		if (ssid == null || ssid.length() == 0) {
			return reply(ResultCode.STRUCT_FAIL);
		}
		synchronized (LOCK) {
			int run = ++configCount;
			boolean cancelled = false;
			configRuns++;
			try {
				long end = System.currentTimeMillis() + EASYCONFIG_MS;
				long left;
				while (cancelledUpTo < run && (left = end - System.currentTimeMillis()) > 0) {
					LOCK.wait(left);
				}
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				cancelled = true;
			} finally {
				configRuns--;
			}
			if (cancelled || cancelledUpTo >= run) {
				return reply(CANCELLED);
			}
			if (pairing.isEmpty()) {
				return reply(ResultCode.TIME_OUT);
			}
			Gateway g = pairing.remove(0);
			g.ssid = ssid;
			lan.add(g);
			return reply(ResultCode.SUCCESS);
		}
	}
}
