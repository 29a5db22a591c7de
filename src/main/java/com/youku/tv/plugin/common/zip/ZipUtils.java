package com.youku.tv.plugin.common.zip;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.Enumeration;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

/**
 * zip压缩文件工具
 */
public final class ZipUtils {

	private static final String TAG = ZipUtils.class.getSimpleName();
	
	/**
     * Minimum size of the end of central directory record, which contains the following fields:
     *
     * <ul>
     * <li>{@code ["P", "K", 5, 6]} - magic number
     * <li>(2 bytes) - number of this disk
     * <li>(2 bytes) - central directory start disk
     * <li>(2 bytes) - number of central directory records on this disk
     * <li>(2 bytes) - total number of central directory records
     * <li>(4 bytes) - size of central directory
     * <li>(4 bytes) - offset of central directory
     * <li>(2 bytes) - comment length
     * <li>(n bytes) - ZIP file comment
     * </ul>
     *
     */
    private static final int ENDHDR = 22;

    /**
     * Signature of the end of central directory record.
     */
    private static final int ENDSIG = 0x06054b50;
    
    private static final int BUFFER_SIZE = 0x4000; // 16K
    
    private static final int BUFF_SIZE = 1024 * 1024; // 1M Byte
	
	/**
	 * True only if the archive both opens and closes without error; opening parses the central
	 * directory, so a truncated or non-zip file returns false.
	 */
	public static boolean verifyZipFile(File file) {
		boolean ret = false;

		ZipFile zipFile = null;
		try {
			zipFile = new ZipFile(file);
		} catch (ZipException e) {
			Log.w(TAG,
					"File " + file.getAbsolutePath() + " is not a valid zip file.", e);        
		} catch (IOException e) {
			Log.w(TAG, "Got an IOException trying to open zip file: " + file.getAbsolutePath(), e);
		}
		
		// Always Make Sure We Close This Zip File so We Don't Leak a File Descriptor
        if (zipFile != null) {
            try {
            	zipFile.close();
            	ret = true;
            } catch (IOException e) {
            	Log.w(TAG, "Failed to close zip file: " + file.getAbsolutePath(), e);
            }
        }

		return ret;
	}
	
