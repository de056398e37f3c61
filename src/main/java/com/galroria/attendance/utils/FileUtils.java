package com.galroria.attendance.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

	/**
	 * Copies the whole input to the output, then closes both.
	 */
	public static void copyFile(InputStream in, OutputStream out) throws IOException {
		try {
			byte[] buffer = new byte[8192];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			out.flush();
		} finally {
			in.close();
			out.close();
		}
	}
}
