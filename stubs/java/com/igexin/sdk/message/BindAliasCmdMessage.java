// Stand-in for Getui's BindAliasCmdMessage (com.igexin.sdk.message): the answer to binding an alias.
package com.igexin.sdk.message;

public class BindAliasCmdMessage extends SnCodeCmdMessage {

    public BindAliasCmdMessage(String sn, String code) {
        super(10010, sn, code);
    }
}
