/*
 * Rewrites a UTF-8 text file in place: each line goes through a handler whose result replaces it,
 * and the results are written over the file only after all reading ends, so a failed read leaves
 * the file as it was; any exception is printed.
 */
package com.jalrevex.main.util;

import java.io.BufferedReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * 文本文件工具类
 */
public class MyFileUtil {
	/**
	 * Because it is given the reader, a handler may consume later lines itself; those are kept
	 * only in what it returns.
	 */
	public interface ILineHandler{
		String handle(BufferedReader reader,String line) throws Exception;
	}

	/**
	 * 逐行处理文本文件，处理后的行写回原文件
	 */
	public static void processTextFile(String filepath,ILineHandler handler) {
		Path path = Paths.get(filepath);
		List<String> lines = new ArrayList<>();
		try {
			// The whole file is read before it is written back, each line the handler returns.
			try (BufferedReader reader = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
				String line;
				while ((line = reader.readLine()) != null) {
					lines.add(handler.handle(reader, line));
				}
			}
			Files.write(path, lines, StandardCharsets.UTF_8);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
