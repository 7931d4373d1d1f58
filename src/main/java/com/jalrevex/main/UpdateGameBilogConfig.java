/*
 * Sets the LOG_HOME value in the file named by args[0] to args[1].
 */
package com.jalrevex.main;

import com.jalrevex.main.util.MyFileUtil;

import java.util.regex.Matcher;

public class UpdateGameBilogConfig {
	public static void main(String[] args) {
		if(args.length < 2) {
			System.out.println("args error");
			return;
		}
		MyFileUtil.processTextFile(args[0], (reader, line) -> {
			if(line.contains("name=\"LOG_HOME\"")) {
				// The match is greedy up to the last slash, so value="/a/b" /> becomes
				// value="<args[1]>"/>.
				line = line.replaceFirst("value=.*/","value=\""+Matcher.quoteReplacement(args[1])+"\"/");
			}
			return line;
		});
	}
}
