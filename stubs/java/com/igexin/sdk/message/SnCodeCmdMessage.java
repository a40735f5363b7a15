// Part of the Getui stand-in (com.igexin.sdk.message): a command answer carrying its serial number and result code.
package com.igexin.sdk.message;

abstract class SnCodeCmdMessage extends GTCmdMessage {

    private final String sn;
    private final String code;

    SnCodeCmdMessage(int action, String sn, String code) {
        super(action);
        this.sn = sn;
        this.code = code;
    }

    public String getSn() {
        return sn;
    }

    public String getCode() {
        return code;
    }
}
