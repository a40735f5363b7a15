// Stand-in for Getui's SetTagCmdMessage (com.igexin.sdk.message): the answer to setting a tag.
package com.igexin.sdk.message;

public class SetTagCmdMessage extends SnCodeCmdMessage {

    public SetTagCmdMessage(String sn, String code) {
        super(10009, sn, code);
    }
}
