// Stand-in for the push SDK's TagAliasCallback: the answer to a setAlias call.
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {

	/**
	 * @param status 0 when the alias was taken
	 */
	void gotResult(int status, String alias, Set<String> tags);
}
