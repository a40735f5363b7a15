// Stand-in for Getui's GTCmdMessage (com.igexin.sdk.message): the answer to a command, by action code.
package com.igexin.sdk.message;

import java.io.Serializable;

public class GTCmdMessage implements Serializable {

    private final int action;

    protected GTCmdMessage(int action) {
        this.action = action;
    }

    public int getAction() {
        return action;
    }
}
