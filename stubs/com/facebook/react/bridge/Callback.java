// Stand-in for React Native's Callback: the host plays JavaScript's side of the call.
package com.facebook.react.bridge;

public interface Callback {
    void invoke(Object... args);
}
