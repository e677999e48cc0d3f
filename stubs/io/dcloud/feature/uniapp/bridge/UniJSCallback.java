/*
 * Stand-in for DCloud's uni-app SDK (no registry serves it): the JS callback handed to a module
 * method.
 */
package io.dcloud.feature.uniapp.bridge;

public interface UniJSCallback {
    /** Answers JS once; the host then releases the callback. */
    void invoke(Object data);

    /** Answers JS and keeps the callback for further answers. */
    void invokeAndKeepAlive(Object data);
}
