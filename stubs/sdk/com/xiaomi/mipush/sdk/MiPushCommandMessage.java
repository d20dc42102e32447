// Stand-in for the Xiaomi Mi Push SDK (com.xiaomi.mipush.sdk): the result of a command such as
// register or set-alias. The app reads nothing of it.
package com.xiaomi.mipush.sdk;

public class MiPushCommandMessage {
}
