// Stand-in for the reader vendor's uhf.api.Tags_data: the mask of the read tag data command (25).
package uhf.api;

public class Tags_data {
    public String password;
    public int mem_bank;
    public int start_addr;
    public int data_len;
    public int FMB;
    public int filterData_len;
    public byte[] filterData;
    public byte[] data;
}
