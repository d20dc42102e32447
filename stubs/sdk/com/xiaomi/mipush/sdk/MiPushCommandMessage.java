// Stand-in for the Xiaomi Mi Push SDK (com.xiaomi.mipush.sdk): the result of a command such as
// register or set-alias.
package com.xiaomi.mipush.sdk;

public class MiPushCommandMessage {

    private String command;
    private int resultCode;

    public String getCommand() {
        return command;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }
}
