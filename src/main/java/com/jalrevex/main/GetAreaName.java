/*
 * Declares an entry point whose main method returns without doing anything.
 */
package com.jalrevex.main;

public class GetAreaName {
	public static void main(String[] args) {
	}
}
