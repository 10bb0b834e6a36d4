/*
 * Callback base: override onLoadData to receive loaded data; jReader starts null.
 */
package n3cs.util;

public class NOnJSONLoadData {
    protected NJSONReader jReader = null;

    // 読み込み完了ワーカー
    public void onLoadData(String str) {}
}
