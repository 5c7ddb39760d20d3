/*
 * Encrypts or decrypts one file per call on a new background thread and reports the outcome
 * through the ConcealListener passed to the constructor. encryptFile and decryptFile each wrap
 * their work in a Job. run calls onStart, executes the Job on the worker thread, then posts
 * onCompleted or onError to the main looper. Both jobs get the same AES key from key() and stream
 * their data through copy. A Job that throws yields no result file and is reported as onError.
 */
package ralrano.core.conceal;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 下载文件的加密/解密。
 * 密文文件格式: 16字节随机IV, 其后为AES/CBC/PKCS5Padding密文。
 * 密钥由应用包名经SHA-256派生(取前16字节), 同一应用加密的文件只能由它自己解开。
 * 加密: name -> 同目录下 "encrypt-name", 成功后删除明文;
 * 解密: "encrypt-name" -> 缓存目录下的 name, 供阅读器打开。
 * 在后台线程执行, 回调在主线程。
 */
public class ConcealUtil {

	private static final String ENCRYPT_PREFIX = "encrypt-";
	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
	private static final String CLEAR_DIR = "conceal";
	private static final int IV_LENGTH = 16;

	private Context mContext;
	private ConcealListener mListener;
	/**
	 * Bound to the main looper, so the result callbacks run on the UI thread whichever thread
	 * created this object.
	 */
	private Handler mHandler;

	public ConcealUtil(Context context, ConcealListener listener) {
		mContext = context;
		mListener = listener;
		mHandler = new Handler(Looper.getMainLooper());
	}

	/**
	 * 加密明文文件, 完成后回调onCompleted(密文文件)
	 */
	public void encryptFile(final File clearFile) {
		run(new Job() {
			@Override
			public File doJob() throws IOException, GeneralSecurityException {
				// The ciphertext goes beside the source file: for /x/a.pdf it is /x/encrypt-a.pdf.
				// An existing file of that name is overwritten.
				File cipherFile = new File(clearFile.getParentFile(), ENCRYPT_PREFIX + clearFile.getName());
				byte[] iv = new byte[IV_LENGTH];
				// A fresh IV for each file means the same clear file encrypts to different bytes
				// each time. The IV is written unencrypted ahead of the data so decryptFile can
				// read it back.
				new SecureRandom().nextBytes(iv);
				Cipher cipher = Cipher.getInstance(TRANSFORMATION);
				cipher.init(Cipher.ENCRYPT_MODE, key(), new IvParameterSpec(iv));
				InputStream in = new FileInputStream(clearFile);
				try {
					OutputStream out = new FileOutputStream(cipherFile);
					try {
						out.write(iv);
						copy(in, new CipherOutputStream(out, cipher));
					} finally {
						out.close();
					}
				} catch (IOException e) {
					// On an I/O failure the partial ciphertext is removed and the clear file is
					// kept.
					cipherFile.delete();
					throw e;
				} finally {
					in.close();
				}
				// The clear file is deleted only after the ciphertext has been fully written and
				// closed.
				clearFile.delete();
				return cipherFile;
			}
		});
	}

	/**
	 * 解密密文文件, 完成后回调onCompleted(明文文件)
	 */
	public void decryptFile(final File cipherFile) {
		run(new Job() {
			@Override
			public File doJob() throws IOException, GeneralSecurityException {
				String name = cipherFile.getName();
				// A name without the prefix is used unchanged for the clear copy.
				if (name.startsWith(ENCRYPT_PREFIX)) {
					name = name.substring(ENCRYPT_PREFIX.length());
				}
				// All clear copies share one cache subdirectory, so two cipher files with the same
				// stripped name overwrite each other's output.
				File dir = new File(mContext.getCacheDir(), CLEAR_DIR);
				if (!dir.isDirectory() && !dir.mkdirs()) {
					throw new IOException("cannot create " + dir);
				}
				File clearFile = new File(dir, name);
				InputStream in = new FileInputStream(cipherFile);
				try {
					byte[] iv = new byte[IV_LENGTH];
					int read = 0;
					// A single read may return fewer bytes than requested, so this loops until all
					// 16 IV bytes are in. Reaching end of stream first means the file is too short
					// to be in this format.
					while (read < IV_LENGTH) {
						int n = in.read(iv, read, IV_LENGTH - read);
						if (n < 0) {
							throw new IOException("file too short: " + cipherFile);
						}
						read += n;
					}
					Cipher cipher = Cipher.getInstance(TRANSFORMATION);
					cipher.init(Cipher.DECRYPT_MODE, key(), new IvParameterSpec(iv));
					OutputStream out = new FileOutputStream(clearFile);
					try {
						// 密钥不对或文件损坏时, 读到末尾的填充检查会抛出IOException
						copy(new CipherInputStream(in, cipher), out);
					} finally {
						out.close();
					}
				} catch (IOException e) {
					// A partially decrypted output is deleted so no incomplete clear copy stays in
					// the cache.
					clearFile.delete();
					throw e;
				} finally {
					in.close();
				}
				return clearFile;
			}
		});
	}

	/**
	 * Rebuilds the same key on every call from SHA-256 of "conceal:" plus the package name.
	 * getBytes() uses the platform default charset, and the 16-byte key is AES-128.
	 */
	private SecretKeySpec key() throws GeneralSecurityException {
		MessageDigest digest = MessageDigest.getInstance("SHA-256");
		byte[] hash = digest.digest(("conceal:" + mContext.getPackageName()).getBytes());
		return new SecretKeySpec(hash, 0, 16, "AES");
	}

	/**
	 * Copies in 8 KB chunks until end of stream, then flushes and closes out. Closing a
	 * CipherOutputStream writes the final padded block and also closes the stream it wraps.
	 */
	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		out.flush();
		out.close();
	}

	/**
	 * A returned file means success; any thrown exception means failure.
	 */
	private interface Job {
		File doJob() throws IOException, GeneralSecurityException;
	}

	/**
	 * onStart is called directly on the caller's thread, unlike onCompleted and onError, which are
	 * posted to the main thread.
	 */
	private void run(final Job job) {
		if (mListener != null) {
			mListener.onStart();
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				File result = null;
				try {
					result = job.doJob();
				} catch (Exception e) {
					e.printStackTrace();
				}
				final File file = result;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// With no listener the job still runs, but its result is dropped.
						if (mListener == null) {
							return;
						}
						if (file != null) {
							mListener.onCompleted(file);
						} else {
							mListener.onError();
						}
					}
				});
			}
		}, "ConcealUtil").start();
	}
}
