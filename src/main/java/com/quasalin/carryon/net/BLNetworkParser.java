/*
 * Builds the JSON request strings for the network library's requestDispatch and reads fields back
 * out of its JSON replies. Each builder puts a numeric api_id, and most also add a command name
 * and a target MAC, then return the serialized text. Where org.json throws its checked
 * JSONException, the exception is caught and printed, and the builder returns whatever was added
 * before the failure. Device data travels in passthrough requests as a byte array, and replies for
 * device types of 10000 or more carry a two-byte length header that getByteResult strips.
 */
package com.quasalin.carryon.net;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.quasalin.carryon.data.ScanDevice;
import com.quasalin.carryon.db.data.ManageDevice;

import org.json.JSONException;
import org.json.JSONObject;

public class BLNetworkParser {
    /**
     * Sent as local_timeout and remote_timeout in each passthrough request that setData builds.
     */
    private static int local_timeout = 5000;
    private static int remote_timeout = 5000;

    /**
     * Generic Gson mapping of a reply onto any class whose fields match the JSON keys; keys
     * missing from the reply leave those fields unset.
     */
    public static <T> T transResult(String result, Class<T> type) {
        return new Gson().fromJson(result, type);
    }
    
    /**
     * Network setup request carrying the licence strings, the main and backup UDP servers and the
     * main TCP server, each with its port.
     */
    public static String init()
    {
        JSONObject jInit = new JSONObject();
        try
        {
            jInit.put("api_id", 1);
            jInit.put("command", "network_init");
            jInit.put("license", "YOUR_LICENSE");
            jInit.put("type_license", "YOUR_TYPE_LICENSE");
            jInit.put("main_udp_ser", "494main.broadlink.com.cn");
            jInit.put("backup_udp_ser", "494backup.broadlink.com.cn");
            jInit.put("main_tcp_ser", "494main.broadlink.com.cn");
            jInit.put("main_udp_port", 16384);
            jInit.put("backup_udp_port", 1812);
            jInit.put("main_tcp_port", 80);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return jInit.toString();
    }

    /**
     * Copies each field of a scanned device into a device_add request, so the request carries what
     * the scan reported, key and password included.
     */
    public static String addDevice(ScanDevice scanDevice)
    {
        JSONObject jAdd = new JSONObject();
        try
        {
            jAdd.put("api_id", 12);
            jAdd.put("command", "device_add");
            jAdd.put("mac", scanDevice.getMac());
            jAdd.put("type", scanDevice.getType());
            jAdd.put("name", scanDevice.getName());
            jAdd.put("lock", scanDevice.getLock());
            jAdd.put("password", scanDevice.getPassword());
            jAdd.put("id", scanDevice.getId());
            jAdd.put("subdevice", scanDevice.getSubdevice());
            jAdd.put("key", scanDevice.getKey());
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return jAdd.toString();
    }

    /**
     * Only the name and lock are sent for the given MAC; no other device settings are part of this
     * request.
     */
    public static String updateDevice(String mac, String name, int lock)
    {
        JSONObject jUpdate = new JSONObject();
        try
        {
            jUpdate.put("api_id", 13);
            jUpdate.put("command", "device_update");
            jUpdate.put("mac", mac);
            jUpdate.put("name", name);
            jUpdate.put("lock", lock);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return jUpdate.toString();
    }

    public static String deleteDevice(String mac)
    {
        JSONObject jDelete = new JSONObject();
        try
        {
            jDelete.put("api_id", 14);
            jDelete.put("command", "device_delete");
            jDelete.put("mac", mac);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return jDelete.toString();
    }

    public static String listUpdateDevice()
    {
        JSONObject jList = new JSONObject();
        try
        {
            jList.put("api_id", 11);
            jList.put("command", "probe_list");
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return jList.toString();
    }

    public static String getDeviceState(String mac)
    {
        JSONObject jState = new JSONObject();
        try
        {
            jState.put("api_id", 16);
            jState.put("command", "device_state");
            jState.put("mac", mac);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return jState.toString();
    }

    /**
     * Sends the Wi-Fi credentials for easyconfig; the overload below also adds a dst field holding
     * the given gateway.
     */
    public static String easyConfig(String ssid, String pwd)
    {
        JSONObject jEasy = new JSONObject();
        try
        {
            jEasy.put("api_id", 10000);
            jEasy.put("command", "easyconfig");
            jEasy.put("ssid", ssid);
            jEasy.put("password", pwd);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return jEasy.toString();
    }
    
    public static String easyConfig(String ssid, String pwd,String gateWay)
    {
        JSONObject jEasy = new JSONObject();
        try
        {
            jEasy.put("api_id", 10000);
            jEasy.put("command", "easyconfig");
            jEasy.put("ssid", ssid);
            jEasy.put("password", pwd);
            jEasy.put("dst", gateWay);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return jEasy.toString();
    }

    public static String cancelConfig()
    {
        JSONObject jEasy = new JSONObject();
        try
        {
            jEasy.put("api_id", 10001);
            jEasy.put("command", "cancel_easyconfig");
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return jEasy.toString();
    }

    /**
     * Shorthand that takes the MAC and type from a stored device.
     */
    public static String setData(ManageDevice device, byte[] data)
    {
        return setData(device.getDeviceMac(), device.getDeviceType(), data);
    }
    
    public static String WIFI_version(String mac)
    {
        JSONObject jEasy = new JSONObject();
        try
        {
            jEasy.put("api_id", 4);
            jEasy.put("command", "device_firmware");
            jEasy.put("mac", mac);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return jEasy.toString();
    }
    
    /**
     * Built with Gson's JsonObject, which throws no checked exception, so it needs no try block;
     * the request holds only api_id, mac and url.
     */
    public static String WIFI_Upgrade(String mac, String url)
    {
        JsonObject jSend = new JsonObject();
        jSend.addProperty("api_id", 5);
        jSend.addProperty("mac", mac);
        jSend.addProperty("url", url);
        return jSend.toString();
    }
    
    /**
     * 设置数据
     */
    public static String setData(String mac, int deviceType, byte[] data)
    {
        JsonObject jSend = new JsonObject();
        jSend.addProperty("api_id", 9000);
        jSend.addProperty("command", "passthrough");
        jSend.addProperty("mac", mac);
        jSend.addProperty("format", "bytes");
        jSend.addProperty("local_timeout", local_timeout);
        jSend.addProperty("remote_timeout", remote_timeout);

        // Gson writes a byte[] as a JSON array of signed numbers, so the bytes 0x01 and 0xFF
        // become [1,-1].
        JsonElement jsonElement = new Gson().toJsonTree(data);
        jSend.add("data", jsonElement);
        return jSend.toString();
    }

    /**
     * Strips the two-byte length header from a V2 reply payload and returns exactly that many of
     * the bytes that follow; null input, or fewer than two bytes, gives null.
     */
    private static byte[] parseV2Data(byte[] data)
    {
        byte[] newData;
        if (data == null || data.length < 2)
        {
            newData = null;
        }
        else
        {
            // 前两个字节为小端序的无符号长度
            int length = (data[1] & 0xFF) * 256 + (data[0] & 0xFF);
            // A declared length longer than the bytes that follow gives null instead of an
            // out-of-range copy, and bytes past the declared length are dropped. Example: header
            // bytes 0x03, 0x01 give 1*256+3 = 259, so at least 261 bytes are needed.
            if (length > data.length - 2)
            {
                return null;
            }
            newData = new byte[length];
            System.arraycopy(data, 2, newData, 0, length);
        }
        return newData;
    }

    private static byte[] packageV2Data(byte[] data)
    {
        byte[] newData;
        if (data == null)
        {
            newData = null;
        }
        else
        {
            newData = new byte[data.length + 2];

            byte[] lenghtdata = parseStringToByte(sendToSize(tenTo16_2(data.length), 2));
            System.arraycopy(lenghtdata, 0, newData, 0, 2);
            System.arraycopy(data, 0, newData, 2, data.length);
        }
        return newData;
    }

    /** 把十进制转换为2个字节的十六进制数 */
    private static String tenTo16_2(int parme)
    {
        String re = Integer.toHexString(parme);

        if (re.length() % 2 != 0)
        {
            re = "0" + re;
        }

        re = Hexbackrow(re);

        return re;
    }

    /** 把十六进制字节调序 */
    private static String Hexbackrow(String b)
    {
        String c = "";
        String d = "";

        int b_len = b.length();
        int b_len_t = b_len / 2;
        if (b_len % 2 != 0)
        {
            d = "0" + b.substring(0, 1);
        }
        for (int i = 0; i < b_len_t; i++)
        {
            c = c + b.substring(b_len - 2, b_len);
            b_len = b_len - 2;
        }
        return c + d;
    }

    private static String sendToSize(String str, int i)
    {
        if (str.length() % 2 != 0)
        {
            str = "0" + str;
        }
        int leng = str.length();
        int cha_leng = i * 2 - leng;
        for (int j = 0; j < cha_leng; j++)
        {
            str += "0";
        }
        return str.toString();
    }

    private static byte[] parseStringToByte(String dataString)
    {
        int subPosition = 0;
        int byteLenght = dataString.length() / 2;

        byte[] result = new byte[byteLenght];

        for (int i = 0; i < byteLenght; i++)
        {
            result[i] = (byte) Integer.parseInt(dataString.substring(subPosition, subPosition + 2), 16);
            subPosition += 2;
        }
        return result;
    }

    /**
     * Reads the integer code field of a reply; text that is not JSON, or a code that is missing or
     * not a number, yields -999, which ErrCodeParseUnit shows as its default message.
     */
    public static int getResultCode(String result)
    {
        int code;
        try
        {
            JSONObject jResult = new JSONObject(result);
            code = jResult.getInt("code");
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            code = -999;
        }
        return code;
    }

    /**
     * The key comes first and the reply second; the result is null when the reply can't be parsed
     * or lacks the key.
     */
    public static String getStringParam(String param, String result)
    {
        String string = null;
        try
        {
            JSONObject jResult = new JSONObject(result);
            string = jResult.getString(param);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return string;
    }

    public static ByteResult getByteResult(ManageDevice device, String result)
    {
        return getByteResult(device.getDeviceType(), result);
    }

    /**
     * Device types from 10000 up carry the length header, so their data is cut to the declared
     * length: a reply for type 10001 with data [2,0,10,20,30] ends as [10,20], and a header that
     * overstates the length leaves the data null. Lower types keep the data exactly as Gson read
     * it.
     */
    public static ByteResult getByteResult(int deviceType, String result)
    {
        ByteResult ret = new Gson().fromJson(result, ByteResult.class);

        if (deviceType >= 10000)
        {
            byte[] resultData = parseV2Data(ret.getData());
            ret.setData(resultData);
        }

        return ret;
    }
}
