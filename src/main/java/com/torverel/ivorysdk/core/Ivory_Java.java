package com.torverel.ivorysdk.core;

/**
 * The native core's services that the bridges call: its debug UI, its text tables and the system
 * event names.
 */
public final class Ivory_Java
{
	public static final Ivory_Java Instance = new Ivory_Java();

	public final Debug Debug = new Debug();
	public final Localizations Localizations = new Localizations();

	private Ivory_Java() {}

	/**
	 * The native core's debug UI.
	 */
	public static final class Debug
	{
		public native void ImGuiText(String text);
		/**
		 * True when the button with this label was pressed.
		 */
		public native boolean ImGuiButton(String label);
	}

	/**
	 * The native core's text tables.
	 */
	public static final class Localizations
	{
		/**
		 * Null when the key has no text.
		 */
		public native String GetLocalizedText(String key);
	}

	/**
	 * The event names of the core's SystemEvents, reachable outside this package.
	 */
	public static final class SystemEvents extends com.torverel.ivorysdk.core.SystemEvents {}
}
