package ralrano.core.conceal;

import java.io.File;

/**
 * Progress of one ConcealUtil job, reported on the main thread.
 */
public interface ConcealListener {

	public void onStart();

	/**
	 * Called when the job throws; no file is passed.
	 */
	public void onError();

	/**
	 * @param file the encrypted file after encryptFile, the clear file after decryptFile
	 */
	public void onCompleted(File file);
}
