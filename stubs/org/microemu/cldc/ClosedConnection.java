// Written for this project, for the compile only: the same one-method interface as MicroEmulator
// 2.0.4's org.microemu.cldc.ClosedConnection, which its Connector casts the sms stand-in to. The
// emulator jar is not on the main compile class path (test scope in pom.xml), so without this the
// stand-in cannot be compiled; at run time one class of this name is loaded by the class loader
// that holds both target/classes and the emulator jar, whichever comes first. Delete this file
// once pom.xml puts the emulator on the compile class path.
package org.microemu.cldc;

import java.io.IOException;

import javax.microedition.io.Connection;

public interface ClosedConnection {
    Connection open(String name) throws IOException;
}
