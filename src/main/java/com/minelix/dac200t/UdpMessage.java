/*
 * Pairs an IP address string with a message string, both package-visible.
 */
package com.minelix.dac200t;

public class UdpMessage {

    String IP_address;
    String Message;

    public UdpMessage() {

    }

    public UdpMessage(String ip_addr, String Msg) {
        this.IP_address = ip_addr;
        this.Message = Msg;
    }

}
