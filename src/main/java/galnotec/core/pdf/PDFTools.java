package galnotec.core.pdf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Disk cache of the pages of .gkp documents. A page file is an image, or a one-page PDF that is
 * rendered to an image. The page to show is always prepared as SAVE_DIR/temp.pdf, which the
 * viewer decodes with BitmapFactory.
 */
public class PDFTools {

	private static final String TAG = "PDFTools";
	/** Cache folder, ends with a separator */
	public static final String SAVE_DIR = Environment.getExternalStorageDirectory().getAbsolutePath()
			+ "/galnotec/pdf/";
	private static final String TEMP_NAME = "temp.pdf";
	/** Longest side of a rendered PDF page, in pixels */
	private static final int MAX_RENDER_SIZE = 2048;
	private static final byte[] PDF_MAGIC = { '%', 'P', 'D', 'F' };

	/**
	 * Stores the downloaded page under its file name.
	 */
	public static void saveBitmap(byte[] data, String fn) {
		File dir = new File(SAVE_DIR);
		if (!dir.isDirectory() && !dir.mkdirs()) {
			Log.w(TAG, "cannot create " + SAVE_DIR);
			return;
		}
		File file = new File(dir, fn);
		File part = new File(dir, fn + ".part");
		try {
			// The trailing separator keeps a sibling folder such as ".../pdf2" from passing the
			// prefix test; a name like "../x" resolves outside and is refused.
			String base = dir.getCanonicalPath() + File.separator;
			if (!file.getCanonicalPath().startsWith(base) || !part.getCanonicalPath().startsWith(base)) {
				Log.w(TAG, "page name outside " + SAVE_DIR + ": " + fn);
				return;
			}
		} catch (IOException e) {
			Log.w(TAG, "save page " + fn + " failed: " + e);
			return;
		}
		try {
			// Written to fn.part first, so the cached name only ever appears with complete
			// content.
			OutputStream out = new FileOutputStream(part);
			try {
				out.write(data);
			} finally {
				out.close();
			}
			// Renamed when complete, so a cut-off write never looks like a cached page
			if (!part.renameTo(file)) {
				throw new IOException("cannot rename " + part);
			}
		} catch (IOException e) {
			// Removes the partial .part file; a page already cached under fn is left as it was.
			part.delete();
			Log.w(TAG, "save page " + fn + " failed: " + e);
		}
	}

	/**
	 * Writes the cached page fn as a decodable image to SAVE_DIR/temp.pdf: an image is copied, a
	 * PDF has its first page rendered to PNG. When that fails temp.pdf is left absent, so the
	 * decode that follows gives null instead of the page shown before.
	 */
	public static void createTempBitmap(String fn) {
		File source = new File(SAVE_DIR, fn);
		File temp = new File(SAVE_DIR, TEMP_NAME);
		temp.delete();
		try {
			// A missing source throws FileNotFoundException from isPdf, handled below as an
			// IOException.
			if (isPdf(source)) {
				renderFirstPage(source, temp);
			} else {
				copy(source, temp);
			}
		} catch (IOException e) {
			temp.delete();
			Log.w(TAG, "prepare page " + fn + " failed: " + e);
		} catch (RuntimeException e) {
			// PdfRenderer throws SecurityException/IllegalStateException on bad documents
			temp.delete();
			Log.w(TAG, "prepare page " + fn + " failed: " + e);
		}
	}

	private static boolean isPdf(File file) throws IOException {
		InputStream in = new FileInputStream(file);
		try {
			byte[] head = new byte[PDF_MAGIC.length];
			int read = 0;
			// read may return fewer bytes than asked; a file shorter than four bytes is treated as
			// not a PDF.
			while (read < head.length) {
				int n = in.read(head, read, head.length - read);
				if (n < 0) {
					return false;
				}
				read += n;
			}
			for (int i = 0; i < head.length; i++) {
				if (head[i] != PDF_MAGIC[i]) {
					return false;
				}
			}
			return true;
		} finally {
			in.close();
		}
	}

	private static void renderFirstPage(File source, File target) throws IOException {
		ParcelFileDescriptor fd = ParcelFileDescriptor.open(source, ParcelFileDescriptor.MODE_READ_ONLY);
		PdfRenderer renderer = new PdfRenderer(fd);
		try {
			if (renderer.getPageCount() == 0) {
				throw new IOException("no page in " + source);
			}
			PdfRenderer.Page page = renderer.openPage(0);
			Bitmap bitmap;
			try {
				// Page size is in points (1/72 inch); render at twice that, within the limit
				float scale = Math.min(2f, (float) MAX_RENDER_SIZE / Math.max(page.getWidth(), page.getHeight()));
				// At least one pixel, since createBitmap rejects a zero size.
				int width = Math.max(1, Math.round(page.getWidth() * scale));
				int height = Math.max(1, Math.round(page.getHeight() * scale));
				bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
				// The render draws onto the bitmap as it is, so page areas left transparent would
				// stay transparent in the PNG.
				bitmap.eraseColor(Color.WHITE);
				page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
			} finally {
				page.close();
			}
			OutputStream out = new FileOutputStream(target);
			try {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			} finally {
				out.close();
				// Recycled only after compress has finished writing it.
				bitmap.recycle();
			}
		} finally {
			renderer.close();
		}
	}

	private static void copy(File source, File target) throws IOException {
		InputStream in = new FileInputStream(source);
		try {
			OutputStream out = new FileOutputStream(target);
			try {
				byte[] buffer = new byte[8192];
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}
}
