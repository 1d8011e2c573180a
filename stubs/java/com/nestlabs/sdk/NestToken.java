// Stand-in for the Nest SDK's NestToken (not served by Maven Central): an access token as the
// app stored it. The stand-in service does not check the expiration.
package com.nestlabs.sdk;

public class NestToken {

    private final String token;

    public NestToken(String token, long expiresIn) {
        // expiresIn is discarded; the SDK keeps it for getExpiresIn().
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
