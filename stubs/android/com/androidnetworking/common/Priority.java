// Stand-in for Fast Android Networking's Priority (not served by Maven): kept on the request, no effect.
package com.androidnetworking.common;

public enum Priority {
    MEDIUM,
    HIGH
}
