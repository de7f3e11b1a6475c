/*
 * Static helpers for face images: they decode a file to a downscaled bitmap and turn it upright
 * from its EXIF orientation, crop an enlarged region around a face rectangle, save bitmaps, hash
 * strings and files with MD5, build an OkHttp multipart image part, keep Gson-serialized objects
 * in a named preferences store, and unpack zip archives. decodeSampledBitmap takes its sample size
 * from getSampledOptions and rotates with rotateBitmap, which recycles its input. The class holds
 * no fields. The helpers that catch exceptions print them and return a null, false or fallback
 * value instead of throwing.
 */
package app.galriza;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.text.TextUtils;

import com.google.gson.Gson;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import storage.api.StorageApi;

public class FaceImageUtils {

	/**
	 * Reads only the image bounds first, then picks a whole-number sample size from the longer
	 * side. It returns null when the bounds come back negative or on any exception; a zero limit
	 * on the longer side also ends in null. Example: a 4000x3000 file with maxWidth 1080 gives
	 * 4000/1080 = 3.
	 */
	public static BitmapFactory.Options getSampledOptions(String filePath, int maxWidth, int maxHeight) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(filePath, options);
			int w = options.outWidth;
			int h = options.outHeight;
			if (w < 0 || h < 0) {
				return null;
			}
			options.inSampleSize = 1;
			// Only the longer side is tested: landscape against maxWidth, portrait or square
			// against maxHeight, so the shorter side may still exceed its own limit.
			if (w > h) {
				if (w > maxWidth) {
					options.inSampleSize = w / maxWidth;
				}
			} else {
				if (h > maxHeight) {
					options.inSampleSize = h / maxHeight;
				}
			}
			// Reset so that the returned options decode pixels rather than bounds only.
			options.inJustDecodeBounds = false;
			return options;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}

	/**
	 * Decodes at the sampled size, then rotates upright from the EXIF orientation tag, which
	 * defaults to 1 when absent. Returns null if no options can be built; after a later exception
	 * it returns whatever bitmap was reached.
	 */
	public static Bitmap decodeSampledBitmap(String filePath, int maxWidth, int maxHeight) {
		Bitmap bitmap = null;
		try {
			BitmapFactory.Options options = FaceImageUtils.getSampledOptions(filePath, maxWidth, maxHeight);
			if (options == null) {
				return null;
			}
			options.inJustDecodeBounds = false;
			bitmap = BitmapFactory.decodeFile(filePath, options);
			ExifInterface ef = new ExifInterface(filePath);
			int ori = ef.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);
			// unmapped orientation values are used as the degree unchanged
			int degree = ori;
			switch (ori) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					degree = 90;
					break;
				case ExifInterface.ORIENTATION_ROTATE_180:
					degree = 180;
					break;
				case ExifInterface.ORIENTATION_ROTATE_270:
					degree = 270;
					break;
				default:
					break;
			}
			// The mapped cases become 90, 180 or 270, while the unmapped EXIF orientation codes
			// are all below 10, so only the three rotation cases rotate and flip orientations are
			// left as decoded.
			if (degree > 10) {
				bitmap = FaceImageUtils.rotateBitmap(bitmap, degree);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * Hex MD5 of the string's bytes in the platform default charset; if the digest cannot be
	 * created, the input is returned unchanged.
	 */
	public static String md5(String src) {
		try{
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] md5 = digest.digest(src.getBytes());
			return bytesToHex(md5);
		}catch(Exception ex) {
			ex.printStackTrace();
		}
		return src;
	}

	/**
	 * Two lowercase hex digits per byte, so a 16-byte MD5 gives 32 characters; Formatter prints a
	 * negative byte as its unsigned value, e.g. -1 as ff.
	 */
	public static String bytesToHex(byte[] bytes) {
		final StringBuilder sb = new StringBuilder();
		final int len = bytes.length;
		for(int i=0;i < len;i++) {
			sb.append(String.format("%02x", bytes[i]));
		}
		return sb.toString();
	}

	/**
	 * Returns null for a null or empty path or a missing file. The body streams the file and is
	 * labelled image/jpg whatever its content; filed is the form field name, and a blank fileName
	 * falls back to the file's own name.
	 */
	public static MultipartBody.Part createImagePart(String imgPath, String filed, String fileName) {
		if (imgPath == null || imgPath.equals("")) {
			return null;
		}
		File file = new File(imgPath);
		if(!file.exists()){
			return null;
		}
		final MediaType mediaType = MediaType.parse("image/jpg");
		final RequestBody body = RequestBody.create(mediaType, file);
		if(TextUtils.isEmpty(fileName)){
			fileName = file.getName();
		}
		return MultipartBody.Part.createFormData(filed, fileName, body);
	}

	// returns the MD5 digest as a decimal number string
	public static String fileMd5(File file) {
		if (!file.isFile()) {
			return null;
		}
		MessageDigest digest = null;
		FileInputStream in = null;
		byte[] buffer = new byte[1024];
		int len;
		try {
			digest = MessageDigest.getInstance("MD5");
			in = new FileInputStream(file);
			while ((len = in.read(buffer, 0, 1024)) != -1) {
				digest.update(buffer, 0, len);
			}
			in.close();
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// Signum 1 keeps the number positive; leading zero digits of the digest do not appear in
		// the decimal text.
		BigInteger bigInt = new BigInteger(1, digest.digest());
		return bigInt.toString();
	}

	// enlarges the face rect by a margin (more above the face) and clips it to the bitmap
	public static Bitmap cropFaceBitmap(RectF bounds, Bitmap corpBitmap) {
		if (bounds == null || corpBitmap == null || corpBitmap.isRecycled()) {
			return null;
		}
		int x = (int) Math.max(bounds.left, 0);
		int y = (int) Math.max(bounds.top, 0);
		int cropWidth = (int) bounds.width();
		int cropHeight = (int) bounds.height();
		// Regions 64 pixels or smaller on either side are rejected both before and after the
		// margin is added.
		if (cropWidth <= 64 || cropHeight <= 64) {
			return null;
		}
		// Example: left 100, top 200 and a 200x240 face give offset max(50, 60) = 60, origin (40,
		// 20) and size 320x480 before clipping to the source bitmap.
		int offset = Math.max(cropWidth / 4, cropHeight / 4);
		x = Math.max(0, x - offset);
		y = Math.max(0, y - offset * 3);
		cropWidth += offset * 2;
		if (x + cropWidth > corpBitmap.getWidth()) {
			cropWidth = corpBitmap.getWidth() - x;
		}
		cropHeight += offset * 4;
		if (y + cropHeight > corpBitmap.getHeight()) {
			cropHeight = corpBitmap.getHeight() - y;
		}
		if (cropWidth <= 64 || cropHeight <= 64) {
			return null;
		}
		Bitmap bitmap = Bitmap.createBitmap(corpBitmap, x, y, cropWidth, cropHeight);
		return bitmap;
	}

	public static String getAppVersionName(Context context) {
		String verName = "null";
		try {
			// On failure the four-letter string "null" is returned, not a null reference.
			verName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return verName;
	}

	/**
	 * The three preference helpers share the SP_FACE_FUSION store; the object is written as Gson
	 * JSON under key.
	 */
	public static void saveObjectToPrefs(Context context, String key, Object object) {
		StorageApi.store.getPrefs("SP_FACE_FUSION").putString(key, new Gson().toJson(object));
	}

	/**
	 * Returns null when the key is absent; otherwise the stored JSON is parsed by Gson as clz.
	 */
	public static <T> T loadObjectFromPrefs(Context context, String key, Class<T> clz) {
		String json = StorageApi.store.getPrefs("SP_FACE_FUSION").getString(key, null);
		if (json == null) {
			return null;
		}
		Gson gson = new Gson();
		return gson.fromJson(json, clz);
	}

	public static void removeFromPrefs(Context context, String key) {
		StorageApi.store.getPrefs("SP_FACE_FUSION").remove(key);
	}

	/**
	 * Rotates about the origin with filtering; when a new bitmap results, the input is recycled,
	 * so callers must use only the returned bitmap.
	 */
	public static Bitmap rotateBitmap(Bitmap bitmap, float degrees) {
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		Bitmap result = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		if (result != bitmap && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
		return result;
	}

	/**
	 * Compresses at quality 80 in the given format. mkdir creates just one missing parent level,
	 * so a deeper missing path returns false. Both streams are flushed and closed in finally,
	 * followed by a GC request.
	 */
	public static boolean saveBitmap(Bitmap srcBitmap, String savePath, Bitmap.CompressFormat compressFormat) {
		if (srcBitmap == null || srcBitmap.isRecycled()) {
			return false;
		}
		File file = new File(savePath);
		if (!file.getParentFile().exists() && !file.getParentFile().mkdir()) {
			return false;
		}
		FileOutputStream fos = null;
		BufferedOutputStream bos = null;
		try {
			fos = new FileOutputStream(file);
			bos = new BufferedOutputStream(fos);
			srcBitmap.compress(compressFormat, 80, bos);
			return true;
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			try {
				if (bos != null) {
					bos.flush();
					bos.close();
				}
				if (fos != null) {
					fos.flush();
					fos.close();
				}
			} catch (Exception ex2) {
				ex2.printStackTrace();
			}
			System.gc();
		}
		return false;
	}

	/**
	 * Extracts every entry under targetDir and creates directories as needed. Any exception,
	 * including an entry whose path escapes the directory, stops extraction and returns false;
	 * files written before that point stay on disk.
	 */
	public static boolean unzip(String zipFile, String targetDir) {
		int BUFFER = 2048;
		String strEntry;
		ZipInputStream zis = null;
		try {
			// The trailing slash is needed because entry names are joined to the directory by
			// plain string concatenation.
			if (!targetDir.endsWith("/")) {
				targetDir += "/";
			}
			FileInputStream fis = new FileInputStream(zipFile);
			zis = new ZipInputStream(new BufferedInputStream(fis));
			ByteArrayOutputStream baos;
			ZipEntry entry;
			while ((entry = zis.getNextEntry()) != null) {
				int count;
				byte[] buffer = new byte[BUFFER];
				strEntry = entry.getName();
				baos = new ByteArrayOutputStream();
				File outFile = new File(targetDir + strEntry);
				// reject entries that would be written outside the target directory
				if (!outFile.getCanonicalPath().startsWith(new File(targetDir).getCanonicalPath() + File.separator)) {
					throw new IOException("Zip entry outside target directory: " + strEntry);
				}
				if (entry.isDirectory()) {
					outFile.mkdirs();
					continue;
				}
				outFile.getParentFile().mkdirs();
				FileOutputStream fos = new FileOutputStream(outFile);
				try {
					while ((count = zis.read(buffer)) != -1) {
						baos.write(buffer, 0, count);
						byte[] bytes = baos.toByteArray();
						fos.write(bytes);
						baos.reset();
					}
				} finally {
					fos.close();
				}
				zis.closeEntry();
			}
			zis.close();
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		} finally {
			if (zis != null) {
				try {
					zis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return true;
	}

}
