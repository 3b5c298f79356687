package app.control.core.util;

public class IpUtil {

    /**
     * Splits an address as WifiInfo gives it (first octet in the lowest byte) into its four octets.
     */
    public static byte[] ipToBytes(int ip) {
        return new byte[]{(byte) ip, (byte) (ip >> 8), (byte) (ip >> 16), (byte) (ip >> 24)};
    }
}
