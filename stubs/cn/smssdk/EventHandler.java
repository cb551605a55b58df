// Stand-in for the event handler of the outside SMS verification SDK (cn.smssdk): see SMSSDK.
package cn.smssdk;

public class EventHandler {

    public void afterEvent(int event, int result, Object data) {
    }
}
