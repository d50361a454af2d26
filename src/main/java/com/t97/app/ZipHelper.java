package com.t97.app;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ZipHelper {
	private final static int IO_BLOCK = 1024 * 1024;

	/** 读取(解压)字节数组（可以用于小文件(例如文本文件)的读取）
	 * @param uncompressedSize 解压后的大小
	 */
	public static byte[] readBytes(InputStream inputStream, long uncompressedSize) throws IOException {
		int bytesRead = 0;
		// Sizes at or above 2^31 do not fit in an int; the cast wraps them and the array
		// allocation fails.
		int totalBytes2Read = (int)uncompressedSize;
		byte[] bytes = new byte[totalBytes2Read];
		int read;
		// Read until the stream ends or the buffer is full
		while ((read = inputStream.read(bytes, bytesRead, totalBytes2Read - bytesRead)) > 0) {
			bytesRead += read;
		}
		// A short stream becomes an error instead of returning trailing zero bytes.
		if (totalBytes2Read != bytesRead) {
			throw new IOException("Unkown io error. uncompressedSize=" + uncompressedSize
				+ ", totalBytes2Read=" + bytesRead);
		}
		return bytes;
	}

	/** 读取文本文件(UTF-8)
	 * @param uncompressedSize 解压后的大小
	 */
	public static String readText(InputStream inputStream, long uncompressedSize) throws IOException {
		byte[] bytes = readBytes(inputStream, uncompressedSize);
		return new String(bytes, "UTF-8");
	}

	/**
	 * @param srcInputStream 源输入流
	 * @param dstPath 目标文件路径
	 * @param uncompressedSize 解压后的大小
	 */
	public static void copyFile(InputStream srcInputStream, String dstPath, long uncompressedSize) throws Exception, ExceptionHelper.Exception {
		FileOutputStream fileOutputStream = null;
		boolean errorOccured = false;
		try {
			// Creates missing parent directories so that opening dstPath does not fail for that
			// reason.
			FileHelper.checkAndCreateDirectory(FileHelper.getParentPath(dstPath));
			fileOutputStream = new FileOutputStream(dstPath);
			copyFile(srcInputStream, fileOutputStream, uncompressedSize);
		} catch (Throwable t) {
			errorOccured = true;
			throw t;
		} finally {
			// On failure the stream is closed here and the original error is thrown; on success it
			// is closed after the try so that close errors propagate.
			if (errorOccured && fileOutputStream != null) {
				fileOutputStream.close();
			}
		}
		fileOutputStream.close();
	}

	/**
	 * @param srcInputStream 源输入流
	 * @param uncompressedSize 解压后的大小
	 */
	public static void copyFile(InputStream srcInputStream, OutputStream dstOutputStream, long uncompressedSize) throws IOException, ExceptionHelper.Exception {
		long bytesCopied = 0;
		int bytesRead = 0;
		byte[] bytes = new byte[IO_BLOCK];
		while ((bytesRead = srcInputStream.read(bytes)) > 0) {
			dstOutputStream.write(bytes, 0, bytesRead);
			bytesCopied += bytesRead;
		}
		// Compares the total against the expected size so a truncated source raises COPY_FILE_FAILED.
		if (bytesCopied != uncompressedSize) {
			ExceptionHelper.raiseException(ErrorCode.COPY_FILE_FAILED, "Copy file failed");
		}
	}
}
