// Stand-in for the reader vendor's uhf.api.CommandType: the last command sent and whether its reply came back.
package uhf.api;

public class CommandType {
    public static volatile byte LastCommand;
    public static volatile boolean CommandOK;
}
