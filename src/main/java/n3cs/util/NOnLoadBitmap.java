/*
 * Callback base for bitmap loads that also reports progress. setProgressView attaches a label and
 * resets it to "0%", and setProgressID enables updates for one load ID. setProgressInfo posts each
 * percentage to the label's UI thread and drops updates whose ID does not match.
 */
package n3cs.util;

import android.content.Context;
import android.widget.TextView;

public class NOnLoadBitmap {
    public Context context = null;

    // Bitmap読み込み完了ワーカー
    public void onLoadBitmap(NBitmap bmp) {}

    public NBitmap nBitmap = null;

    // コンストラクタ
    public NOnLoadBitmap() {
    }

    private NTProgressBar progressBar = null;
    private TextView progressInfo = null;
    private long ID = 0;

    protected void setProgressView(TextView progress) {
        ID = 0;
        progressInfo = progress;
        progressInfo.setText("0%");
    }
    protected void setProgressID(long id) {
        ID = id;
    }
    protected void setProgressInfo(final int val, final long inID) {
        if (progressInfo != null) {
            progressInfo.post(new Runnable() {
                @Override
                public void run() {
                    // An ID of 0 means updates are off. The value is capped, so an input of 100
                    // shows "99%".
                    if (ID > 0 && ID == inID) {
                        progressInfo.setText(Integer.toString(Math.min(99, val)) + "%");
                    }
                }
            });
        }
    }

    public void setProgressBar(NTProgressBar inProgressBar) {
        progressBar = inProgressBar;
    }

    public NTProgressBar getProgressBar() {
        return progressBar;
    }
}
