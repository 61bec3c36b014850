/*
 * An exception whose toString puts a script-type label, "Lua" by default, before the message.
 * After setScriptType("JS") with message "boom" it prints "JS.Exception: boom"; with a null
 * message, just "JS.Exception".
 */
package org.cocos2dx.lib;

public class ScriptException extends Exception {

	// ===========================================================
	// Fields
	// ===========================================================
	public String scriptType = "Lua";
	
	// ===========================================================
	// Constructors
	// ===========================================================

	public ScriptException(final String pStr) {
		super(pStr);
	}
	
	// ===========================================================
	// Getter & Setter
	// ===========================================================

	public void setScriptType(final String pScriptType) {
		scriptType = pScriptType;
	}
	
	// ===========================================================
	// Methods for/from SuperClass/Interfaces
	// ===========================================================

	@Override
	public String toString() {
		String str = scriptType + ".Exception";

		// getLocalizedMessage is used, so a subclass that overrides it changes the printed text.
		final String msg = super.getLocalizedMessage();
		if (msg != null) {
			str += ": " + msg;
		}

		return str;
	}
}
