// Stand-in for the reader vendor's uhf.api.ShareData: hex text <-> bytes.
package uhf.api;

public class ShareData {
    /** The first len bytes as upper-case hex pairs joined by spaces: "AA BB CC". */
    public static String CharToString(byte[] data, int len) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < len; i++) {
            sb.append(i == 0 ? "" : " ").append(String.format("%02X", data[i] & 0xFF));
        }
        return sb.toString();
    }

    /** Parses len bytes from the hex text (spaces ignored) into out; false when the text is not that much hex. */
    public static boolean StringToChar(String hex, byte[] out, int len) {
        String s = hex == null ? "" : hex.replace(" ", "");
        if (s.length() < len * 2) {
            return false;
        }
        try {
            for (int i = 0; i < len; i++) {
                out[i] = (byte) Integer.parseInt(s.substring(i * 2, i * 2 + 2), 16);
            }
        } catch (NumberFormatException e) {
            return false;
        }
        return true;
    }
}
