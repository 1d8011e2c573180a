// Stand-in for the Nest SDK's listener types (not served by Maven Central).
package com.nestlabs.sdk;

public interface NestListener {

    interface AuthListener extends NestListener {
        void onAuthSuccess();

        void onAuthFailure(NestException exception);

        void onAuthRevoked();
    }

    interface GlobalListener extends NestListener {
        void onUpdate(GlobalUpdate update);
    }
}
