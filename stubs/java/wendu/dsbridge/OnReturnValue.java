// Stand-in for DSBridge's return-value callback (wendu.dsbridge): receives a page handler's answer.
package wendu.dsbridge;

public interface OnReturnValue {

    void onValue(String value);
}
