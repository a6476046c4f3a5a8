/*
 * Stand-in for the JDK's sun.security.action.LoadLibraryAction, which JDK 9 and later dropped.
 * It holds only what RuntimeOptions uses. The build compiles it into java.base with --patch-module.
 */
package sun.security.action;

import java.security.PrivilegedAction;

public class LoadLibraryAction implements PrivilegedAction<Void> {

	private final String libraryName;

	public LoadLibraryAction(String libraryName) {
		this.libraryName = libraryName;
	}

	public Void run() {
		System.loadLibrary(libraryName);
		return null;
	}
}
