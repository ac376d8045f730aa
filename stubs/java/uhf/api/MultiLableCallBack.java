// Stand-in for the reader vendor's uhf.api.MultiLableCallBack: what the reader library reports to the app
// (the methods MainFragment overrides; uhf.api.UHF calls method and BlueToothVoltageNew).
package uhf.api;

public interface MultiLableCallBack {
    void BlueToothBtn();

    void BlueToothBtnNew(int value);

    void BlueToothVoltage(int value);

    void BlueToothVoltageNew(int voltage, byte batteryStatus, byte workStatus, int level2, int level1, int level0);

    void RecvActiveTag(ActiveTag activeTag);

    void CmdRespond(String[] strings);

    void method(byte[] bytes);
}
