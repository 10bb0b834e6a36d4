/*
 * Callback base: override onLoadData to receive text from NTXTReader, which calls it only with
 * non-null text.
 */
package n3cs.util;

public class NOnTXTLoadData {
    protected NTXTReader txtReader = null;

    // 読み込み完了ワーカー
    public void onLoadData(String str) {}
}
