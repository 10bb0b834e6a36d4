/*
 * Checks on a background thread whether a URL's stream can be opened, then hands the true or false
 * result to the overridable onSave hook.
 */
package ncs.util;

import android.os.AsyncTask;

import java.io.InputStream;
import java.net.URL;

public class NUrlSave {

	/**
	 * Does nothing by default, so a subclass must override it to act on the result.
	 */
	public void onSave(boolean status) {

	}

	public void save(String url) {
		new saveUrl().execute(new Data(this, url));
	}

	class Data {
		String url;
		boolean status = false;
		NUrlSave save;

		Data(NUrlSave save, String url) {
			this.url = url;
			this.save = save;
		}
	}

	private static class saveUrl extends AsyncTask<Data, Void, Data> {

		// status is true only if the URL could be opened; any failure leaves it false
		protected Data doInBackground(Data... data) {
			try {
				URL urlObject = new URL(data[0].url);
				// The stream is closed without being read, so only whether it opens is tested.
				InputStream input = urlObject.openStream();
				input.close();
				data[0].status = true;
			} catch (Exception e) {
			}
			return data[0];
		}

		@Override
		protected void onPostExecute(Data data) {
			// AsyncTask runs this on the main thread after doInBackground returns.
			data.save.onSave(data.status);
		}
	}

}
