// Stand-in for the reader vendor's uhf.api.Multi_query_epc: the mask of the start inventory command (0x17).
package uhf.api;

public class Multi_query_epc {
    public int query_total;
}
