/*
 * Event carrying the file path that the install step should use.
 */
package com.nordato.insuining.library.rx.bus.event;

public class InstallEvEnt {
    public String path;

    public InstallEvEnt(String path) {
        this.path = path;
    }
}
