package n3cs.bet;

/**
 * Per-server load statistics. Status stays "ERROR" until a load through this server succeeds.
 */
public class WallServerData {
    public String address;
    public int n = 0;
    public String status = "ERROR";
    public int transfer = 0;
    public long startTime;
    long size = 0;
    long time = 0;
    public String getRecommended = null;
    String getResults = null;

    public String listAddr;
    public String shareAddr;
    public String downloadAddr;
    public String wallAddr;

    WallServerData(String addr) {
        address = "http://" + addr + "/";
    }
}
