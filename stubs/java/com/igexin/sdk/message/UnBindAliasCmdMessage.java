// Stand-in for Getui's UnBindAliasCmdMessage (com.igexin.sdk.message): the answer to unbinding an alias.
package com.igexin.sdk.message;

public class UnBindAliasCmdMessage extends SnCodeCmdMessage {

    public UnBindAliasCmdMessage(String sn, String code) {
        super(10011, sn, code);
    }
}
