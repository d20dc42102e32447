// Stand-in for the JPush SDK (cn.jpush.android): result of setAliasAndTags; 0 means success.
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
    void gotResult(int responseCode, String alias, Set<String> tags);
}
