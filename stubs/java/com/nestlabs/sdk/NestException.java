// Stand-in for the Nest SDK's NestException (not served by Maven Central).
package com.nestlabs.sdk;

public class NestException extends Exception {

    public NestException(String message) {
        super(message);
    }
}
