/*
 * Replacement written for this project: the com.tailf.jnc NETCONF client
 * library that the discovery code imports is served by no registry, so this
 * package holds only the members that the code calls. Not the original library.
 */
package com.tailf.jnc;

import java.util.ArrayList;
import java.util.List;

/** The capability URIs that a server sent in its hello. */
public class Capabilities {
    public final List<String> capas = new ArrayList<>();

    public boolean isVersion10() {
        return capas.contains("urn:ietf:params:netconf:base:1.0");
    }

    public boolean isVersion11() {
        return capas.contains("urn:ietf:params:netconf:base:1.1");
    }
}