	/**
	 * A failure midway leaves earlier entries extracted; the error is printed and passed on to the
	 * caller.
	 */
	public static void upZipFile(File zipFile, String folderPath) throws IOException {
        Enumeration<?> zipEntries;
		try {
			File desDir = new File(folderPath);
	        if (!desDir.exists()) {
	            desDir.mkdirs();
	        }
			String desDirPath = desDir.getCanonicalPath();
			ZipFile zip = new ZipFile(zipFile);
			try {
	        for (zipEntries = zip.entries(); zipEntries.hasMoreElements();) {
	            ZipEntry zipEntry = (ZipEntry) zipEntries.nextElement();
	            //读到的压缩包内的文件名字,重新写到另一个路径的文件中
	            String outPath = folderPath + File.separator + zipEntry.getName();
	            // The entry path is canonicalized and checked against the destination, so names
	            // containing ".." or absolute paths are skipped instead of written outside
	            // folderPath.
	            outPath = new String(outPath.getBytes("UTF-8"), "UTF-8");
	            File file = new File(outPath);
	            if (!isInsideDir(file, desDirPath)) {
	                Log.w(TAG, "Skipping zip entry outside destination folder: " + zipEntry.getName());
	                continue;
	            }
	            if (zipEntry.isDirectory()) {
	                file.mkdirs();
	                continue;
	            }
	            InputStream in = zip.getInputStream(zipEntry);
	            OutputStream out = null;
	            try {
	            if (!file.exists()) {
	                File fileParentDir = file.getParentFile();
	                if (!fileParentDir.exists()) {
	                    fileParentDir.mkdirs();
	                }
	                file.createNewFile();
	            }
	            
	            out = new FileOutputStream(file);
	            byte[] buff = new byte[BUFF_SIZE];
	            int len;
	            while ((len = in.read(buff)) > 0) {
	                out.write(buff, 0, len);
	            }
	            } finally {
	                try {
	                    in.close();
	                } finally {
	                    if (out != null) {
	                        out.close();
	                    }
	                }
	            }
	        }
			} finally {
				zip.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		}
    }
	
	private static boolean isInsideDir(File file, String dirCanonicalPath) throws IOException {
		// The trailing separator stops a sibling such as "out2" from matching a destination named
		// "out".
		String prefix = dirCanonicalPath.endsWith(File.separator)
				? dirCanonicalPath : dirCanonicalPath + File.separator;
		return file.getCanonicalPath().startsWith(prefix);
	}
	
	/**
	 * The checksum covers only the central directory, which lists every entry's name, size and
	 * CRC, so it changes whenever any entry changes without reading the whole archive.
	 */
	public static long getZipCrc(File file) throws IOException {
		RandomAccessFile raf = new RandomAccessFile(file, "r");
		try {
			return computeCrcOfCentralDir(raf, findCentralDirectory(raf));
		} finally {
			raf.close();
		}
	}

	/**
	 * Find the central directory and read the contents as little-endian 32-bit
	 * integers.
	 * 
	 * @throws IOException
	 *             if the central directory could not be found.
	 */
	static CentralDirectory findCentralDirectory(RandomAccessFile raf)
			throws IOException {
		long scanOffset = raf.length() - ENDHDR;
		if (scanOffset < 0) {
			throw new ZipException("File too short to be a zip file: "
					+ raf.length());
		}

		// The end record can be followed by a comment of at most 65535 bytes, so the backward scan
		// stops one comment length before the minimum record position.
		long stopOffset = scanOffset - 65536;
		if (stopOffset < 0) {
			stopOffset = 0;
		}

		// ZIP fields are little-endian but RandomAccessFile.readInt reads big-endian, so the
		// signature is byte-swapped once here rather than each read value.
		int endSig = Integer.reverseBytes(ENDSIG);
		while (true) {
			raf.seek(scanOffset);
			if (raf.readInt() == endSig) {
				break;
			}

			scanOffset--;
			if (scanOffset < stopOffset) {
				throw new ZipException(
						"End Of Central Directory signature not found");
			}
		}
		// Read the End Of Central Directory. ENDHDR includes the signature
		// bytes,
		// which we've already read.

		// Pull out the information we need.
		raf.skipBytes(2); // diskNumber
		raf.skipBytes(2); // diskWithCentralDir
		raf.skipBytes(2); // numEntries
		raf.skipBytes(2); // totalNumEntries
		CentralDirectory dir = new CentralDirectory();
		// Masking with 0xffffffffL keeps sizes and offsets above 2 GB positive instead of
		// sign-extended.
		dir.size = Integer.reverseBytes(raf.readInt()) & 0xffffffffL;
		dir.offset = Integer.reverseBytes(raf.readInt()) & 0xffffffffL;
		return dir;
	}

	/**
	 * Compute the CRC of the entries of the central directory.
	 * 
	 * @throws IOException
	 *             if there is a problem reading the file.
	 */
	static long computeCrcOfCentralDir(RandomAccessFile raf,
			CentralDirectory dir) throws IOException {
		CRC32 crc = new CRC32();
		long stillToRead = dir.size;
		raf.seek(dir.offset);
		// Reads in chunks of at most 16 KB until exactly dir.size bytes are consumed; a short file
		// ends the loop at end of stream with a partial checksum.
		int length = (int) Math.min(BUFFER_SIZE, stillToRead);
		byte[] buffer = new byte[BUFFER_SIZE];
		length = raf.read(buffer, 0, length);
		while (length != -1) {
			crc.update(buffer, 0, length);
			stillToRead -= length;
			if (stillToRead == 0) {
				break;
			}

			length = (int) Math.min(BUFFER_SIZE, stillToRead);
			length = raf.read(buffer, 0, length);
		}
		return crc.getValue();
	}
	
	static class CentralDirectory {
		long size;

		long offset;
	}
}
