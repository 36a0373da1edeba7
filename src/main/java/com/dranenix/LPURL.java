/*
 * Holds a URL's protocol, host, port and path as strings, each initially empty.
 */
package com.dranenix;

public class LPURL {
    String protocol;
    String host;
    String port;
    String path = "";
    
    LPURL() {
        this.port = "";
        this.host = "";
        this.protocol = "";
    }
}
