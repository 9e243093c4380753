/*
 * Static helpers that read device identifiers, MAC addresses, storage and memory sizes through the
 * BaseApplication instance. They read from TelephonyManager, Settings, sysfs address files,
 * network interfaces, hidden system properties through reflection, StatFs and /proc/meminfo. Many
 * helpers return "" or null when a source cannot be read. The telephony calls are not wrapped in
 * try blocks, so any exception they throw reaches the caller.
 */
package com.renvelio.mfb.course.utils;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;

import com.renvelio.mfb.course.base.BaseApplication;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class DeviceUtil {

    public static String getImei() {
        TelephonyManager telephonyManager = (TelephonyManager) BaseApplication.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
        String imei = "";
        if (telephonyManager != null) {
            // API 26 and up uses getImei; older versions use getDeviceId. With no TelephonyManager
            // the result stays "".
            if (Build.VERSION.SDK_INT >= 26) {
                imei = telephonyManager.getImei();
            } else {
                imei = telephonyManager.getDeviceId();
            }
        }
        return imei;
    }

    /**
     * 获取IMSI
     * 注意:IMSI(International Mobile Subscriber Identification Number)是国际移动用户识别码的简称(15位)
     * IMSI共有15位，则其结构如下:MCC+MNC+MIN: MCC：Mobile Country Code，移动国家码，共3位，中国的为460；
     * MNC:Mobile NetworkCode，移动网络码，共2位在中国，移动的为00和02，联通的为01,电信的为03
     * MIN：Mobile Subscription Identification Number，移动用户识别码，共10位，用于唯一地识别国内GSM移动通信网中移动客户。
     * 所以要区分是移动还是联通，只需取得SIM卡中的MNC字段即可
     *
     * @return String
     */
    public static String getImsi() {
        TelephonyManager telephonyManager = (TelephonyManager) BaseApplication.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
        // Unlike getImei, there is no null check on the manager here.
        return telephonyManager.getSubscriberId();
    }

    public static String getAndroidId() {
        // Reads through Settings.System, while getUuid reads Settings.Secure.
        return Settings.System.getString(BaseApplication.getInstance().getContentResolver(), Settings.System.ANDROID_ID);
    }

    /**
     * @return 返回类型 0:未知 1:有线网 2:wlan
     */
    public static int getMacTypeFromFile() {
        String eth0Mac = "";
        try {
            // A missing eth0 file throws IOException, which is caught and leaves "". wlan0 is
            // tried only when eth0 gives nothing.
            eth0Mac = readLine(ETH0_MAC_ADDR);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (eth0Mac.equals("")) {
            String wlan0Mac = "";
            try {
                wlan0Mac = readLine(WLAN0_MAC_ADDR);
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (wlan0Mac.equals("")) {
                return MAC_UNKOWN;
            } else {
                return MAC_WLAN;
            }
        } else {
            return MAC_ETH;
        }
    }

    /**
     * Same eth0-then-wlan0 order as getMacTypeFromFile, but returns the address text instead of a
     * type code.
     */
    private static String getMacAddressFromFile() {
        String eth0Mac = "";
        try {
            eth0Mac = readLine(ETH0_MAC_ADDR);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (eth0Mac.isEmpty()) {
            String wlan0Mac = "";
            try {
                wlan0Mac = readLine(WLAN0_MAC_ADDR);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return wlan0Mac;
        } else {
            return eth0Mac;
        }
    }

    private static String getMacAddressFromHardware() {
        try {
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                byte[] macBytes = nif.getHardwareAddress();
                // Interfaces without a hardware address, such as loopback, are skipped.
                if (macBytes == null) {
                    continue;
                }

                // The first of eth0 or wlan0 in enumeration order wins; other interfaces never
                // match, and "" is returned if neither has an address.
                if (nif.getName().equalsIgnoreCase("eth0") || nif.getName().equalsIgnoreCase("wlan0")) {
                    StringBuilder mac = new StringBuilder();
                    for (byte b : macBytes) {
                        // Each byte becomes two upper-case hex digits and a colon; bytes 0x0A,
                        // 0x1B give "0A:1B:", and the trailing colon is then removed to give
                        // "0A:1B".
                        mac.append(String.format("%02X:", b));
                    }
                    if (mac.length() > 0) {
                        mac.deleteCharAt(mac.length() - 1);
                    }
                    return mac.toString();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return "";
    }

    /**
     * 获取设备MAC 地址
     */
    public static String getMacAddress() {
        String mac = "";
        // Below API 24 the sysfs files are read; from API 24 the network interfaces are used.
        if (Build.VERSION.SDK_INT < 24) {
            mac = getMacAddressFromFile();
        } else {
            mac = getMacAddressFromHardware();
        }
        return mac;
    }

    public static String buildIMEI() {
        String serial = getSerialNumber();
        StringBuffer sb = new StringBuffer();
        if (!TextUtils.isEmpty(serial)) {
            int length = serial.length();
            // Only a serial of exactly 20 characters is used. Indices 0 to 3 and index 12 are
            // dropped, leaving 15 characters. Any other length, or an empty or null serial, gives
            // "".
            if (length == 20) {
                for (int i = 0; i < length; i++) {
                    if (i > 3 && i != 12) {
                        sb.append(serial.charAt(i));
                    }
                }
                return sb.toString();
            }
            return sb.toString();
        }
        return sb.toString();
    }

    public static String getSerialNumber() {

        String serial = null;
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class);
            // Calls the hidden static SystemProperties.get through reflection; the first invoke
            // argument is ignored for a static method. It returns null if reflection fails.
            serial = (String) get.invoke(c, "persist.sys.sjos.sn");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return serial;
    }

    public static String getSysProp(String prop) {

        String value = null;
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class);
            // Same reflective lookup for any property name; null on failure.
            value = (String) get.invoke(c, prop);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }
    public static String getSN() {
        return Build.SERIAL;
    }

    public static String getRomSpace() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        // Total size is block size times total block count, turned into a readable string by
        // Formatter.
        long blockSize = stat.getBlockSize();
        long totalBlocks = stat.getBlockCountLong();
        long availableBlocks = stat.getAvailableBlocks();
        String totalSize = Formatter.formatFileSize(BaseApplication.getInstance().getApplicationContext(), blockSize * totalBlocks);
        String availableBlocksSize = Formatter.formatFileSize(BaseApplication.getInstance().getApplicationContext(), blockSize * availableBlocks);
        return totalSize;
    }

    public static String getSdcardSize() {
        // Same total-size calculation for the external storage directory.
        StatFs fs = new StatFs(Environment.getExternalStorageDirectory().getPath());
        long count = fs.getBlockCount();
        long size = fs.getBlockSize();
        long avaliable = fs.getAvailableBlocks();
        String totalSize = Formatter.formatFileSize(BaseApplication.getInstance().getApplicationContext(), count * size);
        String avalibleSize = Formatter.formatFileSize(BaseApplication.getInstance().getApplicationContext(), avaliable * size);
        return totalSize;
    }

    public static String getTotalMemory() {
        String path = "/proc/meminfo";
        String firstLine = null;
        float totalRam = 0;
        try {
            FileReader fileReader = new FileReader(path);
            BufferedReader br = new BufferedReader(fileReader, 8192);
            // Only the first line of /proc/meminfo is read; its second whitespace-separated field
            // is the total in kB.
            firstLine = br.readLine();

            String[] arrayOfString = firstLine.split("\\s+");
            for (String num : arrayOfString) {
                Log.i(firstLine, num + "\t");
            }

            // kB 换算为 GB
            totalRam = Float.valueOf(arrayOfString[1]) / 1024 / 1024;
            br.close();
        } catch (IOException e) {
        }

        Log.i("memtotal", "memtotal::" + totalRam);
        String result = String.valueOf(Math.round(totalRam));
        Log.i("memtotal", "result::" + result);
        return result;
    }


    private static String readLine(String filePath) throws IOException {
        BufferedReader reader = new BufferedReader(new FileReader(filePath), 256);
        try {
            // Returns only the first line, or null for an empty file; the reader is closed in
            // every case.
            return reader.readLine();
        } finally {
            reader.close();
        }
    }

    private static final String ETH0_MAC_ADDR = "/sys/class/net/eth0/address";
    private static final String WLAN0_MAC_ADDR = "/sys/class/net/wlan0/address";
    private static final int MAC_UNKOWN = 0;
    private static final int MAC_ETH = 1;
    private static final int MAC_WLAN = 2;

    public static String getUuid() {
        Context ctx = BaseApplication.getInstance().getApplicationContext();
        TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        String tmDevice, androidId;
        tmDevice = "" + tm.getDeviceId();
        //ANDROID_ID changes on wipe
        androidId = "" + Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
        // The int hash is widened to long with sign extension and fills the most significant half.
        long mostSigBits = androidId.hashCode();

        String tmSerial = "" + tm.getSimSerialNumber();
        // The device-id hash fills the upper 32 bits. The SIM-serial hash, masked to 32 bits,
        // fills the lower 32 bits; without the mask its sign extension would overwrite the upper
        // half. Null values become the text "null", so a hash is always computed.
        long leastSigBits = ((long) tmDevice.hashCode() << 32) | (tmSerial.hashCode() & 0xffffffffL);

        return new UUID(mostSigBits, leastSigBits).toString();
    }
}
