/*
 * Declares a class that has no fields, methods or constructors of its own.
 */
package com.jalrevex.main;

public class SSHConnector {
}
