// Stand-in for the reader vendor's uhf.api.ActiveTag: an active tag's ID and RSSI text.
package uhf.api;

public class ActiveTag {
    public String ID;
    public String bRssi;
}
